/*
 * Starts the JavaFX updater window. It loads the FXML layout, hands the scene, stage and named
 * launch parameters to the layout's controller, and shows a fixed-size window with an icon.
 * Closing the window first asks the user to confirm.
 */
package valvalia;

import java.util.Optional;

import javafx.application.Application;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.image.Image;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

public class ValvaLia extends Application {

    
    /**
     * Replaced with a new dialog on each close request, so it only ever holds the most recent
     * confirmation.
     */
    Alert alert;
    
    @Override
    public void start(Stage stage) throws Exception {
        // The FXML file is found relative to this class's package.
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("FXMLDocument.fxml"));
        Parent root = fxmlLoader.load();
        
        Scene scene = new Scene(root);
        // The controller is only available after load() has run, so this must come after it.
        FXMLDocumentController controller = fxmlLoader.getController();
        controller.setScene(scene);
        controller.setStage(stage);
        // Named parameters come from "--key=value" launch arguments. Any key that was not given is
        // passed as null.
        controller.setArgs(getParameters().getNamed().get("pid"),getParameters().getNamed().get("name"),getParameters().getNamed().get("quelle"),getParameters().getNamed().get("oldversion"),getParameters().getNamed().get("newversion"),getParameters().getNamed().get("excludefiles"), getParameters().getNamed().get("sha1"));
        
        // The context class loader resolves the icon path from the classpath root, not from this
        // package.
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        stage.setScene(scene);
        stage.setResizable(false);
        //Bilder
        stage.getIcons().add(new Image(classLoader.getResourceAsStream("bilder/updater.png")));

        stage.setOnCloseRequest(new EventHandler<WindowEvent>() 
        {
            @Override
            public void handle(WindowEvent event) 
            {
                alert = new Alert(Alert.AlertType.CONFIRMATION);
                alert.setTitle("EXIT?");
                alert.setHeaderText(null);
                alert.setContentText("Do you really want to Exit the Updater?\n\nPlease do not interrupt the updating process while running (see ProgressBar)!\n"
                        + "To finish the update progress use the finish button after updating.");

                Optional<ButtonType> result = alert.showAndWait();
                // Returning without consuming lets the close go ahead. Consuming the event keeps
                // the window open.
                if (result.get() == ButtonType.OK) {
                    
                } else {
                    // ... user chose CANCEL or closed the dialog
                    event.consume(); 
                }
            }
        });

        stage.show();

    }

    /**
     * Launches the application.
     *
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        // Builds the application and calls start on the JavaFX application thread.
        launch(args);
    }

}
