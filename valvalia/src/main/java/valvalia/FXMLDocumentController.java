/*
 * Updates another Java program in place from a JavaFX window, or replaces the updater jar itself
 * when the target name is ValvaLia. setStage, setScene and setArgs must run before the Update
 * button is pressed, because the handlers use the scene, the zip file and the arguments that
 * setArgs stores. A first press kills the target process by PID and can back up the working
 * directory to a zip; it then downloads or copies the new zip, checks its SHA-1, extracts it into
 * the working directory and shows the newest changelog entry. These steps run one after another as
 * background Tasks, each started from the previous one's onSucceeded handler, and log lines reach
 * the ListView through writeToListView on the FX thread or through threadOut from worker threads.
 * A second press, once the button reads "Finish!", deletes the zip, starts the updated jar and
 * closes the window.
 */
package valvalia;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javafx.application.Platform;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ListProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Cursor;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ListView;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.TextArea;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.stage.Stage;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.output.CountingOutputStream;

/**
 * FXML Controller class
 */
public class FXMLDocumentController implements Initializable {

    /**
     * Shows the running log. Its items are bound in initialize to listUpdateProperty, so lines
     * must be added through writeToListView and not directly.
     */
    @FXML
    private ListView ListViewUpdate;
    /**
     * Set to -1 (indeterminate animation) while an update runs, and back to 0 when it finishes or
     * fails.
     */
    @FXML
    private ProgressBar ProgressBarUpdate;
    /**
     * When selected, the first press zips the working directory before downloading; it is disabled
     * while an update runs.
     */
    @FXML
    private CheckBox CheckBoxCreateBackup;
    @FXML
    private CheckBox CheckBoxShowChangelog;
    /**
     * The button text also acts as state: it becomes "Finish!" after a successful extraction, and
     * ButtonUpdateOnAction then restarts the program instead of updating again.
     */
    @FXML
    private Button ButtonUpdate;
    /**
     * Master copy of every log line. Each write appends here and then pushes a fresh copy into
     * listUpdateProperty.
     */
    protected ObservableList<String> listUpdate = FXCollections.observableArrayList();
    protected ListProperty<String> listUpdateProperty = new SimpleListProperty<>();
    /**
     * Block size in bytes for every zip read and write loop in this class.
     */
    final int BUFFER = 4096;
    Alert alert;
    /**
     * checkModificationDate compares this field by field with the first line of the downloaded
     * text file, so it must keep six dot-separated numbers or the index access there fails.
     */
    final String Version = "06.07.17.17.00.00"; //=Updater Version (DD.MM.YY.hh.mm.ss)
    // VALVALIA_UPDATE_SERVER (e.g. http://127.0.0.1:8000/) points the self-update at another server
    final String UpdaterServer = System.getenv().getOrDefault("VALVALIA_UPDATE_SERVER", "http://updates.example/");
    /**
     * Both self-update URLs are UpdaterServer with a query appended directly, so the server value
     * needs a trailing slash.
     */
    final String UpdaterURL = UpdaterServer + "logdo.php?file=ValvaLia.zip";
    final String UpdaterURLtxt = UpdaterServer + "logdo.php?file=ValvaLia.txt";

    /**
     * Local targets for the self-update download, relative to the working directory; setArgs
     * deletes them when a different program is updated.
     */
    final File UpdaterFile = new File("./valvaLia.zip");
    final File UpdaterTxt = new File("./valvaLia.txt");
    String operationgSystem = "";
    /**
     * Local zip for the program being updated (./<name>.zip); download, checksum, extraction and
     * the final delete all use it.
     */
    File file = null;
    String updaterJarName = "ValvaLia.jar";
    /**
     * Expected as pid@host; only the part before the first @ is passed to the kill command.
     */
    String startProgrammPid = "";
    String name = "";
    /**
     * Download source: an http(s) URL to the zip, a path to the zip on Windows, or on other
     * systems an SMB folder to which <name>.zip is appended.
     */
    String quelle = "";
    String oldVersion = "";
    String newVersion = "";
    /**
     * Semicolon-separated suffixes; any zip entry whose stripped path ends with one of them is not
     * extracted.
     */
    String excludeFiles = "";

    /**
     * Turned on only when setArgs receives a non-empty checksum; otherwise the download is
     * extracted without comparison.
     */
    boolean checkSHA1 = false;
    String sha1 = "";
    Scene scene;
    Stage stage;

    /**
     * Also puts the updater version into the window title.
     */
    public void setStage(Stage stage) {
        this.stage = stage;
        stage.setTitle("Updater " + Version);
    }

    /**
     * Must be set before an update starts, since the wait and default cursors are set through this
     * scene.
     */
    public void setScene(Scene scene) {
        this.scene = scene;
    }

    /**
     * Stores the launch arguments, takes the self-update branch for the updater's own name, and
     * writes a header to the log. The fields are set only when all six string arguments are
     * non-null, so one null leaves every field at its empty default.
     */
    public void setArgs(String startProgrammPid, String name, String quelle, String oldVersion,
            String newVersion, String excludeFiles, String sha1) {
        // updateMyself ends the process with code 42, 0 or -1 on its normal and IOException paths,
        // so in those cases the rest of this method does not run.
        if (name.equals("ValvaLia")) {
            this.updateMyself(); //update Updater before Start Updater
        } else {
            // Removes leftovers from an earlier self-update when a different program is being
            // updated.
            if (this.UpdaterFile.exists()) {
                this.UpdaterFile.delete();
            }
            if (this.UpdaterTxt.exists()) {
                this.UpdaterTxt.delete();
            }
        }
        if (startProgrammPid != null && name != null && quelle != null && oldVersion != null
                && newVersion != null && excludeFiles != null) {
            this.startProgrammPid = startProgrammPid;
            this.name = name;
            this.quelle = quelle;
            this.oldVersion = oldVersion;
            this.newVersion = newVersion;
            this.excludeFiles = excludeFiles;
            file = new File("./" + name + ".zip");

            // Only the local parameter is replaced here, so the header shows "no new version"
            // while the field stays empty; ButtonUpdateOnAction treats both values the same way.
            if (newVersion.equals("")) {
                newVersion = "no new version";
            }
        }
        if (sha1 != null) {
            if (!sha1.equals("")) {
                checkSHA1 = true;
                this.sha1 = sha1;
            }
        }
        writeToListView("Update " + name + "\n"
                + "############################\n"
                + "current version: " + oldVersion + "\n"
                + "new version: " + newVersion + "\n---\n");
    }

    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url,
            ResourceBundle rb) {
        // Binds the list to the property so that each new list set by writeToListView replaces the
        // displayed items.
        ListViewUpdate.itemsProperty().bind(listUpdateProperty);
        CheckBoxCreateBackup.setSelected(true);
        CheckBoxShowChangelog.setSelected(true);
        ButtonUpdate.setDisable(false);
        CheckBoxCreateBackup.setDisable(false);
    }

    /**
     * Downloads the version text file, reads its first line as a version stamp and compares it
     * with Version. If the remote stamp is newer, it announces this, downloads the zip, writes the
     * zip's first entry to ValvaLia.jar_new and exits with 42. Otherwise it deletes both downloads
     * and exits with 0; an IOException exits with -1.
     */
    private void updateMyself() {
        String dateCreated = "";
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.YY.HH.mm.ss");
        try {
            //laden und lesen der valvaLia.txt
            FileUtils.copyURLToFile(new URL(UpdaterURLtxt), UpdaterTxt);

            // The try-with-resources closes the BufferedReader and with it this FileReader.
            FileReader fr = new FileReader(UpdaterTxt);
            try (BufferedReader br = new BufferedReader(fr)) {
                dateCreated = br.readLine(); //first line holds the version date (DD.MM.YY.hh.mm.ss)
            }
            // Worked case: local 06.07.17.17.00.00 against remote 01.08.17.09.00.00 has equal
            // years (17) and a larger month (08 > 07), so the remote version counts as newer.
            if (checkModificationDate(Version, dateCreated)) {
                alert = new Alert(AlertType.INFORMATION);
                alert.setTitle("Hinweis");
                alert.setHeaderText(null);
                alert.setContentText("New Updater Version is available!\nold version: " + Version
                        + "\nNEW VERSION: " + dateCreated);
                alert.showAndWait();

                FileUtils.copyURLToFile(new URL(UpdaterURL), UpdaterFile);
                //entpacke Updater im Updater Verzeichnis -> Datei als Updater_new kopieren
                String neueVersionName = updaterJarName + "_new";
                // Only the first zip entry is written, under the name ValvaLia.jar_new next to the
                // running jar.
                unZipSingleFile(UpdaterFile.getAbsolutePath(), neueVersionName);

                System.exit(42);
            }
            UpdaterTxt.delete();
            UpdaterFile.delete();
            System.exit(0); //beende mich selbst
        } catch (IOException ex) {
            System.exit(-1);
        }
    }

    /**
     * Handles both presses of the single button: it restarts the program once the text is
     * "Finish!", and otherwise starts the kill, backup, download and extract chain. When no newer
     * version is known, it asks for confirmation first and stops only if the user picks Cancel.
     */
    @FXML
    private void ButtonUpdateOnAction(ActionEvent event) {
        boolean doUpdate = true;
        if (newVersion.equals("") || newVersion.equals("no new version")) {
            alert = new Alert(AlertType.CONFIRMATION);
            alert.setTitle("Update");
            alert.setHeaderText(null);
            alert.setContentText("There is no never Version!"
                    + "\n\nIf you update the Web Version will be installed also you have a newer version."
                    + "\n\nDo you want to update?");
            Optional<ButtonType> result = alert.showAndWait();

            if (result.get() == ButtonType.CANCEL) {
                doUpdate = false;
            }
        }
        if (doUpdate == true) {
            // Second press after a successful update: remove the downloaded zip, launch <name>.jar
            // with the java on the PATH, then close this window. A failed launch still closes the
            // window after the alert.
            if (ButtonUpdate.getText().equals("Finish!")) {
                writeToListView("delete update file...\n");
                file.delete();
                writeToListView("starte " + name + "...\n");

                String[] progWithParas = {"java", "-jar", "./" + name + ".jar"};
                ProcessBuilder pb = new ProcessBuilder(progWithParas);
                try {
                    pb.start();
                } catch (IOException ex) {
                    alert = new Alert(AlertType.INFORMATION);
                    alert.setTitle("Error");
                    alert.setHeaderText(null);
                    alert.setContentText("Error by start " + name + ".jar\n\n" + ex);
                    alert.showAndWait();
                }

                writeToListView("close Updater... bye\n");
                Stage stage = (Stage) ButtonUpdate.getScene().getWindow();
                stage.close();
            } else {
                //cursor -> wait
                scene.setCursor(Cursor.WAIT);

                //disable button to prevent error by multiple pushes
                ButtonUpdate.setDisable(true);
                // Both controls are disabled until taskFailed or the extraction's success handler
                // enables them again.
                CheckBoxCreateBackup.setDisable(true);
                //change progressbar style to animation
                ProgressBarUpdate.setProgress(-1.0);

                operationgSystem = System.getProperty("os.name");

                //close Application over PID
                writeToListView("close " + name + "...(" + startProgrammPid + ")\n");
                System.out.println("close " + name + "...");
                // True only means the kill command could be started; the code does not wait for or
                // check the result of the kill.
                boolean killIssued = false;
                // For "7547@host", splitter[0] is "7547"; a value without @ is used whole.
                String[] splitter = startProgrammPid.split("@");

                // Windows gets taskkill /PID, and every other system gets kill -9.
                if (operationgSystem.startsWith("Windows")) {
                    try {
                        Runtime.getRuntime().exec("taskkill /PID " + splitter[0]);
                        killIssued = true;
                    } catch (IOException ex) {
                        alert = new Alert(AlertType.INFORMATION);
                        alert.setTitle("Error");
                        alert.setHeaderText(null);
                        alert.setContentText("Error by kill " + name + " PID\n\nOS: " + operationgSystem + "\n\n" + ex);
                        alert.showAndWait();
                    }
                } else { //Linux
                    try {
                        Runtime.getRuntime().exec("kill -9 " + splitter[0]); //z.B. 7547 von 7547@xxx-ubuntu
                        killIssued = true;
                    } catch (IOException ex) {
                        alert = new Alert(AlertType.INFORMATION);
                        alert.setTitle("Error");
                        alert.setHeaderText(null);
                        alert.setContentText("Error by kill " + name + " PID\n"
                                + "OS: " + operationgSystem + "\n\n"
                                + ex);
                        alert.showAndWait();
                    }
                }
                //continue only if the kill command could be issued
                if (killIssued == true) {
                    //backup or start update -> if checkbox is selected check and update(backup checkbox)
                    if (CheckBoxCreateBackup.isSelected()) {
                        writeToListView("backup...\n");
                        System.out.println("backup...");
                        // This pattern has no colons, so the timestamp can go into the backup file
                        // name.
                        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd__HH-mm-ss");
                        String date = sd.format(new Date());

                        // The backup zips the working directory off the FX thread. zipArchiv
                        // reports its own errors and does not rethrow them, so this task still
                        // returns 1 and the update continues after a failed backup.
                        final Task<Integer> taskBackup = new Task<Integer>() {
                            @Override
                            public Integer call() throws Exception {
                                zipArchiv("backup_" + name + "_" + date + ".zip");
                                return 1;
                            }
                        };
                        // Task success handlers run on the FX thread, so updateApp and the log
                        // write can touch the UI here.
                        taskBackup.setOnSucceeded((WorkerStateEvent workerEvent) -> {
                            if (taskBackup.getValue() == 1) {
                                writeToListView("backup finished\n");
                                updateApp();
                            }
                        });
                        new Thread(taskBackup).start();
                    } else {
                        updateApp();
                    }
                }
            }
        }
    }

    /**
     * Fetches the new zip in a background Task and, on success and a matching checksum, starts a
     * second Task that extracts it. Failures in either task reach taskFailed through setOnFailed,
     * which enables the controls again.
     */
    private void updateApp() {
        writeToListView("download...\n  " + quelle);
        final Task<Integer> task = new Task<Integer>() {
            @Override
            public Integer call() throws Exception {
                //a URL: http:// or https://
                if (quelle.startsWith("http://") || quelle.startsWith("https://")) {
                    // For URLs the source is the zip itself, saved to ./<name>.zip.
                    FileUtils.copyURLToFile(new URL(quelle), file);
                } else {
                    String operatingSystem = System.getProperty("os.name");
                    if (operatingSystem.toLowerCase().startsWith("windows")) {
                        // On Windows the source is a file path to the zip, which may also be a
                        // network path that the OS resolves.
                        FileUtils.copyFile(new File(quelle), file);
                    } else {
                        //copy from the Windows share over SMB
                        String currentDir = System.getProperty("user.dir");
                        NtlmPasswordAuthentication auth = new NtlmPasswordAuthentication("DOMAIN", "USERNAME", "PASSWORD");
                        try {
                            // Here the source is a share folder, and <name>.zip is appended to it;
                            // the copy goes to <name>.zip in the working directory, the same file
                            // that the file field names.
                            SmbFile source = new SmbFile(quelle + File.separator + name + ".zip", auth);
                            try (SmbFileInputStream smbfis = new SmbFileInputStream(source);
                                    FileOutputStream fos = new FileOutputStream(currentDir + File.separator + name + ".zip")) {
                                byte[] b = new byte[16 * 1024];
                                int read = 0;

                                while ((read = smbfis.read(b, 0, b.length)) > 0) {
                                    fos.write(b, 0, read);
                                }
                            }
                        } catch (MalformedURLException ex) {
                            // Each catch shows its alert on the FX thread and rethrows, so the
                            // task fails and the onFailed handler runs as well.
                            Platform.runLater(() -> {
                                alert = new Alert(AlertType.ERROR);
                                alert.setTitle("ERROR");
                                alert.setHeaderText(null);
                                alert.setContentText("copy MalformedURLException\n\n" + ex);
                                alert.showAndWait();
                            });
                            throw ex;
                        } catch (SmbException ex) {
                            Platform.runLater(() -> {
                                alert = new Alert(AlertType.ERROR);
                                alert.setTitle("ERROR");
                                alert.setHeaderText(null);
                                alert.setContentText("copy SmbException\n\n" + ex);
                                alert.showAndWait();
                            });
                            throw ex;
                        } catch (UnknownHostException ex) {
                            Platform.runLater(() -> {
                                alert = new Alert(AlertType.ERROR);
                                alert.setTitle("ERROR");
                                alert.setHeaderText(null);
                                alert.setContentText("copy UnknownHostException\n\n" + ex);
                                alert.showAndWait();
                            });
                            throw ex;
                        } catch (FileNotFoundException ex) {
                            Platform.runLater(() -> {
                                alert = new Alert(AlertType.ERROR);
                                alert.setTitle("ERROR");
                                alert.setHeaderText(null);
                                alert.setContentText("copy FileNotFoundException\n\n" + ex);
                                alert.showAndWait();
                            });
                            throw ex;
                        }
                    }
                }
                return 1;
            }
        };
        task.setOnFailed((WorkerStateEvent workerEvent) -> taskFailed("download", task.getException()));
        task.setOnSucceeded((WorkerStateEvent workerEvent) -> {
            // calcSHA1Checksum returns an empty string if hashing fails, which can never equal a
            // given checksum, so the zip is then not extracted.
            String downloadSHA1 = calcSHA1Checksum(file.getAbsolutePath());
            // The comparison ignores case, so upper- or lowercase hex from the caller both match
            // the lowercase digest. The process stops here without extracting.
            if (checkSHA1 && !downloadSHA1.equalsIgnoreCase(sha1)) {
                writeToListView("SHA1 check failed, the download is not unpacked!\n  expected: " + sha1 + "\n  download: " + downloadSHA1 + "\n");
                ProgressBarUpdate.setProgress(0.0);
                scene.setCursor(Cursor.DEFAULT);
            } else if (task.getValue() == 1) {
                writeToListView("extract...\n");
                // Extraction runs as its own Task so that the success handler can start it without
                // blocking the FX thread.
                final Task<Integer> taskUnzip = new Task<Integer>() {
                    @Override
                    public Integer call() throws Exception {
                        unZip(file.getAbsolutePath());
                        return 1;
                    }
                };
                taskUnzip.setOnFailed((WorkerStateEvent unzipEvent) -> taskFailed("extract", taskUnzip.getException()));
                taskUnzip.setOnSucceeded((WorkerStateEvent unzipEvent) -> {
                    if (taskUnzip.getValue() == 1) {
                        writeToListView("finish!\n");

                        // Enables the controls again and relabels the button, so the next press
                        // takes the restart branch.
                        ButtonUpdate.setDisable(false);
                        CheckBoxCreateBackup.setDisable(false);
                        ProgressBarUpdate.setProgress(0.0);
                        scene.setCursor(Cursor.DEFAULT);
                        ButtonUpdate.setText("Finish!");

                        // Shows only the newest entry of ./<name>_changelog.txt, and only if that
                        // file exists.
                        if (CheckBoxShowChangelog.isSelected()) { //show Changelog
                            File changelogTxt = new File("./" + name + "_changelog.txt");
                            String changelogInahlt = "";
                            String zeile = "";
                            if (changelogTxt.exists()) {
                                BufferedReader br = null;
                                //nur lesen ab Hauptversionsnummer
                                //(DD.MM.YY.HH.mm.ss) -> ab erster naechster Zahl
                                String regexStartVersion = "^[0-9]+";
                                boolean changelogFoundVersion = false;
                                // Matches lines that begin with one or more digits, such as a
                                // version stamp line.
                                Pattern pattern = Pattern.compile(regexStartVersion, Pattern.CASE_INSENSITIVE);
                                try {
                                    br = new BufferedReader(new FileReader(changelogTxt));
                                    // Worked case: lines "Intro", "06.07.17 fixes", "- item", ""
                                    // and "01.01.17" give "06.07.17 fixes\n- item\n\n". The reader
                                    // skips everything before the first line that starts with a
                                    // digit and stops after the blank line that ends that entry.
                                    while ((zeile = br.readLine()) != null) {
                                        Matcher matcher = pattern.matcher(zeile);
                                        if (matcher.find()) {
                                            changelogFoundVersion = true;
                                        }
                                        if (changelogFoundVersion == true) {
                                            changelogInahlt += zeile + "\n";
                                        }
                                        // The blank line is added before the break, so the shown
                                        // text ends with an empty line.
                                        if (zeile.equals("") && changelogFoundVersion == true) { //end of the newest changelog entry
                                            break;
                                        }
                                    }
                                    alert = new Alert(AlertType.INFORMATION);
                                    alert.setTitle("Changelog");
                                    alert.setHeaderText("Changelog");
                                    alert.setContentText(null);
                                    // The text goes into a growing TextArea inside the dialog, so
                                    // long entries scroll instead of stretching the alert.
                                    alert.getDialogPane().setPrefSize(480, 320);
                                    TextArea textArea = new TextArea(changelogInahlt);
                                    textArea.setEditable(false);
                                    textArea.setWrapText(true);
                                    textArea.setFont(Font.font("Courier New", FontWeight.NORMAL, 12));
                                    textArea.setMaxWidth(Double.MAX_VALUE);
                                    textArea.setMaxHeight(Double.MAX_VALUE);
                                    GridPane.setVgrow(textArea, Priority.ALWAYS);
                                    GridPane.setHgrow(textArea, Priority.ALWAYS);
                                    GridPane expContent = new GridPane();
                                    expContent.setMaxWidth(Double.MAX_VALUE);
                                    // Set the changelog text into the dialog pane.
                                    expContent.add(textArea, 0, 1);
                                    alert.getDialogPane().setContent(expContent);
                                    alert.showAndWait();
                                } catch (FileNotFoundException ex) {
                                    alert = new Alert(AlertType.ERROR);
                                    alert.setTitle("Error");
                                    alert.setHeaderText(null);
                                    alert.setContentText("changelog FileNotFoundException\n\n" + ex);
                                    alert.showAndWait();
                                } catch (IOException ex) {
                                    alert = new Alert(AlertType.ERROR);
                                    alert.setTitle("Error");
                                    alert.setHeaderText(null);
                                    alert.setContentText("changelog IOException\n\n" + ex);
                                    alert.showAndWait();
                                } finally {
                                    // The reader is closed here on every path, including after an
                                    // error alert.
                                    if (br != null) {
                                        try {
                                            br.close();
                                        } catch (IOException ex) {
                                            alert = new Alert(AlertType.ERROR);
                                            alert.setTitle("Error");
                                            alert.setHeaderText(null);
                                            alert.setContentText("changelog closing BufferedReader\n\n" + ex);
                                            alert.showAndWait();
                                        }
                                    }
                                }
                            } //end show changelog
                        }
                    }
                });
                new Thread(taskUnzip).start();
            }
        });
        new Thread(task).start();
    }

    // a failed worker task: say so and let the user press Update again
    private void taskFailed(String step, Throwable ex) {
        // Must run on the FX thread; Task onFailed handlers do so. It leaves the downloaded zip in
        // place for the next attempt.
        writeToListView(step + " failed!\n  " + ex + "\n");
        ButtonUpdate.setDisable(false);
        CheckBoxCreateBackup.setDisable(false);
        ProgressBarUpdate.setProgress(0.0);
        scene.setCursor(Cursor.DEFAULT);
    }

    // sender is a worker thread
    private void threadOut(final String Text) {
        // Worker threads must not touch the ListView, so the log line is queued with runLater and
        // then written on the FX thread.
        synchronized (this) {
            Platform.runLater(new Runnable() {
                // This Runnable is executed later on the JavaFX Application thread.
                @Override
                public void run() {
                    // This is a safe time to update the UI component
                    writeToListView(Text);
                }
            });
        }
    }

    /**
     * Runs only on the FX thread. The whole log is copied into a new observable list each time, so
     * the bound ListView gets a complete new item list.
     */
    private void writeToListView(String text) {
        listUpdate.add(text);
        listUpdateProperty.set(FXCollections.observableArrayList(listUpdate));
        // Scrolling to the item count, one past the last index, keeps the newest line in view.
        ListViewUpdate.scrollTo(ListViewUpdate.getItems().size());
    }

    //unzip archiv
    public void unZip(String zipFile) throws Exception {
        // Extracts every entry into the working directory. It strips each occurrence of "<name>/"
        // from entry paths, skips excluded suffixes and the emptied top folder entry, and rejects
        // any path that would land outside the directory. Any error is shown in an alert on the FX
        // thread and rethrown, so the calling task fails.
        try (ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)))) {
            // With "a.cfg;b.ini", an entry "App/conf/a.cfg" becomes "conf/a.cfg", ends with
            // "a.cfg" and is skipped.
            String[] ausschlussDateien = excludeFiles.split(";");
            // Canonical base directory that every extracted path must stay under.
            File zielVerzeichnis = new File(".").getCanonicalFile();
            int count;
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                byte data[] = new byte[BUFFER];
                // Write the file to the disk
                String currentFile = entry.getName();
                //JAVA-system erstellter Ordnername aus Zip schneiden
                String fileWithoutFolder = currentFile.replaceAll(name + "/", "");

                //wenn Datei nicht blacklisted
                boolean copy = true;
                for (String dateiName : ausschlussDateien) {
                    if (fileWithoutFolder.endsWith(dateiName)) {
                        copy = false;
                        threadOut("   * file will not extract: " + dateiName + "\n");
                        break;
                    }
                }
                // An entry that is only the top folder, such as "App/", becomes an empty string
                // after stripping and is skipped here.
                if (copy == true && !fileWithoutFolder.equals("")) {
                    // The check runs before any directory or file is created, so an entry like
                    // "../x" stops the whole extraction with an IOException.
                    if (!isInsideDirectory(zielVerzeichnis, new File(fileWithoutFolder))) {
                        throw new IOException("zip entry outside target directory: " + currentFile);
                    }
                    //Verzeichnisstruktur erstellen
                    if (entry.isDirectory()) {
                        // mkdir creates only the last path level; a file entry whose parent folder
                        // does not exist yet fails when its stream opens.
                        File dir = new File(fileWithoutFolder);
                        dir.mkdir();
                    } else {
                        threadOut("  extracting: " + fileWithoutFolder + "\n");
                        // The stream for an existing file is opened without append, so the file is
                        // overwritten with the entry's bytes.
                        try (BufferedOutputStream dest = new BufferedOutputStream(new FileOutputStream(fileWithoutFolder), BUFFER)) {
                            while ((count = zis.read(data, 0, BUFFER)) != -1) {
                                dest.write(data, 0, count);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Platform.runLater(() -> {
                alert = new Alert(AlertType.INFORMATION);
                alert.setTitle("Error");
                alert.setHeaderText(null);
                alert.setContentText("Error by unzip archiv!\n\n" + e);
                alert.showAndWait();
            });
            throw e;
        }
    }

    /**
     * Returns true when the canonical target is the base itself or lies below it. Adding the
     * separator keeps /opt/app2 from passing as a child of /opt/app, and resolving ".." first
     * makes /opt/app/../x fail.
     */
    private boolean isInsideDirectory(File baseDir, File target) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return targetPath.equals(basePath) || targetPath.startsWith(prefix);
    }

    //unzip single file
    public void unZipSingleFile(String zipFile, String outFileName) {
        // Copies the first entry of the archive, whatever its name, to outFileName and ignores any
        // further entries. Errors are shown in an alert on the calling thread and are not
        // rethrown.
        try (ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)))) {
            int count;
            ZipEntry entry;
            if ((entry = zis.getNextEntry()) != null) {
                byte[] data = new byte[BUFFER];

                // Write the file to the disk
                try (BufferedOutputStream dest = new BufferedOutputStream(new FileOutputStream(outFileName), BUFFER)) {
                    while ((count = zis.read(data, 0, BUFFER)) != -1) {
                        dest.write(data, 0, count);
                    }
                }
            }
        } catch (Exception e) {
            alert = new Alert(AlertType.INFORMATION);
            alert.setTitle("Error");
            alert.setHeaderText(null);
            alert.setContentText("Error by unzip archiv!\n\n" + e);
            alert.showAndWait();
        }
    }

    //create archiv
    private void zipArchiv(String zipFile) {
        // Zips the working directory recursively into zipFile, which is created in that same
        // directory. Errors are logged and shown, and are not passed to the caller.
        try (ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)))) {
            BufferedInputStream origin = null;
            byte data[] = new byte[BUFFER];

            //alle Dateien im Verzeichnis
            File folder = new File(".");
            // Starts with an empty prefix, so entry names are paths relative to the working
            // directory.
            rekZipFiles(folder, "", origin, out, data);
        } catch (Exception e) {
            threadOut("EXCEPTION\n" + e);
            Platform.runLater(() -> {
                alert = new Alert(AlertType.INFORMATION);
                alert.setTitle("Error");
                alert.setHeaderText(null);
                alert.setContentText("Error by create zip archiv!\n\n" + e);
                alert.showAndWait();
            });
        }
    }

    /**
     * Walks one directory level and recurses into subfolders, adding each file as an entry named
     * by its relative path with the platform separator. The read buffer and the origin variable
     * are shared with the caller, and each file's stream is closed after its entry is written.
     */
    private void rekZipFiles(File folder, String directory, BufferedInputStream origin, ZipOutputStream out,
            byte data[]) throws FileNotFoundException, IOException {

        String[] files = folder.list();

        for (int i = 0; i < files.length; i++) {
            // Skipping every .zip also keeps the backup being written, the downloaded update and
            // older backups out of the archive.
            if (!files[i].endsWith(".zip")) { //es werden keine ZIP Archive hinzugefuegt
                String fileName = files[i];
                // At the top level the bare name is used, because File(".").list() returns names
                // relative to the working directory.
                if (!directory.equals("")) {
                    fileName = directory + files[i];
                }
                if (new File(fileName).isDirectory()) {
                    // The prefix ends with a separator, so the child names join directly, for
                    // example lib + / + x.jar.
                    String newDirectory = directory + files[i] + File.separator;
                    rekZipFiles(new File(newDirectory), newDirectory, origin, out, data);
                } else {
                    FileInputStream fi = new FileInputStream(fileName);
                    origin = new BufferedInputStream(fi, BUFFER);
                    try {
                        threadOut("  adding: " + fileName);
                        out.putNextEntry(new ZipEntry(fileName));
                        int count;

                        while ((count = origin.read(data, 0, BUFFER)) != -1) {
                            out.write(data, 0, count);
                        }
                    } finally {
                        // The stream is closed even when writing the entry throws; the exception
                        // still goes up to zipArchiv.
                        origin.close();
                    }
                }

            }
        }
    }

    /**
     * Returns true only when webDate is later than currentDate. Both are DD.MM.YY.hh.mm.ss, and
     * the comparison goes year, month, day, hour, minute, second (indexes 2, 1, 0, 3, 4, 5). Equal
     * stamps and older web stamps return false, and a part that is not a number or a missing part
     * throws.
     */
    private boolean checkModificationDate(String currentDate, String webDate) {
        String[] splitFileCreationTime = webDate.trim().split("\\.");
        String[] splitAppVersionInfo = currentDate.trim().split("\\.");

        boolean neuer = false; //true wenn die Web-Version neuer ist als die lokale
        // The year is two digits, so comparing as integers works only within one century.
        if (Integer.parseInt(splitFileCreationTime[2]) > Integer.parseInt(splitAppVersionInfo[2])) {
            neuer = true; //neuere Version als die lokale
        } else if (Integer.parseInt(splitFileCreationTime[2]) == Integer.parseInt(splitAppVersionInfo[2])) { //gleich
            if (Integer.parseInt(splitFileCreationTime[1]) > Integer.parseInt(splitAppVersionInfo[1])) {
                neuer = true; //neuere Version als die lokale
            } else if (Integer.parseInt(splitFileCreationTime[1]) == Integer.parseInt(splitAppVersionInfo[1])) {
                if (Integer.parseInt(splitFileCreationTime[0]) > Integer.parseInt(splitAppVersionInfo[0])) {
                    neuer = true; //neuere Version als die lokale
                } else if (Integer.parseInt(splitFileCreationTime[0]) == Integer.parseInt(splitAppVersionInfo[0])) {
                    if (Integer.parseInt(splitFileCreationTime[3]) > Integer.parseInt(splitAppVersionInfo[3])) {
                        neuer = true; //neuere Version als die lokale
                    } else if (Integer.parseInt(splitFileCreationTime[3]) == Integer.parseInt(splitAppVersionInfo[3])) {
                        if (Integer.parseInt(splitFileCreationTime[4]) > Integer.parseInt(splitAppVersionInfo[4])) {
                            neuer = true; //neuere Version als die lokale
                        } else if (Integer.parseInt(splitFileCreationTime[4]) == Integer.parseInt(splitAppVersionInfo[4])) {
                            if (Integer.parseInt(splitFileCreationTime[5]) > Integer.parseInt(splitAppVersionInfo[5])) {
                                neuer = true; //neuere Version als die lokale
                            }
                        }
                    }
                }
            }
        }
        return neuer;
    }

    /**
     * Reads the whole file into memory and returns its SHA-1 digest as lowercase hex, 40
     * characters, or an empty string if the file cannot be read or the algorithm is missing.
     */
    private String calcSHA1Checksum(String fullPathFilename) {
        Path datei = Paths.get(fullPathFilename);
        StringBuilder sha1Checksum = new StringBuilder();

        try {
            // In the standard Java providers, "SHA" names the SHA-1 algorithm.
            MessageDigest md = MessageDigest.getInstance("SHA"); //md5→"MD5" sha-512→"SHA-512" sha-256→"SHA-256" sha-384→"SHA-384"
            byte[] digest = md.digest(Files.readAllBytes(datei));

            for (byte b : digest) {
                // %02x pads each byte to two digits, so a byte of 10 becomes "0a" and the digest
                // length stays fixed.
                sha1Checksum.append(String.format("%02x", b));
            }
        } catch (NoSuchAlgorithmException ex) {
            return sha1Checksum.toString();
        } catch (IOException ex) {
            return sha1Checksum.toString();
        }

        return sha1Checksum.toString();
    }

    /**
     * Counts the bytes written through it in an observable property that UI code can bind to or
     * listen on.
     */
    public class DownloadCountingOutputStream extends CountingOutputStream {

        /**
         * Updated on the thread that writes to the stream; listeners that touch the UI need to
         * move to the FX thread themselves.
         */
        public IntegerProperty intProperty = new SimpleIntegerProperty(0);

        public DownloadCountingOutputStream(OutputStream out) {
            super(out);
        }

        @Override
        protected void afterWrite(int n) throws IOException {
            // The parent keeps its own byte count, and n is the number of bytes just written, so
            // the property holds the same running total.
            super.afterWrite(n);
            this.intProperty.setValue(this.intProperty.getValue() + n);
        }

    }
}
