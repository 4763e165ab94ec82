package mivomex;

import java.io.File;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

/**
 * HelpDialog Controller for handling GUI and all its elements and funtions.
 * Runs the HelpDialog HTML browser.
 *
 */
public class HelpDialogController implements Initializable {

    String jarPfad;

    WebEngine webEngine;

    @FXML
    private WebView WebViewHelp;

    /**
     * Load the HTML help file.
     *
     */
    public void setPage(String seite) {
        // Pages are read from the "html_help" folder under jarPfad, addressed as a file URL.
        webEngine.load("file:///" + jarPfad + File.separator + "html_help"
                + File.separator + seite);
    }

    /**
     * Set the path to the HTML help files.
     *
     */
    public void setJarPfad(String jarPfad) {
        // Loads the search help page right away. It needs webEngine, so it must be called after
        // the FXML load has run initialize.
        this.jarPfad = jarPfad;
        LoadHelp();
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {

        // WebViewHelp is injected by the FXML loader before initialize runs.
        webEngine = WebViewHelp.getEngine();

    }

    private void LoadHelp() {
        webEngine.load("file:///" + jarPfad + File.separator + "html_help"
                + File.separator + "MivoMex_help_search.html");
    }

}
