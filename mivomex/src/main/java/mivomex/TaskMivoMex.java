/*
 * Runs one complete analysis of a single data file as a Callable so that several files can be
 * processed in parallel. It loads the XML settings and then the data file into a fresh
 * DW_analysis. It runs the search and then, when configured, the column split, the sort, the
 * calculations and the string operations. It writes the chosen output format and returns the
 * file's base name with its final result-line count. Progress text and every file write share
 * ProgressMonitorClass.lock with the other tasks.
 */
package mivomex;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import javafx.application.Platform;
import javafx.scene.control.TextArea;

// Callable to return a result
public class TaskMivoMex implements Callable<String[]> {
	
	private DW_analysis analysis;
	private MivoMexController parent;
	private final File datFile;
	private final File xmlFile;
	private final String extension;
	private ProgressMonitorClass progressMonitorClass;
	/**
	 * Chooses the writer in the switch of call; any value other than the three radio-button names
	 * writes no file.
	 */
	private final String Output;
	/**
	 * Prefixes every progress line, so output from parallel tasks can be told apart in the shared
	 * monitor.
	 */
	private final String id;
	private final String xsdSchemaFileName;
	private TextArea unsichtbaresTextArea = new TextArea();
	// allowed maximum deviation for floating point number
	private final double gleitkommaGenauigkeit = 0.01;
	
	public TaskMivoMex(String id, File datFile, File xmlFile, String xsdSchemaFileName, String extension, ProgressMonitorClass progressMonitorClass, String Output, MivoMexController parent) {
		this.id = id;
		this.datFile = datFile;
		this.xmlFile = xmlFile;
		this.extension = extension;
		this.progressMonitorClass = progressMonitorClass;
		this.Output = Output;
		this.xsdSchemaFileName = xsdSchemaFileName;
		this.parent = parent;
	}
	
	/**
	 * Most steps sit in their own try, so a failing step only logs an error and the pipeline goes
	 * on with whatever state the analysis holds. Only exceptions outside those blocks reach the
	 * outer catch, which makes the task return null.
	 */
	@Override
	public String[] call() {
		try {
			List<String> ergebnisList = new ArrayList<>();
			String ergebnis = "";
			out("(01)Datafile: " + datFile.getName());
			out("(02)XML File: " + xmlFile.getName());
			out("(03)Extension: " + extension);
			this.analysis = new DW_analysis();
			// generate data object
			analysis.initData(parent.dataAnzahl);
			analysis.xsdFileName = xsdSchemaFileName;
			// read XML
			try {
				out("(04)...reading XML File: " + xmlFile.getName());
				// A return of -1 is turned into an exception so the validation failure is reported
				// by the catch below; processing still continues afterwards.
				int ret = analysis.readXML(analysis, xmlFile, true);
				if(ret == -1) {
					throw new Exception("error by validation of xml file");
				}
			} catch (Exception e) {
				out("ERROR reading the XML-File! : " + e);
			}
			analysis.path = datFile;
			// load data
			try {
				out("(05)...reading Datafile: " + datFile.getName());
				analysis.einlesen();
				// Dataset 0 is tried first and 1 is tried when the search list is empty. If the
				// list is still empty, it falls back to 0, so 1 is kept only when it yields
				// entries.
				analysis.dataset = 0;
				if (analysis.getsearchList().isEmpty()) {
					analysis.dataset = 1;
					if (analysis.getsearchList().isEmpty()) {
						analysis.dataset = 0;
					}
				}
			} catch (Exception e) {
				out("ERROR reading the Datafile! : " + e);
			}
			// get start time
			try {
				out("(06)...get starttime: " + datFile.getName());
				analysis.startTime();
			} catch (Exception e) {
				out("ERROR reading starttime! : " + e);
			}
			analysis.buildOriginalJumpFile();
			try {
				out("(07a)...searching");
				analysis.search();
				// Each later stage that runs replaces ergebnisList, so the list that is written
				// comes from the last stage that succeeded: search, details, sort or calculation.
				ergebnisList = analysis.ausgabe(1); 
			} catch (Exception e) {
				out("ERROR while searching! : " + e);
			}
			if (!(analysis.getsearchColumnNumber().equals(""))) {
				try {
					// parse the comma separated column numbers
					String[] splitter = analysis.getsearchColumnNumber().split(",");
					int column[] = new int[splitter.length];
					for (int i = 0; i < splitter.length; i++)
						column[i] = Integer.valueOf(splitter[i].trim());
					analysis.splitOne(analysis.getDelimiter(), column);
					ergebnisList = analysis.ausgabe(2);
				} catch (Exception e) {
					out("ERROR at details!\nConversion : " + e);
				}
			}
			if (analysis.getSortArt() != 0) {
				try {
					analysis.sortIt();
					ergebnisList = analysis.ausgabe(3);
				} catch (Exception e) {
					out("ERROR at details!\nConversion : " + e);
				}
			}
			boolean warningMessages = false;
			if (!(analysis.getFormula().equals(""))) {
				out("(07b)...calculating");
				try {
					analysis.startTime();
				} catch (Exception e) {
					out("ERROR at startzeit!\nConversion : " + e + "");
				}
				analysis.createCalcItems(0, "");
				analysis.createCalcItems(1, "");
				// This call is not wrapped in its own try, so an exception here goes to the outer
				// catch and the task returns null.
				ergebnisList = analysis.calcIt();
				// check if there are results
				if (ergebnisList.size() == 0) {
					out("(07c)...no values to calculate");
				}
				// only one should be possible 
				if(Collections.max(analysis.getCalcGenauigkeitInput()).doubleValue() >= gleitkommaGenauigkeit || Collections.max(analysis.getCalcGenauigkeitOutput()).doubleValue() >= gleitkommaGenauigkeit){
					if(Collections.max(analysis.getCalcGenauigkeitInput()).doubleValue() >= Collections.max(analysis.getCalcGenauigkeitOutput()).doubleValue()) 
					{
						out("WARNING precision of the greatest value is " + Collections.max(analysis.getCalcGenauigkeitInput()) + " [input]");
					}
					else
					{ 	
						out("WARNING precision of the greatest value is " + Collections.max(analysis.getCalcGenauigkeitOutput()) + " [output]"); 
					}
				}                
			}
			// find arithmetic string operations
			ArrayList<String> stringOps = analysis.getStringOps();
			if (!(stringOps.isEmpty())) 
				analysis.stringOps(stringOps, analysis.stringOpsNoSpaces);			
			StringBuilder buf = new StringBuilder();
			// Every line, the last one included, ends with CRLF.
			for (String zeile : ergebnisList) {
				buf.append(zeile);
				buf.append("\r\n");
			}
			ergebnis = buf.toString();
			// write data to file one of txt csv mat
			File newPath;
			switch(Output) {
			case "jRadioButtonText":
				out("(08)...File: " + datFile.getParentFile() + File.separator + extension + "_" + datFile.getName() + " is created");
				newPath = new File(datFile.getParentFile() + File.separator + extension + "_" + datFile.getName());
				analysis.saveAsTextMatCsv("Textfile(*.txt)", newPath, ergebnis, "", false, false);
				break;
			case "jRadioButtonMatlab":
				// substring(length-4) strips a four-character suffix, so "run1.dat" becomes
				// "run1.mat"; names shorter than four characters throw.
				out("(08)...File: " + datFile.getParentFile() + File.separator + datFile.getName().substring(0, datFile.getName().length()-4) + ".mat is created");
				newPath = new File(datFile.getParentFile() + File.separator + datFile.getName().substring(0, datFile.getName().length()-4) + ".mat");
				// write calculations and search findings
				// synchronize to generate valide mat object
				synchronized(ProgressMonitorClass.lock) {
					analysis.saveAsTextMatCsv("Matlab(*.mat)", newPath, ergebnis, extension, false, true);
					analysis.saveAsTextMatCsv("Matlab(*.mat)", newPath, parent.stringWriter(analysis.ausgabe(1), null), analysis.matVarName + "_search", true, true);
					analysis.saveAsTextMatCsv("Matlab(*.mat)", newPath, parent.stringWriter(analysis.ausgabe(2), null), analysis.matVarName + "_details", true, true);
					analysis.saveAsTextMatCsv("Matlab(*.mat)", newPath, parent.stringWriter(analysis.ausgabe(3), null), analysis.matVarName + "_sort", true, true);
					analysis.exportToMat(new File(datFile.getParentFile(), "conclusion_allLogfiles.mat"), conclusion(ergebnisList.size()), "results", true, true);
				}
				break;
			case "jRadioButtonCsv":
				out("(08)...File: " + datFile.getParentFile() + File.separator + "conclusion_allLogfiles.csv is created");
				out("(08)...File: " + datFile.getParentFile() + File.separator + datFile.getName().substring(0, datFile.getName().length()-4) + ".csv is created");	
				newPath = new File(datFile.getParentFile() + File.separator + extension + "_" + datFile.getName());
				// Same lock as the MAT branch, because the conclusion CSV in the folder is shared
				// by every task writing there.
				synchronized(ProgressMonitorClass.lock) {
					analysis.saveAsTextMatCsv("CSV(*.csv)", newPath, ergebnis, extension, false, true);
					analysis.exportToCSV(new File(datFile.getParentFile(), "conclusion_allLogfiles.csv"), conclusion(ergebnisList.size()), "", true);
				}
				break;
			default:
				break;
			}
			System.gc();
			out("-----");
			out("(09a)succeeded :: end");
			// return some statistical values
			return new String[]{datFile.getName().substring(0, datFile.getName().length()-4), String.valueOf(ergebnisList.size())};
		} catch (Exception ex) {
			out("-----");
			out("(09c)failed :: end");
			out("(09cc)Exception " + ex.toString());
		}
		// The caller receives null only when the outer catch ran.
		return null;
	}
	
	/**
	 * One cell of the conclusion table: row = the log file name without its extension, column =
	 * the search's name, value = the number of result lines.
	 */
	private ArrayList<ArrayList<String>> conclusion(int count) {
		ArrayList<ArrayList<String>> table = new ArrayList<>();
		table.add(new ArrayList<>(List.of("", analysis.matVarName)));
		table.add(new ArrayList<>(List.of(datFile.getName().substring(0, datFile.getName().length() - 4), String.valueOf(count))));
		return table;
	}

	/**
	 * Platform.runLater runs writeOutput on the JavaFX application thread in submission order. The
	 * lock is held only while queuing, not during the write itself.
	 */
	private void out(String Text)
	{
		synchronized(ProgressMonitorClass.lock) {
			Platform.runLater(new Runnable() {
				@Override
				public void run() {	
					progressMonitorClass.writeOutput(id + " :: " + Text + "\n");
				}                               
			});
		}
	}
}
