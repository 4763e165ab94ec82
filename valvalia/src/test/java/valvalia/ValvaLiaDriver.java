package valvalia;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import com.sun.javafx.application.ParametersImpl;

import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ListView;
import javafx.stage.Stage;

/**
 * Test helper, run as a process in the folder to update: starts ValvaLia with the given arguments,
 * with -Dpress=true presses Update (changelog off, backup only with -Dbackup=true) and waits until it
 * is done or has failed, then prints the update list, one item after the other, and whether Update is
 * disabled, and exits.
 */
public class ValvaLiaDriver {

    public static void main(String[] args) throws Exception {
        Platform.startup(() -> { });
        Stage stage = fx(() -> {
            ValvaLia app = new ValvaLia();
            ParametersImpl.registerParameters(app, new ParametersImpl(args));
            Stage s = new Stage();
            app.start(s);
            return s;
        });
        Button update = fx(() -> (Button) stage.getScene().lookup("#ButtonUpdate"));
        ListView<?> list = fx(() -> (ListView<?>) stage.getScene().lookup("#ListViewUpdate"));
        if (Boolean.getBoolean("press")) {
            fx(() -> {
                ((CheckBox) stage.getScene().lookup("#CheckBoxCreateBackup")).setSelected(Boolean.getBoolean("backup"));
                ((CheckBox) stage.getScene().lookup("#CheckBoxShowChangelog")).setSelected(false);
                update.fire();
                return null;
            });
            for (int i = 0; i < 200 && !fx(() -> update.getText().equals("Finish!")
                    || list.getItems().toString().contains("failed")); i++) {
                Thread.sleep(100);
            }
        }
        for (Object item : fx(() -> list.getItems().toArray())) {
            System.out.println(item);
        }
        System.out.println("Update disabled: " + fx(update::isDisabled));
        System.exit(0);
    }

    static <T> T fx(java.util.concurrent.Callable<T> c) throws Exception {
        FutureTask<T> task = new FutureTask<>(c);
        Platform.runLater(task);
        return task.get(30, TimeUnit.SECONDS);
    }
}
