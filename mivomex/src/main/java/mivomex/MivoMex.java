package mivomex;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Application;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.image.Image;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.TransferMode;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

/**
 * Main class for the MivoMex program.
 *
 * Create the GUI from resources(*.fxml & *.css) with default language.
 *
 */
public class MivoMex extends Application {

    //Private Objekte------------------------------------------------------------
    private Stage stage;
    private Scene scene;
    private File jarPfad;
    private Map<String, String> sprachDateien;

    String xsdFileName = "DWxmlSchema1.0.xsd";
    String langError = "No language files found.\n\nPlease encrypt the whole MivoMex.zip file."
            + "\nName of language files:\nMivoMex_en.properties\nMivoMex_de.properties\n...";
    String xsdError = "No XML schema file found.\n\nPlease encrypt the whole MivoMex.zip file."
            + "\nName of schema file:\n" + xsdFileName;
    Alert alert;

    /**
     * Create the GUI from resources(*.fxml & *.css) with default language.
     *
     */
    @Override
    public void start(Stage primaryStage) throws Exception {

        //JAR-Dateipfad
        stage = primaryStage;
        // Language files, the options file and the XSD schema are all looked up in the working
        // directory.
        jarPfad = new File(System.getProperty("user.dir"));

        //all *.properties-files for languages
        FilenameFilter filter = (File dir, String name) -> name.toLowerCase()
                .endsWith(".properties");
        File[] listFiles = jarPfad.listFiles(filter);
        sprachDateien = new HashMap<>();

        //check if there are *.properties-files
        for (File file : listFiles) {
            try {
                // The key is the text between the first "_" and the first ".". For example,
                // "MivoMex_en.properties" gives "en". Without "_", indexOf returns -1 and the
                // key starts at 0, so "MivoMex.properties" gives "MivoMex". If "." comes
                // before "_", substring throws and the catch skips the file.
                String key = file.getName().substring(file.getName().indexOf("_") + 1, file.getName().indexOf("."));
                // Only two-letter keys count as languages, so the options file
                // "MivoMex.properties" is never taken as one.
                if (key.length() == 2) {
                    sprachDateien.put(key, file.getName());
                }
            } catch (Exception e) {
                //do nothing
            }

        }

        // The UI labels come from a language bundle, so start cannot go on without one and exits
        // with status 1.
        if (sprachDateien.size() < 1) {

            alert = new Alert(Alert.AlertType.ERROR);
            alert.setTitle("ERROR");
            alert.setHeaderText(null);
            alert.setContentText(langError);
            Stage stageSearchAlert = (Stage) alert.getDialogPane().getScene().getWindow();
            // Gives the alert window the application icon.
            stageSearchAlert.getIcons().add(new Image(this.getClass().getClassLoader().getResource("bilder/MivoMex.png").toString()));
            alert.showAndWait();
            System.exit(1);
        }

        //XML/JavaFX
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        URL fxmlURL = classLoader.getResource("mivomex/MivoMex.fxml");

        //default language
        String lang = "en";

        boolean optionFileExists = true;
        // The working directory is checked first, then user.home/MivoMex. If neither has the
        // file, the default "en" stays.
        File optionFile = new File(jarPfad + File.separator + "MivoMex.properties");

        if (!optionFile.exists()) {
            optionFile = new File(System.getProperty("user.home") + File.separator + "MivoMex"
                    + File.separator + "MivoMex.properties");

            if (!optionFile.exists()) {
                optionFileExists = false;
            }
        }

        //get the default language
        if (optionFileExists) {
            try (Reader langFile = new InputStreamReader(new FileInputStream(optionFile), StandardCharsets.UTF_8)) {
                ResourceBundle languageBundle = new PropertyResourceBundle(langFile);
                // The options file must hold a Language key. Otherwise getString throws
                // MissingResourceException and start aborts.
                lang = languageBundle.getString("Language");
            }
        }

        //check if language file exists
        File testLanguageFile = new File(jarPfad + File.separator + sprachDateien.get(lang));

        // A missing language file falls back to "en"; without that one, start ends with an error.
        if (!testLanguageFile.exists()) {
            testLanguageFile = new File(jarPfad + File.separator + sprachDateien.get("en"));

            if (!testLanguageFile.exists()) {
                alert = new Alert(Alert.AlertType.ERROR);
                alert.setTitle("ERROR");
                alert.setHeaderText(null);
                alert.setContentText(langError);
                Stage stageSearchAlert = (Stage) alert.getDialogPane().getScene().getWindow();
                stageSearchAlert.getIcons().add(new Image(this.getClass().getClassLoader().getResource("bilder/MivoMex.png").toString()));
                alert.showAndWait();
                System.exit(1);
            } else {
                lang = "en";
            }
        }

        //check if xsd file exists
        testLanguageFile = new File(jarPfad + File.separator + xsdFileName);

        if (!testLanguageFile.exists()) {
            alert = new Alert(Alert.AlertType.ERROR);
            alert.setTitle("ERROR");
            alert.setHeaderText(null);
            alert.setContentText(xsdError);
            Stage stageSearchAlert = (Stage) alert.getDialogPane().getScene().getWindow();
            stageSearchAlert.getIcons().add(new Image(this.getClass().getClassLoader().getResource("bilder/MivoMex.png").toString()));
            alert.showAndWait();
            System.exit(1);
        }

        //set the right language pack
        String langFileName = jarPfad + File.separator + sprachDateien.get(lang);
        ResourceBundle bundle;
        try (Reader langFile = new InputStreamReader(new FileInputStream(langFileName), StandardCharsets.UTF_8)) {
            bundle = new PropertyResourceBundle(langFile);
        }

        //get FXML for the GUI
        FXMLLoader loader = new FXMLLoader(fxmlURL, bundle);
        // load() creates the controller, so getController must come after it.
        Parent root = loader.load();

        //load controller
        MivoMexController controller = loader.getController();
        controller.setStage(stage);
        controller.setXsdFileName(xsdFileName);

        //'x' button pressed with the mouse-cursor
        stage.setOnCloseRequest(new EventHandler<WindowEvent>() {
            // A close via the window's 'x' runs the controller's close routine.
            @Override
            public void handle(WindowEvent event) {
                //controller function for GUI close
                controller.close();
            }
        });

        //build root node - JavaFX scene
        scene = new Scene(root);
        // The stylesheet is resolved relative to this class's package.
        scene.getStylesheets().add(
                this.getClass().getResource("mivomex.css").toExternalForm());

        //set scene, current language info for the controller
        controller.setScene(scene);
        controller.setParent(this);
        controller.setClassLoader(classLoader);
        controller.setLangFile(langFileName);

        //set the scene up for drag and drop
        scene.setOnDragOver(new EventHandler<DragEvent>() {
            @Override
            public void handle(DragEvent event) {
                Dragboard db = event.getDragboard();
                // Only drags that carry files are accepted, and only as a copy.
                if (db.hasFiles()) {
                    event.acceptTransferModes(TransferMode.COPY);
                } else {
                    event.consume();
                }
            }
        });

        //set the actions when drag and dropping files
        scene.setOnDragDropped(new EventHandler<DragEvent>() {
            @Override
            public void handle(DragEvent event) {
                Dragboard db = event.getDragboard();
                boolean success = false;
                if (db.hasFiles()) {
                    success = true;
                    String filePath = null;
                    // Each dropped file is handed to the controller separately, in dragboard
                    // order.
                    for (File file : db.getFiles()) {
                        filePath = file.getAbsolutePath();
                        controller.DragAndDrop(filePath);
                    }
                }
                // The drop counts as completed once files were present, whatever the controller
                // does with them.
                event.setDropCompleted(success);
                event.consume();
            }
        });

        //set the scene and the MivoMex PNG for screen use
        stage.setScene(scene);
        stage.getIcons().add(new Image(classLoader.getResourceAsStream("bilder/MivoMex.png")));
        stage.setTitle("MivoMex");
        stage.show();

    }

    /**
     * Before changing the language the GUI needs to be again created from
     * resources(*.fxml & *.css) with the right language and format.
     *
     */
    public void resetFXML(String lang, File tmpSaveFile) {
        try {
            ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
            URL fxmlURL = classLoader.getResource("mivomex/MivoMex.fxml");

            String langFileName = jarPfad + File.separator + sprachDateien.get(lang);

            //set the right language pack
            ResourceBundle bundle;
            try (Reader langFile = new InputStreamReader(new FileInputStream(langFileName), StandardCharsets.UTF_8)) {
                bundle = new PropertyResourceBundle(langFile);
            }

            //get FXML for the GUI
            FXMLLoader loader = new FXMLLoader(fxmlURL, bundle);

            // If reading the bundle or loading the FXML throws IOException, setRoot is never
            // reached and the old UI stays. The error is only logged.
            scene.setRoot(loader.load());
            MivoMexController controller = loader.getController();
            //set scene, current language info for the controller
            controller.setParent(this);
            controller.setScene(scene);
            controller.setStage(stage);
            controller.setClassLoader(classLoader);
            controller.setXsdFileName(xsdFileName);
            controller.setLangFile(langFileName);
            controller.setTmpSaveFile(tmpSaveFile);

            //set the scene up for drag and drop
            scene.setOnDragOver(new EventHandler<DragEvent>() {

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

            //set the actions when drag and dropping files
            scene.setOnDragDropped(new EventHandler<DragEvent>() {
                @Override
                public void handle(DragEvent event) {
                    Dragboard db = event.getDragboard();
                    boolean success = false;
                    if (db.hasFiles()) {
                        success = true;
                        String filePath = null;
                        for (File file : db.getFiles()) {
                            filePath = file.getAbsolutePath();
                            controller.DragAndDrop(filePath);
                        }
                    }
                    event.setDropCompleted(success);
                    event.consume();
                }
            });

        } catch (IOException ex) {
            Logger.getLogger(MivoMex.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * main method
     *
     */
    public static void main(String[] args) {
        // launch creates an instance of this class and calls start on the JavaFX application
        // thread.
        launch(args);
    }

}
