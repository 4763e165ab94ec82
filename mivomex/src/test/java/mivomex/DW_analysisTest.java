/*
 * Checks the analysis engine against a seven-line tab-separated log, written fresh into a
 * temporary directory before each test. Tests drive it through the same public fields and setters
 * a caller uses. Covered are each search relation, whole-word matching and header skipping, column
 * and regex extraction, both sort kinds, start time lookup, the x/y calculation with each scaling
 * option, the XML round trip, and text, Matlab and CSV output. Expected values are traced from the
 * log's 1-based line numbers.
 */
package mivomex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import com.jmatio.io.MatFileReader;
import com.jmatio.types.MLArray;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules of the analysis engine, used as MivoMexController and TaskMivoMex use it. */
class DW_analysisTest {

	static final String LOG = String.join("\n",
			"time\tevent\tvalue\ttype",
			"1.5\tStart\t10\tA",
			"2.0\tPulse\t20\tB",
			"3.5\tStim\t5\tA A",
			"4.0\tResp\tx\tB",
			"5.5\tPulse_2\t7\tA",
			"6.0\tStim\t3\tB") + "\n";

	@TempDir
	Path dir;
	DW_analysis analysis;

	@BeforeEach
	void open() throws Exception {
		// Each test gets its own file and a fresh engine with six empty data sets, already read
		// in.
		Path log = dir.resolve("run.log");
		Files.write(log, LOG.getBytes(StandardCharsets.UTF_8));
		analysis = new DW_analysis();
		analysis.initData(6);
		analysis.xsdFileName = "DWxmlSchema1.0.xsd";
		analysis.path = log.toFile();
		assertEquals(7, analysis.einlesen());
	}

	/**
	 * Takes item, relation, item, relation... and sets both parallel lists of the current data
	 * set.
	 */
	private void items(String... itemRelation) {
		ArrayList<String> items = new ArrayList<>();
		ArrayList<String> relations = new ArrayList<>();
		for (int i = 0; i < itemRelation.length; i += 2) {
			items.add(itemRelation[i]);
			relations.add(itemRelation[i + 1]);
		}
		analysis.setsearchList(items);
		analysis.setsearchRelationList(relations);
	}

	/** Runs the search and returns the line numbers of the result, checked against ausgabe's lines. */
	private List<String> search(String... itemRelation) throws Exception {
		items(itemRelation);
		// Rebuilds the jump file so a changed header jump applies to this search.
		analysis.buildOriginalJumpFile();
		analysis.search();
		List<String> lines = analysis.ausgabe(1);
		// ausgabe fills the counter with one line number per result line.
		assertEquals(lines.size(), analysis.getsearchColumnCounter().size());
		return new ArrayList<>(analysis.getsearchColumnCounter());
	}

	@Test
	void eachRelationSelectsItsLines() throws Exception {
		assertEquals(List.of("3", "4", "7"), search("Pulse", "OR", "Stim", "OR", "Pulse_2", "NOT"));
		assertEquals(List.of("3", "6"), search("Pulse", "AND"));
		assertEquals(List.of("2", "3"), search("2-3", "LINENO"));
		assertEquals(List.of("5"), search("5", "LINENO"));
		assertEquals(List.of("3"), search("Pulse:->Resp:->2", "IF"));
		assertEquals(List.of("6"), search("Pulse:->Resp:->2", "NOT_IF"));
		assertEquals(List.of("4", "7"), search("Pulse:->Stim", "LOOP"));
		assertEquals(List.of("2", "6"), search("Stim:->A", "LOOP_BACK"));
		// The ORs mark 3, 4, 6, 7. Only 4 contains "A" and not Pulse_2.
		assertEquals(List.of("4"), search("Pulse", "OR", "Stim", "OR", "A", "AND", "Pulse_2", "NOT"),
				"AND and NOT filter what the other relations add");
		assertEquals(4, analysis.getsearchTable().size());
		// LOOP needs exactly two parts, so a third part fails.
		Exception e = assertThrows(Exception.class, () -> search("Pulse:->Stim:->Resp", "LOOP"));
		assertTrue(e.toString().startsWith("java.lang.Exception: wrong") && e.toString().contains("LOOP"), e.toString());
	}

	@Test
	void wholeWordAndSkippedHeaderLines() throws Exception {
		assertEquals(List.of("3", "6"), search("Pulse", "OR"));
		analysis.setoptionStrictSearch(true);
		assertEquals(List.of("3"), search("Pulse", "OR"), "Pulse_2 touches an underscore");
		analysis.setoptionHeaderJump(3);
		// With no items every jump-file line is returned, keeping its original number.
		assertEquals(List.of("4", "5", "6", "7"), search());
		analysis.ausgabe(5);
		assertEquals(List.of("4", "5", "6", "7"), analysis.getsearchColumnCounter());
		assertEquals(7, analysis.zeilen(0));
	}

	@Test
	void columnDetailsAndStringOpsTakeTheSearchResultOrTheWholeFile() throws Exception {
		// No search has run, so the base is the whole file. Column 9 does not exist and leaves an
		// empty field between tabs.
		analysis.splitOne("\\t", new int[] { 2, 9, 3 });
		assertEquals("event\t\tvalue", analysis.ausgabe(2).get(0));
		assertEquals(7, analysis.zeilen(2));
		search("Stim", "OR");
		analysis.splitOne("\\t", new int[] { 3 });
		assertEquals(List.of("5", "3"), analysis.ausgabe(2));
		assertEquals(List.of("4", "7"), analysis.getsearchColumnCounter());

		analysis.stringOps(new ArrayList<>(Arrays.asList("^(\\S+)", "", "S(ti)m", "\\t([AB] ?[AB]?)$")), true);
		assertEquals(List.of("3.5\tti\tAA", "6.0\tti\tB"), analysis.ausgabe(2));
		assertTrue(analysis.stringOpsNoSpaces);
		assertEquals("S(ti)m", analysis.getStringOps().get(2));
	}

	@Test
	void sortAlphabeticalAndNumericalWithNonNumbersLast() throws Exception {
		analysis.setsearchColumnNumber("3");
		analysis.splitOne("\\t", new int[] { 3 });
		analysis.setSortArt(2);
		analysis.sortIt();
		assertEquals(List.of("3", "5", "7", "10", "20", "value", "x"), analysis.ausgabe(3));
		assertEquals(List.of("7", "4", "6", "2", "3", "1", "5"), analysis.getsearchColumnCounter());
		analysis.setSortArt(1);
		analysis.sortIt();
		assertEquals(List.of("10", "20", "3", "5", "7", "value", "x"), analysis.ausgabe(3));
	}

	@Test
	void startTimeByRowOrBySearchItem() throws Exception {
		analysis.startTime();
		assertEquals(0.0, analysis.startTime, "without startTimeCheck");
		analysis.startTimeCheck = true;
		analysis.startTimeRow = 3;
		analysis.startTimeColumn = 1;
		analysis.startTime();
		assertEquals(2.0, analysis.startTime);
		analysis.startTimeSearchItem = "Stim";
		analysis.startTime();
		assertEquals(3.5, analysis.startTime);
		analysis.startTimeSearchItem = "nothing";
		assertThrows(Exception.class, analysis::startTime);
	}

	@Test
	void calculationWithEachFmrtOptionAndAConversionError() throws Exception {
		analysis.dataset = 0;
		items("Stim", "OR");
		analysis.setsearchColumnNumber("1");
		analysis.dataset = 1;
		items("Pulse", "OR");
		analysis.setsearchColumnNumber("3");
		analysis.dataset = 2;
		analysis.startTime = 1.0;

		assertEquals("2.5\r\n5.0\r\n", analysis.createCalcItems(0, "data_1")[0]);
		assertEquals(2, analysis.dataset, "the current data set stays");
		analysis.createCalcItems(1, "data_2");
		assertEquals(List.of(19.0, 6.0), analysis.getCalcItems(1));
		analysis.setFormula("x + y");
		assertEquals(List.of("21.5", "11.0"), analysis.calcIt());
		assertEquals(List.of("1", "2"), analysis.getsearchColumnCounter());
		assertEquals(List.of(21.5, 11.0), analysis.getCalcErgebnisDouble());
		assertEquals(Math.ulp(19.0), Collections.max(analysis.getCalcGenauigkeitInput()));

		analysis.setfMRToptChoice(1);
		analysis.setUmSek(0.5);
		analysis.createCalcItems(0, "data_1");
		// Option 1 divides 2.5 and 5.0 by 0.5.
		assertEquals(List.of(5.0, 10.0), analysis.getCalcItems(0));
		analysis.setfMRToptChoice(2);
		analysis.setTR(2.0);
		// Option 2 divides by 0.5 * 2.0 = 1.0, so x returns to 2.5 and 5.0.
		analysis.createCalcItems(0, "data_1");
		analysis.setFormula("x * 2");
		assertEquals(List.of("5.0", "10.0"), analysis.calcIt());

		analysis.dataset = 0;
		analysis.setsearchColumnNumber("2");
		// Column 2 holds "Stim", which is no number, so the series fails and is cleared.
		String[] error = analysis.createCalcItems(0, "data_1");
		assertEquals("", error[0]);
		assertTrue(error[1].startsWith("data_1") && error[1].contains("Stim"), error[1]);
		assertTrue(analysis.getCalcItems(0).isEmpty());
		analysis.setFormula("x");
		assertTrue(analysis.calcIt().isEmpty());
		// No values leaves the single 0.0 precision entry.
		assertEquals(0.0, analysis.getCalcGenauigkeitOutput().get(0));
	}

	@Test
	void xmlRoundTripKeepsDataSetsPathAndSettings() throws Exception {
		analysis.matVarName = "mySearch";
		analysis.dataset = 3;
		// Markup characters and a tab test the escaping and whitespace handling of the XML round
		// trip.
		items("a<&>\tb", "AND", "Pulse:->Stim", "LOOP");
		analysis.setsearchColumnNumber("1,3");
		analysis.setSortArt(2);
		analysis.setStringOps(new ArrayList<>(Arrays.asList("(x)", "", "", "")));
		analysis.setDelimiter("\\t");
		analysis.setoptionHeaderJump(2);
		analysis.setFormula("x-y");
		analysis.setTR(2.5);
		File xml = dir.resolve("search.xml").toFile();
		analysis.writeXML(analysis, xml);

		DW_analysis loaded = new DW_analysis();
		loaded.initData(6);
		loaded.xsdFileName = "DWxmlSchema1.0.xsd";
		assertEquals(0, loaded.readXML(loaded, xml, true));
		assertEquals("mySearch", loaded.matVarName);
		assertEquals(analysis.path.getAbsolutePath(), loaded.path.getAbsolutePath());
		assertEquals(3, loaded.dataset);
		assertEquals(List.of("a<&>\tb", "Pulse:->Stim"), loaded.getsearchList());
		assertEquals(List.of("AND", "LOOP"), loaded.getsearchRelationList());
		assertEquals("1,3", loaded.getsearchColumnNumber());
		assertEquals(2, loaded.getSortArt());
		assertEquals("(x)", loaded.getStringOps().get(0));
		assertEquals("\\t", loaded.getDelimiter());
		assertEquals(2, loaded.getoptionHeaderJump());
		assertEquals("x-y", loaded.getFormula());
		assertEquals(2.5, loaded.getTR());
		loaded.dataset = 0;
		// Only data set 3 had items, so the loaded set 0 stays empty.
		assertTrue(loaded.getsearchList().isEmpty());
	}

	@Test
	void saveAsTextMatAndCsv() throws Exception {
		search("Stim", "OR");
		File txt = dir.resolve("out.txt").toFile();
		analysis.saveAsTextMatCsv("Textfile(*.txt)", txt, "1\r\n2\r\n", "", false, false);
		assertEquals("1\r\n2\r\n", Files.readString(txt.toPath()));

		File mat = dir.resolve("out.mat").toFile();
		analysis.saveAsTextMatCsv("Matlab(*.mat)", mat, "1.5\r\n2", "res", false, false);
		// The second save with both extend flags set adds a variable alongside "res".
		analysis.saveAsTextMatCsv("Matlab(*.mat)", mat, "3.5\tStim\r\n6.0\tStim", "res_search", true, true);
		Map<String, MLArray> content = new MatFileReader(mat).getContent();
		assertEquals(2, content.get("res").getM());
		assertTrue(content.containsKey("res_search"));

		File csv = dir.resolve("out.csv").toFile();
		analysis.saveAsTextMatCsv("CSV(*.csv)", csv, "a\tb\r\n", "", false, false);
		// CSV output replaces the tab with a semicolon.
		assertEquals("a;b\r\n", Files.readString(csv.toPath()));
	}
}
