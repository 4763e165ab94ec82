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
	DW_analysis any;

	@BeforeEach
	void open() throws Exception {
		Path log = dir.resolve("run.log");
		Files.write(log, LOG.getBytes(StandardCharsets.UTF_8));
		any = new DW_analysis();
		any.initData(6);
		any.xsdFileName = "DWxmlSchema1.0.xsd";
		any.path = log.toFile();
		assertEquals(7, any.einlesen());
	}

	private void items(String... itemRelation) {
		ArrayList<String> items = new ArrayList<>();
		ArrayList<String> relations = new ArrayList<>();
		for (int i = 0; i < itemRelation.length; i += 2) {
			items.add(itemRelation[i]);
			relations.add(itemRelation[i + 1]);
		}
		any.setsearchList(items);
		any.setsearchRelationList(relations);
	}

	/** Runs the search and returns the line numbers of the result, checked against ausgabe's lines. */
	private List<String> search(String... itemRelation) throws Exception {
		items(itemRelation);
		any.buildOriginalJumpFile();
		any.search();
		List<String> lines = any.ausgabe(1);
		assertEquals(lines.size(), any.getsearchColumnCounter().size());
		return new ArrayList<>(any.getsearchColumnCounter());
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
		assertEquals(List.of("4"), search("Pulse", "OR", "Stim", "OR", "A", "AND", "Pulse_2", "NOT"),
				"AND and NOT filter what the other relations add");
		assertEquals(4, any.getsearchTable().size());
		Exception e = assertThrows(Exception.class, () -> search("Pulse:->Stim:->Resp", "LOOP"));
		assertTrue(e.toString().startsWith("java.lang.Exception: wrong") && e.toString().contains("LOOP"), e.toString());
	}

	@Test
	void wholeWordAndSkippedHeaderLines() throws Exception {
		assertEquals(List.of("3", "6"), search("Pulse", "OR"));
		any.setoptionStrictSearch(true);
		assertEquals(List.of("3"), search("Pulse", "OR"), "Pulse_2 touches an underscore");
		any.setoptionHeaderJump(3);
		assertEquals(List.of("4", "5", "6", "7"), search());
		any.ausgabe(5);
		assertEquals(List.of("4", "5", "6", "7"), any.getsearchColumnCounter());
		assertEquals(7, any.zeilen(0));
	}

	@Test
	void columnDetailsAndStringOpsTakeTheSearchResultOrTheWholeFile() throws Exception {
		any.splitOne("\\t", new int[] { 2, 9, 3 });
		assertEquals("event\t\tvalue", any.ausgabe(2).get(0));
		assertEquals(7, any.zeilen(2));
		search("Stim", "OR");
		any.splitOne("\\t", new int[] { 3 });
		assertEquals(List.of("5", "3"), any.ausgabe(2));
		assertEquals(List.of("4", "7"), any.getsearchColumnCounter());

		any.stringOps(new ArrayList<>(Arrays.asList("^(\\S+)", "", "S(ti)m", "\\t([AB] ?[AB]?)$")), true);
		assertEquals(List.of("3.5\tti\tAA", "6.0\tti\tB"), any.ausgabe(2));
		assertTrue(any.stringOpsNoSpaces);
		assertEquals("S(ti)m", any.getStringOps().get(2));
	}

	@Test
	void sortAlphabeticalAndNumericalWithNonNumbersLast() throws Exception {
		any.setsearchColumnNumber("3");
		any.splitOne("\\t", new int[] { 3 });
		any.setSortArt(2);
		any.sortIt();
		assertEquals(List.of("3", "5", "7", "10", "20", "value", "x"), any.ausgabe(3));
		assertEquals(List.of("7", "4", "6", "2", "3", "1", "5"), any.getsearchColumnCounter());
		any.setSortArt(1);
		any.sortIt();
		assertEquals(List.of("10", "20", "3", "5", "7", "value", "x"), any.ausgabe(3));
	}

	@Test
	void startTimeByRowOrBySearchItem() throws Exception {
		any.startTime();
		assertEquals(0.0, any.startTime, "without startTimeCheck");
		any.startTimeCheck = true;
		any.startTimeRow = 3;
		any.startTimeColumn = 1;
		any.startTime();
		assertEquals(2.0, any.startTime);
		any.startTimeSearchItem = "Stim";
		any.startTime();
		assertEquals(3.5, any.startTime);
		any.startTimeSearchItem = "nothing";
		assertThrows(Exception.class, any::startTime);
	}

	@Test
	void calculationWithEachFmrtOptionAndAConversionError() throws Exception {
		any.dataset = 0;
		items("Stim", "OR");
		any.setsearchColumnNumber("1");
		any.dataset = 1;
		items("Pulse", "OR");
		any.setsearchColumnNumber("3");
		any.dataset = 2;
		any.startTime = 1.0;

		assertEquals("2.5\r\n5.0\r\n", any.createCalcItems(0, "data_1")[0]);
		assertEquals(2, any.dataset, "the current data set stays");
		any.createCalcItems(1, "data_2");
		assertEquals(List.of(19.0, 6.0), any.getCalcItems(1));
		any.setFormula("x + y");
		assertEquals(List.of("21.5", "11.0"), any.calcIt());
		assertEquals(List.of("1", "2"), any.getsearchColumnCounter());
		assertEquals(List.of(21.5, 11.0), any.getCalcErgebnisDouble());
		assertEquals(Math.ulp(19.0), Collections.max(any.getCalcGenauigkeitInput()));

		any.setfMRToptChoice(1);
		any.setUmSek(0.5);
		any.createCalcItems(0, "data_1");
		assertEquals(List.of(5.0, 10.0), any.getCalcItems(0));
		any.setfMRToptChoice(2);
		any.setTR(2.0);
		any.createCalcItems(0, "data_1");
		any.setFormula("x * 2");
		assertEquals(List.of("5.0", "10.0"), any.calcIt());

		any.dataset = 0;
		any.setsearchColumnNumber("2");
		String[] error = any.createCalcItems(0, "data_1");
		assertEquals("", error[0]);
		assertTrue(error[1].startsWith("data_1") && error[1].contains("Stim"), error[1]);
		assertTrue(any.getCalcItems(0).isEmpty());
		any.setFormula("x");
		assertTrue(any.calcIt().isEmpty());
		assertEquals(0.0, any.getCalcGenauigkeitOutput().get(0));
	}

	@Test
	void xmlRoundTripKeepsDataSetsPathAndSettings() throws Exception {
		any.matVarName = "mySearch";
		any.dataset = 3;
		items("a<&>\tb", "AND", "Pulse:->Stim", "LOOP");
		any.setsearchColumnNumber("1,3");
		any.setSortArt(2);
		any.setStringOps(new ArrayList<>(Arrays.asList("(x)", "", "", "")));
		any.setDelimiter("\\t");
		any.setoptionHeaderJump(2);
		any.setFormula("x-y");
		any.setTR(2.5);
		File xml = dir.resolve("search.xml").toFile();
		any.writeXML(any, xml);

		DW_analysis loaded = new DW_analysis();
		loaded.initData(6);
		loaded.xsdFileName = "DWxmlSchema1.0.xsd";
		assertEquals(0, loaded.readXML(loaded, xml, true));
		assertEquals("mySearch", loaded.matVarName);
		assertEquals(any.path.getAbsolutePath(), loaded.path.getAbsolutePath());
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
		assertTrue(loaded.getsearchList().isEmpty());
	}

	@Test
	void saveAsTextMatAndCsv() throws Exception {
		search("Stim", "OR");
		File txt = dir.resolve("out.txt").toFile();
		any.saveAsTextMatCsv("Textfile(*.txt)", txt, "1\r\n2\r\n", "", false, false);
		assertEquals("1\r\n2\r\n", Files.readString(txt.toPath()));

		File mat = dir.resolve("out.mat").toFile();
		any.saveAsTextMatCsv("Matlab(*.mat)", mat, "1.5\r\n2", "res", false, false);
		any.saveAsTextMatCsv("Matlab(*.mat)", mat, "3.5\tStim\r\n6.0\tStim", "res_search", true, true);
		Map<String, MLArray> content = new MatFileReader(mat).getContent();
		assertEquals(2, content.get("res").getM());
		assertTrue(content.containsKey("res_search"));

		File csv = dir.resolve("out.csv").toFile();
		any.saveAsTextMatCsv("CSV(*.csv)", csv, "a\tb\r\n", "", false, false);
		assertEquals("a;b\r\n", Files.readString(csv.toPath()));
	}
}
