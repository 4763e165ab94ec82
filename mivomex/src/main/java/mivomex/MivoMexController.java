/*
 * Drives the main window of a log and text file analysis tool: one DW_analysis object (Analyse)
 * holds the opened file, the chosen dataset and every search, column, sort, start-time and formula
 * setting. Each control handler pushes its value into it, reruns one step and redraws the chosen
 * output through textWriter as text or as a table. Files are read on a background task. XML
 * sessions load through loadSearchData, after which initGUI copies the model back into the
 * controls. Options come from a properties file in the working directory or user home, and a
 * background version check can start an external updater jar.
 */
package mivomex;

import java.awt.Desktop;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.lang.management.ManagementFactory;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.application.Platform;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.geometry.Insets;
import javafx.scene.Cursor;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.chart.CategoryAxis;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.RadioButton;
import javafx.scene.control.RadioMenuItem;
import javafx.scene.control.Separator;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableColumn.CellDataFeatures;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputDialog;
import javafx.scene.control.TitledPane;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.RowConstraints;
import javafx.scene.text.Font;
import javafx.stage.FileChooser;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.util.Callback;

/**
 * FXML Controller class
 */
public class MivoMexController implements Initializable {
	
	/**
	 * Dot-separated release number. CheckVersion splits it on '.' and compares it part by part
	 * with the number found on the version page, and AutoUpdater passes it, together with the
	 * build stamp, as the old version argument to the updater.
	 */
	final String MivoMexVersionNummer = "1.2";
	
	// build version
	final String MivoMexVersionInfo = "10.10.22.17.00.00";
	// zusatzinformation nach Versionscheck
	String MivoMexVersionCheck = "";
	
	// sha1 checksum, wird von der Webseite gelesen
	String sha1Checksum = "";
	
	final String MivoMexInstitute = "Example Institute, Example Lab";
	final String MivoMexUniversity = "Example University";
	final String MivoMexMail = "info@support.example";
	// MIVOMEX_UPDATE_SERVER (e.g. http://127.0.0.1:8000/) points the version page and the download at another server
	final String MivoMexUpdateServer = System.getenv().getOrDefault("MIVOMEX_UPDATE_SERVER", "https://www.research.example/");
	/**
	 * Fetched line by line by CheckVersion to find the version and checksum markers, and opened in
	 * the system browser when the homepage field in the About dialog is clicked.
	 */
	final String MivoMexHomepage = MivoMexUpdateServer + "mivomex";
	final String MivoMexLicenceLink = "https://creativecommons.org/licenses/by-nc-sa/4.0/";
	final String MivoMexLicenceDE1 = "Dieses Werk ist lizenziert unter einer Creative Commons Namensnennung";
	final String MivoMexLicenceDE2 = "- Nicht-kommerziell - Weitergabe unter gleichen Bedingungen 4.0 International Lizenz.";
	final String MivoMexLicenceEN1 = "This work is licensed under a Creative Commons";
	final String MivoMexLicenceEN2 = "Attribution-NonCommercial-ShareAlike 4.0 International License.";
	
	final String MivoMexTesterPfad = "//fileserver.example/software/MivoMex/MivoMex.jar";
	/**
	 * Download source handed to the updater as --quelle, both from the update prompt after a
	 * version check and from the updater menu item.
	 */
	final String MivoMexUpdateURL = MivoMexUpdateServer + "download.php?file=MivoMex.zip";
	
	final String MivoMexUpdatePfad = "//fileserver.example/software/MivoMex/MivoMex.zip";
	final String MivoMexUpdateSMB = "smb://fileserver.example/software/MivoMex/";
	/**
	 * Looked up in the working directory by AutoUpdater and excluded from the application update
	 * through --excludefiles. When the self-update run exits with code 42, this jar is replaced by
	 * its "_new" sibling.
	 */
	final String UpdaterNameJar = "ValvaLia.jar";
	/**
	 * Schwelle für die Warnung zur Gleitkommagenauigkeit
	 */
	final double gleitkommaGenauigkeit = 0.01;
	
	// Anzahl der Datensätze (data_0 ...)
	public final int dataAnzahl = 6;
	
	boolean checkedForUpdates = false;
    FileChooser jFileChooser1;
    /**
     * Remembered after every open so the next chooser starts in the same folder. The search-data
     * save dialog falls back to it when nothing has been saved yet.
     */
    File fileChooserLastOpen = null;
    File fileChooserLastSave = null;
    Stage stage;
    Scene scene;
    MivoMex parent;
    String languageFile;
    /**
     * Session file handed over after a language switch; setTmpSaveFile loads it and then deletes
     * it.
     */
    File tmpSaveFile = null;
    ClassLoader classLoader;
    String xsdFileName = null; 
    
    /**
     * Language strings loaded by readLanguageFile. Error dialogs throughout call getString on it,
     * so setLangFile has to run before any such path, including the option-file error branch
     * inside initialize.
     */
    ResourceBundle languageList = null;
    ResourceBundle optionsList = null;
    /**
     * Key order matters. OptionsFileRead checks the keys in this order and stops at the first
     * missing one, and both writers address them by index 0 to 3.
     */
    String[] options = new String[]{"Language","SearchForUpdates","DefaultView","AutoOperation"};
    public File optionFile = null;
    /**
     * Defaults used when the option file lacks a key. OptionsFileRead can only switch the two
     * booleans off, never back on.
     */
    public String OptionLanguage = "en";
    public String OptionDefaultView = "TableView";
    public boolean OptionCheckForUpdates = true;
    public boolean OptionAutoOperation = true;
    
    public String OptionPathToOptionsFile = "";
    // automatische Auswahl der Verknüpfung wurde bereits ausgeführt
    boolean KiTextSearchAdd = false;
    
    /**
     * initHelp creates the help window and its controller once and reuses them. A null controller
     * after initHelp means the FXML could not be loaded, and callers then open the page in an
     * external browser instead.
     */
    Stage stageHelpWindow = null;
    HelpDialogController helpDialogController = null;
    
    /**
     * Setzt den xsd Dateinamen
     * @param xsd 
     */
    public void setXsdFileName( String xsd){
    	// Also passes the schema name and the dataset count into the shared analysis object, so
    	// both are in place before any XML is read or written.
    	this.xsdFileName = xsd;
        Analyse.xsdFileName = xsdFileName;
        Analyse.setMaxDataset(dataAnzahl);
    }
    
    /**
     * return xsd file name
     * @return 
     */
    public String getXsdFileName(){
    	return this.xsdFileName;
    }
    
    /**
     * Stage setter
     * @param stage 
     */
	public void setStage(Stage stage){
		// Only the first call registers the maximize listener. A later call merely replaces the
		// stage reference, so repeated calls do not stack listeners.
		if( this.stage == null ){
			
			/**
			 * Eventlistener für Stage
			 * wenn Fenster maximiert wird Trennungsbalken Pos. anpassen
			 */
			stage.maximizedProperty().addListener(new ChangeListener<Boolean>() {
				@Override
				public void changed(ObservableValue<? extends Boolean> observableValue, Boolean oldValue, Boolean newValue) {
					// Maximizing moves the main divider to 75 percent of the width; restoring
					// moves it back to 65 percent.
					if (newValue) {
						MainSplitPane.setDividerPosition(0, 0.75);
					}
					else {
						MainSplitPane.setDividerPosition(0, 0.65);
					}
				}
			});
		}
		this.stage = stage;
	}
	
	/**
	 * scene setter
	 * @param scene 
	 */
	public void setScene(Scene scene){
		this.scene = scene;
	}
	
	/**
	 * Stelle Parent Controller
	 * @param parent 
	 */
	public void setParent(MivoMex parent){
		this.parent = parent;
	}
	
	/**
	 * Setzt die Sprache in der UI
	 * und liest die Sprachdatei ein
	 * 
	 * @param languageFile 
	 */
	public void setLangFile(String languageFile){
		this.languageFile = languageFile;
		readLanguageFile(this.languageFile);
	}
	
	/**
	 * Setzt eine auf Eis gelegte xml Datei einer anderen
	 * Sitzung wieder ein
	 * 
	 * @param tmpSaveFile 
	 */
	public void setTmpSaveFile(File tmpSaveFile){
		this.tmpSaveFile = tmpSaveFile;
		
		// The session is loaded first and only then deleted, because loadSearchData reads the
		// file. Remembering it as last opened makes the next chooser start in that file's folder.
		if(this.tmpSaveFile != null){
			// lade die alte Session mit allen Dateneinstellungen
			loadSearchData(this.tmpSaveFile);
			fileChooserLastOpen = this.tmpSaveFile;
			/**
			 * und entferne es, damit es kein Datenmüll gibt
			 */
			this.tmpSaveFile.delete();
		}
	}
	
	/**
	 * Setzt den ClassLoader
	 * 
	 * @param classLoader 
	 */
	public void setClassLoader(ClassLoader classLoader){
		this.classLoader = classLoader;
	}
	
	/**
     * Öffnet eine per Drag and Drop übergebene Datei
     * @param pathFile (String von Pfad + Datei)
     */
    public void DragAndDrop(String pathFile){
    	/**
    	 * nur falls akzeptiertes Dateiformat vorliegt
    	 */
    	if( pathFile.toLowerCase().endsWith(".txt") || pathFile.toLowerCase().endsWith(".log") ){
			// Text and log files are read as data, while .xml files are restored as saved search
			// sessions below. The extension test lower-cases the path, so RUN.LOG counts as a log
			// file. Any other extension is ignored without a message.
			File file = new File(pathFile);
			openFile(file);
			fileChooserLastOpen = file;
		}
    	else if( pathFile.toLowerCase().endsWith(".xml")){
			File file = new File(pathFile);
			loadSearchData(file);
			fileChooserLastOpen = file;
		}
    }
    
	
	/**
	 * Shared dialog references. Every handler overwrites alert with a new dialog, so the field
	 * only ever points at the most recent one.
	 */
	Alert alert;
	Alert aboutDialog;
	Alert plotDialog;
	
	/**
	 * Raised by initGUI around its programmatic selection in jListSaveLoad, so that
	 * jListSaveLoadValueChanged ignores that change and does not reload the dataset again.
	 */
	boolean jListSaveLoadValueChanged_ByHand = false;

    @FXML
    private CheckMenuItem jCheckBoxTextboxWriteProtection;

    @FXML
    private Menu jMenuLanguage;
    
    @FXML
    private SplitPane MainSplitPane;
    
    @FXML
    private TextField jTextPath;
    
    /**
     * Counter column shown beside the main text. initialize binds its scroll position to
     * jTextAreaMain, so the counter lines stay level with the text lines.
     */
    @FXML
    private TextArea jTextAreaLine;

    @FXML
    private TextArea jTextAreaMain;
    
    /**
     * Shown instead of the two text areas when table view is selected; textWriter rebuilds its
     * columns and rows on every redraw.
     */
    @FXML
    private TableView jTableViewMain;
    
    @FXML
    private TextField jTextInfoFileName;

    @FXML
    private TextField jTextInfoAllColumn;

    @FXML
    private TextField jTextInfoColumnCount;

    @FXML
    private TextField jTextVarMatName;

    @FXML
    private CheckBox jCheckBoxStartTime;

    @FXML
    private TextField jTextStartTime;

    @FXML
    private TextField jTextStartSearchItem;

    @FXML
    private TextField jTextStartTimeRow;

    @FXML
    private TextField jTextStartTimeColumn;

    /**
     * Dataset selector. Its listener parses the number after the underscore in the chosen entry
     * and switches Analyse.dataset.
     */
    @FXML
    private ListView jListSaveLoad;

    @FXML
    private TextField jTextSearchCurrentColumn;

    @FXML
    private TextField jTextDelimiter;

    @FXML
    private TextField jTextOptionSkipHeader;

    @FXML
    private CheckBox jCheckBoxOptionWholeWord;

    @FXML
    private ListView jListSearch;

    /**
     * Relation for the next search term. The chosen name becomes the suffix after " :: " in
     * jListSearch and decides the cell color in ColorCell.
     */
    @FXML
    private ComboBox jComboBoxSearchRelation;

    @FXML
    private TextField jTextSearchColumnNumber;

    @FXML
    private Label jLabelSearchHeader;

    @FXML
    private TextField jTextSearchHeader;

    @FXML
    private TextField jTextSearchAdd;

    @FXML
    private TextField jTextSource;

    /**
     * Sort mode chosen by position in the item list: 0 for no sort, 1 alphabetical, 2 numerical.
     * jComboBoxSortArtOnAction reads this position, and initGUI sets it back by index.
     */
    @FXML
    private ComboBox jComboBoxSortArt;

    @FXML
    private TextArea jTextAreaX;
    
    @FXML
    private TextArea jTextAreaY;

    @FXML
    private TextField jTextFormula;

    @FXML
    private TextField jTextStartValue;

    @FXML
    private TextField jTextUmSek;

    @FXML
    private TextField jTextTR;
	
	@FXML
    private Separator jSeparatorFormula;

    @FXML
    private Label jTextFormelEx;

    @FXML
    private Label jTextFormelDiv;

    @FXML
    private RadioButton jRadioButtonNoChange;

    @FXML
    private RadioButton jRadioButtonSek;

    @FXML
    private RadioButton jRadioButtonTR;
    
    @FXML
    private TitledPane jPanelfMRTOptions;
    
    @FXML
    private RadioMenuItem jRadioButtonMenuItemTextView;

    @FXML
    private RadioMenuItem jRadioButtonMenuItemTableView;
    
    @FXML
    private TableView jTableInfo;

    @FXML
    private ListView jListStringObsData;

    @FXML
    private TextField jTextFieldStringObs1;

    @FXML
    private TextField jTextFieldStringObs2;

    @FXML
    private TextField jTextFieldStringObs3;

    @FXML
    private TextField jTextFieldStringObs4;
	
	@FXML
    private Button jButtonSearchStringOps;
    
    @FXML
    private CheckBox jCheckBoxStringOpsNoSpaces;
	
    /**
     * Rows for jTableViewMain. Each row list starts with the counter value, followed by one string
     * per split column, and is replaced on each table redraw.
     */
    ObservableList<ObservableList<String>> tableData;
    TableView<ObservableList<String>> tableview;
    
	/**
     * Datei Auswahl
     */
    FileChooser.ExtensionFilter extFilterLogTxt = new FileChooser.ExtensionFilter("Log/Textfiles files (*.txt|*.log)", "*.txt", "*.log");
    FileChooser.ExtensionFilter extFilterXML = new FileChooser.ExtensionFilter("XML files (*.xml)", "*.xml");
    FileChooser.ExtensionFilter extFilterMAT = new FileChooser.ExtensionFilter("Matlab files (*.mat)", "*.mat");
    FileChooser.ExtensionFilter extFilterCSV = new FileChooser.ExtensionFilter("CSV (*.csv)", "*.csv");
    FileChooser.ExtensionFilter extFilterAll = new FileChooser.ExtensionFilter("All Files", "*.*");
    
    /**
     * Single analysis model shared by all handlers. Its path, dataset number, search lists,
     * delimiter and calculation settings are the state that the controls mirror and that XML
     * sessions save and restore.
     */
    DW_analysis Analyse = new DW_analysis();
    
	
	@Override
    public void initialize(URL url, ResourceBundle rb) {
        /**
         * Feste Werte für Comboboxen
         */
        jTextAreaLine.scrollTopProperty().bindBidirectional(jTextAreaMain.scrollTopProperty());
        
        jFileChooser1 = new FileChooser();
        jComboBoxSortArt.getItems().setAll("no sort","alphabetical","numerical");
        // These exact strings end every search list entry after " :: ", and ColorCell picks each
        // entry's color by matching the suffix. A new relation name therefore needs a matching
        // color branch.
        jComboBoxSearchRelation.getItems().setAll("NOT","AND","OR","IF","NOT_IF","LOOP","LOOP_BACK","LINENO");
        jComboBoxSearchRelation.setValue("NOT");
        
        /**
         * Erzeuge voreingestellte Anzahl von Datensätzen
         */
        List<String> dataStrings = new ArrayList<>();
        // Builds data_0 to data_5. Both list listeners later split an entry on "_" and parse the
        // second part, so the names must keep this form.
        for(int i=0;i<dataAnzahl;i++) {
            dataStrings.add("data_"+String.valueOf(i));
            
        }
        jListSaveLoad.getItems().setAll(dataStrings);
        jListStringObsData.getItems().setAll(dataStrings);
        // The model's datasets are prepared before the listeners are attached, so they exist
        // before any selection can change Analyse.dataset.
        Analyse.initData(dataAnzahl);
        
        /**
         * ListViewListener für Datensätze
         */
        jListSaveLoad.getSelectionModel().selectedItemProperty().addListener((ChangeListener<String>) (ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
            // Every selection change, by the user or by code, arrives here.
            // jListSaveLoadValueChanged itself skips changes made while
            // jListSaveLoadValueChanged_ByHand is raised.
            jListSaveLoadValueChanged(observable, oldValue, newValue);
        });
        
        /**
         * Auch für StringOps
         */
        jListStringObsData.getSelectionModel().selectedItemProperty().addListener((ChangeListener<String>) (ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
            // The string-ops list has no suppression flag. Every selection change there, including
            // select(0) in openFile, reloads the chosen dataset.
            jListStringOpsDataValueChanged(observable, oldValue, newValue);
        });
        
        /**
         * Sprache
         */
        File jarPfad = new File(System.getProperty("user.dir"));
		
        // Every .properties file in the working directory becomes a language menu entry, except
        // the option file, which is filtered out below.
        File[] listFiles = jarPfad.listFiles((File dir, String name) -> name.toLowerCase().endsWith(".properties"));

		for(File file : listFiles){
			/**
			 * Splitte nach "_" und "."
			 */
			String lang = file.getName().substring(file.getName().indexOf("_") + 1, file.getName().indexOf("."));
			
			if(! lang.equals("MivoMex")){
				MenuItem mItem = new MenuItem(lang);

				// The menu item's own text is the language code passed to languageChanger. That
				// method stores the code, saves the session and asks the parent to rebuild the
				// window.
				mItem.setOnAction(new EventHandler<ActionEvent>(){
					@Override
					public void handle(ActionEvent t){
						languageChanger( ( ( MenuItem ) t.getSource() ).getText());
					}
				});

				jMenuLanguage.getItems().add(mItem);
			}
		}
		
		// Lookup order: MivoMex.properties in the working directory first, then
		// MivoMex/MivoMex.properties under the user home. If neither exists, a new file is created
		// in the working directory when it is writable, otherwise under the user home.
		optionFile = new File( jarPfad + File.separator + "MivoMex.properties");
		if( ! optionFile.exists() ){
			
			// Schreibschutz Test
			boolean canWriteJar = optionFile.getParentFile().canWrite();
			// Option Datei im Benutzerverzeichnis
			optionFile = new File( System.getProperty("user.home") + File.separator + "MivoMex" + File.separator + "MivoMex.properties");
			
			if( ! optionFile.exists() ){
				
				if( canWriteJar ){
					optionFile = new File( jarPfad + File.separator + "MivoMex.properties");
				}
				
				try {
					// mkdir creates only the last folder level. This covers the MivoMex folder
					// directly under the user home, whose parent already exists.
					if( ! optionFile.getParentFile().exists() ){
						optionFile.getParentFile().mkdir();
					}

					// The new file is empty, so OptionsFileRead below finds the first key missing
					// and writes all four defaults into it.
					optionFile.createNewFile();

				} catch (IOException ex) {
					alert = new Alert(AlertType.ERROR);
					alert.setTitle("ERROR");
					alert.setHeaderText(null);
					alert.setContentText( languageList.getString("ErrorOptionsWrite") );
					/**
					 * Lade Icon dazu
					 */
					Stage stageSearchAlert = (Stage) alert.getDialogPane().getScene().getWindow();
					stageSearchAlert.getIcons().add(new Image(this.getClass().getClassLoader().getResource("bilder/MivoMex.png").toString()));
					alert.showAndWait();
				}
			}
		}
		OptionPathToOptionsFile = optionFile.getPath();
		/**
		 * Optionen aus der Datei lesen
		 */
		OptionsFileRead();
		
        /**
         * Some cell default values
         */
        jListSearch.setCellFactory(new Callback<ListView<String>, ListCell<String>>() {
			@Override
			public ListCell<String> call(ListView<String> list) {
				return new ColorCell();
			}
		});
		
		/**
		 * CheckVersion
		 */
		if( OptionCheckForUpdates ){
				// The check runs on a background task, so startup continues while the page is
				// fetched. A dialog appears only for a newer or beta version, or for a newer build
				// stamp at the same version.
				CheckVersion();
			}
    }
	
	/**
	 * Schließt das Hilfefenster
	 */
	public void close(){
                // Only the help window is closed here. jMenuExitOnAction calls this before
                // System.exit, so the help stage is closed first.
                if(stageHelpWindow != null){
                    stageHelpWindow.close();
                }
	}

	
	
	@FXML
    private void jListSearchOnMouseReleased(MouseEvent event) {
		// Mouse release and key release both copy the selected entry into the add field, so moving
		// through the list with arrow keys also updates it.
		serachSelect();
    }

	@FXML
    private void jListSearchOnKeyReleased(KeyEvent event) {
		serachSelect();
    }
	
	private void serachSelect(){
		// Entries have the form "term :: RELATION", the same form addButton builds and initGUI
		// rebuilds from Analyse.
		String selection = jListSearch.getSelectionModel().getSelectedItem().toString();
		/**
		 * Tab fix nur für die Anzeige...
		 * wird in addButton wieder zurückgewandelt
		 */
		selection = selection.replaceAll( "\\t" , "\\\\t" );
		// Only the term before the first " :: " is copied back; the relation combo keeps its
		// current value, so adding again uses that relation. An entry "A<tab>B :: AND" shows in
		// the field as A\tB, and addButton turns those two characters back into a tab.
		String[] splitter = selection.split(" :: ");
		if( splitter.length > 0){
			jTextSearchAdd.setText(splitter[0]);
		}
	}

	@FXML
    private void jTableViewMainOnMouseClicked(MouseEvent event) {
		// getSelectedItems holds whole row lists, one per selected row.
		ObservableList selectedCell = jTableViewMain.getSelectionModel().getSelectedItems();
		
            // Only a double-click with at least one selected row opens the popup.
            if ( event.getClickCount() == 2 && ! selectedCell.isEmpty() ) {

				Dialog dialog = new Dialog();
				dialog.setTitle("");
				dialog.setHeaderText("");
				dialog.getDialogPane().getButtonTypes().addAll(ButtonType.CLOSE);
				/**
				 * Feste Fenstergröße setzen
				 */
				dialog.getDialogPane().setPrefSize(600, 80);
				/**
				 * Lade Icon dazu
				 */
				Stage stageDialog = (Stage) dialog.getDialogPane().getScene().getWindow();
				stageDialog.getIcons().add(new Image(this.getClass().getClassLoader().getResource("bilder/MivoMex.png").toString()));

				GridPane grid = new GridPane();
				grid.setHgap(10);
				grid.setVgap(10);
				grid.setPadding(new Insets(10, 10, 10, 10));
				
				/**
				 * Create textarea
				 */
				TextArea text = new TextArea();
				/**
				 * lösche [[ und ]]
				 */
				text.setText( selectedCell.toString().substring( 2, selectedCell.toString().length() - 2 ) );
				text.setMinWidth(600);
				
				grid.add(text, 0, 0);

				dialog.getDialogPane().setPadding(new Insets(1, 1, 1, 1));
				dialog.getDialogPane().setContent(grid);

				dialog.showAndWait();
			}
	}

	
	/*
	 * ***********************************************************************
	 * Buttons
	 * 
	 */
	File openFile;
	
	/**
	 * The field openFile and the method openFile(File) share a name. In openFile(openFile), Java
	 * resolves the call to the method and the argument to the field, which keeps the last chosen
	 * file.
	 */
	@FXML
	private void jButtonFileSelectionOnAction(ActionEvent event) throws ClassNotFoundException, InstantiationException {
		jFileChooser1.getExtensionFilters().clear();
                jFileChooser1.getExtensionFilters().add(extFilterLogTxt);
		jFileChooser1.getExtensionFilters().add(extFilterAll);
		
		// Starts in the folder of the last opened file, if there is one.
		if(fileChooserLastOpen != null) jFileChooser1.setInitialDirectory(fileChooserLastOpen.getParentFile());
		jFileChooser1.setTitle("Open file...");
		openFile = jFileChooser1.showOpenDialog(stage);

		// Cancelling the chooser returns null and leaves the current file and settings untouched.
		if( openFile != null ){
			openFile(openFile);
			fileChooserLastOpen = openFile;
		}
	}
	
	
	

	@FXML
    private void jButtonInfoCountOnAction(ActionEvent event) throws ClassNotFoundException, InstantiationException {
		// An empty delimiter or column count clears the info table instead of counting.
		if( jTextDelimiter.getText().equals("") || jTextInfoColumnCount.getText().equals("") ){
			jTableInfo.setItems(null);
		}
		else{
			try {
				// A non-numeric count is caught below with a message. The table is still rebuilt
				// afterwards with the previous infoColumnNumber and delimiter, because the failed
				// parse skips both assignments.
				Analyse.infoColumnNumber = Integer.valueOf(jTextInfoColumnCount.getText());
				Analyse.setDelimiter( jTextDelimiter.getText() );
			} catch (Exception e) {
				/**
				 * Popup mit Meldung.
				 */
				alert = new Alert(AlertType.INFORMATION);
				alert.setTitle("Information Dialog");
				alert.setHeaderText(null);
				alert.setContentText( languageList.getString("ErrorOptionWrite") );
				alert.showAndWait();
				
			}

			/**
			 * Hole alle Items aus der Spalte mit Teilanzahl
			 */
			String[][] ColumnContent = Analyse.be_found();

			/**
			 * Erzeuge TableView mit Werten
			 */
			TableColumn itemCol = new TableColumn("Item");
			itemCol.setPrefWidth(150);
			// PropertyValueFactory looks up the item and number properties of DataModels.Items by
			// name, so these strings must match that class.
			itemCol.setCellValueFactory(new PropertyValueFactory("item"));

			TableColumn numberCol = new TableColumn("Number");
			numberCol.setCellValueFactory(new PropertyValueFactory("number"));

			// Columns are cleared before adding, so repeated clicks do not stack duplicate
			// columns.
			jTableInfo.getColumns().clear();
			jTableInfo.getColumns().addAll(itemCol, numberCol);

			ColumnContent = Analyse.be_found();

			ObservableList<DataModels.Items> tableData = FXCollections.observableArrayList();

			for( String[] it : ColumnContent) {
				tableData.add( new DataModels.Items(it[0],it[1]) );
			}

			jTableInfo.setItems(tableData);
		}
    }
	
	@FXML
    private void jTextStartSearchItemOnKeyReleased(KeyEvent keyEvent) throws ClassNotFoundException, InstantiationException {
		/**
		 * Wenn irgendwas drin steht soll timeRow ausgegraut und nicht veränderbar sein
		 */
		if(! jTextStartSearchItem.getText().equals("") ){
			// Search item and start row exclude each other. Text in the item field disables the
			// row field, and clearing it enables the row field again;
			// jTextStartTimeRowOnKeyReleased does the mirror image.
			jTextStartTimeRow.setDisable(true);
		}
		else{
			jTextStartTimeRow.setDisable(false);
		}
		
		// Recalculation needs an opened file. startTimeValue feeds Analyse first, then the radio
		// state and the divisor values refresh the formula preview.
		if(Analyse.path != null){
			startTimeValue();
			fMRToptRadio();
			fMRToptValues();
		}
	}

	@FXML
    private void jTextPathOnKeyReleased(KeyEvent keyEvent) {
	    try {
            // fileCheck returns true only for a path that differs from the current one and opens
            // for reading. While the user is still typing, incomplete paths throw and the empty
            // catch below drops them, so nothing changes until a readable file name is complete.
            boolean isFile = fileCheck( jTextPath.getText() );

            if(isFile){
                	// After the read, initGUI rebuilds the controls, the info table is recounted
                	// and the calculation areas are refilled. initGUI must come first because it
                	// writes the delimiter and column count fields that jButtonInfoCountOnAction
                	// reads.
                	jTextInfoAllColumn.setText( String.valueOf( Analyse.einlesen() ) );
                	initGUI();
				jButtonInfoCountOnAction(null);
                	calculate();
            }
        } catch (Exception e) {
		}
	}

	@FXML
    private void jTextStartTimeRowOnKeyReleased(KeyEvent keyEvent) throws ClassNotFoundException, InstantiationException {
		/**
		 * Wenn irgendwas drin steht soll SearchItem ausgegraut und nicht veränderbar sein
		 */
		if(! jTextStartTimeRow.getText().equals("") ){
			jTextStartSearchItem.setDisable(true);
		}
		else{
			jTextStartSearchItem.setDisable(false);
		}
		
		if(Analyse.path != null){
			startTimeValue();
			fMRToptRadio();
			fMRToptValues();
		}
	}

	@FXML
    private void jTextStartTimeColumnOnKeyReleased(KeyEvent keyEvent) throws ClassNotFoundException, InstantiationException {
		// Changing the column re-reads the start time and refreshes the formula preview, in the
		// same order as the other start-time fields.
		if(Analyse.path != null){
			startTimeValue();
			fMRToptRadio();
			fMRToptValues();
		}
	}
		
	@FXML
    private void jCheckBoxStartTimeOnAction(ActionEvent event) throws ClassNotFoundException, InstantiationException {
		// Ticking the box enables the start-time fields and reads the start time. Unticking
		// disables them and forces the start value to 0.0 in both the field and Analyse.
		if( jCheckBoxStartTime.isSelected() ){
			Analyse.startTimeCheck = true;
			jTextStartTime.setDisable(false);
			
			// With a search item present, the item field stays usable and the row field is locked.
			if(! jTextStartSearchItem.getText().equals("") ){
				jTextStartSearchItem.setDisable(false);
				jTextStartTimeRow.setDisable(true);
			}
			else if(jTextStartTimeRow.getText().equals("") && jTextStartTimeRow.getText().equals("0") ){
				jTextStartSearchItem.setDisable(true);
				jTextStartTimeRow.setDisable(false);
			}
			else{
				jTextStartSearchItem.setDisable(false);
				jTextStartTimeRow.setDisable(false);
			}
			jTextStartTimeColumn.setDisable(false);
			
			startTimeValue();
		}
		else{
			Analyse.startTimeCheck = false;
			jTextStartTime.setDisable(true);
			jTextStartSearchItem.setDisable(true);
			jTextStartTimeRow.setDisable(true);
			jTextStartTimeColumn.setDisable(true);
			/**
			 * Wenn der Nutzer nicht will, dass Startwert bekannt ist,
			 * wird automatisch Startwert auf 0 gestellt
			 */
			jTextStartValue.setText("0.0");
			Analyse.startTime = 0.0;
		}
		
		/**
		 * event ist nur null beim Aufruf aus initGUI()
		 */
		if(event == null){
			/**
			 * Recalculate Option System
			 */
			int fMRTopt = Analyse.getfMRToptChoice();
			
			// Only initGUI calls this handler with a null event. The radio buttons are then set
			// from the choice stored in Analyse: 0 for no change, 1 for seconds, 2 for TR. Any
			// other number shows an error.
			if( fMRTopt == 0 ){
				jRadioButtonNoChange.setSelected(true);
			}
			else if( fMRTopt == 1 ){
				jRadioButtonSek.setSelected(true);
			}
			else if( fMRTopt == 2 ){
				jRadioButtonTR.setSelected(true);
			}
			else{
				/**
				 * Error
				 */
				alert = new Alert(AlertType.ERROR);
				alert.setTitle("Error");
				alert.setHeaderText(null);
				alert.setContentText( languageList.getString("ErrorfMRTOption") );
				/**
				 * Lade Icon dazu
				 */
				Stage stageSearchAlert = (Stage) alert.getDialogPane().getScene().getWindow();
				stageSearchAlert.getIcons().add(new Image(this.getClass().getClassLoader().getResource("bilder/MivoMex.png").toString()));
				alert.showAndWait();
			}
		}
		// Runs on both paths, so afterwards the formula preview and Analyse's choice match the
		// selected radio button.
		fMRToptRadio();
	}

	@FXML
    private void jCheckBoxOptionWholeWordOnAction(ActionEvent event) {
		// The whole-word flag takes effect immediately by re-running the search.
		Analyse.setoptionStrictSearch( jCheckBoxOptionWholeWord.isSelected() );
		search();
    }

	@FXML
    private void jTextVarMatNameOnKeyReleased(KeyEvent event) throws ClassNotFoundException, InstantiationException {
		Analyse.matVarName = jTextVarMatName.getText();
	}

	@FXML
    private void jTextOptionSkipHeaderOnKeyReleased(KeyEvent event) throws ClassNotFoundException, InstantiationException {
		try {
			if(! jTextOptionSkipHeader.getText().equals("") ){
				// An empty field means no header lines are skipped. A non-number throws
				// NumberFormatException, which the catch below reports together with the
				// conversion message.
				Analyse.setoptionHeaderJump( Integer.valueOf( jTextOptionSkipHeader.getText() ) );
			} else {
				Analyse.setoptionHeaderJump(0);
			}
			
			/**
			 * Rebuild jump items by neue Anzahl
			 */
			Analyse.buildOriginalJumpFile();
			
			// The search runs after buildOriginalJumpFile, so it works on the file rebuilt with
			// the new header count.
			search();
		} catch (Exception e) {
			alert = new Alert(AlertType.ERROR);
			alert.setTitle("Error");
			alert.setHeaderText(null);
			alert.setContentText( languageList.getString("ErrorConversion") + "\n" + e.toString() );
			/**
			 * Lade Icon dazu
			 */
			Stage stageSearchAlert = (Stage) alert.getDialogPane().getScene().getWindow();
			stageSearchAlert.getIcons().add(new Image(this.getClass().getClassLoader().getResource("bilder/MivoMex.png").toString()));
			alert.showAndWait();
		}
	}

	/**
	 * With automatic operation on, the relation is guessed once per entry. Text shorter than two
	 * characters resets the latch; exactly "Pulse" selects NOT; text containing ":->" lets its
	 * last part decide. Enter is handled afterwards regardless.
	 */
	@FXML
	private void jTextSearchAddOnKeyReleased(KeyEvent event) throws ClassNotFoundException, InstantiationException {
		/**
		 * Starte automatische KI Operationen
		 */
		if( OptionAutoOperation ){
			/**
			 * Reset KI System
			 */
			if(jTextSearchAdd.getText().length() < 2){
				KiTextSearchAdd = false;
			}
			else if(!KiTextSearchAdd){
				/**
				 * Operationen die nur einmalig nötig sind
				 */

				if( jTextSearchAdd.getText().equals("Pulse")){
					jComboBoxSearchRelation.getSelectionModel().select("NOT");
					KiTextSearchAdd = true;
				}

				/**
				 * Auswahl nach dem Wert hinter ":->"
				 */
				if( jTextSearchAdd.getText().contains(":->")){
					
					// "Trigger:->5" splits into ["Trigger","5"]; 5 parses, so IF is chosen.
					// "Trigger:->x" fails to parse and the catch chooses LOOP. "Trigger:->-"
					// leaves the relation alone. "Trigger:->" splits into one part because
					// trailing empties are dropped, so nothing happens.
					String[] splitter = jTextSearchAdd.getText().split(":->");
					
					if( splitter.length > 1 ){
						/**
						 * teste ob der letzte Wert eine Zahl ist
						 */
						try {
							
							if(!splitter[splitter.length - 1].equals("-") ){
								/**
								 * Wandelt nach Number um
								 * ansonsten in exception
								 */
								Integer.parseInt( splitter[splitter.length - 1] );
								jComboBoxSearchRelation.getSelectionModel().select("IF");
								KiTextSearchAdd = true;
							}
						} catch (Exception e) {
							jComboBoxSearchRelation.getSelectionModel().select("LOOP");
							KiTextSearchAdd = true;
						}
					}
				}
			}
		}
		
		
		// Enter adds the term only when the field is not empty; any other key only updates the
		// latch above.
		if( ! jTextSearchAdd.getText().equals("") ){
			if(event.getCode() == KeyCode.ENTER){
				addButton();
			}
		}
	}
	
	@FXML
    private void jTextSearchColumnNumberOnKeyReleased(KeyEvent event) throws ClassNotFoundException, InstantiationException {
		// Every key in the column field re-splits the data at once. The handler ignores its event,
		// so null is passed.
		jButtonSearchGetValueOnAction(null);
	}
	
	@FXML
    private void jMenuFontLTOnAction(ActionEvent event) throws ClassNotFoundException, InstantiationException {
		Font aktuelleFont = jTextAreaMain.getFont();
		double aktuelleFontSize = aktuelleFont.getSize();
		// Both areas get the same size, so the counter column keeps its lines aligned with the
		// text.
		jTextAreaMain.setFont(Font.font(aktuelleFont.getFamily(), aktuelleFontSize - 1));
		jTextAreaLine.setFont(Font.font(aktuelleFont.getFamily(), aktuelleFontSize - 1));

    }

	@FXML
    private void jMenuFontGTOnAction(ActionEvent event) throws ClassNotFoundException, InstantiationException {
		Font aktuelleFont = jTextAreaMain.getFont();
		double aktuelleFontSize = aktuelleFont.getSize();
		jTextAreaMain.setFont(Font.font(aktuelleFont.getFamily(), aktuelleFontSize + 1));
		jTextAreaLine.setFont(Font.font(aktuelleFont.getFamily(), aktuelleFontSize + 1));

    }
	
	@FXML
    private void jCheckBoxTextboxWriteProtectionOnAction(ActionEvent event) throws ClassNotFoundException, InstantiationException {
		// Write protection only affects the main text area; the counter area is left as it is.
		if( jCheckBoxTextboxWriteProtection.isSelected() ){
			jTextAreaMain.setEditable(false);
		}
		else{
			jTextAreaMain.setEditable(true);
		}
    }

	/*
	 * ***********************************************************************
	 * FileMenu
	 * 
	 */
        
	@FXML
    private void jMenuOpenOnAction(ActionEvent event) throws ClassNotFoundException, InstantiationException {
		// Menu item and button share one path through the chooser.
		jButtonFileSelectionOnAction(null);
    }
        
	@FXML
    private void jMenuSaveAsOnAction(ActionEvent event) throws ClassNotFoundException, InstantiationException {
		// Save-as offers text, MAT and CSV filters. The extension of the chosen name, not the
		// selected filter, decides the format.
		jFileChooser1.getExtensionFilters().clear();
		jFileChooser1.getExtensionFilters().add(extFilterLogTxt);
		jFileChooser1.getExtensionFilters().add(extFilterMAT);
                jFileChooser1.getExtensionFilters().add(extFilterCSV);
                
		if(fileChooserLastSave != null) jFileChooser1.setInitialDirectory(fileChooserLastSave.getParentFile());
                
		File saveFile = jFileChooser1.showSaveDialog(stage);

		if( saveFile != null ){

			// Newlines become CRLF before writing. For .mat, four writes go to the same file: the
			// shown text under matVarName, then outputs 1, 2 and 3 under the suffixes _search,
			// _details and _sort. The first write passes false for the last two flags; the other
			// three pass true.
			if( saveFile.getName().toLowerCase().endsWith(".txt") || saveFile.getName().toLowerCase().endsWith(".log") ){
				Analyse.saveAsTextMatCsv( "Textfile(*.txt)", saveFile, jTextAreaMain.getText().replaceAll("\n", "\r\n"), Analyse.matVarName, false, false );
			}
			else if( saveFile.getName().toLowerCase().endsWith(".mat") ){
				Analyse.saveAsTextMatCsv( "Matlab(*.mat)", saveFile, jTextAreaMain.getText().replaceAll("\n", "\r\n"), Analyse.matVarName, false, false );
				Analyse.saveAsTextMatCsv( "Matlab(*.mat)", saveFile, stringWriter( Analyse.ausgabe(1), null ), Analyse.matVarName + "_search", true, true );
				Analyse.saveAsTextMatCsv( "Matlab(*.mat)", saveFile, stringWriter( Analyse.ausgabe(2), null ), Analyse.matVarName + "_details", true, true );
                                Analyse.saveAsTextMatCsv( "Matlab(*.mat)", saveFile, stringWriter( Analyse.ausgabe(3), null ), Analyse.matVarName + "_sort", true, true );
			}
                        else if( saveFile.getName().toLowerCase().endsWith(".csv") ){
				Analyse.saveAsTextMatCsv( "CSV(*.csv)", saveFile, jTextAreaMain.getText().replaceAll("\n", "\r\n"), Analyse.matVarName, false, false );
			}
			
			// A name whose extension matches none of the three formats writes nothing, yet it is
			// still remembered as the last save location.
			fileChooserLastSave = saveFile;
		}
    }
        
        	@FXML
    private void jMenuSearchdataSaveOnAction(ActionEvent event) throws ClassNotFoundException, InstantiationException {
                boolean dialogOK = false;
                
                // Saving needs a variable name, because it also becomes the proposed file name.
                // When the field is empty a prompt asks for one, and cancelling the prompt ends
                // the save.
                if( jTextVarMatName.getText().equals("") ){
                    /**
                     * wenn jTextVarMatName Leer ist
                     * wird nachgefragt !!!
                     */

                     /**
                      * Erzeuge Input Prompt
                      */
                    TextInputDialog dialog = new TextInputDialog("MySearchName");
                    dialog.setTitle("Hint");
                    dialog.setHeaderText( languageList.getString("HintSaveSearchdata") );
                    dialog.setContentText( languageList.getString("TitledPaneVariableMatFile") + ": ");

                    /**
                     * Lade Icon dazu
                     */
                    Stage stageSearchAlert = (Stage) dialog.getDialogPane().getScene().getWindow();
                    stageSearchAlert.getIcons().add(new Image(this.getClass().getClassLoader().getResource("bilder/MivoMex.png").toString()));

                     /**
                      * Traditional way to get the response value.
                      */
                    Optional<String> result = dialog.showAndWait();

                    if (result.isPresent()){
                        // The entered name goes to both the field and Analyse, so the XML carries
                        // it.
                        jTextVarMatName.setText( result.get() );
                        Analyse.matVarName = result.get();
                        dialogOK = true;
                    }
                    
                }
                else{
                    dialogOK = true;
                }
                    
                    if( dialogOK ){
                        
                        //Alle Suchbegriffe, definierbare Suche etc. 
                        //mit XML Schema Datei abspeichern für Wiederverwendung...
                        
                            jFileChooser1.getExtensionFilters().clear();
                            jFileChooser1.getExtensionFilters().add(extFilterXML);

                            // Starts in the last save folder, or else in the last open folder.
                            if(fileChooserLastSave != null) jFileChooser1.setInitialDirectory(fileChooserLastSave.getParentFile());
                            else if(fileChooserLastOpen != null) jFileChooser1.setInitialDirectory(fileChooserLastOpen.getParentFile());
                            
                            /**
                             * Setze bestimmten Dateinamen als start
                             */
                            if( ! Analyse.matVarName.equals("") ){
                                jFileChooser1.setInitialFileName( Analyse.matVarName );
                            } 

                    // The chooser gets no owner window here, unlike the other dialogs, which use
                    // stage.
                    File saveFile = jFileChooser1.showSaveDialog(null);

                    if( saveFile != null ){

                        try {
                            // The analysis object is passed as the source of all saved settings.
                            Analyse.writeXML( Analyse, saveFile );
                        } catch (Exception e) {
                            alert = new Alert(AlertType.ERROR);
                            alert.setTitle("Error");
                            alert.setHeaderText(null);
                            alert.setContentText( languageList.getString("ErrorXMLsave") + " " + saveFile.getAbsolutePath() + "\n" + e.toString() );
                            /**
                             * Lade Icon dazu
                             */
                            Stage stageSearchAlert = (Stage) alert.getDialogPane().getScene().getWindow();
                            stageSearchAlert.getIcons().add(new Image(this.getClass().getClassLoader().getResource("bilder/MivoMex.png").toString()));
                            alert.showAndWait();
                        }

                        // Recorded even when writing failed, so the next save starts in the same
                        // folder.
                        fileChooserLastSave = saveFile;
                    }

            }
        }
        
        @FXML
        private void jMenuSearchdataLoadOnAction(ActionEvent event) throws ClassNotFoundException, InstantiationException {
                    jFileChooser1.getExtensionFilters().clear();
                    jFileChooser1.getExtensionFilters().add(extFilterXML);

                    if(fileChooserLastOpen != null) jFileChooser1.setInitialDirectory(fileChooserLastOpen.getParentFile());

                    File loadFile = jFileChooser1.showOpenDialog(stage);

                    if( loadFile != null ){
                        // loadSearchData clears everything first, then restores the file, the
                        // search terms and the settings from the XML.
                        loadSearchData(loadFile);

                        fileChooserLastOpen = loadFile;
                    }
            }
        
	@FXML
    private void jMenuExitOnAction(ActionEvent event) throws ClassNotFoundException, InstantiationException {
		// The help window is closed first, then System.exit ends the process without returning.
		close();
		System.exit(0);
    }
	/*
	 * FileMenu
	 * ***********************************************************************
	 */
	
	/*
	 * ***********************************************************************
	 * HelpMenu
	 * 
	 */
	/**
	 * Button About
	 * @param event 
	 * @throws java.lang.ClassNotFoundException 
	 * @throws java.lang.InstantiationException 
	 */
	@FXML
    private void jMenuAboutOnAction(ActionEvent event) throws ClassNotFoundException, InstantiationException {
		// Fixed English text with language overrides. The dialog graphic and the window icon come
		// from bilder/MivoMex.png on the class path.
		aboutDialog = new Alert(AlertType.INFORMATION);
		aboutDialog.initModality(Modality.APPLICATION_MODAL);
		aboutDialog.setTitle("About: MivoMex");
		aboutDialog.setHeaderText("About");
		aboutDialog.setGraphic( new ImageView(this.getClass().getClassLoader().getResource("bilder/MivoMex.png").toString() ) );
		
		/**
		 * Werte
		 */
		Label labelAboutHeading = new Label( "MivoMex" );
		labelAboutHeading.setFont(new Font(24));
		Label labelAboutText = new Label( "Logfile analysis search, filter, calculate, and batch mode with a graphical user interface." );
		Label labelAboutNameVersion = new Label( "Version:" );
		Label labelAboutNameMail = new Label( "E-Mail:" );
		Label labelAboutNameHomepage = new Label( "Homepage:" );
		Label labelAboutNameLicence = new Label( "Licence:" );
		
		TextField textAboutVersion = new TextField( MivoMexVersionNummer + " " + MivoMexVersionInfo + "  " + MivoMexVersionCheck );
		textAboutVersion.setEditable(false);
		textAboutVersion.setStyle("-fx-background-color: #f4f4f4;");
		TextField textAboutMail = new TextField( MivoMexMail );
		textAboutMail.setEditable(false);
		textAboutMail.setCursor(Cursor.HAND);
		textAboutMail.setStyle("-fx-background-color: #f4f4f4; -fx-text-fill: #1678CA;");
		TextField textAboutHomepage = new TextField( MivoMexHomepage );
		textAboutHomepage.setEditable(false);
		textAboutHomepage.setCursor(Cursor.HAND);
		textAboutHomepage.setStyle("-fx-background-color: #f4f4f4; -fx-text-fill: #1678CA;");
		TextField textAboutLicence1 = new TextField( MivoMexLicenceEN1 );
		textAboutLicence1.setEditable(false);
		textAboutLicence1.setCursor(Cursor.HAND);
		textAboutLicence1.setStyle("-fx-background-color: #f4f4f4; -fx-text-fill: #1678CA;");
		TextField textAboutLicence2 = new TextField( MivoMexLicenceEN2 );
		textAboutLicence2.setEditable(false);
		textAboutLicence2.setCursor(Cursor.HAND);
		textAboutLicence2.setStyle("-fx-background-color: #f4f4f4; -fx-text-fill: #1678CA;");
		TextField textAboutInstitute = new TextField( MivoMexInstitute );
		textAboutInstitute.setEditable(false);
		textAboutInstitute.setStyle("-fx-background-color: #f4f4f4;");
		TextField textAboutUniveristy = new TextField( MivoMexUniversity );
		textAboutUniveristy.setEditable(false);
		textAboutUniveristy.setStyle("-fx-background-color: #f4f4f4;");
		
		// Each label keeps its English text unless the language file has the matching key.
		if( languageList.containsKey("AboutText") ){
			labelAboutText.setText( languageList.getString("AboutText") );
        }
		if( languageList.containsKey("AboutNameVersion") ){
			labelAboutNameVersion.setText( languageList.getString("AboutNameVersion") );
        }
		if( languageList.containsKey("AboutNameMail") ){
			labelAboutNameMail.setText( languageList.getString("AboutNameMail") );
        }
		if( languageList.containsKey("AboutNameHomepage") ){
			labelAboutNameHomepage.setText( languageList.getString("AboutNameHomepage") );
        }
		if( languageList.containsKey("AboutNameLicence") ){
			labelAboutNameLicence.setText( languageList.getString("AboutNameLicence") );
        }
		
		// Only a language file whose Language key is "de" switches the licence lines to German.
		if( languageList.containsKey("Language") ){
			if( languageList.getString("Language").equals("de") ){
				textAboutLicence1.setText( MivoMexLicenceDE1 );
				textAboutLicence2.setText( MivoMexLicenceDE2 );
			}
		}
		
		// Clicking the mail, homepage or licence fields hands a URI to the desktop mail or browser
		// handler. IO and URI errors are ignored, so a failed click does nothing.
		textAboutMail.setOnMousePressed(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                try {
                    Desktop.getDesktop().mail( new URI( "mailto:" + MivoMexMail ) );
                }
                catch (IOException | URISyntaxException e) { }
            }
        });
		textAboutHomepage.setOnMousePressed(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                try {
                    Desktop.getDesktop().browse( new URI( MivoMexHomepage ) );
                }
                catch (IOException | URISyntaxException e) { }
            }
        });
		textAboutLicence1.setOnMousePressed(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                try {
                    Desktop.getDesktop().browse( new URI( MivoMexLicenceLink ) );
                }
                catch (IOException | URISyntaxException e) { }
            }
        });
		textAboutLicence2.setOnMousePressed(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                try {
                    Desktop.getDesktop().browse( new URI( MivoMexLicenceLink ) );
                }
                catch (IOException | URISyntaxException e) { }
            }
        });
		
		
		Pane aboutDialogPane = new Pane();
		
		
		GridPane expContentOben = new GridPane();
		expContentOben.setMaxWidth(Double.MAX_VALUE);
		expContentOben.setPadding(new Insets(10, 10, 2, 10));
		
		/**
		 * oben
		 */
		expContentOben.add(labelAboutHeading, 0, 0);
		expContentOben.add(labelAboutText, 0, 2);
		

		// The lower grid fixes a 70-pixel label column and a 500-pixel value column. Its entries
		// sit in rows 4 to 11 with row 7 left empty, and the single row constraint applies to the
		// first row only.
		GridPane expContentUnten = new GridPane();
		expContentUnten.setMaxWidth(Double.MAX_VALUE);
		ColumnConstraints column1f = new ColumnConstraints(70);
		expContentUnten.getColumnConstraints().add(column1f);
		ColumnConstraints column2f = new ColumnConstraints(500);
		expContentUnten.getColumnConstraints().add(column2f);
		
		RowConstraints row4f = new RowConstraints(60);
		expContentUnten.getRowConstraints().add(row4f);

		expContentUnten.setPadding(new Insets(10, 10, 10, 10));
		/**
		 * unten
		 */
		expContentUnten.add(labelAboutNameVersion, 0, 4);
		expContentUnten.add(textAboutVersion, 1, 4);
		
		expContentUnten.add(labelAboutNameMail, 0, 5);
		expContentUnten.add(textAboutMail, 1, 5);
		
		expContentUnten.add(labelAboutNameHomepage, 0, 6);
		expContentUnten.add(textAboutHomepage, 1, 6);
		
		expContentUnten.add(labelAboutNameLicence, 0, 8);
		expContentUnten.add(textAboutLicence1, 1, 8);
		expContentUnten.add(textAboutLicence2, 1, 9);
		expContentUnten.add(textAboutInstitute, 1, 10);
		expContentUnten.add(textAboutUniveristy, 1, 11);
		
		/**
		 * Lade Icon dazu
		 */
		Stage stageSearchAlert = (Stage) aboutDialog.getDialogPane().getScene().getWindow();
		stageSearchAlert.getIcons().add(new Image(this.getClass().getClassLoader().getResource("bilder/MivoMex.png").toString()));
		
		aboutDialogPane.getChildren().add(expContentOben);
		aboutDialogPane.getChildren().add(expContentUnten);
		
		aboutDialog.getDialogPane().setContent(aboutDialogPane);
		// show() is used rather than showAndWait, so the handler returns at once while the
		// application-modal dialog stays open.
		aboutDialog.show();
    }
	
	@FXML
    private void jMenuChangelogOnAction(ActionEvent event) throws ClassNotFoundException, InstantiationException {
		/**
		 * fertiger Changelog
		 */
		File changelogTxt = new File( "./MivoMex_changelog.txt" );
		
		String changelogInahlt = "";
		String zeile = "";
		if( changelogTxt.exists() ){
			
			BufferedReader br = null;
			// Lines before the first line that begins with a digit are dropped. From that line on
			// every line is kept, including later lines that start with text: a heading, a blank
			// line, then "2 fixes" yields the text from "2 fixes" onward.
			String regexStartVersion = "^[0-9]+";
			
			Pattern pattern = Pattern.compile(regexStartVersion, Pattern.CASE_INSENSITIVE);
			
			try {
				// Read as UTF-8 regardless of the platform charset.
				br = new BufferedReader(new InputStreamReader(new FileInputStream(changelogTxt), "UTF-8"));

				/**
				 * erst ab der ersten Zeile, die mit einer Zahl beginnt
				 */
				boolean changelogFoundVersion = false;
				while( ( zeile = br.readLine() ) != null ){
					
					Matcher matcher = pattern.matcher(zeile);
					
					if( matcher.find() ){
						changelogFoundVersion = true;
					}
						
					// The flag never resets, so one matching line switches collection on for the
					// rest of the file.
					if( changelogFoundVersion ){
						changelogInahlt += zeile + "\n";
					}
				}
			} catch (FileNotFoundException ex) {
				alert = new Alert(AlertType.ERROR);
				alert.setTitle("Error");
				alert.setHeaderText(null);
				alert.setContentText("changelog FileNotFoundException\n\n" + ex );
				alert.showAndWait();
			} catch (IOException ex) {
				alert = new Alert(AlertType.ERROR);
				alert.setTitle("Error");
				alert.setHeaderText(null);
				alert.setContentText("changelog IOException\n\n" + ex );
				alert.showAndWait();
			} finally {
				try {
					if (br != null) {
						br.close();
					}
				} catch (IOException ex) {
					alert = new Alert(AlertType.ERROR);
					alert.setTitle("Error");
					alert.setHeaderText(null);
					alert.setContentText("changelog closing BufferedReader\n\n" + ex );
					alert.showAndWait();
				}
			}
		
			// The changelog reuses the aboutDialog field for its own dialog.
			aboutDialog = new Alert(AlertType.INFORMATION);
			aboutDialog.initModality(Modality.APPLICATION_MODAL);
			aboutDialog.setTitle( "Changelog" );
			aboutDialog.setHeaderText( "Changelog" );
			
			/**
			 * Werte
			 */
			TextArea changelog = new TextArea( changelogInahlt );

			Stage stageSearchAlert = (Stage) aboutDialog.getDialogPane().getScene().getWindow();
			stageSearchAlert.getIcons().add(new Image(this.getClass().getClassLoader().getResource("bilder/MivoMex.png").toString()));

			Pane aboutDialogPane = new Pane();


			GridPane expContent = new GridPane();
			expContent.setMaxWidth(Double.MAX_VALUE);
			expContent.setPadding(new Insets(10, 10, 2, 10));

			/**
			 * Changelog
			 */
			expContent.add( changelog, 0, 0);

			aboutDialogPane.getChildren().add(expContent);

			aboutDialog.getDialogPane().setContent(aboutDialogPane);
			aboutDialog.show();
		}
    }
	/*
	 * HelpMenu
	 * ***********************************************************************
	 */
	
	
	/*
	 * ***********************************************************************
	 * ViewItems
	 * 
	 */
	@FXML
    private void jRadioButtonMenuItemTextViewOnAction(ActionEvent event) throws ClassNotFoundException, InstantiationException {
		// Both radio items go through ViewMenueRadioOpt, which checks which one is selected.
		ViewMenueRadioOpt();
    }

	@FXML
    private void jRadioButtonMenuItemTableViewOnAction(ActionEvent event) throws ClassNotFoundException, InstantiationException {
		ViewMenueRadioOpt();
    }
	/*
	 * ViewItems
	 * ***********************************************************************
	 */
	
	
	/*
	 * ***********************************************************************
	 * 
	 * Help Buttons
	 * 
	 */
	@FXML
    private void jMenuHelpDialogOnAction(ActionEvent event) throws ClassNotFoundException, InstantiationException {
		initHelp();
		String tmp_url = "file:///" + System.getProperty("user.dir").replace("\\", "/") + "/html_help/MivoMex_help_" + languageList.getString("Language") + ".html";
		if(helpDialogController != null){
			helpDialogController.setPage(new File(tmp_url).getName());
			stageHelpWindow.show();
		}
		else{
			/**
			 * Fallback, falls helpDialogController beim erzeugen nicht initialisiert wurde
			 */
			startBrowser(tmp_url);
		}
    }

	@FXML
    private void jButtonSearchAddOnAction(ActionEvent event) throws ClassNotFoundException, InstantiationException {
		addButton();
    }
	
	@FXML
    private void jButtonSearchRemoveOnAction(ActionEvent event) throws ClassNotFoundException, InstantiationException {
		removeButton();
    }

	@FXML
    private void jButtonSearchSearchOnAction(ActionEvent event) throws ClassNotFoundException, InstantiationException {
		// The column filter, source label and sort are reset to defaults first, so the result is
		// the plain search output.
		jTextSearchColumnNumber.setText("");
		jTextSource.setText("");
		jComboBoxSortArt.setValue("no sort");
		Analyse.setsearchColumnNumber("");
    	search();
    }

	@FXML
    private void jButtonSerachHelpOnAction(ActionEvent event) throws ClassNotFoundException, InstantiationException {
		initHelp();
		// Same pattern as the main help, pointing at the search help page.
		String tmp_url = "file:///" + System.getProperty("user.dir").replace("\\", "/") + "/html_help/MivoMex_help_search_" + languageList.getString("Language") + ".html";
		if(helpDialogController != null){
			helpDialogController.setPage(new File(tmp_url).getName());
			stageHelpWindow.show();
		}
		else{
			/**
			 * Fallback, falls helpDialogController beim erzeugen nicht initialisiert wurde
			 */
			startBrowser(tmp_url);
		}
    }
	
	@FXML
    private void jButtonCalcHelpOnAction(ActionEvent event) throws ClassNotFoundException, InstantiationException {
		initHelp();
		// Same pattern again, for the calculation help page.
		String tmp_url = "file:///" + System.getProperty("user.dir").replace("\\", "/") + "/html_help/MivoMex_help_calc_" + languageList.getString("Language") + ".html";
		if(helpDialogController != null){
			helpDialogController.setPage(new File(tmp_url).getName());
			stageHelpWindow.show();
		}
		else{
			/**
			 * Fallback, falls helpDialogController beim erzeugen nicht initialisiert wurde
			 */
			startBrowser(tmp_url);
		}
    }
	 
	@FXML
    private void jButtonSearchReloadOnAction(ActionEvent event) throws ClassNotFoundException, InstantiationException {
			// Reload drops all search terms from the list and from Analyse, clears the column
			// filter, and shows output 0 again with its line count.
			jListSearch.getItems();
			jListSearch.getItems().clear();
			Analyse.setsearchList( new ArrayList<>() );
			Analyse.setsearchRelationList( new ArrayList<>() );

			Analyse.clearLists();
                        jTextSearchColumnNumber.setText("");
                        jTextSource.setText("");
                        Analyse.setsearchColumnNumber("");

			jTextAreaMain.setText("");
			List<String> ausgabe = Analyse.ausgabe(0);
			textWriter(ausgabe, null);
			jTextSearchCurrentColumn.setText( Integer.toString( Analyse.zeilen(0) ) );
    }

	/**
	 * SearchColumeNumber
	 * @param event
	 * @throws ClassNotFoundException
	 * @throws InstantiationException
	 */
	@FXML
    private void jButtonSearchGetValueOnAction(ActionEvent event) throws ClassNotFoundException, InstantiationException {
		// The sort combo is reset first. When its value changes, jComboBoxSortArtOnAction runs and
		// resets Analyse's sort mode too.
		jComboBoxSortArt.setValue("no sort");
		
		if(! jTextSearchColumnNumber.getText().equals("") && ! jTextDelimiter.getText().equals("") ){
			try {
				// Comma-separated column numbers are trimmed and parsed, so "2, 4" gives [2, 4].
				// Any non-number jumps to the catch, which writes the conversion message into the
				// source field in blue; that text makes the field a link to the search help.
				String[] splitter	= jTextSearchColumnNumber.getText().split(",");
				int[] column		= new int[splitter.length];
				for(int i=0;i<splitter.length;i++){
					column[i] = Integer.valueOf(splitter[i].trim());
				}
				Analyse.setsearchColumnNumber( jTextSearchColumnNumber.getText() );

				// splitOne extracts the listed columns using the delimiter text. Output 2 then
				// holds the result, and textWriter names the table columns after the listed
				// numbers.
				Analyse.splitOne( jTextDelimiter.getText(), column );

				List<String> ausgabe = Analyse.ausgabe(2);
				textWriter(ausgabe, column);

				jTextSearchCurrentColumn.setText( Integer.toString( Analyse.zeilen(2) ) );

				/**
				 * Prüfe ob "original" oder "search" drin steht
				 */
				String[] SearchSoruceText = new String[]{ "original", "search" };
				jTextSource.setStyle("");
				// Equal row counts of output 2 and output 5 mark the result as "original";
				// otherwise it is marked "search".
				if( ausgabe.size() == Analyse.ausgabe(5).size() ){
					jTextSource.setText( SearchSoruceText[0] );
				}
				else{
					jTextSource.setText( SearchSoruceText[1] );
				}
			} catch (Exception e) {
				jTextSource.setText( languageList.getString("ErrorConversion") );
				jTextSource.setStyle( "-fx-text-inner-color: blue;" );
			}
		}
		else{
			// An empty column field or delimiter falls back to the plain search.
			Analyse.setsearchColumnNumber("");
			jTextSource.setText("");
			search();
		}
    }


	/**
	 * Replacement for TXT row function
	 * @param event 
	 */
	@FXML
    private void jButtonSearchStringOpsOnAction(ActionEvent event) {
		
		// Collects all four pattern fields in order; allEmpty stays true only when every field is
		// blank.
		boolean allEmpty = true;
		
		ArrayList<String> regex = new ArrayList<String>();
		regex.add( jTextFieldStringObs1.getText() );
		if(!jTextFieldStringObs1.getText().equals("")) allEmpty = false;
		regex.add( jTextFieldStringObs2.getText() );
		if(!jTextFieldStringObs2.getText().equals("")) allEmpty = false;
		regex.add( jTextFieldStringObs3.getText() );
		if(!jTextFieldStringObs3.getText().equals("")) allEmpty = false;
		regex.add( jTextFieldStringObs4.getText() );
		if(!jTextFieldStringObs4.getText().equals("")) allEmpty = false;

		if(!allEmpty){
			// With at least one pattern, all four fields, blanks included, are applied together
			// with the no-spaces option. Output 2 is then shown with the same original/search
			// check as the column filter.
			Analyse.stringOps(regex, jCheckBoxStringOpsNoSpaces.isSelected());

			List<String> ausgabe = Analyse.ausgabe(2);
			textWriter(ausgabe, null);
			jTextSearchCurrentColumn.setText( Integer.toString( Analyse.zeilen(2) ) );

			/**
			 * Prüfe ob "original" oder "search" drin steht
			 */
			String[] SearchSoruceText = new String[]{ "original", "search" };
			jTextSource.setStyle("");
			if( ausgabe.size() == Analyse.ausgabe(5).size() ){
				jTextSource.setText( SearchSoruceText[0] );
			}
			else{
				jTextSource.setText( SearchSoruceText[1] );
			}
		}
		/**
		 * wenn alle Felder leer sind
		 * Button aber gedrückt wird... 
		 * dann starte alles
		 */
		else if( event != null ){
			// initGUI calls this handler with a null event, and blank fields then do nothing. Only
			// a real button press with all fields blank resets the stored patterns to four blanks
			// and reloads the dataset through clearGUI and initGUI. The null check keeps initGUI
			// from calling itself through this branch.
			ArrayList<String> tmp = new ArrayList<String>();
			tmp.add("");
			tmp.add("");
			tmp.add("");
			tmp.add("");
			Analyse.setStringOps(tmp);
			regex.clear();
			clearGUI(true);
			/**
			 * hole alte Dateieinstellungen
			 */
			if(! jTextPath.getText().equals("") && ! Analyse.path.toString().equals("") ){
				try {
					initGUI();
					jButtonInfoCountOnAction(null);
				} catch (ClassNotFoundException | InstantiationException ex) {
					alert = new Alert(AlertType.ERROR);
					alert.setTitle("ERROR");
					alert.setHeaderText(null);
					alert.setContentText("initGUI() error\n\n" + ex );
					alert.showAndWait();
				}
			}
			// The total line count from output 4 is shown after the reload.
			jTextInfoAllColumn.setText(String.valueOf( Analyse.zeilen(4) ));
		}
    }


	@FXML
    private void jTextSourceOnMouseReleased(MouseEvent event) {
		/**
		 * Prüfe ob der Konvertierungsfehler drin steht
		 */
		if( jTextSource.getText().equals( languageList.getString("ErrorConversion") ) ){
			initHelp();
			String tmp_url = "file:///" + System.getProperty("user.dir").replace("\\", "/") + "/html_help/MivoMex_help_search_" + languageList.getString("Language") + ".html";
			if(helpDialogController != null){
				helpDialogController.setPage(new File(tmp_url).getName());
				stageHelpWindow.show();
			}
			else{
				/**
				 * Fallback, falls helpDialogController beim erzeugen nicht initialisiert wurde
				 */
				startBrowser(tmp_url);
			}
		}
    }

	@FXML
    private void jTextSourceOnMouseEntered(MouseEvent event) {
		/**
		 * Prüfe ob der Konvertierungsfehler drin steht
		 */
		if( jTextSource.getText().equals( languageList.getString("ErrorConversion") ) ){
			// Hovering turns the message light blue with a hand cursor; leaving restores plain
			// blue and the default cursor.
			jTextSource.setCursor(Cursor.HAND);
			jTextSource.setStyle("-fx-text-inner-color: #08bbef;");
		}
    }
	
	@FXML
    private void jTextSourceOnMouseExited(MouseEvent event) {
		/**
		 * Prüfe ob der Konvertierungsfehler drin steht
		 */
		if( jTextSource.getText().equals( languageList.getString("ErrorConversion") ) ){
			jTextSource.setCursor(Cursor.DEFAULT);
			jTextSource.setStyle("-fx-text-inner-color: #0000ff;");
		}
    }
	
	@FXML
    private void jComboBoxSortArtOnAction(ActionEvent event) throws ClassNotFoundException, InstantiationException {
    	// The selected entry's index is the sort mode. indexOf gives -1 for a value not in the
    	// list, which maps to 0 like "no sort".
    	int sort = jComboBoxSortArt.getItems().indexOf(jComboBoxSortArt.getValue());

    	int value;
    	if(sort == 0){
    		value = 0;
    	}
    	else if(sort == 1){
    		value = 1;
    	}
    	else if(sort == 2){
    		value = 2;
    	}
    	else{
    		value = 0;
    	}

    	// Sorting runs only when the mode actually changes, so setting the same value again does
    	// not re-sort.
    	if(Analyse.getSortArt() != value){
    		Analyse.setSortArt( value );
    		/**
    		 * hole counter Liste
    		 * backup
    		 * 
    		 * da nach Sortierung alle backup counter spalte gelöscht
    		 */
    		ArrayList<String> backupColumnCounter = new ArrayList<>();
    		// The counter list is copied before sortIt. textWriter runs between sortIt and the
    		// restore, so the sorted view uses whatever counter list sortIt left, and later views
    		// get the saved copy back.
    		for(String s : Analyse.getsearchColumnCounter()){
    			backupColumnCounter.add(s);
    		}

    		Analyse.sortIt();

    		List<String> ausgabe = Analyse.ausgabe(3);
    		textWriter(ausgabe, null);
    		jTextSearchCurrentColumn.setText( Integer.toString( Analyse.zeilen(3) ) );
    		
    		Analyse.setsearchColumnCounter(backupColumnCounter);
    	}
    }

	@FXML
    private void jButtonCalcOnAction(ActionEvent event) throws ClassNotFoundException, InstantiationException {
		// A non-empty formula is stored and applied; calcIt returns the result lines shown in the
		// main area.
		if(! jTextFormula.getText().equals("") ){
			Analyse.setFormula(jTextFormula.getText());
			List<String> result = Analyse.calcIt();
			textWriter(result, null);
			
			// Warns when either precision list's maximum reaches the threshold, naming the side
			// with the larger maximum; on a tie the input side is named.
			if(Collections.max( Analyse.getCalcGenauigkeitInput() ) >= gleitkommaGenauigkeit || Collections.max( Analyse.getCalcGenauigkeitOutput() ) >= gleitkommaGenauigkeit){
				/**
				 * Popup
				 */
				alert = new Alert(AlertType.INFORMATION);
				alert.setTitle("Warnung");
				alert.setHeaderText(null);
				if(Collections.max( Analyse.getCalcGenauigkeitInput() ) >= Collections.max( Analyse.getCalcGenauigkeitOutput() )){
					alert.setContentText( "Die Gleitkommagenauigkeit beträgt beim größten Wert: " + Collections.max( Analyse.getCalcGenauigkeitInput() ) + " [input]"  );
				}
				else{
					alert.setContentText( "Die Gleitkommagenauigkeit beträgt beim größten Wert: " + Collections.max( Analyse.getCalcGenauigkeitOutput() ) + " [output]" );
				}
				/**
				 * Lade Icon dazu
				 */
				Stage stageSearchAlert = (Stage) alert.getDialogPane().getScene().getWindow();
				stageSearchAlert.getIcons().add(new Image(this.getClass().getClassLoader().getResource("bilder/MivoMex.png").toString()));
				alert.showAndWait();
			}
		}
		else{
			// An empty formula is stored as empty, so saved sessions carry no formula.
			Analyse.setFormula("");
		}
    }

	@FXML
    private void jButtonXOnAction(ActionEvent event) throws ClassNotFoundException, InstantiationException {
		// 0 fills the X area and 1 fills the Y area.
		getCalcValues(0);
    }
	
	@FXML
    private void jButtonYOnAction(ActionEvent event) throws ClassNotFoundException, InstantiationException {
		getCalcValues(1);
    }
	
	@FXML
    private void jRadioButtonNoChangeOnAction(ActionEvent event) throws ClassNotFoundException, InstantiationException {
		// Radio buttons first update the formula preview and the stored choice, then parse the
		// divisor fields for the chosen mode.
		fMRToptRadio();
		fMRToptValues();
	}

	@FXML
    private void jRadioButtonSekOnAction(ActionEvent event) throws ClassNotFoundException, InstantiationException {
		fMRToptRadio();
		fMRToptValues();
	}

	@FXML
    private void jRadioButtonTROnAction(ActionEvent event) throws ClassNotFoundException, InstantiationException {
		fMRToptRadio();
		fMRToptValues();
	}

	@FXML
    private void jTextUmSekOnKeyReleased(KeyEvent event) {
		// Each key in a divisor field re-parses it. A half-typed value such as "1e" raises the
		// input error dialog at once.
		fMRToptValues();
	}

	@FXML
    private void jTextTROnKeyReleased(KeyEvent event) {
		fMRToptValues();
	}
        
        
	@FXML
    private void jTextFormulaOnKeyReleased(KeyEvent event) throws ClassNotFoundException, InstantiationException {
		// The formula is stored on every key, so Analyse always holds the current text; Enter also
		// runs the calculation.
		Analyse.setFormula(jTextFormula.getText());
		if(! jTextFormula.getText().equals("") ){
			/**
			 * wenn ENTER gedrückt wird, dann wird 
			 * Calculate gedrückt
			 */
			if(event.getCode() == KeyCode.ENTER){
				jButtonCalcOnAction(null);
			}
		}
    }

	
	
	@FXML
    private void jButtonPlotOnAction(ActionEvent event) throws ClassNotFoundException, InstantiationException {

		// Plots the last calculation results. Points are labelled "1", "2", ... by position, so
		// the x axis is categorical.
		plotDialog = new Alert(AlertType.INFORMATION);
		plotDialog.initModality(Modality.APPLICATION_MODAL);
		plotDialog.setTitle("TEST Diagramm");
		plotDialog.setHeaderText(null);
		
		
		final CategoryAxis xAxis = new CategoryAxis();
		final NumberAxis yAxis = new NumberAxis();
		final LineChart<String, Number> chart = new LineChart<String, Number>(xAxis, yAxis);
		chart.setTitle("TEST Diagramm");
		xAxis.setLabel("Messzeitpunkt");
		yAxis.setLabel("Zeit (dauer)");

		XYChart.Series series1 = new XYChart.Series();
		series1.setName("Werte");

		/**
		 * fülle Serie 1 mit Werten
		 */
		List<Double> diagWerte = Analyse.getCalcErgebnisDouble();
		for( int i=0;i<diagWerte.size();i++ ){
			// Results [0.5, 1.2] become the points ("1", 0.5) and ("2", 1.2).
			series1.getData().add(new XYChart.Data("" + (i+1), diagWerte.get(i) ));
		}

		chart.getData().addAll(series1);
		
		
		/**
		 * Werte Dialog
		 */
		GridPane expContent = new GridPane();
		expContent.add(chart, 0, 0);
		
		/**
		 * Lade Icon dazu
		 */
		Stage stageSearchAlert = (Stage) plotDialog.getDialogPane().getScene().getWindow();
		
		plotDialog.setResizable(true);
		
		stageSearchAlert.getIcons().add( new Image(this.getClass().getClassLoader().getResource("bilder/MivoMex.png").toString()) );

		
		// The chart's preferred size follows the dialog size through these listeners, because the
		// dialog is resizable.
		plotDialog.widthProperty().addListener(new ChangeListener<Number>() {
			@Override
			public void changed( ObservableValue<? extends Number> observableValue, Number oldSceneWidth, Number newSceneWidth ) {
				chart.setPrefWidth( plotDialog.getWidth() );
			}
		});
		plotDialog.heightProperty().addListener(new ChangeListener<Number>() {
			@Override
			public void changed( ObservableValue<? extends Number> observableValue, Number oldSceneWidth, Number newSceneWidth ) {
				chart.setPrefHeight( plotDialog.getHeight() );
			}
		});
		
		plotDialog.getDialogPane().setContent(expContent);

		plotDialog.show();
	}
	
	
	
	
	@FXML
    private void jMenuBatchJobOnAction(ActionEvent event) throws ClassNotFoundException, InstantiationException {

		try{
			// The FXML is found through classLoader, so setClassLoader must have run first. The
			// language bundle also serves as the FXML resource bundle.
			FXMLLoader fxmlLoader = new FXMLLoader(classLoader.getResource("mivomex/BatchJob.fxml"), languageList);
			Parent root1 = fxmlLoader.load();
			Stage stageBatchJob = new Stage();

			BatchJobController batchController = fxmlLoader.getController();
			batchController.setStage(stageBatchJob);
                        
                        // The batch controller receives the schema name, language bundle, dataset
                        // count and this controller before its window opens.
                        batchController.setXsdSchemaFileName( xsdFileName );
			batchController.setLanguageList( languageList );
                        batchController.setMaxDataset(dataAnzahl);
                        
			batchController.setParent(this);

			/**
			 * Startordner für den FileChooser im BatchJob
			 */
			if(fileChooserLastOpen != null) batchController.setLastFolder(fileChooserLastOpen.getParentFile());

			stageBatchJob.initModality(Modality.APPLICATION_MODAL);
			stageBatchJob.initStyle(StageStyle.DECORATED);

			stageBatchJob.setResizable(false);
			stageBatchJob.setTitle("BatchJob");
			
			stageBatchJob.getIcons().add( new Image( this.getClass().getClassLoader().getResourceAsStream("bilder/MivoMex.png") ) );
			
			stageBatchJob.setScene( new Scene(root1) );
			// Drag-over accepts a copy only when files are carried. The drop hands the whole file
			// list to the batch controller and reports success only in that case.
			stageBatchJob.getScene().setOnDragOver(new EventHandler<DragEvent>() {
				@Override
				public void handle(DragEvent event) {
					Dragboard db = event.getDragboard();
					if (db.hasFiles()) {
						event.acceptTransferModes(TransferMode.COPY);
					} else {
						event.consume();
					}
				}
			});
			stageBatchJob.getScene().setOnDragDropped(new EventHandler<DragEvent>() {
				@Override
				public void handle(DragEvent event) {
					Dragboard db = event.getDragboard();
					boolean success = false;
					if(db.hasFiles()){
						success = true;
						batchController.DragAndDrop(db.getFiles());
					}
					event.setDropCompleted(success);
					event.consume();
				}
			});
			
			stageBatchJob.show();
		}catch(Exception e){
			// Any failure while building the window, including a missing FXML, shows an
			// information dialog with the exception.
			alert = new Alert(AlertType.INFORMATION);
			alert.setTitle("BatchJob");
			alert.setHeaderText(null);
			alert.setContentText("Error by loading BatchJob GUI\n" + e );
			
			/**
			 * Lade Icon dazu
			 */
			Stage stageSearchAlert = (Stage) alert.getDialogPane().getScene().getWindow();
			stageSearchAlert.getIcons().add(new Image(this.getClass().getClassLoader().getResource("bilder/MivoMex.png").toString()));
			
			alert.showAndWait();
		}
    }
	
	@FXML
    private void jMenuOptionsOnAction(ActionEvent event) throws ClassNotFoundException, InstantiationException {
		try{
			// The options window is built the same way and receives this controller as its parent.
			FXMLLoader fxmlLoader = new FXMLLoader(classLoader.getResource("mivomex/Options.fxml"), languageList);
			Parent root1 = fxmlLoader.load();
			Stage stageOptions = new Stage();

			OptionsController optionController = fxmlLoader.getController();
			optionController.setStage(stageOptions);
                        
			optionController.setParent(this);

			stageOptions.initModality(Modality.APPLICATION_MODAL);
			stageOptions.initStyle(StageStyle.DECORATED);

			stageOptions.setResizable(false);
			stageOptions.setTitle("Optionen");
			
			stageOptions.getIcons().add( new Image( this.getClass().getClassLoader().getResourceAsStream("bilder/MivoMex.png") ) );
			stageOptions.setScene( new Scene(root1) );

			
			stageOptions.show();
		}catch(Exception e){
			alert = new Alert(AlertType.INFORMATION);
			alert.setTitle("Optionen");
			alert.setHeaderText(null);
			alert.setContentText("Error by loading Option GUI\n" + e.getMessage() );
			
			/**
			 * Lade Icon dazu
			 */
			Stage stageSearchAlert = (Stage) alert.getDialogPane().getScene().getWindow();
			stageSearchAlert.getIcons().add(new Image(this.getClass().getClassLoader().getResource("bilder/MivoMex.png").toString()));
			
			alert.showAndWait();
		}
    }
	
	
	
	
	/**
	 * Delimiter
	 * 
	 * @param event 
	 */
	@FXML
	private void jTextDelimiterOnKeyReleased(KeyEvent event){
		// Modifier, tab, undefined and backslash keys are ignored, so an escape is never applied
		// half-typed. Typing '\' alone changes nothing; only the following 't' applies the
		// two-character text. Text ending in a backslash is skipped for the same reason.
		KeyCode key = event.getCode();
		/**
		 * Nur wenn nicht Backslash eingegeben wurde
		 * da diese wichtig für \t und \s sind
		 * 
		 */
		if(    ( key != KeyCode.BACK_SLASH )
			 & ( key != KeyCode.UNDEFINED )
			 & ( key != KeyCode.CONTROL )
			 & ( key != KeyCode.ALT_GRAPH )
			 & ( key != KeyCode.ALT )
			 & ( key != KeyCode.SHIFT )
			 & ( key != KeyCode.TAB )
			 & ( key != KeyCode.CAPS ) ){
			if( jTextDelimiter.getText().length() > 0 ){
				if(    !jTextDelimiter.getText().equals("\\") 
						& ( jTextDelimiter.getText().charAt( jTextDelimiter.getText().length() - 1 ) != '\\' ) ){

					// A typed space becomes \s and a real tab character becomes \t, so the field
					// always holds a regular-expression form. textWriter passes it to
					// String.split, where \t matches a tab and \s any whitespace character.
					if( jTextDelimiter.getText().equals(" ") ){
						jTextDelimiter.setText("\\s");
					}
					else if( jTextDelimiter.getText().equals("\t") ){
						/**
						 * Tab ist hier richtiges Tab
						 */
						jTextDelimiter.setText("\\t");
					}

					/**
					 * update delimiter
					 */
					Analyse.setDelimiter( jTextDelimiter.getText() );

					/**
					 * Tabelle mit neuem Delimiter neu aufbauen
					 */
					if( jRadioButtonMenuItemTableView.isSelected() ){
						// Only the table view uses the delimiter for drawing, so only it is
						// redrawn, from output 0.
						List<String> ausgabe = Analyse.ausgabe(0);
						textWriter(ausgabe, null);
					}
				}
			}
		}
	}
	
	/**
	 * SearchHeader
	 * 
	 * @param event 
	 */
	@FXML
	private void jTextSearchHeaderOnKeyReleased(KeyEvent event){
		// In text view the field is ignored and nothing is stored.
		if( jRadioButtonMenuItemTableView.isSelected() ){
			try {
				// The field is 1-based for the user and stored 0-based: entering 1 stores 0, and
				// initGUI adds one back when showing it. A non-number, including an empty field,
				// stores -1, which textWriter treats as no header row.
				int zeile = Integer.valueOf(jTextSearchHeader.getText());
				/**
				 * Anpassung für lesbarkeit
				 */
				zeile--;
				Analyse.setsearchHeader(zeile);
				
				List<String> ausgabe = Analyse.ausgabe(0);
				textWriter(ausgabe, null);
			} catch (NumberFormatException e) {
				Analyse.setsearchHeader(-1);
			} catch (Exception e) {
				alert = new Alert(AlertType.ERROR);
				alert.setTitle("Error");
				alert.setHeaderText(null);
				alert.setContentText( e.toString() );
				/**
				 * Lade Icon dazu
				 */
				Stage stageSearchAlert = (Stage) alert.getDialogPane().getScene().getWindow();
				stageSearchAlert.getIcons().add(new Image(this.getClass().getClassLoader().getResource("bilder/MivoMex.png").toString()));
				alert.showAndWait();
			}
		}
	}
        

    private void initHelp() {
		// The help stage is built only once. On an IOException both stageHelpWindow and
		// helpDialogController stay null, so the next call tries again and callers meanwhile fall
		// back to startBrowser.
		if(stageHelpWindow == null){
			try {
                                    FXMLLoader fxmlLoader = new FXMLLoader(classLoader.getResource("mivomex/HelpWindow.fxml"));
                                    Parent root1 = fxmlLoader.load();
                                    stageHelpWindow = new Stage();
                                    helpDialogController = fxmlLoader.getController();
                                    /**
                                     * Setze Jar Pfad
                                     */
                                    helpDialogController.setJarPfad( System.getProperty("user.dir") );
                                    stageHelpWindow.initModality(Modality.WINDOW_MODAL);
                                    stageHelpWindow.initStyle(StageStyle.DECORATED);

                                    stageHelpWindow.setResizable(true);
                                    stageHelpWindow.setTitle("HelpDialog");
                                    stageHelpWindow.getIcons().add( new Image( this.getClass().getClassLoader().getResourceAsStream("bilder/MivoMex.png") ) );
                                    stageHelpWindow.setScene( new Scene(root1) );

                                }catch(IOException e){
                                    /**
                                     * Fallback wenn Fenster nicht erzeugt werden konnte
                                     */
                                }
		}
    }
    
    private void jListSaveLoadValueChanged(ObservableValue itemValue, String oldValue, String newValue){
		/**
		 * nur bei Auswahl durch den Nutzer
		 */
		if( newValue != null && ! jListSaveLoadValueChanged_ByHand ){
			// Skipped while initGUI raises jListSaveLoadValueChanged_ByHand. Otherwise, for
			// "data_3" the part after '_' is "3" and dataset 3 becomes active.
			String getDataSetNumber = newValue.split("_")[1];
			try {
				int dataSetNumber = Integer.valueOf(getDataSetNumber);
				Analyse.dataset = dataSetNumber;
			} catch (NumberFormatException e) {
				alert = new Alert(AlertType.ERROR);
				alert.setTitle("ERROR");
				alert.setHeaderText(null);
				alert.setContentText("datensatz error\n\n" + e );
				alert.showAndWait();
			}
			// dataChanged true keeps the X, Y and formula fields while everything else is cleared
			// for the new dataset.
			clearGUI(true);
			// Analyse.path is read with toString, so it must be set. The reload runs only when
			// both the path field and the model path are non-empty.
			if(! jTextPath.getText().equals("") && ! Analyse.path.toString().equals("") ){
				try {
					initGUI();
					jButtonInfoCountOnAction(null);
				} catch (ClassNotFoundException | InstantiationException ex) {
					alert = new Alert(AlertType.ERROR);
					alert.setTitle("ERROR");
					alert.setHeaderText(null);
					alert.setContentText("initGUI() error\n\n" + ex );
					alert.showAndWait();
				}
			}
			// The total line count from output 4 is refreshed even when no file is open.
			jTextInfoAllColumn.setText(String.valueOf( Analyse.zeilen(4) ));
		}
	}
    
    private void jListStringOpsDataValueChanged(ObservableValue itemValue, String oldValue, String newValue){
		if( newValue != null ){
			// Same switch as jListSaveLoadValueChanged, but without the programmatic-selection
			// guard.
			String getDataSetNumber = newValue.split("_")[1];
			try {
				int dataSetNumber = Integer.valueOf(getDataSetNumber);
				Analyse.dataset = dataSetNumber;
			} catch (NumberFormatException e) {
				alert = new Alert(AlertType.ERROR);
				alert.setTitle("ERROR");
				alert.setHeaderText(null);
				alert.setContentText("datensatz error\n\n" + e );
				alert.showAndWait();
			}
			clearGUI(true);
			if(! jTextPath.getText().equals("") && ! Analyse.path.toString().equals("") ){
				try {
					initGUI();
					jButtonInfoCountOnAction(null);
				} catch (ClassNotFoundException | InstantiationException ex) {
					alert = new Alert(AlertType.ERROR);
					alert.setTitle("ERROR");
					alert.setHeaderText(null);
					alert.setContentText("initGUI() error\n\n" + ex );
					alert.showAndWait();
				}
			}
			jTextInfoAllColumn.setText(String.valueOf( Analyse.zeilen(4) ));
		}
	}

	/**
	 * Färbt die Suchliste nach der Verknüpfung
	 */
	static class ColorCell extends ListCell<String> {
        /**
         * Branch order matters. NOT_IF is tested before IF because "x :: NOT_IF" also ends with
         * "IF". LOOP_BACK entries end with "BACK", so the LOOP test does not catch them. An
         * unknown suffix is shown in red.
         */
        @Override
        public void updateItem(String item, boolean empty) {
            // super.updateItem must run first so the cell keeps track of its item and empty state.
            super.updateItem(item, empty);
            if (item != null) {
                setText(item);
                
                if(item.endsWith("NOT")){
                	setStyle("-fx-background-color: #F2DBDB");
				}
				else if(item.endsWith("AND")){
                	setStyle("-fx-background-color: #EAF1DD");
				}
				else if(item.endsWith("OR")){
                	setStyle("-fx-background-color: #DBE5F1");
				}
				else if(item.endsWith("NOT_IF")){
					setStyle("-fx-background-color: linear-gradient(from 40px 55px to 50px 52px, reflect, #FFF4C2 50%, #F2DBDB  70%);");
				}
                else if(item.endsWith("IF")){
                	setStyle("-fx-background-color: #FFF4C2");
				}
                else if(item.endsWith("LOOP")){
                	setStyle("-fx-background-color: #d6b0e0");
				}
                else if(item.endsWith("LOOP_BACK")){
                	setStyle("-fx-background-color: #927b98");
				}
				else if(item.endsWith("LINENO")){
                    setStyle("-fx-background-color: #E5DFEC");
                }
				else{
					setStyle("-fx-background-color: red");
				}
            } else {
                // Cells are reused while scrolling, so an empty cell must drop the previous
                // entry's style.
                setText(item);
                setStyle("");
            }
        }
    }
	
	private void openFile(File file){

		/**
		 * Einlesen im Hintergrund
		 */
		Task<Void> task = new Task<Void>() {
			
			
		@Override
		protected Void call() throws Exception {
			// call runs on the worker thread, so the count and any error reach the UI only through
			// Platform.runLater. The exception is caught here, so the task still ends as succeeded
			// and the handler below also runs after a failed read.
			try {
				String lines = String.valueOf(Analyse.einlesen());
				Platform.runLater(() -> jTextInfoAllColumn.setText(lines));
			} catch (Exception e) {
				Platform.runLater(() -> {
					alert = new Alert(AlertType.ERROR);
					alert.setTitle("Error");
					alert.setHeaderText(null);
					alert.setContentText( languageList.getString("ErrorRead") + "\n" + e.toString() );
					/**
					 * Lade Icon dazu
					 */
					Stage stageSearchAlert = (Stage) alert.getDialogPane().getScene().getWindow();
					stageSearchAlert.getIcons().add(new Image(this.getClass().getClassLoader().getResource("bilder/MivoMex.png").toString()));
					alert.showAndWait();
				});
			}
			return null;
			}
		};
		
		// onSucceeded runs on the FX thread. It restores the cursor, shows output 0, and sets a
		// tab delimiter and 4 info columns as defaults for the count table.
		task.setOnSucceeded(new EventHandler<WorkerStateEvent>(){
			@Override
			public void handle(WorkerStateEvent event) {
				scene.setCursor(Cursor.DEFAULT);
				// Copies the total line count that the runLater in call wrote into
				// jTextInfoAllColumn.
				jTextSearchCurrentColumn.setText(jTextInfoAllColumn.getText());

				List<String> ausgabe = Analyse.ausgabe(0);
				textWriter(ausgabe, null);

				jTextInfoFileName.setText( file.getName() );


				// The model gets a real tab while the field shows the escaped form \t, which is
				// the form textWriter splits on.
				Analyse.setDelimiter("\t");
				jTextDelimiter.setText("\\t");
				Analyse.infoColumnNumber = 4;
				jTextInfoColumnCount.setText("4");
				TableColumn itemCol = new TableColumn("Item");
				itemCol.setPrefWidth(150);
				itemCol.setCellValueFactory(new PropertyValueFactory("item"));

				TableColumn numberCol = new TableColumn("Number");
				numberCol.setCellValueFactory(new PropertyValueFactory("number"));

				jTableInfo.getColumns().clear();
				jTableInfo.getColumns().addAll(itemCol, numberCol);

				String[][] ColumnContent = Analyse.be_found();

				ObservableList<DataModels.Items> tableData = FXCollections.observableArrayList();

				for( String[] it : ColumnContent) {
					tableData.add( new DataModels.Items(it[0],it[1]) );
				}

				jTableInfo.setItems(tableData);
			}
		});

		/**
		 * Wartecursor, falls großes File geöffnet wird
		 */
		scene.setCursor(Cursor.WAIT);
		clearGUI(false);
		Analyse.clearALL();
		// If another entry was selected, selecting data_0 fires both list listeners. They set
		// Analyse.dataset to 0 and run their reload with the path still in place, because the path
		// is replaced only below.
		jListSaveLoad.getSelectionModel().select(0);
		jListStringObsData.getSelectionModel().select(0);
		Analyse.setoptionHeaderJump(0);

		jTextPath.setText( file.getPath() );
		Analyse.path = file;

		// The read runs on its own thread, so the window stays responsive while the wait cursor is
		// shown.
		new Thread(task).start();
	}
	
	/**
	 * Reads the file as UTF-8 into a PropertyResourceBundle. On failure languageList keeps its
	 * previous value (null at first), and the messages are fixed English text that does not depend
	 * on the bundle.
	 */
	private void readLanguageFile(String file){
		Reader langFile = null;
		try {
			langFile = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8);
			languageList = new PropertyResourceBundle(langFile);
		} catch (FileNotFoundException ex) {
			alert = new Alert(AlertType.ERROR);
			alert.setTitle("ERROR");
			alert.setHeaderText(null);
			alert.setContentText( "readLanguageFile() FileNotFoundException\n\n" + ex );
			alert.showAndWait();
		} catch (IOException ex) {
			alert = new Alert(AlertType.ERROR);
			alert.setTitle("ERROR");
			alert.setHeaderText(null);
			alert.setContentText( "readLanguageFile() IOException\n\n" + ex );
			alert.showAndWait();
		}
		finally{
			try {
				if(langFile != null){
					langFile.close();
				}
			} catch (IOException ex) {
				alert = new Alert(AlertType.ERROR);
				alert.setTitle("ERROR");
				alert.setHeaderText(null);
				alert.setContentText( "readLanguageFile() IOException\nby closing language file\n\n" + ex );
				alert.showAndWait();
			}
		}
	}
	
	/**
	 * method for check fillpath from DragAndDrop
	 * @param filename
	 * @return true if an file exist and data are analyzed
	 * @throws Exception 
	 */
	private boolean fileCheck(String filename) throws Exception{
		boolean result = false;
		
		/**
		 * nur wenn nicht bereits der selbe Pfad angegeben wird
		 */
		if( ! Analyse.path.getAbsolutePath().equals( filename ) ){
			
			// Analyse.path must already be set. The same absolute path returns false without
			// reading, so typing the current path again does not reload it.
			FileReader fr = null;
			try{
				File file = new File(filename);
				// FileReader only proves that the file can be opened. A FileNotFoundException,
				// which is an IOException, is rethrown, and the caller's empty catch swallows it.
				fr = new FileReader(file);
				
				clearGUI(false);

				Analyse.path = file;
				/**
				 * zwingend notwendig, falls Pfad über Drag and Drop reinkommt
				 */
				if(! file.getAbsolutePath().equals(filename) ){
					// A relative path such as data.log is replaced in the field by its absolute
					// form; typing that same path again then stops at the equality check above.
					jTextPath.setText( file.getAbsolutePath() );
				}
				
				Analyse.einlesen();
				
				result = true;
			} catch (IOException ex) {
				throw (ex);
			}
			finally{
				if(fr != null){
					fr.close();
				}
			}
		}
		return result;
	}
	
	private void loadSearchData(File xmlFile){
		Analyse.clearALL();
		Analyse.clearLists();
		clearGUI(false);
                 try {
                    // readXML fills Analyse from the file. Only a return value of 0 continues with
                    // the data file that the XML points to.
                    int readError = Analyse.readXML( Analyse, xmlFile, false );

                    /**
                     * nur bei Fehlerfreiheit
                     */
                    if(readError == 0){

                        jTextPath.setText( Analyse.path.getAbsolutePath() );

                        try {
                            // A failed data read is reported, but initGUI still runs, so the
                            // restored settings appear.
                            jTextInfoAllColumn.setText(String.valueOf(Analyse.einlesen()));
                        } catch (Exception e) {
                            alert = new Alert(AlertType.ERROR);
                            alert.setTitle("Error");
                            alert.setHeaderText(null);
                            alert.setContentText( languageList.getString("ErrorXMLRead") + " " + xmlFile.getAbsolutePath() + "\n" + e.toString() );
                            /**
                             * Lade Icon dazu
                             */
                            Stage stageSearchAlert = (Stage) alert.getDialogPane().getScene().getWindow();
                            stageSearchAlert.getIcons().add(new Image(this.getClass().getClassLoader().getResource("bilder/MivoMex.png").toString()));
                            alert.showAndWait();
                        }

                        // initGUI runs before the info count because it writes the delimiter and
                        // column count fields that jButtonInfoCountOnAction reads; calculate then
                        // refills the X and Y areas and reruns the formula.
                        initGUI();
                        jButtonInfoCountOnAction(null);
                        calculate();
                    }
                } catch (Exception ex) {
                    alert = new Alert(AlertType.ERROR);
                    alert.setTitle("Error");
                    alert.setHeaderText(null);
                    alert.setContentText( languageList.getString("ErrorXMLLoad") + " " + xmlFile.getAbsolutePath() + "\n" + ex.toString() );
                    /**
                     * Lade Icon dazu
                     */
                    Stage stageSearchAlert = (Stage) alert.getDialogPane().getScene().getWindow();
                    stageSearchAlert.getIcons().add(new Image(this.getClass().getClassLoader().getResource("bilder/MivoMex.png").toString()));
                    alert.showAndWait();
                }
	}
	
	private void addButton(){
		ObservableList<String> listSearch = jListSearch.getItems();
        if( ! jTextSearchAdd.getText().equals("") ){
        	String relation = jComboBoxSearchRelation.getValue().toString();
			String textInhalt = jTextSearchAdd.getText();
                        // The two characters backslash and t become a real tab, so the search uses
                        // the tab the file contains; serachSelect shows it escaped again.
                        textInhalt = textInhalt.replace("\\t", "\t");
                // Entries are stored as "term :: RELATION", and the loop below splits on that
                // marker.
                listSearch.add(textInhalt + " :: " + relation);
        	jListSearch.setItems(listSearch);
        	jTextSearchAdd.setText("");
        }
        
        // This part runs even when the field was empty, so a click with no text just re-syncs
        // Analyse from the list. Both lists are rebuilt in list order, so index i of the terms
        // always matches index i of the relations.
        ArrayList<String> suchItems	= new ArrayList<>();
        ArrayList<String> verknuepfungItems	= new ArrayList<>();
        for( String listElement : listSearch ){
        	String[] splitter = listElement.split(" :: ");
        	suchItems.add(splitter[0]);
        	verknuepfungItems.add(splitter[1]);
        }
        
        Analyse.setsearchList(suchItems);
        Analyse.setsearchRelationList(verknuepfungItems);
        
        /**
         * Erzeuge default original Jump file
         */
        Analyse.buildOriginalJumpFile();
        
        // The jump file is rebuilt before search(), so the search uses the current header setting.
        search();
	}
	
	private void removeButton(){

		ObservableList<String> listSearch = jListSearch.getItems();
        	        
			// The selected entry wins; the typed text is used to find an entry only when nothing
			// is selected.
			if(jListSearch.getSelectionModel().getSelectedIndex() != -1){
				listSearch.remove( jListSearch.getSelectionModel().getSelectedIndex() );
			}
			/**
			 * only for experts, not necessary for default user
			 */
			else if( ! jTextSearchAdd.getText().equals("") ){

				/**
				 * wenn item bereits als full verfügbar
				 */
				if( jTextSearchAdd.getText().contains(" :: ") ){
					// Text that already contains " :: " is matched as a whole entry; otherwise the
					// current relation is appended, so "ERROR" with relation AND removes "ERROR ::
					// AND". List.remove(Object) drops only the first equal entry, and no match
					// removes nothing.
					listSearch.remove( jTextSearchAdd.getText() );
				}
				else{

					listSearch.remove( jTextSearchAdd.getText() + " :: " + jComboBoxSearchRelation.getValue().toString() );
				}
			}
		// After the removal the model lists are rebuilt from the list, the same way as in
		// addButton.
		jTextSearchAdd.setText( "" );
        
		ArrayList<String> suchItems	= new ArrayList<>();
		ArrayList<String> verknuepfungItems	= new ArrayList<>();
		for( int i=0;i<listSearch.size();i++ ){
			String[] splitter = listSearch.get(i).split(" :: ");
			suchItems.add(splitter[0]);
			verknuepfungItems.add(splitter[1]);
		}

		Analyse.setsearchList(suchItems);
		Analyse.setsearchRelationList(verknuepfungItems);
		
		/**
		 * Erzeuge default original Jump file
		 */
		Analyse.buildOriginalJumpFile();
			
		search();
	}
	
	private void ViewMenueRadioOpt(){
		/**
		 * zuerst Textansicht zeigen,
		 * danach nach Auswahl umschalten
		 */
		jTextAreaMain.setVisible(true);
		jTextAreaLine.setVisible(true);
		jTableViewMain.setVisible(false);
		// The text view is made visible first, then the selection decides. Table view also shows
		// the header row controls, and an open file is redrawn through search() in the new view.
		if( jRadioButtonMenuItemTextView.isSelected() ){
			jTextAreaMain.setVisible(true);
			jTextAreaLine.setVisible(true);
			jTableViewMain.setVisible(false);
		}
		else{
			jTextAreaMain.setVisible(false);
			jTextAreaLine.setVisible(false);
			jTableViewMain.setVisible(true);
			jLabelSearchHeader.setVisible(true);
			jTextSearchHeader.setVisible(true);
		}
		
		if(Analyse.path != null)search();
	}
	
	/**
	 * For X, any dataset other than 0 triggers a switch; for Y, any dataset other than 1 does.
	 * Both switch to dataset 0. The switch clears the GUI but keeps X, Y and formula, reloads the
	 * file settings, then fills the requested area and puts its caret at the top.
	 */
	private void getCalcValues(int dataSet){
		/**
		 * Mache data_0 aktiv,
		 * falls nicht
		 */
		if( ( Analyse.dataset != 0 && dataSet == 0 ) || ( Analyse.dataset != 1 && dataSet == 1 ) ){
			/**
			 * dataset 0 = x und y berechnungsdaten
			 */
			Analyse.dataset = 0;

			clearGUI(true);
			
			if(! jTextPath.getText().equals("") && ! Analyse.path.toString().equals("") ){
				try {
					initGUI();
				} catch (ClassNotFoundException | InstantiationException ex) {
					alert = new Alert(AlertType.ERROR);
					alert.setTitle("ERROR");
					alert.setHeaderText(null);
					alert.setContentText("initGUI() error\n\n" + ex );
					alert.showAndWait();
				}
			}

			calcItems(dataSet);
			
		}
		else{
			calcItems(dataSet);
		}
		
		if(dataSet == 0){
			jTextAreaX.positionCaret(0);
		}
		else{
			jTextAreaY.positionCaret(0);
		}
	}
	
	private void calcItems(int XzeroYone){
		
		// createCalcItems returns the values text at index 0 and an error text at index 1.
		String[] ausgabe = Analyse.createCalcItems(XzeroYone, "Konvertierungsfehler" );

		// An empty index 0 shows index 1 as an error, and the target area is still overwritten
		// with the empty text below.
		if(ausgabe[0].equals("")){
			
			alert = new Alert(AlertType.ERROR);
			alert.setTitle("Error");
			alert.setHeaderText(null);
			alert.setContentText( ausgabe[1] );
			
			/**
			 * Lade Icon dazu
			 */
			Stage stageSearchAlert = (Stage) alert.getDialogPane().getScene().getWindow();
			stageSearchAlert.getIcons().add(new Image(this.getClass().getClassLoader().getResource("bilder/MivoMex.png").toString()));

			alert.showAndWait();
		}
		
		if( XzeroYone == 0 ){
			jTextAreaX.setText( ausgabe[0] );
		}
		else if( XzeroYone == 1 ){
			jTextAreaY.setText( ausgabe[0] );
		}
	}
	
	private void textWriter(List<String> input, int[] spaltenNr){
		// Nothing is drawn while the path field is empty.
		if( ! jTextPath.getText().equals("") ){
			StringBuilder stringBuilder = new StringBuilder();
			for (String zeile : input) {
				// Lines are joined with CRLF, the same as stringWriter.
				stringBuilder.append(zeile).append("\r\n");
			}
			
			jTextAreaMain.setText(stringBuilder.toString());
			
			jTextAreaLine.setText( "" );
			
			// The counter list supplies one label per output line, for the side area and for the
			// Nr column.
			List<String> column = Analyse.getsearchColumnCounter();
			StringBuilder stringBuilder_column = new StringBuilder();
			for (String zeile : column) {
				stringBuilder_column.append(zeile).append("\r\n");
			}
			jTextAreaLine.appendText(stringBuilder_column.toString());
			
			
			jTextAreaLine.positionCaret(0);
			jTextAreaMain.positionCaret(0);
			
			/**
			 * TableView Opt
			 */
			if( jRadioButtonMenuItemTableView.isSelected() ){

				tableData = FXCollections.observableArrayList();

				// The column count is the largest number of parts any line splits into: lines
				// "a\tb" and "a\tb\tc" give 3. String.split drops trailing empty parts, so "a\t\t"
				// counts as 1.
				int maxSpalten = 0;

				/*
				* Suche zuerst höchste spaltenzahl
				*/
				for (String zeile : input) {
					String[] splitter = zeile.split(jTextDelimiter.getText());
					if (splitter.length > maxSpalten) {
						maxSpalten = splitter.length;
					}
				}
				
				/**
				 * Hole mögliche Überschrift
				 * aus der originalen Datei
				 */
				int kopfzeile = Analyse.getsearchHeader();
				List<String> originalFile = Analyse.getOriginalFile();
				
				String[] splitter = null;
				// A header index of -1, or one beyond the original file, means no header names.
				if( kopfzeile != -1 && originalFile.size() > kopfzeile ){
					splitter = originalFile.get(kopfzeile).split(jTextDelimiter.getText());
				}
				
				/**
				 * Erzeuge die Spalten,
				 * um 1 versetzt wegen der Zeilennummer
				 */
				jTableViewMain.getColumns().clear();
				
				String colName = "";
				// Columns run from 0 to maxSpalten, one more than the data, because column 0
				// carries the counter.
				for (int i = 0; i < maxSpalten + 1; i++) {
					
					colName = "Column " + i;
					
					if(	( splitter != null  ) && ( i > 0 ) ){
						// With spaltenNr, displayed column i takes its name from original column
						// spaltenNr[i-1]: spaltenNr [3, 5] with header "a\tb\tc\td\te" names
						// columns 1 and 2 "c" and "e". Without spaltenNr, or beyond its length,
						// column i uses header part i. Numbers outside the header keep "Column i".
						int kopfSpalte = ( spaltenNr != null && i <= spaltenNr.length ) ? spaltenNr[i-1] : i;
						if( kopfSpalte >= 1 && kopfSpalte <= splitter.length ){
							colName = splitter[kopfSpalte-1];
						}
					}
					TableColumn col;
					
					/**
					 * Spalte 0 enthält die Zeilennummer
					 */
					if( i == 0 ){
						// j is copied into a final local so that each cell factory reads its own
						// column index.
						final int j = i;
						col = new TableColumn("Nr");
						col.setCellValueFactory(new Callback<CellDataFeatures<ObservableList<String>, String>, ObservableValue<String>>() {
							@Override
							public ObservableValue<String> call(CellDataFeatures<ObservableList<String>, String> param) {
								return new SimpleStringProperty(param.getValue().get(j));
							}
						});
					}
					else{
						final int j = i;
						col = new TableColumn(colName);
						col.setCellValueFactory(new Callback<CellDataFeatures<ObservableList<String>, String>, ObservableValue<String>>() {
							@Override
							public ObservableValue<String> call(CellDataFeatures<ObservableList<String>, String> param) {
								return new SimpleStringProperty(param.getValue().get(j));
							}
						});
					}

					jTableViewMain.getColumns().add(col);


				}
				
				/**
				 * Erzeuge Liste mit Items
				 */
				String item = "";
				// Each row starts with its counter from the counter list, which therefore needs at
				// least as many entries as there are lines. It is followed by maxSpalten cells,
				// with missing parts padded as empty strings.
				for (int zeileNr = 0; zeileNr < input.size(); zeileNr++) {
					splitter = input.get(zeileNr).split(jTextDelimiter.getText());
					ObservableList<String> tableZeile = FXCollections.observableArrayList();
					/**
					 * Setze Counter pro Zeile
					 */
					tableZeile.add(column.get(zeileNr) );
					
					for (int i = 0; i < maxSpalten; i++) {
						item = "";
						if (i < splitter.length) {
							item = splitter[i];
						}
						tableZeile.add(item);
					}
					tableData.add(tableZeile);
				}

				jTableViewMain.setItems(tableData);
			}
		}
	}
	
	public String stringWriter(List<String> input, int[] spaltenNr){
		// Joins lines with CRLF, matching the text view, for the MAT exports in
		// jMenuSaveAsOnAction.
		StringBuilder stringBuilder = new StringBuilder();
		for (String zeile : input) {
			stringBuilder.append(zeile).append("\r\n");
		}

		return stringBuilder.toString();
	}
	
	private void clearGUI(boolean dataChanged){
		jTextInfoFileName.setText("");
		jTextInfoAllColumn.setText("");
		jTextInfoColumnCount.setText("4");
		jTextVarMatName.setText("");
		jCheckBoxStartTime.setSelected( false );
		jTextStartTime.setDisable(true);
		jTextStartTimeRow.setDisable(true);
		jTextStartTimeColumn.setDisable(true);
		jTextStartSearchItem.setDisable(true);
		jTextDelimiter.setText("\\t");
		jTextOptionSkipHeader.setText("");
		jCheckBoxOptionWholeWord.setSelected( false );
		jTextSearchAdd.setText("");
                jTextSearchHeader.setText("");
		jListSearch.getItems().clear();
		jTextAreaMain.setText("");
                jTextSearchColumnNumber.setText("");
		jTextSource.setText("");
		// Setting the combo to "no sort" can fire jComboBoxSortArtOnAction and reset Analyse's
		// sort mode to 0. Saving and restoring the mode keeps the model's sort setting across the
		// clear.
		int sortArt = Analyse.getSortArt();
		jComboBoxSortArt.setValue("no sort");
		Analyse.setSortArt(sortArt);
		// With dataChanged true, as on dataset switches, the X, Y and formula fields keep their
		// contents.
		if(! dataChanged){
			jTextAreaX.setText("");
			jTextAreaY.setText("");
			jTextFormula.setText("");
		}
		jTextFieldStringObs1.setText("");
		jTextFieldStringObs2.setText("");
		jTextFieldStringObs3.setText("");
		jTextFieldStringObs4.setText("");
		// The model's lists are cleared last, after every field has been reset.
		Analyse.clearLists();
	}
	
        private void initGUI() throws ClassNotFoundException, InstantiationException{

                // Copies the model into the controls, so Analyse.path must be set. Callers run
                // clearGUI first, because the search list below is appended to, not replaced.
                jTextInfoFileName.setText( Analyse.path.getAbsolutePath() );

                jTextInfoColumnCount.setText( String.valueOf( Analyse.infoColumnNumber ) );

                Analyse.be_found();
                jTableInfo.getColumns().clear();

                jTextVarMatName.setText( Analyse.matVarName );
                jCheckBoxStartTime.setSelected( Analyse.startTimeCheck );
                jTextStartTimeColumn.setText( String.valueOf( Analyse.startTimeColumn) );
                
                //falls über xml geladen wird muss dies vorher vorhanden sein
                jTextStartSearchItem.setText( Analyse.startTimeSearchItem );
                jTextStartTimeRow.setText( String.valueOf( Analyse.startTimeRow ) );

                // A stored row of "0" means no row, so the field is emptied and disabled. Any
                // other row number locks the search item field instead. With no row but a search
                // item, the row field is locked.
                if(! jTextStartTimeRow.getText().equals("")){
                	if( jTextStartTimeRow.getText().equals("0") ){
                		jTextStartTimeRow.setDisable(true);
                		jTextStartTimeRow.setText("");
					}
                	else{
						jTextStartSearchItem.setDisable(true);
					}
                }
                else if(! jTextStartSearchItem.getText().equals("")){
                   jTextStartTimeRow.setDisable(true);
                }
                else{
                	jTextStartSearchItem.setDisable(false);
                	jTextStartTimeRow.setDisable(false);
				}
                
                
                // A real tab in the model is shown in its escaped form \t; any other delimiter is
                // shown as stored.
                if( Analyse.getDelimiter().equals("\t") ){
                    jTextDelimiter.setText("\\t");
                }
                else{
                    jTextDelimiter.setText( Analyse.getDelimiter() );
                }

                // The null event makes the checkbox handler also restore the recalculation radio
                // button from Analyse.
                jCheckBoxStartTimeOnAction(null);
                
                jTextOptionSkipHeader.setText( String.valueOf( Analyse.getoptionHeaderJump() ) );

                jCheckBoxOptionWholeWord.setSelected( Analyse.getoptionStrictSearch() );
                
                /**
                 * Baue nun default original Jump file
                 * zwingend notwendig, nachdem aktuelle optionHeaderJump feststeht
                 */
                Analyse.buildOriginalJumpFile();
                
                /**
                 * Kopfzeile für die Anzeige um 1 versetzt
                 */
                int searchHeader = Analyse.getsearchHeader();
                // The stored 0-based header is shown 1-based, so 0 appears as "1"; -1 shows an
                // empty field.
                if(searchHeader != -1) searchHeader++;
                if( searchHeader == -1 ){
                    jTextSearchHeader.setText( "" );
                }
                else{
                    jTextSearchHeader.setText( String.valueOf( searchHeader ) );
                }
                
                /**
                 * OberServableListe, die dann in SearchListView
                 * landet
                 */
                ObservableList<String> listSearch = jListSearch.getItems();
                /**
                 * Lade dazu SearchListe
                 */
                for (int i=0 ; i < Analyse.getsearchList().size() ; i++ ) {
                    // Rebuilds the entries from the model's parallel term and relation lists,
                    // pairing index i of one with index i of the other.
                    String relation = Analyse.getsearchRelationList().get(i);
                    listSearch.add( Analyse.getsearchList().get(i) + " :: " + relation );
                }
                
                jListSearch.setItems(listSearch);
                
                // The search runs first, then the column filter, then the sort, so a stored column
                // filter or sort replaces the plain search output.
                search();
                
                Analyse.getsearchColumnNumber();
                if(! Analyse.getsearchColumnNumber().equals("")){
                    jTextSearchColumnNumber.setText( Analyse.getsearchColumnNumber() );
                }
                
                /**
                 * Suche nach Spalte
                 */
                if(!Analyse.getDelimiter().equals("") && ! String.valueOf(Analyse.getsearchColumnNumber()).equals("") && !Analyse.getsearchColumnNumber().equals("") ){
                    
                    try {
                        // Same parsing as jButtonSearchGetValueOnAction, but textWriter gets no
                        // column numbers here, so table headers follow positions. A parse error
                        // shows a dialog instead of the source-field message.
                        String[] splitter	= Analyse.getsearchColumnNumber().split(",");
                        int[] column		= new int[splitter.length];
                        for(int i=0;i<splitter.length;i++){
                            column[i] = Integer.valueOf(splitter[i].trim());
                        }

                        Analyse.splitOne( Analyse.getDelimiter(), column );
                        List<String> ausgabe = Analyse.ausgabe(2);
                        textWriter(ausgabe, null);

                        jTextSearchCurrentColumn.setText( Integer.toString( Analyse.zeilen(2) ) );

                        /**
                         * Prüfe ob "original" oder "search" drin steht
                         */
                        String[] SearchSoruceText = new String[]{ "original", "search" };
                        if( ausgabe.size() == Analyse.ausgabe(5).size() ){
                            jTextSource.setText( SearchSoruceText[0] );
                        }
                        else{
                            jTextSource.setText( SearchSoruceText[1] );
                        }
                    }
                    catch (Exception e) {
                        alert = new Alert(AlertType.ERROR);
                        alert.setTitle("Error");
                        alert.setHeaderText(null);
                        alert.setContentText( languageList.getString("ErrorConversion") + "\n" + e.toString() );
                        /**
                         * Lade Icon dazu
                         */
                        Stage stageSearchAlert = (Stage) alert.getDialogPane().getScene().getWindow();
                        stageSearchAlert.getIcons().add(new Image(this.getClass().getClassLoader().getResource("bilder/MivoMex.png").toString()));
                        alert.showAndWait();
                    }
                        
                }
                /**
                 * Jetzt in jListSaveLoad den aktuellen dataset auswählen bei jedem öffnen der Datei
                 */
                for(int i=0;i<dataAnzahl;i++){
                    // The flag is raised around the programmatic selection, so
                    // jListSaveLoadValueChanged does not reload the dataset while initGUI is
                    // filling it.
                    if(Analyse.dataset == i){
		    	/**
		    	 * Damit man nicht immer den dataset verändert
		    	 */
		    	jListSaveLoadValueChanged_ByHand = true;
                        jListSaveLoad.getSelectionModel().select(i);
		    	jListSaveLoadValueChanged_ByHand = false;
                    }
                }
                
                
                /**
                 * hole SortArt
                 */
                jComboBoxSortArt.getSelectionModel().select( Analyse.getSortArt() );
                // The combo is set by index, matching the mode numbers 0 to 2. A resulting
                // jComboBoxSortArtOnAction call does nothing because the mode is unchanged; a
                // non-zero mode is re-sorted here and output 3 is shown.
                if(Analyse.getSortArt() != 0){
                    Analyse.sortIt();

                    List<String> ausgabe = Analyse.ausgabe(3);
                    textWriter(ausgabe, null);
                    jTextSearchCurrentColumn.setText( Integer.toString( Analyse.zeilen(3) ) );
                }
                
                /**
                 * TR
                 */
                jTextTR.setText( String.valueOf( Analyse.getTR() ) );
                jTextUmSek.setText( String.valueOf( Analyse.getUmSek() ) );

                /**
                 * Recalculate Option System
                 */
                switch( Analyse.getfMRToptChoice() ) {
                    // Choices other than 1 and 2 fall to the default and select no change.
                    case 1:
                        jRadioButtonSek.setSelected(true);
                        break;
                    case 2:
                        jRadioButtonTR.setSelected(true);
                        break;
                    default:
                        jRadioButtonNoChange.setSelected(true);
                        break;
                }
                
                if( ! Analyse.getFormula().isEmpty() ){
                }
                
                
                /**
                 * Hole StringOps Daten
                 */
                ArrayList<String> stringOps = Analyse.getStringOps();
                // Up to four stored patterns fill the fields in order; fields without a stored
                // entry keep the blank from clearGUI.
                if(stringOps.size() > 0) jTextFieldStringObs1.setText( stringOps.get(0) );
                if(stringOps.size() > 1) jTextFieldStringObs2.setText( stringOps.get(1) );
                if(stringOps.size() > 2) jTextFieldStringObs3.setText( stringOps.get(2) );
                if(stringOps.size() > 3) jTextFieldStringObs4.setText( stringOps.get(3) );
                
                // A null event applies the patterns when there are any and does nothing otherwise,
                // so initGUI and jButtonSearchStringOpsOnAction do not call each other endlessly.
                jButtonSearchStringOpsOnAction(null);
	}
	
	/**
     * method for startTime
     */
    private void startTimeValue(){
		// Needs a delimiter, a column, and either a row or a search item; otherwise the start time
		// falls back to 0.0.
		if(    ! jTextDelimiter.getText().equals("") 
			&& ! jTextStartTimeColumn.getText().equals("") 
			&&( ( ! jTextStartTimeRow.getText().equals("")) || ( ! jTextStartSearchItem.getText().equals(""))) ){

                Analyse.setDelimiter( jTextDelimiter.getText() );
                
                try{
                    int row = 0;
                    
                    /**
                     * row bleibt 0, wenn keine Zeile angegeben ist
                     */
                    if (! jTextStartTimeRow.getText().equals("")){
                        row = Integer.valueOf( jTextStartTimeRow.getText() );
                    }
                    int column = Integer.valueOf( jTextStartTimeColumn.getText() );
                    // sollte bei klartext suche benutzt sein
                    Analyse.startTimeSearchItem = jTextStartSearchItem.getText();
                    Analyse.startTimeRow = row;
                    Analyse.startTimeColumn = column;
                    
                    // The computed start time is shown both in the start-time field and as the
                    // start value that the formula preview subtracts.
                    Analyse.startTime();
                    jTextStartTime.setText( String.valueOf( Analyse.startTime ) );
                    
                    jTextStartValue.setText( String.valueOf( Analyse.startTime ) );
                }catch(Exception e){
                    // On a parse or read failure only the model value is reset; both fields keep
                    // their previous text.
                    Analyse.startTime = 0.0;
                }
                    
            }
            else{
                // Missing inputs reset the start time to 0.0 in the model and in both fields.
                Analyse.startTime = 0.0;
                
                jTextStartValue.setText( String.valueOf( Analyse.startTime ) );
                
                jTextStartTime.setText( String.valueOf( Analyse.startTime ) );
            }
            
    }
        
    private void search(){
        // With no terms and an empty search table, the unfiltered output 0 is shown; otherwise
        // output 1 is shown after searching.
        if(Analyse.getsearchList().isEmpty() && Analyse.getsearchTable().isEmpty()){
            List<String> ausgabe = Analyse.ausgabe(0);
            textWriter(ausgabe, null);

            jTextSearchCurrentColumn.setText( Integer.toString( Analyse.zeilen(0) ) );
        }
        else{
            try{
                Analyse.search();
                List<String> ausgabe = Analyse.ausgabe(1);
                textWriter(ausgabe, null);
                jTextSearchCurrentColumn.setText( Integer.toString( Analyse.zeilen(1) ) );
            }
            catch (Exception e) {
            	// Exception.toString gives "java.lang.Exception: " plus the message, so this
            	// prefix matches a plain Exception whose message begins with "wrong LOOP". Such
            	// errors get a warning; all others get an error with the search message.
            	if( e.toString().startsWith("java.lang.Exception: wrong LOOP") ){
            			alert = new Alert(AlertType.WARNING);
                        alert.setTitle("Warning");
                        alert.setHeaderText(null);
                        alert.setContentText( "Zu viele Suchbegriffe bei der LOOP Suche... blabla" );
                        /**
                         * Lade Icon dazu
                         */
                        Stage stageSearchAlert = (Stage) alert.getDialogPane().getScene().getWindow();
                        stageSearchAlert.getIcons().add(new Image(this.getClass().getClassLoader().getResource("bilder/MivoMex.png").toString()));
                        alert.showAndWait();
            	}
            	else{
                    alert = new Alert(AlertType.ERROR);
                    alert.setTitle("Error");
                    alert.setHeaderText(null);
                    alert.setContentText( languageList.getString("ErrorSearch") + "\n" + e.toString() );
                    /**
                     * Lade Icon dazu
                     */
                    Stage stageSearchAlert = (Stage) alert.getDialogPane().getScene().getWindow();
                    stageSearchAlert.getIcons().add(new Image(this.getClass().getClassLoader().getResource("bilder/MivoMex.png").toString()));
                    alert.showAndWait();
            	}
            }
        }
    }
        
    private void calculate(){

        // The calculation areas are filled, and the formula rerun, only when either value list has
        // entries.
        Analyse.createCalcItems(0, "data_1");
        Analyse.createCalcItems(1, "data_2");

        if(Analyse.getCalcItems(0).size() > 0 || Analyse.getCalcItems(1).size() > 0 ){
        	List<Double> tmp = Analyse.getCalcItems(0);
			StringBuilder buf = new StringBuilder();
			for (Double item : tmp) {
				buf.append(item);
				buf.append("\r\n");
			}
			jTextAreaX.setText(buf.toString());

			buf = new StringBuilder();
			tmp = Analyse.getCalcItems(1);
			for (Double item : tmp) {
				buf.append(item);
				buf.append("\r\n");
			}
			jTextAreaY.setText(buf.toString());
                    jTextFormula.setText( Analyse.getFormula() );

                    try {
                        // Reruns the stored formula, so the result appears right after a load.
                        jButtonCalcOnAction(null);
                    } catch (ClassNotFoundException | InstantiationException ex) {
                        alert = new Alert(AlertType.ERROR);
                        alert.setTitle("ERROR");
                        alert.setHeaderText(null);
                        alert.setContentText("calculate error\n\n" + ex );
                        alert.showAndWait();
                    }
                }
                
                /**
                 * Hole nochmal die eingestellte Formel
                 */
                jTextFormula.setText( Analyse.getFormula() );
	}
	
	private void stringOps(){
		
	}

	/**
	 * fMRTradio
	 */
	private void fMRToptRadio(){
		
		/**
		 * Nichts passiert
		 */
		if( jRadioButtonNoChange.isSelected() ){
			
			// Each mode sets which divisor fields are editable, the preview text and Analyse's
			// choice 0, 1 or 2. For start value 12.5 in TR mode with 1000 and 2 in the fields, the
			// preview shows "(x|y - 12.5)" over "(1000 * 2)". With no button selected nothing
			// changes.
			jTextUmSek.setEditable(false);
			jTextTR.setEditable(false);
			jTextUmSek.setDisable(true);
			jTextTR.setDisable(true);
			
			jSeparatorFormula.setVisible(false);
			
			jTextFormelEx.setVisible(true);
			jTextFormelDiv.setVisible(false);
			
			// An empty start value shows as 0.0 in the preview.
			if( jTextStartValue.getText().equals("") ){
				jTextFormelEx.setText("x|y - 0.0");
            }
            else{
				jTextFormelEx.setText( "x|y - " + jTextStartValue.getText() );
            }
			
			Analyse.setfMRToptChoice(0);
		}
		/**
		 * 1/sekunde
		 */
		else if( jRadioButtonSek.isSelected() ){
			
			jTextUmSek.setEditable(true);
			jTextTR.setEditable(false);
			jTextUmSek.setDisable(false);
			jTextTR.setDisable(true);
			
			jSeparatorFormula.setVisible(true);
			
			jTextFormelEx.setVisible(true);
			jTextFormelDiv.setVisible(true);
			
			if( jTextStartValue.getText().equals("") ){
				jTextFormelEx.setText("(x|y - 0.0)");
            }
            else{
				jTextFormelEx.setText( "(x|y - " + jTextStartValue.getText() + ")" );
            }
			
			jTextFormelDiv.setText( jTextUmSek.getText() );
			
			Analyse.setfMRToptChoice(1);
		}
		/**
		 * 1/(sekunde * TR)
		 */
		else if( jRadioButtonTR.isSelected() ){
			
			jTextUmSek.setEditable(true);
			jTextTR.setEditable(true);
			jTextUmSek.setDisable(false);
			jTextTR.setDisable(false);
			
			jSeparatorFormula.setVisible(true);
			
			jTextFormelEx.setVisible(true);
			jTextFormelDiv.setVisible(true);
			
			if( jTextStartValue.getText().equals("") ){
				jTextFormelEx.setText("(x|y - 0.0)");
            }
            else{
				jTextFormelEx.setText( "(x|y - " + jTextStartValue.getText() + ")" );
            }
			
			jTextFormelDiv.setText("(" + jTextUmSek.getText() + " * " + jTextTR.getText() + ")");
			
			Analyse.setfMRToptChoice(2);
		}
	}
	
	private void fMRToptValues(){
		// Only the fields used by the selected mode are parsed into Analyse. An empty field is
		// skipped and keeps the previous model value, and each unparsable key release opens an
		// error dialog.
		if( ! jRadioButtonNoChange.isSelected() ){
			if( jRadioButtonSek.isSelected() ){
				
				if(! jTextUmSek.getText().equals("") ){
					try {
						Analyse.setUmSek( Double.valueOf(jTextUmSek.getText()) );
						jTextFormelDiv.setText( jTextUmSek.getText() );
					} catch (NumberFormatException e) {
						alert = new Alert(AlertType.ERROR);
						alert.setTitle("Error");
						alert.setHeaderText(null);
						alert.setContentText( languageList.getString("ErrorWrongInput") + "\n" + e.toString() );
						/**
						 * Lade Icon dazu
						 */
						Stage stageSearchAlert = (Stage) alert.getDialogPane().getScene().getWindow();
						stageSearchAlert.getIcons().add(new Image(this.getClass().getClassLoader().getResource("bilder/MivoMex.png").toString()));
						alert.showAndWait();
					}
				}
			}
			else if( jRadioButtonTR.isSelected() ){
				
				if(! jTextUmSek.getText().equals("") ){
					try {
						Analyse.setUmSek( Double.valueOf(jTextUmSek.getText()) );
					} catch (NumberFormatException e) {
						alert = new Alert(AlertType.ERROR);
						alert.setTitle("Error");
						alert.setHeaderText(null);
						alert.setContentText( languageList.getString("ErrorWrongInput") + "\n" + e.toString() );
						/**
						 * Lade Icon dazu
						 */
						Stage stageSearchAlert = (Stage) alert.getDialogPane().getScene().getWindow();
						stageSearchAlert.getIcons().add(new Image(this.getClass().getClassLoader().getResource("bilder/MivoMex.png").toString()));
						alert.showAndWait();
					}
				}
				if(! jTextTR.getText().equals("") ){
					try {
						Analyse.setTR( Double.valueOf(jTextTR.getText()) );
						// The divisor preview is refreshed only after TR parses, and then shows
						// the raw text of both fields.
						jTextFormelDiv.setText("(" + jTextUmSek.getText() + " * " + jTextTR.getText() + ")");
					} catch (NumberFormatException e) {
						alert = new Alert(AlertType.ERROR);
						alert.setTitle("Error");
						alert.setHeaderText(null);
						alert.setContentText( languageList.getString("ErrorWrongInput") + "\n" + e.toString() );
						/**
						 * Lade Icon dazu
						 */
						Stage stageSearchAlert = (Stage) alert.getDialogPane().getScene().getWindow();
						stageSearchAlert.getIcons().add(new Image(this.getClass().getClassLoader().getResource("bilder/MivoMex.png").toString()));
						alert.showAndWait();
					}
				}
			}
		}
	}
	
	private void languageChanger( String language ){
		OptionLanguage = language;
		// The language is written to the option file first, so the rebuilt window reads the new
		// value.
		OptionsWrite();
		
		File tmpSaveFile = null;
		/**
		 * Nur speichern, falls eine Datei offen ist...
		 */
		if( ! Analyse.path.toString().equals("") ){
			try{
				tmpSaveFile = new File( Analyse.path.getParent() + File.separator + "dwtmplechange.xml" );
				Analyse.writeXML( Analyse, tmpSaveFile );
			} catch (Exception e) {
				alert = new Alert(AlertType.ERROR);
				alert.setTitle("Error");
				alert.setHeaderText(null);
				alert.setContentText( languageList.getString("ErrorXMLSave") + " dwtmplechange.xml\n" + e.toString() );
				/**
				 * Lade Icon dazu
				 */
				Stage stageSearchAlert = (Stage) alert.getDialogPane().getScene().getWindow();
				stageSearchAlert.getIcons().add(new Image(this.getClass().getClassLoader().getResource("bilder/MivoMex.png").toString()));
				alert.showAndWait();
			}
		}
		
		// The parent receives the language and the session file, which may be null; setTmpSaveFile
		// loads and deletes such a file when it is not null.
		parent.resetFXML(language, tmpSaveFile);
	}
        
        /**
	 * liest Optionen aus der Config Datei
	 */
	public void OptionsFileRead(){

            // Reads the option file as UTF-8, copies known keys into the Option fields, repairs
            // the file when a key is missing, then applies the view.
            Reader optionReader = null;
            try {
                optionReader = new InputStreamReader(new FileInputStream(optionFile), StandardCharsets.UTF_8);
                optionsList = new PropertyResourceBundle(optionReader);

                boolean alleVorhanden = true;
                // Keys are read in the order of options, and the loop stops at the first missing
                // one, so later keys keep their current field values even if the file has them.
                // For the two booleans, only the exact text "false" switches them off.
                for(int i = 0 ; i < options.length ; i++){
                    if( optionsList.containsKey(options[i]) ){

                        switch (options[i]) {
                            case "Language":
                                OptionLanguage = optionsList.getString(options[i]);
                                break;
                            case "SearchForUpdates":
                            	if(optionsList.getString(options[i]).equals("false")){
                            		OptionCheckForUpdates = false;
								}
                                break;
                            case "DefaultView":
                                OptionDefaultView = optionsList.getString(options[i]);
                                break;
                            case "AutoOperation":
                                if(optionsList.getString(options[i]).equals("false")){
                                    OptionAutoOperation = false;
                                }
                                break;
                            default:
                                break;
                        }

                        optionsList.getString(options[i]);
                    }
                    else{
                        alleVorhanden = false;
                        break;
                    }
                }

                /**
                 * Wenn nicht alle Werte da sind,
                 * Datei neu schreiben
                 */
                if(! alleVorhanden){
                    // Any missing key rewrites the whole file with all four current values; this
                    // also fills an empty new file with defaults.
                    optionFile.createNewFile();

                    PrintWriter pWriter = null;
                    try {
                        // FileWriter truncates the file, and the finally flushes and closes the
                        // writer so the lines reach the disk.
                        pWriter = new PrintWriter(new BufferedWriter(new FileWriter(optionFile.getAbsolutePath())));
                        pWriter.println(options[0] + "=" + OptionLanguage);
                        pWriter.println(options[1] + "=" + OptionCheckForUpdates);
                        pWriter.println(options[2] + "=" + OptionDefaultView);
                        pWriter.println(options[3] + "=" + OptionAutoOperation);
                    } catch (IOException ioe) {
                        alert = new Alert(AlertType.ERROR);
                        alert.setTitle("ERROR");
                        alert.setHeaderText(null);
                        alert.setContentText( "Fehler Option Datei schreiben: " + ioe );
                        /**
                         * Lade Icon dazu
                         */
                        Stage stageSearchAlert = (Stage) alert.getDialogPane().getScene().getWindow();
                        stageSearchAlert.getIcons().add(new Image(this.getClass().getClassLoader().getResource("bilder/MivoMex.png").toString()));
                        alert.showAndWait();
                    }
                    finally{
                        if (pWriter != null) {
                        	pWriter.flush();
                        	pWriter.close();
                        }
                    }
                }

                // The view is applied only after the file has been read or repaired.
                OptionsSet();

            } catch (FileNotFoundException ex) {
                alert = new Alert(AlertType.ERROR);
                alert.setTitle("ERROR");
                alert.setHeaderText(null);
                // These messages come from languageList, so the bundle must be loaded before
                // initialize runs.
                alert.setContentText( languageList.getString("ErrorError") );
                /**
                 * Lade Icon dazu
                 */
                Stage stageSearchAlert = (Stage) alert.getDialogPane().getScene().getWindow();
                stageSearchAlert.getIcons().add(new Image(this.getClass().getClassLoader().getResource("bilder/MivoMex.png").toString()));
                alert.showAndWait();
            } catch (IOException ex) {
                alert = new Alert(AlertType.ERROR);
                alert.setTitle("ERROR");
                alert.setHeaderText(null);
                alert.setContentText( languageList.getString("ErrorError") );
                /**
                 * Lade Icon dazu
                 */
                Stage stageSearchAlert = (Stage) alert.getDialogPane().getScene().getWindow();
                stageSearchAlert.getIcons().add(new Image(this.getClass().getClassLoader().getResource("bilder/MivoMex.png").toString()));
                alert.showAndWait();
            }
            finally{
                try {
                	if(optionReader != null){
                		optionReader.close();
                	}
                } catch (IOException ex) {
                    alert = new Alert(AlertType.ERROR);
                    alert.setTitle("ERROR");
                    alert.setHeaderText(null);
                    alert.setContentText( languageList.getString("ErrorOptionWrite") );
                    /**
                     * Lade Icon dazu
                     */
                    Stage stageSearchAlert = (Stage) alert.getDialogPane().getScene().getWindow();
                    stageSearchAlert.getIcons().add(new Image(this.getClass().getClassLoader().getResource("bilder/MivoMex.png").toString()));
                    alert.showAndWait();
                }
            }

        }
	
	/**
	 * Schreibt in die Optionsdatei
	 */
	public void OptionsWrite(){
		// Overwrites the option file with four key=value lines in options order, such as
		// Language=en, SearchForUpdates=true, DefaultView=TableView, AutoOperation=true.
		PrintWriter pWriter = null;
                try {
                    pWriter = new PrintWriter(new BufferedWriter( new FileWriter( optionFile.getAbsolutePath() ) ));
                    pWriter.println(options[0] + "=" + OptionLanguage );
                    pWriter.println(options[1] + "=" + OptionCheckForUpdates );
                    pWriter.println(options[2] + "=" + OptionDefaultView );
                    pWriter.println(options[3] + "=" + OptionAutoOperation );
                } catch (IOException ioe) {
                    alert = new Alert(AlertType.ERROR);
                    alert.setTitle("ERROR");
                    alert.setHeaderText(null);
                    alert.setContentText("Fehler Option Datei schreiben: " + ioe );
                    /**
                     * Lade Icon dazu
                     */
                    Stage stageSearchAlert = (Stage) alert.getDialogPane().getScene().getWindow();
                    stageSearchAlert.getIcons().add(new Image(this.getClass().getClassLoader().getResource("bilder/MivoMex.png").toString()));
                    alert.showAndWait();
                }
                finally {
                    if (pWriter != null) {
                    	pWriter.flush();
                    	pWriter.close();
                    }
                }
	}
	
	/**
	 * Setzt die Ansicht nach den eingelesenen Settings
	 */
	public void OptionsSet(){
            // Any value other than exactly "TableView" selects the text view.
            if(OptionDefaultView.equals("TableView")){
                jRadioButtonMenuItemTableView.setSelected(true);
                ViewMenueRadioOpt();
            }
            else{
                jRadioButtonMenuItemTextView.setSelected(true);
                ViewMenueRadioOpt();
            }
	}
		
	private void CheckVersion(){
		// The task returns a prefix naming the outcome, followed by the web version text. The
		// success handler below turns that string into dialogs on the FX thread.
		checkedForUpdates = true;

		final Task<String> task = new Task<String>(){
			@Override
			public String call() throws Exception {
				InputStreamReader isr = null;
				BufferedReader br = null;
				URL url = null;
				String webVersion = "";
				String gleichAltNeu = "";

				/**
				 * Online Version Vergleich
				 */
				try{
					// The page is read with the platform default charset, line by line, until both
					// the version line and the SHA1 line have been seen or the page ends.
					url = new URL( MivoMexHomepage );
					isr = new InputStreamReader(url.openStream());
					br = new BufferedReader(isr);

					String zeile = br.readLine();
					/**
					 * Suche bis aktuelle Version gefunden wurde
					 */
					boolean foundVersion = false;
					boolean foundSHA1 = false;
					/**
					 * Erwarte Bsp.:
					 * <p><strong>Aktuelle Version:</strong> 2.2 17.12.19 15:37</p>
					 */
					while( zeile != null ){
						// The version is the text between the first ':' and the next '<', with
						// &nbsp; removed. If the line has an <em> part whose text is six
						// dot-separated numbers, that text is appended directly to it.
						if( zeile.startsWith("<p><strong>Aktuelle Version:") ){
							String[] splitter = zeile.split(":");
							
							splitter = splitter[1].split("<");
							webVersion = splitter[0].replaceAll("&nbsp;", "");
							
							// now check for further additional version marker
							splitter = zeile.split("<em>");
							if(splitter.length > 1){
								splitter = splitter[1].split("<");
								String webVersionZusatz = splitter[0].trim();
								
								if( webVersionZusatz.matches("[0-9]+\\.[0-9]+\\.[0-9]+\\.[0-9]+\\.[0-9]+\\.[0-9]+") ){
									webVersion = webVersion + webVersionZusatz;
								}
							}
							
							foundVersion = true;
						}
						// The checksum is the text between the first ':' and the next '<',
						// trimmed.
						if( zeile.startsWith("<p>SHA1: ") ){
							String[] splitter = zeile.split(":");
							
							splitter = splitter[1].split("<");
							sha1Checksum = splitter[0].trim();
							
							foundSHA1 = true;
						}
						
						if( foundVersion && foundSHA1 ){
							break;
						}
						zeile = br.readLine();
					}
					br.close();
					
					/**
					 * Versionsnummer aus webVersion
					 */
					Pattern p = Pattern.compile("[0-9.]+");
					// The first run of digits and dots in the version text is the number that gets
					// compared.
					Matcher m = p.matcher(webVersion);
					
					String webVersionNumber = "";
					if( m.find() ){
						webVersionNumber = m.group();
					}
					
					String[] partsWebVersion = webVersionNumber.split("\\.");
					String[] partsCurrentVersion = MivoMexVersionNummer.split("\\.");
					
					int tmpWebVersion = -1;
					int tmpCurrentVersion = -1;
					/**
					 * Vergleiche Zahl für Zahl
					 */
					try{
						// Parts are compared left to right, up to the local part count. The first
						// larger web part returns NEU_, the first smaller returns TESTER_, and
						// equal parts record GLEICH_ (or BETA_ for a beta build) and continue.
						// Parts [2, 5] against [2, 4] tie first, then 5 > 4 gives NEU_.
						for( int i = 0; i < partsWebVersion.length; i++ ){
							if( i < partsCurrentVersion.length ){
								
								tmpWebVersion = Integer.parseInt( partsWebVersion[i] );
								tmpCurrentVersion = Integer.parseInt( partsCurrentVersion[i] );
								
								if( tmpWebVersion > tmpCurrentVersion ){
									gleichAltNeu = "NEU_" + webVersion;
									MivoMexVersionCheck = "update is available";
									return gleichAltNeu;
								}
								/**
								 * Tester Jar
								 */
								if( tmpWebVersion < tmpCurrentVersion ){
									gleichAltNeu = "TESTER_" + webVersion;
									MivoMexVersionCheck = "tester version";
									return gleichAltNeu;
								}
								else{
									gleichAltNeu = "GLEICH_" + webVersion;
									MivoMexVersionCheck = "";
									
									/**
									 * Schreibe BETA als Hinweis raus...
									 */
									if( MivoMexVersionInfo.contains("beta") ){
											gleichAltNeu = "BETA_" + webVersion;
									}
								}
							}
						}
					}
					catch (Exception e) {
						// A non-numeric part, including an empty version text, ends the check with
						// whatever result was recorded so far.
						MivoMexVersionCheck = "version check failed";
						return gleichAltNeu;
					}
				}
				catch(MalformedURLException e){
					// URL and connection problems only set the status text. The empty result then
					// matches no branch in the success handler, so no dialog appears.
					MivoMexVersionCheck = "update URL not found";
				}
				catch(IOException ew){
					MivoMexVersionCheck = "version check fail - no internet connection?";
				}
				return gleichAltNeu;
			}
		};
		
		task.setOnSucceeded(event -> {
			// Runs on the FX thread when the task ends; the prefix is tested in lower case.
			if(task.getValue().toLowerCase().startsWith("neu") || task.getValue().toLowerCase().startsWith("beta")){
				alert = new Alert(AlertType.CONFIRMATION);
				alert.setTitle("Hinweis");
				alert.setHeaderText(null);

				// The new version is the text after the first '_'.
				String[] splitter = task.getValue().split("_");
				String newVersion = splitter[1].trim();
					
				if( task.getValue().startsWith("BETA") ){
					alert.setContentText( languageList.getString("HintUpdateTester") + "\n\ncurrent version: " + MivoMexVersionNummer + " " + MivoMexVersionInfo + " tester" + "\n--> new version: " + newVersion + "\n\n" + languageList.getString("HintUpdateDownload") );
				}
				else{
					alert.setContentText( languageList.getString("HintUpdateAvailable") + "\n\ncurrent version: " + MivoMexVersionNummer + " " + MivoMexVersionInfo + "\n--> new version: " + newVersion + "\n\n" + languageList.getString("HintUpdateDownload") );
				}

				/**
				 * Lade Icon dazu
				 */
				Stage stageSearchAlert = (Stage) alert.getDialogPane().getScene().getWindow();
				stageSearchAlert.getIcons().add(new Image(this.getClass().getClassLoader().getResource("bilder/MivoMex.png").toString()));

				Optional<ButtonType> result = alert.showAndWait();
				// OK starts the updater with the download link and that version.
				if( result.get() == ButtonType.OK ){
					AutoUpdater( MivoMexUpdateURL, newVersion );
				}
			}
			else if(task.getValue().toLowerCase().startsWith("gleich")){
				// "gleich_" is seven characters long, so substring(7) leaves the web version text.
				String newVersion = task.getValue().toLowerCase().substring(7).trim();
				String dateTime = "";
				
				String webVersion = task.getValue().toLowerCase();
				/**
				 * Bsp.: 1.1 17.12.19 15:37
				 */
				String[] splitter = webVersion.split(" ");
				// The six-number token is searched among the space-separated words; a match
				// becomes the web build stamp.
				for(int i = 0;i < splitter.length; i++){
					if( splitter[i].trim().matches("[0-9]+\\.[0-9]+\\.[0-9]+\\.[0-9]+\\.[0-9]+\\.[0-9]+") ){
						dateTime = splitter[i].trim();
					}
				}
				
				if(! dateTime.equals("") ){
					// The local stamp is compared with the web stamp; the update is offered only
					// when the web stamp is strictly newer.
					String aktuellesMivoMexDatum = MivoMexVersionInfo.substring( MivoMexVersionInfo.length() - 17, MivoMexVersionInfo.length() );
					/**
					 * gleiche Version, prüfe ob die Webseite ein neueres Build-Datum hat
					 */
					boolean neuer = DateTimeVergleicher( aktuellesMivoMexDatum, dateTime );
					if(neuer){
						alert = new Alert(AlertType.CONFIRMATION);
						alert.setTitle("Hinweis");
						alert.setHeaderText(null);

						alert.setContentText( languageList.getString("HintUpdateAvailable") + "\n\ncurrent version: " + MivoMexVersionNummer + " " + MivoMexVersionInfo + "\n--> new version: " + newVersion + "\n\n" + languageList.getString("HintUpdateDownload") );

						/**
						 * Lade Icon dazu
						 */
						Stage stageSearchAlert = (Stage) alert.getDialogPane().getScene().getWindow();
						stageSearchAlert.getIcons().add(new Image(this.getClass().getClassLoader().getResource("bilder/MivoMex.png").toString()));

						Optional<ButtonType> result = alert.showAndWait();
						if( result.get() == ButtonType.OK ){
							AutoUpdater( MivoMexUpdateURL, newVersion );
						}
					}
				}
			}
		});
		new Thread(task).start();
	}
        
	
	@FXML
    private void MenuItemUpdaterOnAction(ActionEvent actionEvent) {
		// The menu item starts the updater without a target version, so --newversion is empty.
		AutoUpdater( MivoMexUpdateURL, "" );
    }
	
	/**
	 * DateTimeVergleicher
	 * @param aktuelleVersionDatum
	 * @param pruefDatum
	 * @return true, wenn pruefDatum neuer ist
	 */
	private boolean DateTimeVergleicher( String aktuelleVersionDatum, String pruefDatum ){

		/**
		 * wenn neuer dann true zurückgeben
		 */
		boolean neuer = false;

		/**
		 * Jahr
		 */
		String[] splitFileCreationTime = pruefDatum.split("\\.");
		// Both stamps are split on '.' into day, month, year, hour, minute and second and compared
		// as integers from year down to second, so leading zeros do not matter. The first
		// differing field decides: later gives true, earlier gives false, and identical stamps
		// give false.
		String[] splitMivoMexVersionInfo = aktuelleVersionDatum.trim().split("\\.");

		// When the years tie, the comparison moves on to month, then day, hour, minute and second.
		// Each stamp needs all six fields once the earlier ones tie, or the index access fails.
		if( Integer.parseInt(splitFileCreationTime[2]) > Integer.parseInt(splitMivoMexVersionInfo[2]) ){
			neuer = true;
		}
		/**
		 * gleiches Jahr
		 */
		else if( Integer.parseInt(splitFileCreationTime[2]) == Integer.parseInt(splitMivoMexVersionInfo[2]) ){
			/**
			 * neuerer Monat
			 */
			if( Integer.parseInt(splitFileCreationTime[1]) > Integer.parseInt(splitMivoMexVersionInfo[1]) ){
				neuer = true;
			}
			/**
			 * gleicher Monat
			 */
			else if( Integer.parseInt(splitFileCreationTime[1]) == Integer.parseInt(splitMivoMexVersionInfo[1]) ){
				/**
				 * neuerer Tag
				 */
				if( Integer.parseInt(splitFileCreationTime[0]) > Integer.parseInt(splitMivoMexVersionInfo[0]) ){
					neuer = true;
				}
				/**
				 * gleicher Tag
				 */
				else if( Integer.parseInt(splitFileCreationTime[0]) == Integer.parseInt(splitMivoMexVersionInfo[0]) ){
					/**
					 * neuere Stunde
					 */
					if( Integer.parseInt(splitFileCreationTime[3]) > Integer.parseInt(splitMivoMexVersionInfo[3]) ){
                        neuer = true;
					}
					/**
					 * gleiche Stunde
					 */
					else if( Integer.parseInt(splitFileCreationTime[3]) == Integer.parseInt(splitMivoMexVersionInfo[3]) ){
						/**
						 * neuere Minute
						 */
						if( Integer.parseInt(splitFileCreationTime[4]) > Integer.parseInt(splitMivoMexVersionInfo[4]) ){
							neuer = true;
						}
						/**
						 * gleiche Minute
						 */
						else if( Integer.parseInt(splitFileCreationTime[4]) == Integer.parseInt(splitMivoMexVersionInfo[4]) ){
							/**
							 * neuere Sekunde
							 */
							if( Integer.parseInt(splitFileCreationTime[5]) > Integer.parseInt(splitMivoMexVersionInfo[5]) ){
								neuer = true;
							}
						}
					}
				}
			}
		}

		return neuer;
	}
	
	private void AutoUpdater( String quellpfad, String newVersion ){
				// Works in two steps: the updater is first started to update itself and waited
				// for, then started again for this application without waiting.
				try {
		String benutzerverz = System.getProperty("user.dir");
		File updater = new File(benutzerverz + File.separator + UpdaterNameJar);
		// If the updater jar is not in the working directory, an error is shown and nothing runs.
		if(! updater.exists() ){
			alert = new Alert(AlertType.ERROR);
			alert.setTitle("ERROR");
			alert.setHeaderText(null);
			alert.setContentText("Updater not found:\n" + updater.getAbsolutePath());
			Stage stageSearchAlert = (Stage) alert.getDialogPane().getScene().getWindow();
			stageSearchAlert.getIcons().add(new Image(this.getClass().getClassLoader().getResource("bilder/MivoMex.png").toString()));

			alert.showAndWait();
			return;
		}

                                    // The runtime name is passed unchanged as --pid; it is not
                                    // parsed here.
                                    String pidFromProcess = ManagementFactory.getRuntimeMXBean().getName();

				/**
				 * Updater Update
				 */
					String[] progWithParas = {"java", "-jar", updater.getAbsolutePath(), "--pid=" + pidFromProcess, "--name=MivoMex", "--quelle=" + quellpfad, "--oldversion=" + MivoMexVersionNummer + " " + MivoMexVersionInfo, "--newversion=" + newVersion, "--excludefiles=MivoMex.properties;" + UpdaterNameJar, "--sha1=" + sha1Checksum };
					// The main update gets the runtime name, the application name, the download
					// source, the old version as number plus build stamp, the new version, the
					// files to keep, and the checksum from the version page. The self-update run
					// gets only a name.
					String[] progWithParasUpdate = {"java", "-jar", updater.getAbsolutePath(), "--name=ValvaLia" };
                    
					ProcessBuilder pb = new ProcessBuilder(progWithParasUpdate);
					Process p = pb.start();
                                        // waitFor blocks the calling thread until the self-update
                                        // ends, and both callers run on the FX thread.
                                        int erg = p.waitFor();
                                        // On exit code 42 the old jar is deleted and the "_new"
                                        // file is renamed into its place, both resolved against
                                        // the process working directory; a failed rename is
                                        // reported.
                                        if ( erg == 42 ) {
                                            /**
                                             * Updater wurde aktualisiert,
                                             * neue Datei an die Stelle der alten setzen
                                             */
                                            File oldUpdater = new File("." + File.separator + UpdaterNameJar);
                                            File newUpdater = new File("." + File.separator + UpdaterNameJar + "_new");

                                            oldUpdater.delete();
                                            if (!newUpdater.renameTo(oldUpdater)) {
                                                // Rename failed
                                                alert = new Alert(AlertType.ERROR);
                                                alert.setTitle("ERROR");
                                                alert.setHeaderText(null);
                                                alert.setContentText("renaming failure" );
                                                alert.showAndWait();
                                            }
                                        }
                                        else if ( erg == -1 ) {
                                                alert = new Alert(AlertType.ERROR);
                                                alert.setTitle("ERROR");
                                                alert.setHeaderText(null);
                                                alert.setContentText("ValvaLia Error -1" );
                                                alert.showAndWait();
                                            }
					
				/**
				 * Updater für MivoMex starten
				 */
                    pb = new ProcessBuilder(progWithParas);
                    // The main update process is started and left running; its exit code is not
                    // checked.
                    pb.start();
                            
			} catch (IOException ex) {
				alert = new Alert(AlertType.ERROR);
				alert.setTitle("ERROR");
				alert.setHeaderText(null);
				alert.setContentText("Updater update IOException\n\n" + ex );
				alert.showAndWait();
		} catch (InterruptedException ex) {
			alert = new Alert(AlertType.ERROR);
			alert.setTitle("ERROR");
			alert.setHeaderText(null);
			alert.setContentText("Updater update InterruptedException\n\n" + ex );
			alert.showAndWait();
		}
	}
        
	
	
    public void startBrowser(String url) {
        // The branch is chosen from os.name. Windows uses the rundll32 URL handler, macOS an
        // osascript open location command, and Linux or Unix a shell chain; other systems get no
        // action and no message.
        String os = System.getProperty("os.name").toLowerCase();
        Runtime rt = Runtime.getRuntime();
        try {
            if (os.contains("win")) {
                rt.exec("rundll32 url.dll,FileProtocolHandler " + url);
            } else if (os.contains("mac")) {
                String[] args = {"osascript", "-e", "open location \"" + url + "\""};
                rt.exec(args);
            } else if (os.contains("nix") || os.contains("nux")) {
                // Do a best guess on unix until we get a platform independent way
                // Build a list of browsers to try, in this order.
                String[] browsers = {"chromium", "epiphany", "firefox", "mozilla",
                    "konqueror", "netscape",
                    "opera", "links", "lynx"};
                // Build a command string which looks like "browser1 "$1" || browser2 "$1" ||..."
                // the url is passed to the shell as argument $1
                StringBuilder cmd = new StringBuilder();
                for (int i = 0; i < browsers.length; i++) {
                    // Builds a command of the form first "$1" || second "$1" || ..., so each
                    // browser runs only when the one before it fails; if the first is missing, the
                    // second is tried next.
                    cmd.append(i == 0 ? "" : " || ").append(browsers[i]).append(" \"$1\" ");
                }
                // In this argument list the trailing "sh" becomes $0 for the script and the URL
                // becomes $1.
                rt.exec(new String[]{"sh", "-c", cmd.toString(), "sh", url});
            }
        } catch (IOException ex) {
            alert = new Alert(AlertType.INFORMATION);
            alert.setTitle("HelpDialog");
            alert.setHeaderText(null);
            alert.setContentText("Error by loading HelpDialog GUI\n" + ex );
            /**
             * Lade Icon dazu
             */
            Stage stageSearchAlert = (Stage) alert.getDialogPane().getScene().getWindow();
            stageSearchAlert.getIcons().add(new Image(this.getClass().getClassLoader().getResource("bilder/MivoMex.png").toString()));

            alert.showAndWait();
        }
    }
    
    
}
