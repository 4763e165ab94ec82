/*
 * Tasks are created file-major, and each gets this object so it can send text and results back
 * through writeOutput and sendResults. Both methods pass straight on to the BatchJobController.
 * The loop in call waits for the futures in submission order, not completion order. It hands each
 * non-null result array to the batch controller before returning null.
 */
package mivomex;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javafx.concurrent.Task;
import javafx.scene.control.Button;

 /**
  * A JavaFX Task that submits one TaskMivoMex per pair of input file and search XML to a thread
  * pool.
  */
 public class ProgressMonitorClass extends Task {
  private Button startButton;
  private BatchJobController batchJobController;
  private ProgressMonitorClass progressMonitorClass; 
  
  public int FixedThreadPool = 10;
  
  private ArrayList<File> Files = new ArrayList<File>();
  private ArrayList<File> Xmls = new ArrayList<File>();
  private ArrayList<String> Extensions;
  private String Output;
  private String xsdSchemaFileName;
  private MivoMexController parent;
    
  /**
   * Pads the task counter to four digits: counter 7 gives "0007" and task name "T0007"; 12345
   * gives "12345".
   */
  DecimalFormat df = new DecimalFormat( "0000" );
  
  public static final Object lock = new Object();

    public ProgressMonitorClass(
            Button startButton, BatchJobController bjc, ArrayList<File> Files, ArrayList<File> Xmls, 
             String xsdSchemaFileName, ArrayList<String> Extensions, String Output, MivoMexController parent) {

      // Kept so the anonymous-free submit loop can pass this instance to every task as its
      // callback target.
      progressMonitorClass = this;
      batchJobController = bjc;
      this.startButton = startButton;
      this.Files = Files;
      this.Xmls = Xmls;
      this.Output =  Output;
      this.Extensions =  Extensions; 
      this.xsdSchemaFileName = xsdSchemaFileName;
      this.parent = parent;
      
    }

    @Override protected Object call() throws Exception {
        int taskCounter = 0;
        int FixedThreadPool = 10;
        

        ExecutorService executor = Executors.newFixedThreadPool(FixedThreadPool);
        
        List<Future<String[]>> list = new ArrayList<Future<String[]>>();
	
        // one task per combination of input file and search XML
        for (int files = 0; files < Files.size(); files++){
            // Extensions is indexed by the XML index, so it needs at least one entry per XML. For
            // example, 2 files and 3 XMLs make 6 tasks, T0000 to T0005, with file 0 paired to each
            // XML first.
            for (int suchen = 0; suchen < Xmls.size(); suchen++) {

                Future<String[]> future = executor.submit(
                        new TaskMivoMex("T" + df.format(taskCounter), Files.get(files), 
                                            Xmls.get(suchen), xsdSchemaFileName, 
                                            Extensions.get(suchen), progressMonitorClass, 
                                                                    Output, parent));
                list.add(future);
                
                taskCounter++;

            }
        }
        
    // shutdown accepts no new tasks but lets the submitted ones finish. call then waits for each
    // search and hands its result on to the batch job controller.
    executor.shutdown();
    for (Future<String[]> future : list) {
        // Blocks until that task ends. If the task threw, get throws ExecutionException, which
        // leaves call and fails this Task, while the remaining tasks still run in the pool.
        String[] results = future.get();
        if (results != null) sendResults(results);
    }
        
    return null;
    }

    public void writeOutput(String text) {
        batchJobController.writeToTextStatus(text);
    }

    /**
     * Within call this runs on the thread executing call, not necessarily the JavaFX application
     * thread.
     */
    public void sendResults(String[] results) {
        batchJobController.collectResults(results);
    }
}
