/*
 * Runs the options dialog, whose settings live as fields on the MivoMexController passed to
 * setParent. setParent fills the controls from those fields, so it must come after the FXML has
 * been loaded. On save, the chosen view and both check boxes are compared with the parent's
 * values, and only the changed values are copied back. When anything changed, the parent's write
 * and set calls follow. Both buttons close the stage given by setStage, so that must be set before
 * either is pressed.
 */
package mivomex;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.CheckBox;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

/**
 * MivoMex Options Controller for handling GUI and all elements and funtions.
 *
 */
public class OptionsController implements Initializable {

    Stage stage;
    MivoMexController parent;

    @FXML
    private CheckBox jCheckBoxUpdates;

    @FXML
    private RadioButton jRadioButtonTextView;

    @FXML
    private RadioButton jRadioButtonTableView;

    @FXML
    private TextField jTextFieldLanguage;

    @FXML
    private CheckBox jCheckBoxAutoOptions;

    @FXML
    private TextField jTextFieldSaveFilePath;

    /**
     * Link to the MivoMexController to have access to the variables.
     * 
     */
    public void setParent(MivoMexController parent) {
        this.parent = parent;
        // Fills the controls only now, because initGUI reads the parent's fields and initialize
        // runs before a parent exists.
        initGUI();
    }

    /**
     * Set the JavaFX-Stage.
     * 
     */
    public void setStage(Stage stage) {
        this.stage = stage;
    }

    /**
     * Initializes the controller class. This method is automatically called
     * after the FXML file has been loaded.
     * 
     */
    @Override
    public void initialize(URL location, ResourceBundle resources) {

    }

    private void initGUI() {
        // The language and save-path fields are only shown here; the save handler never reads them
        // back.
        jTextFieldLanguage.setText(parent.OptionLanguage);

        // Any value other than "TableView" selects the text view. The value must not be null,
        // since equals is called on it.
        if (parent.OptionDefaultView.equals("TableView")) {
            jRadioButtonTableView.setSelected(true);
        } else {
            jRadioButtonTextView.setSelected(true);
        }

        // A check box is only ever ticked here, never cleared, so an unset option leaves the state
        // the FXML gave it.
        if (parent.OptionCheckForUpdates) {
            jCheckBoxUpdates.setSelected(true);
        }

        if (parent.OptionAutoOperation) {
            jCheckBoxAutoOptions.setSelected(true);
        }

        // A null path leaves the field as loaded.
        if (parent.OptionPathToOptionsFile != null) {
            jTextFieldSaveFilePath.setText(parent.OptionPathToOptionsFile);
        }
    }

    /**
     * Save the changed values for options in MivoMex.properties.
     * 
     */
    @FXML
    private void jButtonOptionsSaveOnAction(ActionEvent event) throws ClassNotFoundException, InstantiationException {
        boolean aenderung = false;
        // Records a change only when the selected view differs from the stored one. For example,
        // with a stored "TextView" and the table button selected, the change flag is set and
        // "TableView" is stored. With a stored "TableView" the else branch tests the text button
        // instead.
        if (jRadioButtonTableView.isSelected() && jRadioButtonTableView.isSelected() != parent.OptionDefaultView.equals("TableView")) {
            aenderung = true;
            parent.OptionDefaultView = "TableView";
        } else if (jRadioButtonTextView.isSelected() && jRadioButtonTextView.isSelected() != parent.OptionDefaultView.equals("TextView")) {
            aenderung = true;
            parent.OptionDefaultView = "TextView";
        }

        if (jCheckBoxUpdates.isSelected() != parent.OptionCheckForUpdates) {
            aenderung = true;
            parent.OptionCheckForUpdates = jCheckBoxUpdates.isSelected();
        }

        if (jCheckBoxAutoOptions.isSelected() != parent.OptionAutoOperation) {
            aenderung = true;
            parent.OptionAutoOperation = jCheckBoxAutoOptions.isSelected();
        }

        // Nothing is written or applied when all three values match the stored ones; otherwise the
        // write call runs before the set call.
        if (aenderung) {
            parent.OptionsWrite();
            parent.OptionsSet();
        }

        // Closes the dialog whether or not anything changed.
        stage.close();
    }

    /**
     * Neglect the changed values for options in MivoMex.properties.
     * 
     */
    @FXML
    private void jButtonOptionsCancelOnAction(ActionEvent event) throws ClassNotFoundException, InstantiationException {
        stage.close();
    }
}
