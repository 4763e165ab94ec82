/*
 * Writes analysis output to plain text, CSV, MATLAB .mat files (via JMatIO) and XML, and reads an
 * XML file back after checking it against an XSD schema. Each writer first sets the right
 * extension on the target name. It then either replaces the file, or, for the .mat and CSV table
 * exports, reads the existing table, merges one new key/value entry into it and writes the whole
 * table back. Both table exporters use the same merge rule: row 0 holds headers, column 0 holds
 * row keys, and the new value goes into the matching row and column, with a row or header column
 * appended when there is no match. Most I/O errors are shown to the user as a modal error Alert
 * kept in the alert field; the CSV table exporter prints stack traces instead. readXML relies on
 * getSchemaLocation, which uses findMatches, to find the schema next to the code source or in
 * fallback directories.
 */
package mivomex;

import com.jmatio.io.MatFileReader;
import com.jmatio.io.MatFileWriter;
import com.jmatio.types.MLArray;
import com.jmatio.types.MLCell;
import com.jmatio.types.MLChar;
import com.jmatio.types.MLDouble;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.ButtonType;

import javax.xml.XMLConstants;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.jdom2.input.SAXBuilder;
import org.xml.sax.SAXException;

public class export {

	/**
	 * Lines of a file collected by read, which clears the list first, so it only ever holds the
	 * latest file's lines.
	 */
	private ArrayList<String> XmlReading = new ArrayList<>();
	/**
	 * Each failure path replaces this with a new error Alert; showAndWait blocks until the user
	 * closes it, so these methods are expected to run on the JavaFX application thread.
	 */
	Alert alert;
	// Schreibt Strings in eine TXT-Datei (Eingabepfad TXT oder LOG)
	public void exportToText(File Path, String Export,boolean overwrite) {
		File newPath;
		BufferedWriter bw = null;
		// A name ending in .txt or .log loses its last four characters and gets .txt, so "run.log"
		// becomes "run.txt"; any other name gets .txt appended, so "run.csv" becomes
		// "run.csv.txt".
		if (!Path.getName().endsWith(".txt") && !Path.getName().endsWith(".log")) {
			newPath = new File(Path.getAbsolutePath() + ".txt");
		} else {
			newPath = new File(Path.getAbsoluteFile().toString().substring(0,
					Path.getAbsoluteFile().toString().length() - 4) + ".txt");
		}
		try {
			// Opening a FileOutputStream without append replaces any earlier content; the text is
			// written as UTF-8 in one piece.
			bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(newPath), StandardCharsets.UTF_8));
			bw.write(Export);
			bw.flush();
		} catch (IOException ex) {
			alert=new Alert(AlertType.ERROR);
			alert.setTitle("ERROR");
			alert.setHeaderText(null);
			alert.setContentText(ex.toString());
			alert.showAndWait();
		} finally {
			// The writer is closed even after a write failure; bw is still null if opening the
			// stream failed, so close is skipped.
			try {
				if (bw != null) bw.close();
			} catch (IOException ex) {
				alert=new Alert(AlertType.ERROR);
				alert.setTitle("ERROR");
				alert.setHeaderText(null);
				alert.setContentText("Fehler beim close des writers.\n"+ex);
				alert.showAndWait();
			}

		}
	}

	// Schreibt 1-dim Arrays nach mat
	public void exportToMat(File Path, String Export, String VarName, boolean extendMat, boolean extendVar) {
		File newPath;
		String error = "";
		if (!Path.getName().endsWith(".mat")) {
			newPath = new File(Path.getAbsolutePath() + ".mat");
		} else {
			newPath = Path;
		}
		// An empty VarName is taken from the file name without its four-character .mat suffix, so
		// "trial.mat" yields the variable "trial".
		if (VarName.equals("")) {
			VarName = newPath.getName().substring(0, newPath.getName().length() - 4);
		}

		boolean exists = newPath.exists();
		// Extending needs an existing file, so a missing file always takes the create branch, even
		// when extendMat was requested.
		if (!exists) {
			extendMat = false;
		}

		if (!extendMat) /* In diesem Fall soll eine neue Datei angelegt werden */ {
			// Values are expected one per line with "\r\n" breaks; text that uses bare "\n" stays
			// one element, fails to parse and ends up stored as a single string.
			String[] split = Export.split("\r\n");
			ArrayList<MLArray> list;

			// First attempt: an n-by-1 double column with one parsed value per line, e.g.
			// "1.5\r\n2" gives the 2x1 array [1.5; 2].
			MLDouble mlDouble = new MLDouble(VarName, new int[] { split.length, 1 });
			try {
				for (int i = 0; i < split.length; i++) {
					mlDouble.set(Double.valueOf(split[i]), i);
				}
				list = new ArrayList<MLArray>();

				list.add(mlDouble);
				// Constructing the writer writes the file, so whatever was at that path is
				// replaced by this single variable.
				new MatFileWriter(newPath.getAbsolutePath(), list);
				
			} catch (NumberFormatException e) {
				// A non-empty error string signals the fallback to text storage; an IOException
				// from the write triggers that retry as well.
				error = error + e;

			} catch (IOException e) {
				error = error + e;

			}
			// Falls String, dann wird dies hier später geschrieben
			if (error.length() > 0) {
				// Fallback: a 1-by-n cell array holding one char array per line, under the same
				// variable name, so "a\r\nb" becomes the 1x2 cell {'a','b'}.
				MLCell mlCell = new MLCell(VarName, new int[] { 1, split.length });
				try {
					for (int i = 0; i < split.length; i++) {
						mlCell.set(new MLChar(VarName, split[i]), i);
					}
					list = new ArrayList<MLArray>();

					list.add(mlCell);
					new MatFileWriter(newPath.getAbsolutePath(), list);
				} catch (IOException ex) {
					alert=new Alert(AlertType.ERROR);
					alert.setTitle("ERROR");
					alert.setHeaderText(null);
					alert.setContentText(error+ "\n"+ ex);
					alert.showAndWait();
				}
			}
		}
		// ---------------------------------------------------------------------------------------------------------------------
		else /* Datei existiert und soll erweitert werden */ {
			String[] split = Export.split("\r\n");
			String newName = VarName;
			Map<String, MLArray> data = null;
			try {
				// The existing variables are loaded so they can be written back alongside the new
				// one; if loading fails, data stays null and nothing is written.
				MatFileReader mfr = new MatFileReader(newPath.getAbsolutePath());
				data = mfr.getContent();
			} catch (IOException e) {
				alert=new Alert(AlertType.ERROR);
				alert.setTitle("ERROR");
				alert.setHeaderText(null);
				alert.setContentText(error+ "\n"+ e);
				alert.showAndWait();
			}

			if (data != null) {
				if (extendVar) /*
								 * Wenn Variablenname schon vergeben sein kann dei Variable erweitert werden
								 */ {
					// With extendVar, a name that is already taken gets a numeric suffix, tried
					// from _0 upward: if "v" and "v_0" exist, the new variable becomes "v_1".
					// Without extendVar, the put below replaces a variable of the same name.
					boolean test = true;
					int ext = 0;
					while (test) {
						test = false;
						if (data.containsKey(newName)) {
							newName = VarName + "_" + ext;
							test = true;
							ext++;
						}
					}
				}
				try {
					MLDouble mlDouble = new MLDouble(newName, new int[] { split.length, 1 });
					for (int i = 0; i < split.length; i++) {
						mlDouble.set(Double.valueOf(split[i]), i);
					}
					data.put(newName, mlDouble);
					// All loaded variables plus the new one are rewritten, because the writer
					// produces a whole new file rather than appending.
					new MatFileWriter(newPath.getAbsolutePath(), data.values());
				} catch (NumberFormatException e) {
					error = error + e;
				} catch (FileNotFoundException e) {
					error = error + e;
				} catch (IOException e) {
					error = error + e;
				}
				// As in the create branch, any failure of the numeric attempt leads to a retry
				// that stores a cell of strings under the same chosen name.
				if (error.length() > 0) {
					try {
						MLCell mlCell = new MLCell(newName, new int[] { 1, split.length });
						for (int i = 0; i < split.length; i++) {
							mlCell.set(new MLChar(VarName, split[i]), i);
						}
						data.put(newName, mlCell);
						new MatFileWriter(newPath.getAbsolutePath(), data.values());
					} catch (IOException ex) {
						alert=new Alert(AlertType.ERROR);
						alert.setTitle("ERROR");
						alert.setHeaderText(null);
						alert.setContentText(error+ "\n"+ ex);
						alert.showAndWait();
					}
				}
			}
		}
		System.gc();

	}

	/**
	 * Schreibt oder erweitert un bestehende Variablen Namen Export[CellArray 1]
	 * Werte [Cellarray 2]
	 */
	public void exportToMat(File Path, ArrayList<ArrayList<String>> export1, String VarName, boolean extendMat,
			boolean extendVar) {
		File newPath;
		String error = "";

		// Stays empty when the file does not exist, so only VarName is written; otherwise it is
		// replaced by the file's variables, and all of them are written back at the end.
		Map<String, MLArray> data = new HashMap<String, MLArray>();
		MatFileReader mfr;
		if (!Path.getName().endsWith(".mat")) {
			newPath = new File(Path.getAbsolutePath() + ".mat");
		} else {
			newPath = Path;
		}
		// ---------------------------------------------------------------------------------------------------------------------
			boolean exists = newPath.exists();
			if (exists) /* Datei existiert und soll erweitert werden */ {
				try {
					mfr = new MatFileReader(newPath.getAbsolutePath());
					data = mfr.getContent();
					// The merge always reads the variable named "results", whatever VarName is;
					// when that variable is absent, export1 is written unchanged.
					MLArray mlArray = data.get("results");

					if (mlArray != null) {
						ArrayList<ArrayList<String>> importMATvar = new ArrayList<ArrayList<String>>();

						// importierten MLCell array in 2D ArrayList umwandeln
						for (int zeileGeladen = 0; zeileGeladen < mlArray.getM(); zeileGeladen++) {
							ArrayList<String> inhalt = new ArrayList<String>();
							for (int spalteGeladen = 0; spalteGeladen < mlArray.getN(); spalteGeladen++) {
								// Each cell's text is stripped of newlines, tabs and single
								// quotes, then split on "="; the trimmed second piece is kept as
								// the plain cell value.
								String[] splitter = ((MLCell) mlArray).get(zeileGeladen, spalteGeladen)
										.contentToString().replaceAll("\n", "").replaceAll("\t", "").replaceAll("'","")
										.split("=");
								String wert = splitter[1].trim();
								inhalt.add(wert);
							}
							importMATvar.add(inhalt);
						}
						// Schauen, ob VP und SuchID vorhanden sind und die ArrayList des importierten
						// Arrays entsprechend ändern

						int vpVorhanden = -1;
						// Umspringen falls vorhanden
						for (int zeile = 1; zeile < importMATvar.size(); zeile++) {
							// Row 0 is the header, so key matching starts at row 1 and compares
							// column 0 with column 0 of every export row; break only leaves the
							// inner loop, so the last matching existing row wins, and empty keys
							// never match.
							for (int zeileExport = 0; zeileExport < export1.size(); zeileExport++) {
								if (!importMATvar.get(zeile).get(0).equals("")
										&& importMATvar.get(zeile).get(0).equals(export1.get(zeileExport).get(0))) {
									vpVorhanden = zeile;
									break;
								}
							}
						}
						int sucheVorhanden = -1;
						// Spaltenindex umspringen falls vorhanden
						for (int spalte = 1; spalte < importMATvar.get(0).size(); spalte++) {
							// Looks for a header cell of the existing table, from column 1 on,
							// that equals one of the entries of export1's first row at indexes
							// below export1.size(); as with rows, the last match wins.
							for (int spalteExport = 0; spalteExport < export1.size(); spalteExport++) {
								if (!importMATvar.get(0).get(spalte).equals("")
										&& importMATvar.get(0).get(spalte).equals(export1.get(0).get(spalteExport))) {
									sucheVorhanden = spalte;
									break;
								}
							}
						}

						// zu importierendes Array an gewünschte Stelle verschoben und importiertes wert
						// und header überschrieben
						if (vpVorhanden != -1) {
							// Four cases follow, using export1.get(1).get(0) as row key,
							// export1.get(0).get(1) as column header and export1.get(1).get(1) as
							// value. Here both exist: the row is padded with blanks up to the
							// column and that cell is overwritten.
							if (sucheVorhanden != -1) {
								ArrayList<String> neuerWert = importMATvar.get(vpVorhanden);
								for (int i = importMATvar.get(vpVorhanden).size(); i < sucheVorhanden + 1; i++) {
									neuerWert.add("");
								}
								neuerWert.set(sucheVorhanden, export1.get(1).get(1));

								importMATvar.set(vpVorhanden, neuerWert);
							} else {
								// Row exists, column is new: the header gains a column, the row is
								// padded to one short of the new header width, and the value is
								// appended. Example: header [ID,A,B], row [p1,1] and export
								// [[ID,C],[p1,5]] give header [ID,A,B,C] and row [p1,1,"",5].
								ArrayList<String> neuerWert = importMATvar.get(vpVorhanden);
								importMATvar.get(0).add(export1.get(0).get(1));
								for (int i = neuerWert.size(); i < importMATvar.get(0).size() - 1; i++) {
									neuerWert.add("");
								}
								neuerWert.add(export1.get(1).get(1));

								importMATvar.set(vpVorhanden, neuerWert);

							}
						}
						// sonst neue VP hinzufügen
						else {
							if (sucheVorhanden != -1) {
								// Row is new, column exists: the new row holds the key, blanks for
								// columns 1 to sucheVorhanden-1, and the value at sucheVorhanden.
								ArrayList<String> neueVP = new ArrayList<String>();
								neueVP.add(export1.get(1).get(0));
								for (int i = 1; i < sucheVorhanden; i++)
									neueVP.add("");
								neueVP.add(export1.get(1).get(1));
								importMATvar.add(neueVP);
							} else {
								// Neither exists: the new row is padded to the old header width,
								// then the header gains a column and the row takes the value in
								// that last position.
								ArrayList<String> neueVP = new ArrayList<String>();
								neueVP.add(export1.get(1).get(0));
								for (int i = 1; i < importMATvar.get(0).size(); i++)
									neueVP.add("");
								importMATvar.get(0).add(export1.get(0).get(1));
								neueVP.add(export1.get(1).get(1));
								importMATvar.add(neueVP);
							}
						}

						// From here on, the merged table replaces the caller's export1 and is what
						// gets written.
						export1 = importMATvar;
					}

				} catch (IOException e) {
					alert=new Alert(AlertType.ERROR);
					alert.setTitle("ERROR");
					alert.setHeaderText(null);
					alert.setContentText(error+ "\n"+ e);
					alert.showAndWait();
					// If the existing file cannot be read, nothing is written.
					return;
				}
			}

		try {

			// The cell's width comes from row 0; the loops below pad every row with blanks to the
			// longest row's length so the table is rectangular.
			MLCell mlCell = new MLCell(VarName, new int[] { export1.size(), export1.get(0).size() });

			int maxZeilenLength = -1;
			for (ArrayList<String> ar : export1) {
				if (maxZeilenLength < ar.size())
					maxZeilenLength = ar.size();
			}

			for (int i = 0; i < export1.size(); i++) {
				for (int zeilenAuffuellen = export1.get(i).size(); zeilenAuffuellen < maxZeilenLength; zeilenAuffuellen++)
					export1.get(i).add("");
			}

			for (int i = 0; i < export1.size(); i++) {
				for (int j = 0; j < export1.get(i).size(); j++) {
					mlCell.set(new MLChar(VarName, export1.get(i).get(j)), i, j);
				}
				for (int zeilenAuffuellen = export1.get(i).size(); zeilenAuffuellen < export1.get(i).size(); zeilenAuffuellen++) {
					mlCell.set(new MLChar(VarName, ""), i, zeilenAuffuellen);
				}
			}
			data.put(VarName, mlCell);
			// Writes every loaded variable plus VarName, replacing a variable of the same name,
			// into a fresh file at that path.
			new MatFileWriter(newPath.getAbsolutePath(), data.values());

		} catch (IOException ex) {
			alert=new Alert(AlertType.ERROR);
			alert.setTitle("ERROR");
			alert.setHeaderText(null);
			alert.setContentText(error+ "\n"+ ex);
			alert.showAndWait();
		}
	}

	public void exportToCSV(File Path, String Export,boolean overwrite) {
		File newPath;
		BufferedWriter bw = null;
		// A name without ".csv" loses a three-character extension, so "run.txt" becomes "run.csv", and
		// "run" becomes "run.csv". Tabs become ";" separators.
		if (!Path.getName().endsWith(".csv")) {
			newPath = new File(
					Path.getAbsolutePath().replaceFirst("\\.[^./\\\\]{3}$", "") + ".csv");
		} else {
			newPath = Path;
		}

		try {
			// Without append, the stream replaces earlier content; the text is written as UTF-8.
			bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(newPath), StandardCharsets.UTF_8));
			bw.write(Export.replaceAll("\t", ";"));
			bw.flush();
		} catch (IOException ex) {
			alert=new Alert(AlertType.ERROR);
			alert.setTitle("ERROR");
			alert.setHeaderText(null);
			alert.setContentText(ex.toString());
			alert.showAndWait();
		} finally {
			try {
				if (bw != null) bw.close();
			} catch (IOException e) {
				alert=new Alert(AlertType.ERROR);
				alert.setTitle("ERROR");
				alert.setHeaderText(null);
				alert.setContentText("Fehler beim close des writers.\n"+e);
				alert.showAndWait();
			}

		}
	}

	/**
	 * Uses the same header/key merge as the table exportToMat, but on a ";"-separated file: an
	 * existing file is always read and merged, otherwise export1 is written as it is.
	 */
	public void exportToCSV(File Path, ArrayList<ArrayList<String>> export1, String filename, boolean extendCsv) {

		File newPath;
		Writer writer = null;
		// Only a missing .csv suffix is appended, so "res" becomes "res.csv" and "res.txt" becomes
		// "res.txt.csv".
		if (!Path.getName().endsWith(".csv"))
			newPath = new File(Path.getAbsolutePath() + ".csv");
		else
			newPath = Path;

		if (newPath.exists()) {

			BufferedReader reader = null;
			String line;
			ArrayList<ArrayList<String>> importCSV;

			try {
				reader = new BufferedReader(new FileReader(newPath));

				importCSV = new ArrayList<ArrayList<String>>();
				int suchSpalteIndexGefunden = -1;
				int logfileIndexGefunden = -1;
				while ((line = reader.readLine()) != null) {
					// String.split drops trailing empty fields, so the line "p1;5;;" becomes [p1,
					// 5] and rows can be shorter than the header; only the row being changed gets
					// padded.
					String[] splitter = line.split(";");
					ArrayList<String> inhalt = new ArrayList<String>();
					for (String zelle : splitter)
						inhalt.add(zelle);
					importCSV.add(inhalt);
				}
				reader.close();

				// Schauen, ob VP und SuchID vorhanden sind und die ArrayList des importierten
				// Arrays entsprechend ändern

				int vpVorhanden = -1;
				// Umspringen falls vorhanden
				for (int zeile = 1; zeile < importCSV.size(); zeile++) {
					// Same rule as the .mat merge: rows from 1 on are matched by column 0, and the
					// last matching row wins.
					for (int zeileExport = 0; zeileExport < export1.size(); zeileExport++) {
						if (!importCSV.get(zeile).get(0).equals("")
								&& importCSV.get(zeile).get(0).equals(export1.get(zeileExport).get(0))) {
							vpVorhanden = zeile;
							break;
						}
					}
				}
				int sucheVorhanden = -1;
				// Spaltenindex umspringen falls vorhanden
				for (int spalte = 1; spalte < importCSV.get(0).size(); spalte++) {
					for (int spalteExport = 0; spalteExport < export1.size(); spalteExport++) {
						if (!importCSV.get(0).get(spalte).equals("")
								&& importCSV.get(0).get(spalte).equals(export1.get(0).get(spalteExport))) {
							sucheVorhanden = spalte;
							break;
						}
					}
				}

				// zu importierendes Array an gewünschte Stelle verschoben und importiertes wert
				// und header überschrieben
				if (vpVorhanden != -1) {
					// The four placement cases match the .mat merge, taking the same row key,
					// header and value from export1 rows 0 and 1.
					if (sucheVorhanden != -1) {
						ArrayList<String> neuerWert = importCSV.get(vpVorhanden);
						for (int i = importCSV.get(vpVorhanden).size(); i < sucheVorhanden + 1; i++) {
							neuerWert.add("");
						}
						neuerWert.set(sucheVorhanden, export1.get(1).get(1));

						importCSV.set(vpVorhanden, neuerWert);
					} else {
						ArrayList<String> neuerWert = importCSV.get(vpVorhanden);
						importCSV.get(0).add(export1.get(0).get(1));
						for (int i = neuerWert.size(); i < importCSV.get(0).size() - 1; i++) {
							neuerWert.add("");
						}
						neuerWert.add(export1.get(1).get(1));

						importCSV.set(vpVorhanden, neuerWert);

					}
				}
				// sonst neue VP hinzufügen
				else {
					if (sucheVorhanden != -1) {
						ArrayList<String> neueVP = new ArrayList<String>();
						neueVP.add(export1.get(1).get(0));
						for (int i = 1; i < sucheVorhanden; i++)
							neueVP.add("");
						neueVP.add(export1.get(1).get(1));
						importCSV.add(neueVP);
					} else {
						ArrayList<String> neueVP = new ArrayList<String>();
						neueVP.add(export1.get(1).get(0));
						for (int i = 1; i < importCSV.get(0).size(); i++)
							neueVP.add("");
						importCSV.get(0).add(export1.get(0).get(1));
						neueVP.add(export1.get(1).get(1));
						importCSV.add(neueVP);
					}
				}

				export1 = importCSV;
			} catch (IOException ex) {
				// After a read failure nothing is written, so the file keeps its rows.
				ex.printStackTrace();
				return;
			}

		}

		try {
			// FileWriter uses the platform default charset, unlike the UTF-8 writer of the plain
			// CSV export, and replaces the file.
			writer = new BufferedWriter(new FileWriter(newPath));
			for (ArrayList<String> spalte : export1) {
				String gesamtZeile = "";
				for (String zeile : spalte) {
					gesamtZeile = gesamtZeile + zeile + ";";
				}
				// Each row is joined with ";" and the trailing separator is cut off, so [p1,5] is
				// written as "p1;5" followed by "\n".
				gesamtZeile = gesamtZeile.substring(0, gesamtZeile.length() - 1);
				writer.write(gesamtZeile + "\n");
			}
			writer.flush();
			writer.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// Schreibt DW_analysis nach xml
	public void writeXML(DW_analysis analysis, File Path) throws Exception {
		// The analysis supplies the document as ready-made lines, which are always written with
		// overwrite set.
		ArrayList<String> document = analysis.savetoXML();

		writeXMLnow(document, Path, true);
	}

	/**
	 * Adds .xml when it is missing and writes each line in UTF-8 followed by the platform line
	 * separator; with overwrite false, nothing is written.
	 */
	private void writeXMLnow(ArrayList<String> document, File Path, boolean overwrite) {
		File newPath;
		BufferedWriter bw = null;
		if (!Path.getName().endsWith(".xml")) {
			newPath = new File(Path.getAbsolutePath() + ".xml");
		} else {
			newPath = Path;
		}
		if (overwrite) {
			/* Datei wird überschrieben */
			try {
				bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(newPath), "UTF8"));
				for (String zeile : document) {
					bw.write(zeile);
					bw.newLine();
				}
				bw.flush();
			} catch (IOException ex) {
				alert=new Alert(AlertType.ERROR);
				alert.setTitle("ERROR");
				alert.setHeaderText(null);
				alert.setContentText(ex.toString());
				alert.showAndWait();
			} finally {
				try {
					if (bw != null) bw.close();
				} catch (IOException ex) {
					alert=new Alert(AlertType.ERROR);
					alert.setTitle("ERROR");
					alert.setHeaderText(null);
					alert.setContentText(ex.toString());
					alert.showAndWait();
				}
			}
		}
	}

	/**
	 * Collects each successive non-overlapping match of pattern in s as a MatchResult snapshot, in
	 * order; input with no match yields an empty list.
	 */
	public static Iterable<MatchResult> findMatches(String pattern, CharSequence s) {

		List<MatchResult> results = new ArrayList<MatchResult>();

		for (Matcher m = Pattern.compile(pattern).matcher(s); m.find();)

			results.add(m.toMatchResult());

		return results;

	}

	/**
	 * Tries four places in turn and returns the first that exists; if none exists, it throws an
	 * Exception that names the per-user MivoMex directory.
	 */
	public File getSchemaLocation(String xsdSchemaFileName) throws Exception {
		String pattern = "";
		// The pattern matches directory prefixes ending in "/" within the code source URI path;
		// the Windows pattern also requires a drive such as "C:".
		if (File.separator.equals("\\"))
			pattern = "([a-zA-Z]:)+(/[a-zA-Z0-9_.-]+)+/+";
		else if (File.separator.equals("/"))
			pattern = "(/[a-zA-Z0-9_.-]+)+/+";
		String fullPath = export.class.getProtectionDomain().getCodeSource().getLocation().toURI().getPath();
		String ergP = "";

		// The last match is kept, which for "/opt/app/lib/run.jar" is "/opt/app/lib/", the
		// directory holding the code; with no match, ergP stays empty.
		for (MatchResult r : findMatches(pattern, fullPath))
			ergP = r.group();

		// FIRST TRY:
		File schemaLocation = new File(ergP + File.separator + xsdSchemaFileName);
		if (!schemaLocation.exists()) {
			// SECOND TRY:
			schemaLocation = new File("." + xsdSchemaFileName);

			if (!schemaLocation.exists()) {
				// THIRD TRY:
				schemaLocation = new File(System.getProperty("user.dir"), xsdSchemaFileName);
				if (!schemaLocation.exists()) {
					// FOURTH TRY:
					schemaLocation = new File(
							System.getProperty("user.home") + File.separator + "MivoMex", xsdSchemaFileName);
					if (!schemaLocation.exists())
						throw new Exception(schemaLocation.getName() + " could not found. Please copy the file "
								+ xsdSchemaFileName + " in the directory "
								+ System.getProperty("user.home") + File.separator + "MivoMex");
				}
			}
		}

		return schemaLocation;
	}

	/**
	 * Returns 0 once the file has been validated and loaded into analysis, or -1 after the
	 * invalid-document alert; a missing schema, and failures that are not a SAXException,
	 * propagate to the caller.
	 */
	public int readXML(DW_analysis analysis, File Path, boolean batchjob) throws Exception {
		// The separator prefix lets getSchemaLocation join the name to a directory path by plain
		// concatenation.
		String xmlSchema = File.separator + analysis.xsdFileName;

		// Validieren
		SchemaFactory factory = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
		// The document is validated against the XSD before it is parsed and loaded into analysis.
		File schemaLocation = getSchemaLocation(xmlSchema); // testen ob Schema-File vorhanden

		Schema schema = factory.newSchema(schemaLocation);

		Validator validator = schema.newValidator();
		// keine externen DTDs oder Entities beim Validieren auflösen
		validator.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");
		Source source = new StreamSource(Path);
		try {
			validator.validate(source);
			// XML einlesen
			SAXBuilder builder = new SAXBuilder();
			// With external entities and external DTD loading switched off, the parse reads only
			// the file itself; validation already happened above, so none is done here.
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			org.jdom2.Document doc = builder.build(Path);
			org.jdom2.Element root = doc.getRootElement();
			analysis.loadfromXML(root);

		} catch (SAXException ex) {
			alert=new Alert(AlertType.ERROR);
			alert.setTitle("XML-Error");
			alert.setHeaderText("XML file is not valid!");
			
			// Whichever button closes the alert, -1 is returned.
			Optional<ButtonType> result = alert.showAndWait();
			if(result.get()==ButtonType.OK) {				
				return -1;
			}
			else {
				return -1;
			}
			
		}
		return 0;
	}

	/**
	 * Reads the file as UTF-8 lines into XmlReading; after an I/O error, the list keeps the lines
	 * read before the error.
	 */
	private void read(File Path) {
		XmlReading.clear();
		String zeile;
		BufferedReader br = null;

		try {
			br = new BufferedReader(new InputStreamReader(new FileInputStream(Path), StandardCharsets.UTF_8));

			for (zeile = br.readLine(); zeile != null; zeile = br.readLine()) {
				XmlReading.add(zeile);
			}
		} catch (IOException e) {
			alert=new Alert(AlertType.ERROR);
			alert.setTitle("ERROR");
			alert.setHeaderText(null);
			alert.setContentText("export.read() "+e);
			alert.showAndWait();
		}
	}

}
