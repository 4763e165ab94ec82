package mivomex;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.ResourceBundle;

import javafx.beans.property.ListProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Cursor;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ListView;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TextArea;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.stage.FileChooser;
import javafx.stage.Modality;
import javafx.stage.Stage;

import javax.xml.XMLConstants;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.xml.sax.SAXException;

/**
 *FXML
 *this class controllers the BatchJob gui an init tha BatchJobThread
 */
public class BatchJobController implements Initializable {

    Stage stage;
    FileChooser jFileChooser1;
    MivoMexController parent;
    long timeStart;
    int maxDataset = -1;

    private ResourceBundle languageList = null;
    private ArrayList<String> ExtensionsTXT = new ArrayList<>();
    private ArrayList<String> ExtensionsMAT = new ArrayList<>();
    private ArrayList<File> Files = new ArrayList<>();
    private ArrayList<File> Xmls = new ArrayList<>();
    private ObservableList<DataModels.SearchFileExtensions> tableDataXML;
    private File fileOpenPfad = null;
    private File fileOpenXMLPfad = null;
    private int anzahlTasks = 0;
    private int endTasks = 0;
    private int endTasksERROR = 0;
    private List<String> ListErrorTasks = new ArrayList<>();
    private String taskMessage = "";
    private String xsdSchemaFileName = "";
    private ArrayList<ArrayList<String>> resultList = new ArrayList<>();
    private ArrayList<String> resultListNames = new ArrayList<>();

    private DW_analysis analysisToValidate;

    protected ObservableList<String> listStatus = FXCollections.observableArrayList();
    protected ListProperty<String> listStatusProperty = new SimpleListProperty<>();
    Alert alertDialog;




    @FXML
    private ListView jListViewLogfiles;
    @FXML
    private ListView jListViewSearch;
    @FXML
    private RadioButton jRadioButtonMatlab;
    @FXML
    private RadioButton jRadioButtonText;
    @FXML
    private RadioButton jRadioButtonCsv;
    @FXML
    private ListView jListViewStatus;
    @FXML
    private Button jButtonStart;
    @FXML
    private TextArea TextAreaOutput;

    FileChooser.ExtensionFilter extFilterLogTxt = new FileChooser.ExtensionFilter("Log/Textfiles files (*.txt|*.log)", "*.txt", "*.log");
    FileChooser.ExtensionFilter extFilterXML = new FileChooser.ExtensionFilter("XML files (*.xml)", "*.xml");
    FileChooser.ExtensionFilter extFilterAll = new FileChooser.ExtensionFilter("All Files", "*.*");



    //variables for the output label
    boolean conclusionOutput=true;
    String TextAreaOutputMatlab="Matlab\n<Logfilename>.mat";
    String TextAreaOutputTextfile="Textfile\n<suchname>+<Logfilename>.txt\n<suchname>+<Logfilename>_conclusion.txt";
    String TextAreaOutputCsv="CSV\n<suchname>+<Logfilename>.csv\n<suchname>+<Logfilename>_conclusion.csv";
    String conclusionMatlab="\nconclusion_allLogfiles.mat";
    String conclusionCsv="\nconclusion_allLogfiles.csv";

    public void setStage(Stage stage) {
        this.stage = stage;
    }

    /**
     * when the new gui from the main gui is opened, send to main gui
     * @param parent
     *          the gui from the openDw
     */
    public void setParent(MivoMexController parent) {
        this.parent = parent;
    }

    /**
     * set the name of the xsd schema file used to validate the search xml files
     * @param xsdName
     */
    public void setXsdSchemaFileName(String xsdName) {
        this.xsdSchemaFileName = xsdName;
    }

    /**
     * get the list with the messages  for example: the info messages in the tab (search files)
     *                                              or the batch job messages in the tab (messages)
     * @param lang
     *          the language list
     */
    public void setLanguageList(ResourceBundle lang) {
        this.languageList = lang;
    }

    /**
     * save the last folder that was used, so the filechooser can open always in the last folder
     * if(is not exist) we open the dialog in the standard folder
     * @param fileFolder
     *          the last used folder
     */
    public void setLastFolder(File fileFolder) {
        this.fileOpenPfad = fileFolder;
        // fileFolder must not be null, because exists() is called on it. A folder that no longer
        // exists is dropped, and the chooser then opens in its default folder.
        if (!this.fileOpenPfad.exists()) {
            this.fileOpenPfad = null;
        }
    }

    /**
     * max dataset count per file to read
     * @param maxDataset
     *          max sets per inputfile
     */
    public void setMaxDataset(int maxDataset) {
        this.maxDataset = maxDataset;
    }

    /**
     * called from Main controller
     * if user drag a txt or log files in the dw window the data
     * goes to this method.
     * and init the files like when open over the normal filechooser dialog
     * @param fileList
     *      the dragged list of files
     */
    public void DragAndDrop(List<File> fileList){
        // Dropped files go through the same path as the open dialog, but the remembered folder is
        // not updated.
        fillFileList(fileList);
        initExtTab();
    }

    /**
     * init of the special variables and the observer
     * @param url
     * @param rb
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        jFileChooser1 = new FileChooser();
        tableDataXML = FXCollections.observableArrayList();
        jListViewStatus.itemsProperty().bind(listStatusProperty);

        //control if input is finished
        listStatus.addListener(new ListChangeListener() {
            @Override
            public void onChanged(ListChangeListener.Change collection) {
                // Clearing listStatus also fires this listener, so an empty list must be skipped
                // before reading its last element.
                if (collection.getList().size() > 0) {
                    // Completion is counted from the newest status line only. Every line holding
                    // ":: end" counts as one finished task, so each task must report exactly one
                    // such line.
                    taskMessage = collection.getList().get(collection.getList().size() - 1).toString();
                   if(taskMessage.contains(":: end"))
                   {
                       endTasks++;
                       if(taskMessage.contains("failed :: end"))
                       {
                       endTasksERROR ++;
                       String[] splitter = taskMessage.split(" :: ");
                       // The task name is the text before the first " :: ". For example, "T0000 ::
                       // (09c)failed :: end" records "T0000", which Bericht later uses to collect
                       // that task's lines.
                       ListErrorTasks.add(splitter[0]);
                       }

                       // The summary runs only when the count equals anzahlTasks exactly. Lines
                       // that Bericht adds also pass through this listener. Any of them holding
                       // ":: end" push endTasks past the total, so Bericht is not entered twice.
                       if(endTasks == anzahlTasks)Bericht();
                       }
                }
            }
        });

        analysisToValidate = new DW_analysis();
        // These copy the values held when initialize runs. Later calls to setXsdSchemaFileName or
        // setMaxDataset change only this controller's fields, not analysisToValidate.
        this.analysisToValidate.xsdFileName = this.xsdSchemaFileName;
        this.analysisToValidate.setMaxDataset(this.maxDataset);

        //refresh the output label when a matlab/text depending on the filecheckbox changes
        ToggleGroup toggleGroupMatlabText = jRadioButtonMatlab.getToggleGroup();
        toggleGroupMatlabText.selectedToggleProperty().addListener(
                (ObservableValue<? extends Toggle> ov, Toggle old_toggle,
                 Toggle new_toggle) -> {
                    if (toggleGroupMatlabText.getSelectedToggle() != null) {
                        // Every toggle in this group is assumed to be a RadioButton. Its FXML id
                        // must match the cases in toggleGroupMatlabTextChange.
                        RadioButton chk = (RadioButton)new_toggle.getToggleGroup().getSelectedToggle(); // Cast object to radio button
                        toggleGroupMatlabTextChange(chk.getId());
                    }
                });
        TextAreaOutput.setText(TextAreaOutputMatlab+conclusionMatlab);
    }

    /**
     * After click on Open
     *
     * @param event
     * @throws ClassNotFoundException
     * @throws InstantiationException
     */
    @FXML
    private void jButtonFileOpenOnAction(ActionEvent event) throws ClassNotFoundException, InstantiationException {

        jFileChooser1.getExtensionFilters().clear();
        jFileChooser1.getExtensionFilters().add(extFilterLogTxt);
        jFileChooser1.getExtensionFilters().add(extFilterAll);

        // The log folder comes first and the XML folder is the fallback. The XML dialog uses the
        // reverse order.
        if (fileOpenPfad != null) {
            jFileChooser1.setInitialDirectory(fileOpenPfad);
        } else if (fileOpenXMLPfad != null) {
            jFileChooser1.setInitialDirectory(fileOpenXMLPfad);
        }
        List<File> choosenFiles = jFileChooser1.showOpenMultipleDialog(stage);
        if (choosenFiles != null) {
            // The dialog returns null on cancel, so a selection here is never empty. The first
            // file's folder is remembered for the next dialog.
            fileOpenPfad = choosenFiles.get(0).getParentFile();
            fillFileList(choosenFiles);
            initExtTab();
         }
    }

    /**
     * After click on Open
     *
     * @param event
     * @throws ClassNotFoundException
     * @throws InstantiationException
     */
    @FXML
    private void jButtonXMLOpenOnAction(ActionEvent event) throws ClassNotFoundException, InstantiationException {
        jFileChooser1.getExtensionFilters().clear();
        jFileChooser1.getExtensionFilters().add(extFilterXML);
        if (fileOpenXMLPfad != null) {
            jFileChooser1.setInitialDirectory(fileOpenXMLPfad);
        } else if (fileOpenPfad != null) {
            jFileChooser1.setInitialDirectory(fileOpenPfad);
        }

        List<File> choosenFiles = jFileChooser1.showOpenMultipleDialog(stage);
        if (choosenFiles != null) {
            // initExtTab rebuilds ExtensionsMAT from every loaded XML's name, so a cancelled
            // dialog keeps the lists of the XMLs already loaded.
            ExtensionsTXT.clear();
            ExtensionsMAT.clear();

            fileOpenXMLPfad = choosenFiles.get(0).getParentFile();

            // Xmls is not emptied here, so new XML files are added to those already loaded. Only
            // jButtonXMLClearOnAction empties it.
            fillFileList(choosenFiles);

            initExtTab();

        }
    }


    @FXML
    private void jButtonXMLClearOnAction(ActionEvent event) throws ClassNotFoundException, InstantiationException {
        jListViewSearch.getItems().clear();
        Xmls.clear();
        tableDataXML.clear();
        ExtensionsTXT.clear();
        ExtensionsMAT.clear();
    }

    /**
     * pre-test if all is ok
     * and init the parallel-BatchJob-thread
     * @param event
     * @throws ClassNotFoundException
     * @throws InstantiationException
     */
    @FXML
    private void jButtonStartOnAction(ActionEvent event) throws ClassNotFoundException, InstantiationException {
        // Start does nothing unless at least one log file and one search XML are loaded.
        if (Files.size() > 0 && Xmls.size() > 0) {

            //control if the FileType is Matlab/Textfile depending on the output file format
            String fileEnd ="";
            if(jRadioButtonMatlab.isSelected()) fileEnd=".mat";
            else if(jRadioButtonCsv.isSelected()) fileEnd=".csv";
            boolean fileExists=false;

            if(!fileEnd.equals("")) {
                // The combined result file sits in the folder of the first log file. Text output
                // leaves fileEnd empty, so no check is made for it.
                File newPath= new File(Files.get(0).getParentFile() + File.separator + "conclusion_allLogfiles"+fileEnd);
                if(newPath.exists())
                {
                    fileExists = true;
                    alertDialog = new Alert(Alert.AlertType.CONFIRMATION);
                    // A CONFIRMATION alert already shows OK and Cancel, so both formats end up
                    // with the same buttons.
                    if(fileEnd.equals(".mat")) alertDialog.getButtonTypes().setAll(ButtonType.OK, ButtonType.CANCEL);
                    alertDialog.initModality(Modality.APPLICATION_MODAL);
                    alertDialog.setTitle(fileEnd.substring(1).toUpperCase() + " export");
                    alertDialog.setHeaderText (fileEnd.substring(1).toUpperCase() +" file \""+newPath.getAbsolutePath()+"\" exists");
                    alertDialog.setContentText (languageList.getString("HintFileExistsDelete"));

                    Optional<ButtonType> result = alertDialog.showAndWait();
                    if (result.get() == ButtonType.OK) {
                        if(newPath.delete())
                        {
                            fileExists = false;
                        }
                        else
                        {
                            alertDialog = new Alert(Alert.AlertType.ERROR);
                            alertDialog.initModality(Modality.APPLICATION_MODAL);
                            alertDialog.setTitle("Exception Dialog");
                            alertDialog.setHeaderText ("ERROR: File exists");
                            alertDialog.setContentText ("A File already exists and can not be deleted!\nPlease delete file manual.");
                            alertDialog.show();
                        }
                    }
                }
            }

            // fileExists stays true after Cancel or a failed delete, so nothing is started.
            if(!fileExists) {
                if (checkExt()) {
                    listStatusProperty.clear();
                    boolean allDeleted=true;

                    if(jRadioButtonMatlab.isSelected())
                    {
                        for(File f : Files)
                        {
                            // The last 4 characters are dropped. This works because Files only
                            // holds names ending in ".txt" or ".log", so "run1.log" becomes
                            // "run1.mat".
                            File tmpFile = new File(f.getParentFile()+File.separator+f.getName().substring(0, f.getName().length()-4)+".mat");
                            if(tmpFile.exists())
                            {
                                if(!tmpFile.delete())  allDeleted = false;
                            }
                        }
                    }
                    // If any old .mat file could not be deleted, no task is started.
                    if(allDeleted) {
                        // The counters are reset before the thread starts because the listener
                        // increments them as soon as task messages arrive.
                        endTasks = 0;
                        endTasksERROR = 0;
                        ListErrorTasks.clear();
                        anzahlTasks = 0;
                        taskMessage = "";
                        //count how many parallel actions have to be run
                        anzahlTasks = Files.size() * Xmls.size();
                        stage.getScene().setCursor(Cursor.WAIT);
                        timeStart = System.nanoTime();
                        listStatus.clear();
                        String output="";
                        // The output format is passed to the worker as the radio button's FXML id,
                        // so renaming an id changes what the worker receives.
                        if(jRadioButtonText.isSelected()) output=jRadioButtonText.getId();
                        else if(jRadioButtonMatlab.isSelected()) output=jRadioButtonMatlab.getId();
                        else if(jRadioButtonCsv.isSelected()) output=jRadioButtonCsv.getId();

                        ProgressMonitorClass PG = new ProgressMonitorClass(jButtonStart, this, Files, Xmls,
                                xsdSchemaFileName, ExtensionsMAT, output,parent);
                        // The worker pool gets one thread per available processor.
                        PG.FixedThreadPool = Runtime.getRuntime().availableProcessors(); // we gooo with the auto part
                        Thread ThreadController = new Thread(PG);
                        // A daemon thread does not keep the JVM running once the window is closed.
                        ThreadController.setDaemon(true);
                        ThreadController.start();
                    }
                    else
                    {
                        alertDialog = new Alert(Alert.AlertType.ERROR);
                        alertDialog.initModality(Modality.APPLICATION_MODAL);
                        alertDialog.setTitle("Exception Dialog");
                        alertDialog.setHeaderText("ERROR: File exists");
                        alertDialog.setContentText("A File already exists and can not be deleted!\nPlease restart MivoMex and try it again.");
                        alertDialog.show();
                    }
				}
			}
		}
    }

    /**
     * set a new output text when the selected output format has changed
     * @param radioButton
     *          the selected radio button by the user
     */
    private void toggleGroupMatlabTextChange(String radioButton){
        switch (radioButton){
            case "jRadioButtonMatlab":
                if(conclusionOutput) TextAreaOutput.setText(TextAreaOutputMatlab+conclusionMatlab);
                else TextAreaOutput.setText(TextAreaOutputMatlab);
                break;
            case "jRadioButtonText":
                TextAreaOutput.setText(TextAreaOutputTextfile);
                break;
            case "jRadioButtonCsv":
                if(conclusionOutput) TextAreaOutput.setText(TextAreaOutputCsv+conclusionCsv);
                else TextAreaOutput.setText(TextAreaOutputCsv);
                break;
        }
        // The table is rebuilt so the column title follows the selected format.
        initExtTab();
    }


    /**
     * sorts the choosen files into log/text files and valid search xml files,
     * all other files are reported as wrong files
     * @param choosenFiles
     *          the choosen file list
     */
    public void fillFileList(List<File> choosenFiles) {
        // The log file list is replaced only when the selection holds at least one .txt or .log
        // file. A selection of XML files alone keeps the log files already loaded. The extension
        // test ignores case.
        for (File file : choosenFiles) {
            if (file.getName().toLowerCase().endsWith(".txt") || file.getName().toLowerCase().endsWith(".log")) {
                Files.clear();
                break;
            }
        }
        boolean wrongFile = false;
        String wrongFileNames = "";
        ObservableList<String> listSearch = FXCollections.observableArrayList();
        for (File file : choosenFiles) {
            if (file.getName().toLowerCase().endsWith(".txt") || file.getName().toLowerCase().endsWith(".log")) {
                Files.add(file);
                listSearch.add(file.getName());
                jListViewLogfiles.setItems(listSearch);

            } else if (file.getName().toLowerCase().endsWith(".xml")) {
                    //get data from xml files
                    if(checkXmlFileValid(file)) Xmls.add(file);
                } else {
                        wrongFile = true;
                        wrongFileNames += file.getName() + "\n";
                    }
                }


        if (wrongFile) {
            alertDialog = new Alert(Alert.AlertType.ERROR);
            alertDialog.initModality(Modality.APPLICATION_MODAL);
            alertDialog.setTitle("Exception Dialog");
            alertDialog.setHeaderText ("ERROR: wrong file");
            alertDialog.setContentText("Wrong files:\n" +wrongFileNames);

            alertDialog.show();
        }
    }

    /**
     * test when input a xml file so if xml is valid
     * @param fileToValidate
     *          file we want to check
     * @return
     *      true when valid; otherwise false
     */
    private boolean checkXmlFileValid(File fileToValidate){
        boolean fileValid = false;
        SchemaFactory factory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
        try {
            File sceme_location = analysisToValidate.getSchemaLocation(xsdSchemaFileName);
            Schema schema = factory.newSchema(sceme_location);
            Validator validator = schema.newValidator();
            //no external DTDs or schemas referenced by the validated file
            validator.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");
            validator.setProperty(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
            Source source = new StreamSource(fileToValidate);
            validator.validate(source);
            fileValid = true;
        }catch (SAXException saxEx){
            alertDialog = new Alert(Alert.AlertType.ERROR);
            alertDialog.initModality(Modality.APPLICATION_MODAL);
            alertDialog.setTitle("ERROR");
            alertDialog.setHeaderText ("");
            alertDialog.setContentText("Validation File "+fileToValidate.getName()+" ist not valid!\nPlease load this file with MivoMex to repair it.");
            alertDialog.show();
        }catch (Exception e) {
            alertDialog = new Alert(Alert.AlertType.ERROR);
            alertDialog.initModality(Modality.APPLICATION_MODAL);
            alertDialog.setTitle("ERROR");
            alertDialog.setHeaderText ("");
            alertDialog.setContentText("XML File " + xsdSchemaFileName + " not found!");
            alertDialog.show();
        }
        return fileValid;
    }

    /**
     * add text to the message field in the tab messages
     * when where a batch job error/warning occurs
     * a progress message
     * @param text
     *          the inputted text messages
     */
    public void writeToTextStatus(String text) {
        listStatus.add(text);
        // The list view gets a fresh copy each time. listStatus stays the list that carries the
        // completion listener.
        listStatusProperty.set(FXCollections.observableArrayList(listStatus));
        jListViewStatus.scrollTo(jListViewStatus.getItems().size());
    }

    /**
     * called when every batch job task has finished
     * outputs the summary to the message list and writes it to a log file
     */
    private void Bericht() {
        int endTasksWARNING = 0;
        long timeEnd = System.nanoTime();
        // Nanoseconds are divided by 1,000,000 to get milliseconds. For example, 2,500,000,000 ns
        // gives 2500 millisecs.
        String executionTime="BatchJob execution time: " +(timeEnd - timeStart) / 1000000 +" millisecs";
        List<String> tmpErrors = new ArrayList<>();
        ObservableList<String> logfile = FXCollections.observableArrayList();
        // The log file gets a sorted copy of the messages taken before the summary. The summary
        // lines are appended after the sort, so they stay at the end, while the screen keeps
        // arrival order.
        logfile.addAll(listStatus);
        FXCollections.sort(logfile);
        listStatus.add(executionTime);
        logfile.add(executionTime);
        // This pass also scans the execution time line just added. Any line containing "failed ::"
        // adds one to the warning count.
        for (String zeile : listStatus) {
            if (zeile.contains("ERROR")) {
                endTasksERROR++;
            }
            if (zeile.contains("WARNING")) {
                endTasksWARNING++;
            }
            if (zeile.contains("failed ::")) {
                endTasksWARNING++;
            }
        }
        listStatus.add("################");
        logfile.add("################");
        listStatus.add("ERROR: " + endTasksERROR);
        logfile.add("ERROR: " + endTasksERROR);
        if (endTasksWARNING > 0) {
            listStatus.add("WARNING: " + endTasksWARNING);
            logfile.add("WARNING: " + endTasksWARNING);
        }

        for (String error : ListErrorTasks) {
            tmpErrors.add("***");
            for (String zeile : listStatus)
            {
                // For each failed task, every status line mentioning its name is copied, and each
                // group starts with "***".
                if (zeile.contains(error)) tmpErrors.add("* " + zeile);
            }

        }

        tmpErrors.add("***");
        for (String s : tmpErrors)
        {
            listStatus.add(s);
            logfile.add(s);
        }

        listStatus.add("END");
        logfile.add("END");

        //set list to observer
        listStatusProperty.set(FXCollections.observableArrayList(listStatus));
        //scroll down
        jListViewStatus.scrollTo(jListViewStatus.getItems().size());

        //create and write log file
        FileWriter fw = null;
        BufferedWriter bw = null;
        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd__HH-mm-ss");
        String date = sd.format(new Date());
        // The log is written next to the first log file. The name has a timestamp to the second,
        // and FileWriter truncates an existing file, so two runs in the same second share one
        // file.
        File newPath = new File(Files.get(0).getParent() + File.separator + "MivoMex_BatchJobLog_" + date + ".txt");
        try {
            fw = new FileWriter(newPath);
            bw = new BufferedWriter(fw);
            for (String line : logfile) {
                bw.append(line);
                bw.newLine();
            }
            bw.flush();
        } catch (IOException ex) {
            alertDialog = new Alert(Alert.AlertType.ERROR);
            alertDialog.initModality(Modality.APPLICATION_MODAL);
            alertDialog.setTitle("Exception Dialog");
            alertDialog.setHeaderText("ERROR: BatchJob log");
            alertDialog.setContentText(newPath + "\n" + ex);
            alertDialog.show();
        } finally {
            stage.getScene().setCursor(Cursor.DEFAULT);
            try {
                if (bw != null) bw.close();
                if (fw != null) fw.close();
            } catch (IOException e) {

            }
        }

    }

    /**
     * test if the file for the txt/xml was choosen
     * if not error message; otherwise continue
     * @return
     *      return true when the file extension(text/mat) is written
     */
    private boolean checkExt() {
        boolean haveExt = true;
        for (DataModels.SearchFileExtensions extensionNames : tableDataXML) {
            // Checking stops at the first empty entry, so only one alert is shown. The placeholder
            // "error" from initExtTab is not empty and passes this check.
            if (extensionNames.getMatlabVariable().equals(""))
            {
                haveExt = false;
                if (jRadioButtonMatlab.isSelected()) {
                    alertDialog = new Alert(Alert.AlertType.ERROR);
                    alertDialog.initModality(Modality.APPLICATION_MODAL);
                    alertDialog.setTitle("Exception Dialog");
                    alertDialog.setHeaderText("ERROR: No Extension");
                    alertDialog.setContentText("No Extension for the search file: " + extensionNames.getSearchFile() +
                            "\nVariable name is missing in the field \"Variable name in matFile\".");
                    alertDialog.show();
                }
                else{

                    alertDialog = new Alert(Alert.AlertType.ERROR);
                    alertDialog.initModality(Modality.APPLICATION_MODAL);
                    alertDialog.setTitle("Exception Dialog");
                    alertDialog.setHeaderText ("ERROR: No Extension");
                    alertDialog.setContentText ("No Extension for the search file: "+extensionNames.getSearchFile()+"\n"+
                            "File Extension is missing!\nPlease edit the extension in the right table in the column \"File Extension\"." +
                            "\nAfter typing the extension acknowledge with enter.");
                    alertDialog.show();
                }
                break;
            }
        }
        return haveExt;
    }


    /**
     * builds the table data from the loaded XML files
     * and shows each search file with its matVarName in jListViewSearch
     */
    private void initExtTab() {

        TableColumn searchFileCol = new TableColumn(languageList.getString("TableColumn1BatchJobSearchfile"));
        searchFileCol.setMaxWidth(150);
        searchFileCol.setCellValueFactory(new PropertyValueFactory<DataModels.SearchFileExtensions, String>("searchFile"));

        TableColumn matlabVariableCol;
        if (jRadioButtonText.isSelected()) {
            matlabVariableCol = new TableColumn(languageList.getString("TableColumn2BatchJobTextExtension"));
        } else {
            matlabVariableCol = new TableColumn(languageList.getString("TableColumn2BatchJobMatlabVariable"));
        }
        matlabVariableCol.setCellValueFactory(new PropertyValueFactory<DataModels.SearchFileExtensions, String>("matlabVariable"));


        String tmpSearchfile;
        String tmpMatlabVariable;


        // With no XML loaded, the table data and the search list are left as they were.
        if (Xmls.size() > 0) {
            tableDataXML.clear();
            ExtensionsMAT.clear();
            ObservableList<String> listXML = FXCollections.observableArrayList();
            for (int i = 0; i < Xmls.size(); i++) {

                tmpSearchfile = Xmls.get(i).getName();

                tmpMatlabVariable = xmlMatVarName(Xmls.get(i));
                // An unreadable name is shown as "error" and is not added to ExtensionsMAT, so
                // ExtensionsMAT can hold fewer entries than Xmls.
                if (tmpMatlabVariable != null) ExtensionsMAT.add(tmpMatlabVariable);
                else tmpMatlabVariable = "error";

                tableDataXML.add(new DataModels.SearchFileExtensions(tmpSearchfile, tmpMatlabVariable));
                listXML.add(Xmls.get(i).getName() + " -> " + tmpMatlabVariable);
            }
            jListViewSearch.setItems(listXML);
        }
    }

    /**
     * read from a XML(for example searchparameter.xml) the matvarname section
     *
     * @param xml
     * @return
     *      the matVarName, or null when it could not be read
     */
    private String xmlMatVarName(File xml) {
        Element tmpElement = null;
        try {
            SAXBuilder saxBuilder = new SAXBuilder();
            //do not resolve external entities
            saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            Document doc = saxBuilder.build(xml);
            Element root = doc.getRootElement();
            // This reads the text of root/Info/matVarName/String. A parse or read error leaves
            // tmpElement null, and the method returns null.
            tmpElement = root.getChild("Info").getChild("matVarName").getChild("String");
        } catch (JDOMException | IOException e) {
        }
        return tmpElement != null ? tmpElement.getText() : null;
    }

    /**
     * results[0] is a key and results[1] a value, so the array needs at least two entries. Values
     * are grouped by key in first-seen order, and resultList index i belongs to resultListNames
     * index i.
     */
    public void collectResults(String[] results){
        int indexName = -1;
        for (int i=0;i<this.resultListNames.size();i++){
            if(this.resultListNames.get(i).equals(results[0])){
                indexName = i;
                break;
            }
        }
        if (indexName != -1){
            this.resultList.get(indexName).add(results[1]);
        }
        else{
            //not part of the list yet
            this.resultListNames.add(results[0]);
            ArrayList<String> tmpList = new ArrayList<>();
            tmpList.add(results[1]);
            this.resultList.add(tmpList);
        }
    }
}
