/*
 * Drives a freshly started MivoMex window through its controls, the way a user would, and checks
 * what the window shows and the files it writes. Each test first deletes the options file and
 * writes a small tab-separated log into a per-test temporary folder. All widget access goes
 * through fx, which runs the work on the JavaFX thread and blocks for its result; waitFor polls a
 * condition there for work that ends later. The controller is read by reflection from the variable
 * captured by the scene's drop handler. Native file dialogs and separately started processes are
 * handled with bash and xdotool, so an X display is needed.
 */
package mivomex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import com.jmatio.io.MatFileReader;

import javafx.application.Platform;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.chart.LineChart;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.ListView;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.web.WebView;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * What MivoMex does, each on a freshly started MivoMex window (working directory mivomex),
 * driven through its controls as a user would drive them.
 */
class MivoMexWindowTest {

	/**
	 * A header line plus four rows, five lines in all, which is why tests expect line numbers 1 to
	 * 5 and a count of 5; the last column holds A and B twice each.
	 */
	static final String LOG = String.join("\n",
			"time\tevent\tvalue\ttype",
			"1.0\tStart\t10\tA",
			"2.0\tPulse\t20\tB",
			"3.0\tStim\t5\tA",
			"4.5\tPulse\t7\tB") + "\n";
	/**
	 * A relative path, so it names the options file in the working directory that MivoMex itself
	 * reads and writes.
	 */
	static final File OPTIONS = new File("MivoMex.properties");

	/**
	 * JUnit gives each test a new folder, so logs, dialogs' answers and batch outputs never meet
	 * across tests.
	 */
	@TempDir
	Path dir;
	/**
	 * Reassigned when a test restarts MivoMex, so node and the other helpers then look in the new
	 * window.
	 */
	Stage stage;
	File log;

	/**
	 * Starts the toolkit once for the class.
	 */
	@BeforeAll
	static void toolkit() {
		Platform.startup(() -> { });
		// Without this, closing the last window between tests would end the JavaFX platform, and
		// later runLater tasks would never run, so fx would time out.
		Platform.setImplicitExit(false);
	}

	@AfterAll
	static void removeOptions() {
		// Leaves no options file behind in the working directory once all tests are done.
		OPTIONS.delete();
	}

	@BeforeEach
	void start() throws Exception {
		// Deleting before the start makes every test begin with the default options, and makes
		// MivoMex write a new file.
		OPTIONS.delete();
		log = dir.resolve("run.log").toFile();
		Files.write(log.toPath(), LOG.getBytes(StandardCharsets.UTF_8));
		// The log must exist before the window starts, because several tests open it right away.
		stage = startMivoMex();
	}

	static Stage startMivoMex() throws Exception {
		// Closes every window left by an earlier test so that inWindow and findId cannot find its
		// dialogs; the copy is needed because closing changes the live window list.
		return fx(() -> {
			for (Window w : List.copyOf(Window.getWindows())) {
				((Stage) w).close();
			}
			Stage s = new Stage();
			new MivoMex().start(s);
			return s;
		});
	}

	// ---------------------------------------------------------------- helpers

	static <T> T fx(Callable<T> c) throws Exception {
		// On the JavaFX thread the callable runs directly, since queuing it and then waiting for
		// it from that same thread would never finish.
		if (Platform.isFxApplicationThread()) return c.call();
		FutureTask<T> task = new FutureTask<>(c);
		Platform.runLater(task);
		// An exception from the callable comes back wrapped in an ExecutionException; after 30
		// seconds a TimeoutException ends the test.
		return task.get(30, TimeUnit.SECONDS);
	}

	/**
	 * Checks up to 150 times with 100 ms sleeps, about 15 seconds, evaluating the condition on the
	 * JavaFX thread each time.
	 */
	static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 150; i++) {
			if (fx(condition)) return;
			Thread.sleep(100);
		}
		fail("timed out waiting for " + what);
	}

	@SuppressWarnings("unchecked")
	<T> T node(String id) throws Exception {
		// Looks up by CSS id in the current main scene; the cast is unchecked, so a wrong type
		// fails only where the caller uses the result, and a missing id gives null.
		return fx(() -> (T) stage.getScene().lookup("#" + id));
	}

	MivoMexController controller() throws Exception {
		return fx(this::controller0);
	}

	MenuBar menuBar() {
		// Expects a BorderPane root with the menu bar in its top slot.
		return (MenuBar) ((javafx.scene.layout.BorderPane) stage.getScene().getRoot()).getTop();
	}

	/** The item of a language in the Language menu, which the controller fills. */
	MenuItem languageItem(String lang) throws Exception {
		// The Language menu is the third menu (index 2); a language without an item ends the test
		// through orElseThrow.
		return fx(() -> menuBar().getMenus().get(2).getItems().stream().filter(i -> i.getText().equals(lang)).findFirst().orElseThrow());
	}

	void fire(String buttonId) throws Exception {
		Button b = node(buttonId);
		// Button.fire calls the action handler on the JavaFX thread, so the handler has run by the
		// time fx returns.
		fx(() -> { b.fire(); return null; });
	}

	/**
	 * Sets the text, then sends a key release with the chosen key code; the key lets a test tell
	 * ENTER, which the search tests use to add an item, apart from plain typing.
	 */
	void type(String fieldId, String text, KeyCode key) throws Exception {
		TextField field = node(fieldId);
		fx(() -> {
			field.setText(text);
			field.fireEvent(new KeyEvent(KeyEvent.KEY_RELEASED, "", "", key, false, false, false, false));
			return null;
		});
	}

	String text(String id) throws Exception {
		Node n = node(id);
		// Only TextArea and TextField are handled; any other node type gives a ClassCastException.
		return fx(() -> n instanceof TextArea ? ((TextArea) n).getText() : ((TextField) n).getText());
	}

	void openLog() throws Exception {
		MivoMexController c = controller();
		// Opens the log through the same method a drop uses.
		fx(() -> { c.DragAndDrop(log.getAbsolutePath()); return null; });
		// Reading may finish later, so the test waits until the info field shows the file name.
		waitFor("the log file", () -> ((TextField) stage.getScene().lookup("#jTextInfoFileName")).getText().equals("run.log"));
	}

	void search(String item, String relation) throws Exception {
		ComboBox<String> relations = node("jComboBoxSearchRelation");
		// The relation is set first because the Enter in the next step adds the item with whatever
		// relation is selected.
		fx(() -> { relations.setValue(relation); return null; });
		type("jTextSearchAdd", item, KeyCode.ENTER);
	}

	void selectDataset(int n) throws Exception {
		ListView<String> sets = node("jListSaveLoad");
		// Switching the selected entry switches the data set that the search, sort and output
		// controls work on.
		fx(() -> { sets.getSelectionModel().select(n); return null; });
	}

	/** The window of another stage whose scene holds a node of the given type. */
	static <T> T inWindow(Class<T> type) throws Exception {
		return fx(() -> {
			// Goes through the windows in list order, main window included, and returns the first
			// node of the type; null when no window has one.
			for (Window w : Window.getWindows()) {
				for (Node n : w.getScene().getRoot().lookupAll("*")) {
					if (type.isInstance(n)) return type.cast(n);
				}
			}
			return null;
		});
	}

	/** Types a path into the native save dialog that a handler opened. */
	static void answerSaveDialog(File file) throws Exception {
		// Three seconds give the native dialog time to open; then the last visible window found is
		// focused, the absolute path is typed at 20 ms per key and Return accepts it.
		Thread.sleep(3000);
		new ProcessBuilder("bash", "-c", "xdotool windowfocus $(xdotool search --onlyvisible --name '.*' | tail -1); sleep 0.5;"
				+ " xdotool type --delay 20 '" + file.getAbsolutePath() + "'; sleep 0.5; xdotool key Return").inheritIO().start().waitFor();
	}

	// ---------------------------------------------------------------- tests

	@Test
	void startShowsTheMainWindowWithALanguageMenu() throws Exception {
		assertEquals("MivoMex", fx(stage::getTitle));
		assertTrue(fx(stage::isShowing));
		Menu languages = fx(() -> menuBar().getMenus().get(2));
		// Sorted, so the check holds whatever order the controller fills the menu in; exactly the
		// two languages de and en are expected.
		List<String> names = fx(() -> languages.getItems().stream().map(MenuItem::getText).sorted().toList());
		assertEquals(List.of("de", "en"), names);
	}

	@Test
	void openLogShowsLinesNumbersAndInfoTable() throws Exception {
		openLog();
		assertTrue(text("jTextAreaMain").contains("3.0\tStim\t5\tA"));
		assertEquals("1\n2\n3\n4\n5\n", text("jTextAreaLine"));
		assertEquals("5", text("jTextInfoAllColumn"));
		TableView<DataModels.Items> info = node("jTableInfo");
		// Counts per value of the fourth column: the header value type once, A twice and B twice.
		assertEquals(List.of("type 1", "A 2", "B 2"),
				fx(() -> info.getItems().stream().map(i -> i.getItem() + " " + i.getNumber()).toList()));
		TableView<?> table = node("jTableViewMain");
		assertEquals(5, (int) fx(() -> table.getItems().size()), "default view is the table");

		MivoMexController c = controller();
		// A path that does not exist makes the read fail; the error dialog must name
		// FileNotFoundException.
		fx(() -> { c.DragAndDrop(dir.resolve("gone.log").toString()); return null; });
		waitFor("the read error", () -> inWindow(DialogPane.class) != null);
		DialogPane error = inWindow(DialogPane.class);
		assertTrue(fx(error::getContentText).contains("FileNotFoundException"), fx(error::getContentText));
		fx(() -> { ((Button) error.lookupButton(ButtonType.OK)).fire(); return null; });
		// After the dialog is closed the busy cursor must be reset.
		waitFor("the default cursor", () -> stage.getScene().getCursor() == javafx.scene.Cursor.DEFAULT);
	}

	@Test
	void searchAddsTermsAndAutoPicksTheRelation() throws Exception {
		openLog();
		search("Stim", "OR");
		// Only the Stim row matches, and the line area shows its original line number 4, not 1.
		assertEquals("3.0\tStim\t5\tA\n", text("jTextAreaMain"));
		assertEquals("4\n", text("jTextAreaLine"));
		search("A", "OR");
		// Stim OR A matches the rows of Start and Stim, both of type A, so the count is 2.
		assertEquals("2", text("jTextSearchCurrentColumn"));
		ComboBox<String> relations = node("jComboBoxSearchRelation");
		// Two arrows and a trailing number make the window pick IF on its own; one arrow without a
		// number picks LOOP.
		type("jTextSearchAdd", "Start:->Pulse:->2", KeyCode.A);
		assertEquals("IF", fx(relations::getValue));
		type("jTextSearchAdd", "", KeyCode.BACK_SPACE);
		type("jTextSearchAdd", "Start:->Pulse", KeyCode.E);
		assertEquals("LOOP", fx(relations::getValue));
		ListView<String> items = node("jListSearch");
		fx(() -> { items.getSelectionModel().select(0); return null; });
		fire("jButtonSearchRemove");
		// Removing the selected first entry leaves the A item, shown in the list as item, two
		// colons and relation.
		assertEquals(List.of("A :: OR"), fx(() -> List.copyOf(items.getItems())));
		fire("jButtonSearchReload");
		assertEquals("5", text("jTextSearchCurrentColumn"));

		fx(() -> { relations.setValue("LINENO"); return null; });
		// Queued with runLater instead of fx, so the test thread is not held while the search
		// error dialog waits on the JavaFX thread.
		Platform.runLater(() -> { try { type("jTextSearchAdd", "abc", KeyCode.ENTER); } catch (Exception e) { throw new IllegalStateException(e); } });
		waitFor("the search error", () -> inWindow(DialogPane.class) != null);
		DialogPane error = inWindow(DialogPane.class);
		// LINENO items must be numbers; abc must be refused with this message at the end.
		assertTrue(fx(error::getContentText).endsWith("wrong LINENO item: abc"), fx(error::getContentText));
		fx(() -> { ((Button) error.lookupButton(ButtonType.OK)).fire(); return null; });
	}

	@Test
	void columnDetailsFromSearchOrOriginal() throws Exception {
		openLog();
		type("jTextSearchColumnNumber", "3", KeyCode.DIGIT3);
		// Column 3 of the whole file, header included, and the source field says the data came
		// from the original file.
		assertEquals("value\n10\n20\n5\n7\n", text("jTextAreaMain"));
		assertEquals("original", text("jTextSource"));
		search("B", "OR");
		type("jTextSearchHeader", "1", KeyCode.DIGIT1);
		type("jTextSearchColumnNumber", "1,3", KeyCode.DIGIT3);
		assertEquals("2.0\t20\n4.5\t7\n", text("jTextAreaMain"));
		assertEquals("search", text("jTextSource"));
		TableView<?> table = node("jTableViewMain");
		// The table titles come from the header line, with a Nr column in front.
		assertEquals(List.of("Nr", "time", "value"), fx(() -> table.getColumns().stream().map(c -> c.getText()).toList()));
	}

	@Test
	void sortNumerical() throws Exception {
		openLog();
		type("jTextSearchColumnNumber", "3", KeyCode.DIGIT3);
		ComboBox<String> sort = node("jComboBoxSortArt");
		fx(() -> { sort.setValue("numerical"); return null; });
		// Numerical sort puts 5, 7, 10, 20 in order and the non-number header last.
		assertEquals("5\n7\n10\n20\nvalue\n", text("jTextAreaMain"));
		assertEquals("4\n5\n2\n3\n1\n", text("jTextAreaLine"));
	}

	@Test
	void stringOperations() throws Exception {
		openLog();
		search("B", "OR");
		// The regex keeps the number in front of the last tab of each B row, so 20 and 7 remain.
		type("jTextFieldStringObs1", "(\\d+)\\t[AB]$", KeyCode.DOLLAR);
		fire("jButtonSearchStringOps");
		assertEquals("20\n7\n", text("jTextAreaMain"));
	}

	@Test
	void startTimeCalculationAndPlot() throws Exception {
		openLog();
		search("B", "OR");
		type("jTextSearchColumnNumber", "1", KeyCode.DIGIT1);
		selectDataset(1);
		search("A", "OR");
		type("jTextSearchColumnNumber", "1", KeyCode.DIGIT1);

		CheckBox startTime = node("jCheckBoxStartTime");
		fx(() -> { startTime.fire(); return null; });
		type("jTextStartTimeRow", "2", KeyCode.DIGIT2);
		type("jTextStartTimeColumn", "1", KeyCode.DIGIT1);
		// Row 2, column 1 of the file is 1.0, the time of Start, which becomes the start value.
		assertEquals("1.0", text("jTextStartValue"));

		fire("jButtonX");
		// The B times minus the start: 2.0 - 1.0 = 1.0 and 4.5 - 1.0 = 3.5.
		assertEquals("1.0\n3.5\n", text("jTextAreaX"));
		fire("jButtonY");
		// The A times minus the start: 1.0 - 1.0 = 0.0 and 3.0 - 1.0 = 2.0.
		assertEquals("0.0\n2.0\n", text("jTextAreaY"));
		RadioButton seconds = node("jRadioButtonSek");
		fx(() -> { seconds.fire(); return null; });
		type("jTextUmSek", "0.5", KeyCode.DIGIT5);
		fire("jButtonX");
		// With the seconds unit of 0.5 the X values are divided by it: 1.0 / 0.5 = 2.0 and 3.5 /
		// 0.5 = 7.0.
		assertEquals("2.0\n7.0\n", text("jTextAreaX"));

		type("jTextFormula", "x - y", KeyCode.ENTER);
		// x - y row by row: 2.0 - 0.0 = 2.0 and 7.0 - 2.0 = 5.0.
		assertEquals("2.0\n5.0\n", text("jTextAreaMain"));
		fire("jButtonPlot");
		waitFor("the plot", () -> inWindow(LineChart.class) != null);
		LineChart<?, ?> chart = inWindow(LineChart.class);
		// The plot window's first series has one point per row, two here.
		assertEquals(2, (int) fx(() -> chart.getData().get(0).getData().size()));
	}

	@Test
	void eachDataSetKeepsItsOwnSearch() throws Exception {
		openLog();
		search("Stim", "OR");
		ComboBox<String> sort = node("jComboBoxSortArt");
		fx(() -> { sort.setValue("alphabetical"); return null; });
		// The third data set is new, so it starts with all 5 lines and no search items.
		selectDataset(2);
		assertEquals("5", text("jTextSearchCurrentColumn"));
		ListView<String> items = node("jListSearch");
		assertTrue(fx(() -> items.getItems().isEmpty()));
		type("jTextSearchColumnNumber", "3", KeyCode.DIGIT3);
		fx(() -> { sort.setValue("numerical"); return null; });
		selectDataset(0);
		// Going back restores the first set's search list, count and sort.
		assertEquals(List.of("Stim :: OR"), fx(() -> List.copyOf(items.getItems())));
		assertEquals("1", text("jTextSearchCurrentColumn"));
		assertEquals("alphabetical", fx(sort::getValue));
		selectDataset(2);
		assertEquals("numerical", fx(sort::getValue));
		// The third set keeps its own numerical sort of column 3.
		assertEquals("5\n7\n10\n20\nvalue\n", text("jTextAreaMain"));
	}

	@Test
	void saveAsMatWritesTheOutputAndTheSearch() throws Exception {
		openLog();
		search("Stim", "OR");
		type("jTextVarMatName", "stim", KeyCode.M);
		File mat = dir.resolve("out.mat").toFile();
		// Queued with runLater because the handler waits in the native save dialog, which
		// answerSaveDialog then fills from the test thread.
		Platform.runLater(() -> menuItemFire("MenuSaveAs"));
		answerSaveDialog(mat);
		waitFor("the mat file", mat::exists);
		// The file may appear before writing has ended, so the test waits a little longer before
		// reading it.
		Thread.sleep(500);
		assertTrue(new MatFileReader(mat).getContent().containsKey("stim_search"));
	}

	/**
	 * Must run on the JavaFX thread; finds a top-level menu item by its text in the current
	 * language, so it works in both languages, but does not look into submenus.
	 */
	void menuItemFire(String key) {
		String text = controller0().languageList.getString(key);
		MenuItem item = menuBar().getMenus().stream().flatMap(m -> m.getItems().stream()).filter(i -> text.equals(i.getText()))
				.findFirst().orElseThrow();
		// Firing a check or radio item does not change its selection by itself, so the state a
		// click would give is set first.
		if (item instanceof javafx.scene.control.CheckMenuItem) {
			((javafx.scene.control.CheckMenuItem) item).setSelected(!((javafx.scene.control.CheckMenuItem) item).isSelected());
		} else if (item instanceof javafx.scene.control.RadioMenuItem) {
			((javafx.scene.control.RadioMenuItem) item).setSelected(true);
		}
		item.fire();
	}

	MivoMexController controller0() {
		try {
			// The drop handler is an inner class that captured the local controller variable; its
			// compiled field is named val$controller, and reading it gives the live controller.
			EventHandler<?> handler = stage.getScene().getOnDragDropped();
			Field f = handler.getClass().getDeclaredField("val$controller");
			f.setAccessible(true);
			return (MivoMexController) f.get(handler);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	void searchDataSavedWithAskedNameAndLoadedBack() throws Exception {
		openLog();
		search("Stim", "OR");
		type("jTextSearchColumnNumber", "1, 3", KeyCode.DIGIT3);
		File xml = dir.resolve("search.xml").toFile();
		Platform.runLater(() -> menuItemFire("MenuSearchdataSave"));
		// The handler first asks for a name; OK keeps the proposed name MySearchName.
		waitFor("the name dialog", () -> inWindow(DialogPane.class) != null);
		DialogPane pane = inWindow(DialogPane.class);
		fx(() -> { ((Button) pane.lookupButton(ButtonType.OK)).fire(); return null; });
		answerSaveDialog(xml);
		waitFor("the xml file", xml::exists);
		Thread.sleep(500);
		assertTrue(Files.readString(xml.toPath()).contains("<matVarName><String>MySearchName</String>"));

		// A new window proves that everything after this comes from the XML file alone.
		stage = startMivoMex();
		MivoMexController c = controller();
		fx(() -> { c.DragAndDrop(xml.getAbsolutePath()); return null; });
		// Dropping the XML reopens the log it names and redoes the Stim search with columns 1 and
		// 3, giving 3.0 and 5.
		assertEquals(log.getAbsolutePath(), text("jTextPath"));
		assertEquals("MySearchName", text("jTextVarMatName"));
		assertEquals("3.0\t5\n", text("jTextAreaMain"));
		assertEquals("4", text("jTextInfoColumnCount"));
		assertEquals("5", text("jTextInfoAllColumn"));
	}

	@Test
	void viewTextOrTableFontAndWriteProtection() throws Exception {
		openLog();
		TextArea main = node("jTextAreaMain");
		TableView<?> table = node("jTableViewMain");
		fx(() -> { menuItemFire("MenuTextView"); return null; });
		assertTrue(fx(main::isVisible));
		assertFalse(fx(table::isVisible));
		// applyCss makes the font change visible in the TextArea before its size is read.
		Callable<Double> sizeAfterCss = () -> { stage.getScene().getRoot().applyCss(); return main.getFont().getSize(); };
		double size = fx(sizeAfterCss);
		fx(() -> { menuItemFire("MenuFontBigger"); return null; });
		assertEquals(size + 1, fx(sizeAfterCss));
		fx(() -> { menuItemFire("MenuFontSmaller"); return null; });
		assertEquals(size, fx(sizeAfterCss));
		fx(() -> { menuItemFire("MenuWriteProtection"); return null; });
		// Write protection turns editing of the main text off.
		assertFalse(fx(main::isEditable));
		fx(() -> { menuItemFire("MenuTableView"); return null; });
		assertTrue(fx(table::isVisible));
	}

	/** Starts MivoMex as a process in a new folder that holds the named runtime files of mivomex. */
	Process startProcess(List<String> files, String... env) throws Exception {
		// The new folder becomes the working directory, so the process only finds the runtime
		// files copied here.
		Path folder = Files.createDirectories(dir.resolve("app"));
		for (String f : files) Files.copy(Path.of(f), folder.resolve(f));
		// The same class path as the test is used; output goes to out.txt, whose text each
		// assertion shows on failure.
		ProcessBuilder pb = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"), "mivomex.Launcher")
				.directory(folder.toFile()).redirectErrorStream(true).redirectOutput(dir.resolve("out.txt").toFile());
		// Each entry is NAME=VALUE, split at the first equals sign only, so the value may itself
		// hold one.
		for (String e : env) pb.environment().put(e.split("=", 2)[0], e.split("=", 2)[1]);
		return pb.start();
	}

	/** Whether a window of that title shows up within 20 seconds. */
	static boolean windowAppears(String title) throws Exception {
		// 40 tries 500 ms apart; the title is anchored at both ends, and any output from xdotool
		// means a match.
		for (int i = 0; i < 40; i++) {
			Process search = new ProcessBuilder("xdotool", "search", "--name", "^" + title + "$").start();
			if (!new String(search.getInputStream().readAllBytes()).isBlank()) return true;
			Thread.sleep(500);
		}
		return false;
	}

	@Test
	void startWithoutTheEnglishLanguageFileShowsTheError() throws Exception {
		// Only the German language file and the schema are copied, so the English file is missing.
		Process mivomex = startProcess(List.of("MivoMex_de.properties", "DWxmlSchema1.0.xsd"));
		try {
			assertTrue(windowAppears("ERROR"), Files.readString(dir.resolve("out.txt")));
		} finally {
			mivomex.destroy();
		}
	}

	@Test
	void versionCheckAtStartOffersTheUpdate() throws Exception {
		Path served = Files.createDirectories(dir.resolve("served"));
		// a newer version without a date
		Files.writeString(served.resolve("mivomex"), "<p><strong>Aktuelle Version: 1.3</strong></p>\n<p>SHA1: 0a1b</p>\n");
		// The relative path expects the working directory mivomex, next to stubs.
		Process server = new ProcessBuilder("java", "../stubs/UpdateServer.java", served.toString()).start();
		String line = new java.io.BufferedReader(new java.io.InputStreamReader(server.getInputStream())).readLine();
		Process mivomex = startProcess(List.of("MivoMex_en.properties", "DWxmlSchema1.0.xsd"),
				"MIVOMEX_UPDATE_SERVER=" + line.substring(line.indexOf("http://")));
		try {
			// A window with this title means the newer version was noticed and an update was
			// offered.
			assertTrue(windowAppears("Hinweis"), Files.readString(dir.resolve("out.txt")));
		} finally {
			mivomex.destroy();
			server.destroy();
		}
	}

	@Test
	void optionsAreReadBackAtTheNextStart() throws Exception {
		// The file written at this test's start must already hold every option with its default.
		assertTrue(Files.readString(OPTIONS.toPath()).contains("AutoOperation=true"), "a new options file holds every option");
		fx(() -> { menuItemFire("MenuOptions"); return null; });
		waitFor("the options window", () -> inWindow(CheckBox.class) != null && findId("jCheckBoxAutoOptions") != null);
		fx(() -> {
			((RadioButton) findId("jRadioButtonTextView")).setSelected(true);
			((CheckBox) findId("jCheckBoxAutoOptions")).setSelected(false);
			((CheckBox) findId("jCheckBoxUpdates")).setSelected(false);
			// Pressing the default button of each window accepts the options dialog; the copy is
			// needed because that dialog closes during the loop.
			for (Window w : List.copyOf(Window.getWindows())) {
				for (Node n : w.getScene().getRoot().lookupAll(".button")) {
					if (((Button) n).isDefaultButton()) ((Button) n).fire();
				}
			}
			return null;
		});
		// The restart reads the options back from the file just written.
		stage = startMivoMex();
		MivoMexController c = controller();
		assertEquals("TextView", c.OptionDefaultView);
		assertFalse(c.OptionAutoOperation);
		assertFalse(c.OptionCheckForUpdates);
		assertTrue(fx(() -> ((TextArea) stage.getScene().lookup("#jTextAreaMain")).isVisible()));
	}

	/**
	 * The first window in list order whose scene has a node with this id, or null.
	 */
	static Node findId(String id) {
		for (Window w : Window.getWindows()) {
			Node n = w.getScene().lookup("#" + id);
			if (n != null) return n;
		}
		return null;
	}

	@Test
	void languageSwitchKeepsTheOpenFile() throws Exception {
		MenuItem de = languageItem("de");
		fx(() -> { de.fire(); return null; });
		// Without an open file, switching language must not raise an error alert, so the main
		// window stays the only one.
		assertEquals(1, (int) fx(() -> Window.getWindows().size()), "no error alert without an open file");
		assertEquals("de", controller().languageList.getString("Language"));

		openLog();
		search("Stim", "OR");
		MenuItem en = languageItem("en");
		fx(() -> { en.fire(); return null; });
		assertEquals("en", controller().languageList.getString("Language"));
		// Switching language keeps the open log and redoes its search.
		assertEquals(log.getAbsolutePath(), text("jTextPath"));
		assertEquals("3.0\tStim\t5\tA\n", text("jTextAreaMain"));
		// No change file may be left in the test folder after the switch.
		assertFalse(new File(dir.toFile(), "dwtmplechange.xml").exists());
	}

	@Test
	void helpWindowShowsAPage() throws Exception {
		fx(() -> { menuItemFire("MenuHelpDialog"); return null; });
		waitFor("the help page", () -> {
			WebView view = inWindow(WebView.class);
			return view != null && "MivoMex help".equals(view.getEngine().getTitle());
		});
		WebView view = inWindow(WebView.class);
		// The English help page is shown while English is the language.
		assertTrue(fx(() -> view.getEngine().getLocation()).endsWith("html_help/MivoMex_help_en.html"));
	}

	@Test
	void aboutAndChangelog() throws Exception {
		fx(() -> { menuItemFire("MenuChangelog"); return null; });
		waitFor("the changelog", () -> findChangelog() != null);
		assertTrue(fx(() -> findChangelog().getText()).startsWith("1.2 10.10.22.17.00.00"));
		fx(() -> { menuItemFire("MenuAbout"); return null; });
		waitFor("the about dialog", () -> findText("MivoMex") != null);
	}

	static TextArea findChangelog() {
		for (Window w : Window.getWindows()) {
			for (Node n : w.getScene().getRoot().lookupAll(".text-area")) {
				// The changelog is taken to be the text area whose text starts with 1.2.
				if (((TextArea) n).getText().startsWith("1.2")) return (TextArea) n;
			}
		}
		return null;
	}

	static Node findText(String text) {
		for (Window w : Window.getWindows()) {
			for (Node n : w.getScene().getRoot().lookupAll(".label")) {
				// Only labels whose text matches exactly and that are not in the first window of
				// the list count.
				if (text.equals(((javafx.scene.control.Label) n).getText()) && w != Window.getWindows().get(0)) return n;
			}
		}
		return null;
	}
	File searchXml(String name, String item, String columns, String formula) throws Exception {
		// Builds a search without the window: one item with OR, the given columns and formula, for
		// the log of this test; the XML file is named after the search.
		DW_analysis analysis = new DW_analysis();
		analysis.initData(6);
		analysis.path = log;
		analysis.matVarName = name;
		analysis.setsearchList(new java.util.ArrayList<>(List.of(item)));
		analysis.setsearchRelationList(new java.util.ArrayList<>(List.of("OR")));
		analysis.setsearchColumnNumber(columns);
		analysis.setFormula(formula);
		File xml = dir.resolve(name + ".xml").toFile();
		analysis.writeXML(analysis, xml);
		return xml;
	}

	/** Drops the files onto the batch window, starts it with the output and returns the status lines at its end. */
	static List<String> runBatch(Stage batch, BatchJobController c, List<File> dropped, String output) throws Exception {
		// The cast is unchecked; the status list is the one the batch window fills.
		ListView<String> status = fx(() -> (ListView<String>) batch.getScene().lookup("#jListViewStatus"));
		fx(() -> {
			// Drop, output choice and start happen in one JavaFX call, so nothing runs between
			// them.
			c.DragAndDrop(dropped);
			((RadioButton) batch.getScene().lookup("#" + output)).setSelected(true);
			((Button) batch.getScene().lookup("#jButtonStart")).fire();
			return null;
		});
		// The batch is done once END appears in the status list.
		waitFor("the batch summary", () -> status.getItems() != null && status.getItems().contains("END"));
		return fx(() -> List.copyOf(status.getItems()));
	}

	static String cell(com.jmatio.types.MLCell cell, int m, int n) {
		// Reads the first row of the char array stored in cell (m, n).
		return ((com.jmatio.types.MLChar) cell.get(m, n)).getString(0);
	}

	@Test
	void batchJobWritesEveryOutputAndTheConclusion() throws Exception {
		// Two searches: Stim in the whole line, and B with columns 1 and 3.
		List<File> searches = List.of(searchXml("stim", "Stim", "", ""), searchXml("pulse", "B", "1, 3", ""));
		for (String output : List.of("jRadioButtonMatlab", "jRadioButtonText", "jRadioButtonCsv")) {
			// Each output kind gets its own folder so the files of one round cannot hide a missing
			// file of another.
			File folder = Files.createDirectories(dir.resolve(output)).toFile();
			File first = new File(folder, "first.log");
			File second = new File(folder, "second.txt");
			Files.copy(log.toPath(), first.toPath());
			// Two Stim lines, of type A and B, so here Stim counts 2 and B counts 1.
			Files.writeString(second.toPath(), "1\tStim\t1\tA\n2\tStim\t2\tB\n");
			fx(() -> { menuItemFire("MenuBatchJob"); return null; });
			// The batch window is whichever window is not the main one.
			Stage batch = fx(() -> (Stage) Window.getWindows().stream().filter(w -> w != stage).findFirst().orElseThrow());
			BatchJobController c = fx(() -> {
				EventHandler<?> handler = batch.getScene().getOnDragDropped();
				// Same reflective read as controller0, here of the captured batchController
				// variable.
				Field f = handler.getClass().getDeclaredField("val$batchController");
				f.setAccessible(true);
				return (BatchJobController) f.get(handler);
			});
			if (output.equals("jRadioButtonMatlab")) {
				// x*z names an unknown variable: each task fails in calcIt
				List<String> failed = runBatch(batch, c, List.of(first, second, searchXml("bad", "Stim", "", "x*z")), output);
				assertTrue(failed.contains("ERROR: 2"), failed.toString());
				// Failed tasks are listed after the line of three asterisks.
				List<String> listed = failed.subList(failed.indexOf("***"), failed.size());
				for (String id : List.of("T0000", "T0001")) {
					assertTrue(listed.stream().anyMatch(l -> l.startsWith("* " + id) && l.contains("failed :: end")), listed.toString());
				}
				String clear = controller0().languageList.getString("ButtonClear");
				fx(() -> { batch.getScene().getRoot().lookupAll(".button").stream().map(Button.class::cast)
						.filter(b -> b.getText().equals(clear)).findFirst().orElseThrow().fire(); return null; });
				// Removes this round's run log so the later check finds exactly one.
				for (File f : folder.listFiles((d, n) -> n.startsWith("MivoMex_BatchJobLog_"))) f.delete();
			}
			List<File> dropped = new java.util.ArrayList<>(List.of(first, second));
			dropped.addAll(searches);
			if (output.equals("jRadioButtonText")) { // one search dropped before the other
				// Dropping one search early must give the same result as dropping all at once.
				fx(() -> { c.DragAndDrop(List.of(searches.get(0))); return null; });
				dropped.remove(searches.get(0));
			}
			List<String> lines = runBatch(batch, c, dropped, output);
			assertTrue(lines.contains("ERROR: 0"), lines.toString());
			assertFalse(lines.stream().anyMatch(l -> l.startsWith("* ")), lines.toString());
			// Each run writes exactly one batch log text file into the folder of the logs.
			assertEquals(1, folder.listFiles((d, n) -> n.startsWith("MivoMex_BatchJobLog_") && n.endsWith(".txt")).length);
			fx(() -> { batch.close(); return null; });

			switch (output) {
			case "jRadioButtonMatlab":
				java.util.Map<String, com.jmatio.types.MLArray> mat = new MatFileReader(new File(folder, "first.mat")).getContent();
				assertTrue(mat.keySet().containsAll(List.of("stim", "pulse", "stim_search", "pulse_details")), mat.keySet().toString());
				// A 3 by 3 cell: search names in row 0, log names in column 0, counts in the rest.
				com.jmatio.types.MLCell results = (com.jmatio.types.MLCell) new MatFileReader(new File(folder, "conclusion_allLogfiles.mat")).getMLArray("results");
				assertEquals(3, results.getM());
				assertEquals(3, results.getN());
				java.util.Map<String, String> counts = new java.util.HashMap<>();
				for (int m = 1; m < 3; m++) {
					for (int n = 1; n < 3; n++) counts.put(cell(results, m, 0) + "/" + cell(results, 0, n), cell(results, m, n));
				}
				// first has one Stim row and two B rows; second has two Stim rows and one B row.
				assertEquals(java.util.Map.of("first/stim", "1", "first/pulse", "2", "second/stim", "2", "second/pulse", "1"), counts);
				break;
			case "jRadioButtonText":
				// Carriage returns are dropped so the check holds with either line end.
				assertEquals("2.0\t20\n4.5\t7\n", Files.readString(new File(folder, "pulse_first.txt").toPath()).replace("\r", ""));
				assertEquals("3.0\tStim\t5\tA\n", Files.readString(new File(folder, "stim_first.txt").toPath()).replace("\r", ""));
				// Text output writes no CSV conclusion.
				assertFalse(new File(folder, "conclusion_allLogfiles.csv").exists());
				break;
			default:
				// CSV output swaps tabs for semicolons and ends lines with a carriage return and
				// line feed.
				assertEquals("3.0;Stim;5;A\r\n", Files.readString(new File(folder, "stim_first.csv").toPath()));
				List<String> rows = Files.readAllLines(new File(folder, "conclusion_allLogfiles.csv").toPath());
				// A header row plus one row per log file.
				assertEquals(3, rows.size());
				List<String> header = List.of(rows.get(0).split(";"));
				java.util.Map<String, String> csv = new java.util.HashMap<>();
				for (String row : rows.subList(1, 3)) {
					String[] cells = row.split(";");
					for (int n = 1; n < 3; n++) csv.put(cells[0] + "/" + header.get(n), cells[n]);
				}
				assertEquals(java.util.Map.of("first/stim", "1", "first/pulse", "2", "second/stim", "2", "second/pulse", "1"), csv);
			}
		}
	}
}
