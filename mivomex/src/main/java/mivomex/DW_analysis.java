/*
 * Turns a tab-separated text log into numbered line lists and then into numeric series. Each step
 * reads one list slot and replaces another: einlesen fills slots 0, 4 and 5, search reads 5,
 * splitOne and stringOps read 5 or 1, and sortIt reads 5, 1 or 2. So the steps must run in that
 * order, and buildOriginalJumpFile must run again after the header jump changes. Per-set settings
 * live in Dataset objects chosen by the shared dataset index, and every setter such as
 * setsearchList acts on the set that index names. createCalcItems runs the whole chain for set 0
 * or 1 and fills the x or y series that calcIt evaluates.
 */
package mivomex;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.objecthunter.exp4j.Expression;
import net.objecthunter.exp4j.ExpressionBuilder;

import org.jdom2.Element;

/**
 * Analysis engine of MivoMex: reads a log file, searches it, pulls columns or string-op fields out
 * of the result, sorts it, computes the X/Y calculation items and keeps all settings of the six
 * data sets (data_0 ...), which it saves to and loads from XML.
 *
 * Output lists: 0 and 4 the file's lines, 1 the search result, 2 the column details or string-op
 * result, 3 the sorted result, 5 the jump file (the lines after the skipped header lines). Each
 * list has its own 1-based line numbers.
 */
public class DW_analysis extends export {

	/** Search settings and operations of one data set. */
	private static class Dataset {
		/**
		 * searchList and searchRelationList are parallel. search reads the relation at the same
		 * index as each item, so they must have the same length.
		 */
		ArrayList<String> searchList = new ArrayList<>();
		ArrayList<String> searchRelationList = new ArrayList<>();
		/**
		 * Comma-separated 1-based column numbers such as "1,3". When non-empty, createCalcItems
		 * parses it and sortIt takes list 2 as its source.
		 */
		String searchColumnNumber = "";
		/**
		 * 0 keeps the source order, 1 sorts as text and 2 sorts as numbers with non-numbers last
		 * (see sortIt).
		 */
		int sortArt = 0;
		/**
		 * Regular expressions, one output field each. Empty entries are kept in storage but
		 * skipped when matching.
		 */
		ArrayList<String> stringOps = new ArrayList<>();
	}

	/**
	 * Splits IF, NOT_IF, LOOP and LOOP_BACK items into their parts, for example
	 * "Pulse:->Resp:->2".
	 */
	static final String SEPARATOR = ":->";

	// fields read and written directly by the callers
	File path = new File("");
	/**
	 * Index into datasets that current() reads. It must stay below the number of data sets made by
	 * initData.
	 */
	int dataset = 0;
	String matVarName = "";
	String xsdFileName;
	/**
	 * 1-based column that be_found counts.
	 */
	int infoColumnNumber = 4;
	boolean startTimeCheck = false;
	double startTime = 0.0;
	String startTimeSearchItem = "";
	/**
	 * 1-based file line used by startTime when startTimeSearchItem is empty.
	 */
	int startTimeRow = 0;
	int startTimeColumn = 1;
	boolean stringOpsNoSpaces = false;

	private ArrayList<Dataset> datasets = new ArrayList<>();
	/**
	 * Caps how many data sets savetoXML writes and loadfromXML reads. clearALL leaves it as it is.
	 */
	private int maxDataset = Integer.MAX_VALUE;
	/**
	 * Used as a regular expression by String.split, so a real tab and the two characters
	 * backslash-t both split on tabs.
	 */
	private String delimiter = "\t";
	private int optionHeaderJump = 0;
	private boolean optionStrictSearch = false;
	private int searchHeader = -1;
	private String formula = "";
	/**
	 * 0 divides calc values by 1, 1 by UmSek, 2 by UmSek * TR (see createCalcItems).
	 */
	private int fMRToptChoice = 0;
	private double UmSek = 1.0;
	private double TR = 1.0;

	// output lists 0..5 with their line numbers
	private final List<List<String>> lists = new ArrayList<>();
	/**
	 * numbers.get(k).get(i) is the original 1-based file line of lists.get(k).get(i). setList
	 * always replaces both together.
	 */
	private final List<List<Integer>> numbers = new ArrayList<>();
	/**
	 * Line numbers, as strings, of the list last returned by ausgabe, or the indexes 1..n after
	 * calcIt.
	 */
	private ArrayList<String> searchColumnCounter = new ArrayList<>();

	/**
	 * Slot 0 holds the x series and slot 1 the y series, filled by createCalcItems.
	 */
	private final List<ArrayList<Double>> calcItems = new ArrayList<>();
	private List<Double> calcErgebnisDouble = new ArrayList<>();
	/**
	 * Math.ulp of every x and y input used by calcIt, appended in evaluation order.
	 */
	private List<Double> calcGenauigkeitInput = new ArrayList<>();
	private List<Double> calcGenauigkeitOutput = new ArrayList<>();

	public DW_analysis() {
		// The six list slots and two calc slots exist from the start, so later code only replaces
		// them with set and never adds slots.
		for (int k = 0; k < 6; k++) {
			lists.add(new ArrayList<>());
			numbers.add(new ArrayList<>());
		}
		calcItems.add(new ArrayList<>());
		calcItems.add(new ArrayList<>());
	}

	/** Makes n empty data sets. */
	public void initData(int n) {
		// dataset is not reset here, so it must already be below n.
		datasets = new ArrayList<>();
		for (int i = 0; i < n; i++) {
			datasets.add(new Dataset());
		}
	}

	/** How many data sets are read from and written to XML. */
	public void setMaxDataset(int n) {
		maxDataset = n;
	}

	private Dataset current() {
		return datasets.get(dataset);
	}

	// ------------------------------------------------------------------ reading and output lists

	/** Reads path as UTF-8 into lists 0 and 4, builds the jump file and returns the number of lines. */
	public int einlesen() throws IOException {
		List<String> lines = new ArrayList<>();
		List<Integer> nr = new ArrayList<>();
		try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8))) {
			for (String zeile = br.readLine(); zeile != null; zeile = br.readLine()) {
				lines.add(zeile);
				// After each add the size is the 1-based number of the line just read.
				nr.add(lines.size());
			}
		}
		setList(0, lines, nr);
		// Slots 0 and 4 refer to the same two list objects.
		setList(4, lines, nr);
		buildOriginalJumpFile();
		return lines.size();
	}

	/** List 5: the file's lines after the optionHeaderJump skipped ones. */
	public void buildOriginalJumpFile() {
		int from = Math.max(0, Math.min(optionHeaderJump, lists.get(0).size()));
		setList(5, new ArrayList<>(lists.get(0).subList(from, lists.get(0).size())),
				new ArrayList<>(numbers.get(0).subList(from, numbers.get(0).size())));
	}

	private void setList(int k, List<String> lines, List<Integer> nr) {
		lists.set(k, lines);
		numbers.set(k, nr);
	}

	/** Returns list k and makes its line numbers the current search column counter. */
	public List<String> ausgabe(int k) {
		// A side effect that callers read through getsearchColumnCounter after showing a list.
		searchColumnCounter = new ArrayList<>();
		for (Integer n : numbers.get(k)) {
			searchColumnCounter.add(String.valueOf(n));
		}
		return lists.get(k);
	}

	public int zeilen(int k) {
		return lists.get(k).size();
	}

	public List<String> getOriginalFile() {
		return lists.get(0);
	}

	/** Empties the search, details and sort results. */
	public void clearLists() {
		for (int k = 1; k <= 3; k++) {
			setList(k, new ArrayList<>(), new ArrayList<>());
		}
	}

	/** Puts everything but the schema file name and the data set count back to its defaults. */
	public void clearALL() {
		path = new File("");
		dataset = 0;
		matVarName = "";
		infoColumnNumber = 4;
		startTimeCheck = false;
		startTime = 0.0;
		startTimeSearchItem = "";
		startTimeRow = 0;
		startTimeColumn = 1;
		stringOpsNoSpaces = false;
		// Keeps the number of data sets and gives each one empty settings.
		initData(datasets.size());
		delimiter = "\t";
		optionHeaderJump = 0;
		optionStrictSearch = false;
		searchHeader = -1;
		formula = "";
		fMRToptChoice = 0;
		UmSek = 1.0;
		TR = 1.0;
		for (int k = 0; k < 6; k++) {
			setList(k, new ArrayList<>(), new ArrayList<>());
		}
		searchColumnCounter = new ArrayList<>();
		calcItems.set(0, new ArrayList<>());
		calcItems.set(1, new ArrayList<>());
		calcErgebnisDouble = new ArrayList<>();
		calcGenauigkeitInput = new ArrayList<>();
		calcGenauigkeitOutput = new ArrayList<>();
	}

	// ------------------------------------------------------------------ search

	/** Searches the jump file with the current data set's items into list 1. */
	public void search() throws Exception {
		List<String> lines = lists.get(5);
		List<Integer> nr = numbers.get(5);
		Dataset d = current();
		// Indexed by position in the jump file, not by line number.
		boolean[] added = new boolean[lines.size()];
		boolean anyAdding = false;
		for (int s = 0; s < d.searchList.size(); s++) {
			String item = d.searchList.get(s);
			String relation = d.searchRelationList.get(s);
			if (relation.equals("NOT") || relation.equals("AND")) {
				continue;
			}
			anyAdding = true;
			// The limit -1 keeps trailing empty parts, so "a:->" gives two parts.
			String[] parts = item.split(SEPARATOR, -1);
			switch (relation) {
			// OR matches the whole item, separator included.
			case "OR":
				for (int i = 0; i < lines.size(); i++) {
					if (matches(lines.get(i), item)) added[i] = true;
				}
				break;
			case "LINENO":
				int from;
				int to;
				try {
					String[] range = item.trim().split("-");
					if (range.length > 2) throw new NumberFormatException();
					from = Integer.parseInt(range[0].trim());
					to = Integer.parseInt(range[range.length - 1].trim());
				} catch (NumberFormatException e) {
					throw new Exception("wrong LINENO item: " + item);
				}
				for (int i = 0; i < lines.size(); i++) {
					// Compares with original line numbers. After a header jump of 3, "2-3" selects
					// nothing.
					if (nr.get(i) >= from && nr.get(i) <= to) added[i] = true;
				}
				break;
			case "IF":
			case "NOT_IF":
				int next;
				try {
					if (parts.length != 3) throw new NumberFormatException();
					next = Integer.parseInt(parts[2].trim());
				} catch (NumberFormatException e) {
					throw new Exception("wrong " + relation + " item: " + item);
				}
				for (int i = 0; i < lines.size(); i++) {
					if (!matches(lines.get(i), parts[0])) continue;
					boolean found = false;
					for (int j = i + 1; j <= i + next && j < lines.size() && !found; j++) {
						found = matches(lines.get(j), parts[1]);
					}
					// IF marks the start line when part 1 was found, and NOT_IF when it was not.
					if (found == relation.equals("IF")) added[i] = true;
				}
				break;
			case "LOOP":
			case "LOOP_BACK":
				if (parts.length != 2) {
					throw new Exception("wrong " + relation + " item: " + item);
				}
				int step = relation.equals("LOOP") ? 1 : -1;
				for (int i = 0; i < lines.size(); i++) {
					if (!matches(lines.get(i), parts[0])) continue;
					for (int j = i + step; j >= 0 && j < lines.size(); j += step) {
						if (matches(lines.get(j), parts[1])) {
							added[j] = true;
							break;
						}
					}
				}
				break;
			default:
				// Thrown before slot 1 is written, so the previous search result stays.
				throw new Exception("wrong relation: " + relation);
			}
		}
		List<String> result = new ArrayList<>();
		List<Integer> resultNr = new ArrayList<>();
		for (int i = 0; i < lines.size(); i++) {
			if (!anyAdding || added[i]) {
				boolean keep = true;
				for (int s = 0; s < d.searchList.size() && keep; s++) {
					String relation = d.searchRelationList.get(s);
					boolean match = matches(lines.get(i), d.searchList.get(s));
					// AND and NOT items match against the whole item with the same strict rule as
					// the other relations.
					if (relation.equals("AND") && !match || relation.equals("NOT") && match) keep = false;
				}
				if (keep) {
					result.add(lines.get(i));
					resultNr.add(nr.get(i));
				}
			}
		}
		setList(1, result, resultNr);
	}

	/** A line matches a term that it contains; as a whole word only when no letter, digit or _ touches it. */
	private boolean matches(String line, String term) {
		if (!optionStrictSearch) {
			return line.contains(term);
		}
		// Tries every occurrence, not just the first. In "5.5\tPulse_2" the term "Pulse" is
		// followed by '_', so it fails and no later occurrence exists. In "2.0\tPulse\t20" tabs
		// surround it and it matches.
		for (int i = line.indexOf(term); i >= 0; i = line.indexOf(term, i + 1)) {
			int end = i + term.length();
			boolean before = i > 0 && isWordChar(line.charAt(i - 1));
			boolean after = end < line.length() && isWordChar(line.charAt(end));
			if (!before && !after) return true;
		}
		return false;
	}

	private static boolean isWordChar(char c) {
		return Character.isLetterOrDigit(c) || c == '_';
	}

	/** The current data set's search items as {item, relation} rows. */
	public List<String[]> getsearchTable() {
		List<String[]> table = new ArrayList<>();
		for (int i = 0; i < current().searchList.size(); i++) {
			table.add(new String[] { current().searchList.get(i), current().searchRelationList.get(i) });
		}
		return table;
	}

	// ------------------------------------------------------------------ details, strings, sort, info

	/** The base of details and string ops: the search result with search items, else the jump file. */
	private int baseList() {
		// Does not run search itself: with items set, slot 1 holds whatever the last search left
		// there.
		return current().searchList.isEmpty() ? 5 : 1;
	}

	/** The given 1-based columns of each base line, joined by a tab, into list 2. */
	public void splitOne(String delimiter, int[] columns) {
		int base = baseList();
		List<String> result = new ArrayList<>();
		for (String zeile : lists.get(base)) {
			// The parameter, not the delimiter field, is the split regex. String.split drops
			// trailing empty fields.
			String[] splitter = zeile.split(delimiter);
			StringBuilder sb = new StringBuilder();
			for (int c = 0; c < columns.length; c++) {
				if (c > 0) sb.append("\t");
				// An out-of-range column adds nothing but still gets its tab, so fields stay
				// aligned. Columns 2, 9, 3 of the header give "event\t\tvalue".
				if (columns[c] >= 1 && columns[c] <= splitter.length) sb.append(splitter[columns[c] - 1]);
			}
			result.add(sb.toString());
		}
		setList(2, result, new ArrayList<>(numbers.get(base)));
	}

	/** The first match (group 1 if any) of each non-empty expression per base line, into list 2. */
	public void stringOps(ArrayList<String> expressions, boolean noSpaces) {
		setStringOps(expressions);
		stringOpsNoSpaces = noSpaces;
		List<Pattern> patterns = new ArrayList<>();
		for (String regex : expressions) {
			// Skipped entries give no field, so n non-empty expressions make n fields joined by n
			// - 1 tabs. A bad regex makes Pattern.compile throw.
			if (!regex.equals("")) patterns.add(Pattern.compile(regex));
		}
		int base = baseList();
		List<String> result = new ArrayList<>();
		for (String zeile : lists.get(base)) {
			StringBuilder sb = new StringBuilder();
			for (int p = 0; p < patterns.size(); p++) {
				if (p > 0) sb.append("\t");
				Matcher m = patterns.get(p).matcher(zeile);
				// Group 1 when the pattern has groups, else the whole match. No match leaves the
				// field empty.
				if (m.find()) sb.append(m.groupCount() > 0 ? m.group(1) : m.group());
			}
			// Spaces go after joining, so "\t([AB] ?[AB]?)$" on "...\tA A" gives "AA".
			result.add(noSpaces ? sb.toString().replace(" ", "") : sb.toString());
		}
		setList(2, result, new ArrayList<>(numbers.get(base)));
	}

	private boolean hasStringOps() {
		for (String s : current().stringOps) {
			if (!s.equals("")) return true;
		}
		return false;
	}

	/** Sorts the details, else the search result, else the jump file by the sort kind into list 3. */
	public void sortIt() {
		int source = 5;
		// Picks the source from the stored settings, the same order createCalcItems uses, not from
		// whether list 2 was filled.
		if (!current().searchColumnNumber.equals("") || hasStringOps()) {
			source = 2;
		} else if (!current().searchList.isEmpty()) {
			source = 1;
		}
		List<String> lines = lists.get(source);
		List<Integer> index = new ArrayList<>();
		for (int i = 0; i < lines.size(); i++) index.add(i);
		if (getSortArt() == 1) {
			// Plain String order, so "10" sorts before "3".
			index.sort(Comparator.comparing(lines::get));
		} else if (getSortArt() == 2) {
			// Non-numbers map to null and go last. List.sort is stable, so they keep their source
			// order. Column 3 of the sample log sorts to 3, 5, 7, 10, 20, value, x.
			index.sort(Comparator.comparing((Integer i) -> toNumber(lines.get(i)),
					Comparator.nullsLast(Comparator.naturalOrder())));
		}
		List<String> result = new ArrayList<>();
		List<Integer> nr = new ArrayList<>();
		for (Integer i : index) {
			result.add(lines.get(i));
			// Each line keeps its original number, so the counter after ausgabe(3) follows the new
			// order.
			nr.add(numbers.get(source).get(i));
		}
		setList(3, result, nr);
	}

	private static Double toNumber(String s) {
		try {
			return Double.valueOf(s.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** {value, count} for each distinct value of column infoColumnNumber in the jump file. */
	public String[][] be_found() {
		// Keeps first-seen order. Column 4 of the sample log gives type 1, A 2, B 3, "A A" 1.
		// Lines without that column are not counted.
		Map<String, Integer> count = new LinkedHashMap<>();
		for (String zeile : lists.get(5)) {
			String[] splitter = zeile.split(delimiter);
			if (infoColumnNumber >= 1 && infoColumnNumber <= splitter.length) {
				count.merge(splitter[infoColumnNumber - 1], 1, Integer::sum);
			}
		}
		String[][] result = new String[count.size()][];
		int i = 0;
		for (Map.Entry<String, Integer> e : count.entrySet()) {
			result[i++] = new String[] { e.getKey(), String.valueOf(e.getValue()) };
		}
		return result;
	}

	// ------------------------------------------------------------------ start time and calculation

	/** Sets startTime from column startTimeColumn of the start line, or to 0.0 without startTimeCheck. */
	public void startTime() throws Exception {
		if (!startTimeCheck) {
			startTime = 0.0;
			return;
		}
		// Reads the whole file, skipped header lines included.
		List<String> lines = lists.get(0);
		String zeile = null;
		// A non-empty search item takes precedence over startTimeRow. It uses plain contains and
		// takes the first matching line.
		if (!startTimeSearchItem.equals("")) {
			for (String l : lines) {
				if (l.contains(startTimeSearchItem)) {
					zeile = l;
					break;
				}
			}
		} else if (startTimeRow >= 1 && startTimeRow <= lines.size()) {
			zeile = lines.get(startTimeRow - 1);
		}
		if (zeile == null) {
			throw new Exception("no start time line");
		}
		String[] splitter = zeile.split(delimiter);
		if (startTimeColumn < 1 || startTimeColumn > splitter.length) {
			throw new Exception("no start time column " + startTimeColumn + " in: " + zeile);
		}
		// Row 3, column 1 of the sample log gives 2.0. A non-numeric field makes parseDouble throw
		// NumberFormatException.
		startTime = Double.parseDouble(splitter[startTimeColumn - 1].trim());
	}

	/**
	 * Runs data set xy's search, columns (or else string ops) and sort and converts each line to a
	 * number relative to the start time. Returns {values one per line, ""} or {"", error}.
	 */
	public String[] createCalcItems(int xy, String errorText) {
		// The backups are shallow copies of the slot lists. Every step replaces slots through
		// setList rather than changing them in place, so restoring them in finally gives back the
		// caller's lists and data set even after an error or the early return.
		int backupDataset = dataset;
		List<List<String>> backupLists = new ArrayList<>(lists);
		List<List<Integer>> backupNumbers = new ArrayList<>(numbers);
		ArrayList<Double> values = new ArrayList<>();
		// Runs before the try, so xy must be 0 or 1. On any failure the same list is cleared,
		// leaving the series empty.
		calcItems.set(xy, values);
		String[] result;
		try {
			dataset = xy;
			// Searches slot 5, so the jump file must already be built.
			search();
			List<String> lines = lists.get(1);
			// Columns take precedence over string ops, and both read the fresh search result.
			if (!current().searchColumnNumber.equals("")) {
				String[] splitter = current().searchColumnNumber.split(",");
				int[] column = new int[splitter.length];
				// Trim allows "1, 3". A non-number throws NumberFormatException, which the outer
				// catch turns into the error result.
				for (int i = 0; i < splitter.length; i++) column[i] = Integer.parseInt(splitter[i].trim());
				splitOne(delimiter, column);
				lines = lists.get(2);
			} else if (hasStringOps()) {
				stringOps(current().stringOps, stringOpsNoSpaces);
				lines = lists.get(2);
			}
			if (getSortArt() != 0) {
				sortIt();
				lines = lists.get(3);
			}
			// Option 1 with UmSek 0.5 divides by 0.5. Option 2 with UmSek 0.5 and TR 2.0 divides
			// by 1.0. Any other choice divides by 1.0.
			double divisor = fMRToptChoice == 1 ? UmSek : fMRToptChoice == 2 ? UmSek * TR : 1.0;
			StringBuilder sb = new StringBuilder();
			for (String zeile : lines) {
				double v;
				try {
					// The first non-numeric line aborts the whole series, and the error names that
					// line.
					v = Double.parseDouble(zeile.trim());
				} catch (NumberFormatException e) {
					values.clear();
					return new String[] { "", errorText + " " + zeile };
				}
				// With start time 1.0 and divisor 1.0, the lines "3.5" and "6.0" become 2.5 and
				// 5.0.
				values.add((v - startTime) / divisor);
				sb.append(values.get(values.size() - 1)).append("\r\n");
			}
			result = new String[] { sb.toString(), "" };
		} catch (Exception e) {
			values.clear();
			result = new String[] { "", errorText + " " + e };
		} finally {
			dataset = backupDataset;
			for (int k = 0; k < 6; k++) setList(k, backupLists.get(k), backupNumbers.get(k));
		}
		return result;
	}

	public List<Double> getCalcItems(int xy) {
		return calcItems.get(xy);
	}

	/** Evaluates the formula in x and y for each index of the lists it uses. */
	public List<String> calcIt() {
		// Only x and y are declared, so a formula naming anything else fails in build.
		Expression expression = new ExpressionBuilder(formula).variables("x", "y").build();
		// exp4j reports only the declared variables that the formula uses.
		boolean useX = expression.getVariableNames().contains("x");
		boolean useY = expression.getVariableNames().contains("y");
		List<Double> x = calcItems.get(0);
		List<Double> y = calcItems.get(1);
		// With both variables the shorter series sets the length. A formula using neither gives no
		// values.
		int n = useX && useY ? Math.min(x.size(), y.size()) : useX ? x.size() : useY ? y.size() : 0;
		List<String> result = new ArrayList<>();
		calcErgebnisDouble = new ArrayList<>();
		calcGenauigkeitInput = new ArrayList<>();
		calcGenauigkeitOutput = new ArrayList<>();
		searchColumnCounter = new ArrayList<>();
		for (int i = 0; i < n; i++) {
			if (useX) {
				expression.setVariable("x", x.get(i));
				calcGenauigkeitInput.add(Math.ulp(x.get(i)));
			}
			if (useY) {
				expression.setVariable("y", y.get(i));
				calcGenauigkeitInput.add(Math.ulp(y.get(i)));
			}
			double value = expression.evaluate();
			calcErgebnisDouble.add(value);
			calcGenauigkeitOutput.add(Math.ulp(value));
			result.add(String.valueOf(value));
			searchColumnCounter.add(String.valueOf(i + 1));
		}
		// After a run with no values each precision list still holds one 0.0.
		if (calcGenauigkeitInput.isEmpty()) calcGenauigkeitInput.add(0.0);
		if (calcGenauigkeitOutput.isEmpty()) calcGenauigkeitOutput.add(0.0);
		return result;
	}

	public List<Double> getCalcErgebnisDouble() {
		return calcErgebnisDouble;
	}

	public List<Double> getCalcGenauigkeitInput() {
		return calcGenauigkeitInput;
	}

	public List<Double> getCalcGenauigkeitOutput() {
		return calcGenauigkeitOutput;
	}

	// ------------------------------------------------------------------ saving

	/** Saves text as a text, Matlab or CSV file, as format names it. */
	public void saveAsTextMatCsv(String format, File file, String text, String varName, boolean extendVar, boolean extendMat) {
		// An unknown format string writes nothing.
		switch (format) {
		case "Textfile(*.txt)":
			exportToText(file, text, true);
			break;
		case "Matlab(*.mat)":
			exportToMat(file, text, varName, extendMat, extendVar);
			break;
		case "CSV(*.csv)":
			exportToCSV(file, text, true);
			break;
		default:
			break;
		}
	}

	/** All settings and data sets as the lines of an XML document that DWxmlSchema1.0.xsd validates. */
	public ArrayList<String> savetoXML() {
		ArrayList<String> doc = new ArrayList<>();
		doc.add("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		doc.add("<MivoMex>");
		doc.add("\t<Info>");
		doc.add(value("matVarName", "String", matVarName));
		doc.add(value("path", "String", path.getAbsolutePath()));
		doc.add(value("dataset", "Integer", dataset));
		doc.add(value("delimiter", "String", delimiter));
		doc.add(value("infoColumnNumber", "Integer", infoColumnNumber));
		doc.add(value("optionHeaderJump", "Integer", optionHeaderJump));
		doc.add(value("optionStrictSearch", "Boolean", optionStrictSearch));
		doc.add(value("searchHeader", "Integer", searchHeader));
		doc.add(value("startTimeCheck", "Boolean", startTimeCheck));
		doc.add(value("startTimeSearchItem", "String", startTimeSearchItem));
		doc.add(value("startTimeRow", "Integer", startTimeRow));
		doc.add(value("startTimeColumn", "Integer", startTimeColumn));
		doc.add(value("formula", "String", formula));
		doc.add(value("fMRToptChoice", "Integer", fMRToptChoice));
		doc.add(value("UmSek", "Double", UmSek));
		doc.add(value("TR", "Double", TR));
		doc.add(value("stringOpsNoSpaces", "Boolean", stringOpsNoSpaces));
		doc.add("\t</Info>");
		// Stops at the data set count or maxDataset, whichever is smaller.
		for (int i = 0; i < Math.min(maxDataset, datasets.size()); i++) {
			Dataset d = datasets.get(i);
			doc.add("\t<Dataset>");
			for (int s = 0; s < d.searchList.size(); s++) {
				doc.add("\t\t<Search><Item>" + escape(d.searchList.get(s)) + "</Item><Relation>"
						+ escape(d.searchRelationList.get(s)) + "</Relation></Search>");
			}
			doc.add(value("searchColumnNumber", "String", d.searchColumnNumber));
			doc.add(value("sortArt", "Integer", d.sortArt));
			// Empty entries are written too, so loading gives back the same number of string ops.
			for (String op : d.stringOps) {
				doc.add(value("stringOp", "String", op));
			}
			doc.add("\t</Dataset>");
		}
		doc.add("</MivoMex>");
		return doc;
	}

	private static String value(String name, String type, Object v) {
		// value("TR", "Double", 2.5) gives "\t\t<TR><Double>2.5</Double></TR>".
		return "\t\t<" + name + "><" + type + ">" + escape(String.valueOf(v)) + "</" + type + "></" + name + ">";
	}

	private static String escape(String s) {
		// & is replaced first so the entities added for < and > are not escaped again. Tabs pass
		// through unchanged.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** Loads what savetoXML wrote. */
	public void loadfromXML(Element root) throws Exception {
		// Each value is read back by the same name. A missing element makes the chained calls in
		// text throw.
		Element info = root.getChild("Info");
		matVarName = text(info, "matVarName");
		path = new File(text(info, "path"));
		dataset = Integer.parseInt(text(info, "dataset"));
		delimiter = text(info, "delimiter");
		infoColumnNumber = Integer.parseInt(text(info, "infoColumnNumber"));
		optionHeaderJump = Integer.parseInt(text(info, "optionHeaderJump"));
		optionStrictSearch = Boolean.parseBoolean(text(info, "optionStrictSearch"));
		searchHeader = Integer.parseInt(text(info, "searchHeader"));
		startTimeCheck = Boolean.parseBoolean(text(info, "startTimeCheck"));
		startTimeSearchItem = text(info, "startTimeSearchItem");
		startTimeRow = Integer.parseInt(text(info, "startTimeRow"));
		startTimeColumn = Integer.parseInt(text(info, "startTimeColumn"));
		formula = text(info, "formula");
		fMRToptChoice = Integer.parseInt(text(info, "fMRToptChoice"));
		UmSek = Double.parseDouble(text(info, "UmSek"));
		TR = Double.parseDouble(text(info, "TR"));
		stringOpsNoSpaces = Boolean.parseBoolean(text(info, "stringOpsNoSpaces"));
		List<Element> sets = root.getChildren("Dataset");
		// Data sets beyond those in the file, or beyond the cap, keep their current settings.
		for (int i = 0; i < sets.size() && i < Math.min(maxDataset, datasets.size()); i++) {
			Dataset d = new Dataset();
			for (Element search : sets.get(i).getChildren("Search")) {
				d.searchList.add(search.getChildText("Item"));
				d.searchRelationList.add(search.getChildText("Relation"));
			}
			d.searchColumnNumber = text(sets.get(i), "searchColumnNumber");
			d.sortArt = Integer.parseInt(text(sets.get(i), "sortArt"));
			for (Element op : sets.get(i).getChildren("stringOp")) {
				d.stringOps.add(op.getChildren().get(0).getText());
			}
			// Replaces the whole set, so nothing from the old search items remains.
			datasets.set(i, d);
		}
	}

	private static String text(Element parent, String name) {
		// The value sits inside a type wrapper element, as written by value, so the first child's
		// text is taken.
		return parent.getChild(name).getChildren().get(0).getText();
	}

	// ------------------------------------------------------------------ settings

	public ArrayList<String> getsearchList() {
		// Returns the current set's live list, so changes to it change the data set.
		return current().searchList;
	}

	public void setsearchList(ArrayList<String> searchList) {
		// Stores the given list itself, while setStringOps stores a copy.
		current().searchList = searchList;
	}

	public ArrayList<String> getsearchRelationList() {
		return current().searchRelationList;
	}

	public void setsearchRelationList(ArrayList<String> searchRelationList) {
		current().searchRelationList = searchRelationList;
	}

	public String getsearchColumnNumber() {
		return current().searchColumnNumber;
	}

	public void setsearchColumnNumber(String searchColumnNumber) {
		current().searchColumnNumber = searchColumnNumber;
	}

	public int getSortArt() {
		return current().sortArt;
	}

	public void setSortArt(int sortArt) {
		current().sortArt = sortArt;
	}

	public ArrayList<String> getStringOps() {
		return current().stringOps;
	}

	public void setStringOps(ArrayList<String> stringOps) {
		current().stringOps = new ArrayList<>(stringOps);
	}

	public List<String> getsearchColumnCounter() {
		return searchColumnCounter;
	}

	public void setsearchColumnCounter(ArrayList<String> searchColumnCounter) {
		this.searchColumnCounter = searchColumnCounter;
	}

	public String getDelimiter() {
		return delimiter;
	}

	public void setDelimiter(String delimiter) {
		this.delimiter = delimiter;
	}

	public int getoptionHeaderJump() {
		return optionHeaderJump;
	}

	public void setoptionHeaderJump(int optionHeaderJump) {
		this.optionHeaderJump = optionHeaderJump;
	}

	public boolean getoptionStrictSearch() {
		return optionStrictSearch;
	}

	public void setoptionStrictSearch(boolean optionStrictSearch) {
		this.optionStrictSearch = optionStrictSearch;
	}

	public int getsearchHeader() {
		return searchHeader;
	}

	public void setsearchHeader(int searchHeader) {
		this.searchHeader = searchHeader;
	}

	public String getFormula() {
		return formula;
	}

	public void setFormula(String formula) {
		this.formula = formula;
	}

	public int getfMRToptChoice() {
		return fMRToptChoice;
	}

	public void setfMRToptChoice(int fMRToptChoice) {
		this.fMRToptChoice = fMRToptChoice;
	}

	public double getUmSek() {
		return UmSek;
	}

	public void setUmSek(double umSek) {
		UmSek = umSek;
	}

	public double getTR() {
		return TR;
	}

	public void setTR(double tR) {
		TR = tR;
	}
}
