/*
 * Tests the ValvaLia updater end to end by running its driver and launcher as separate JVM
 * processes in a temporary app folder. Before each test, serve() builds a zip whose entries all
 * sit under a MivoMex/ folder and records its SHA-1. It writes ValvaLia.txt, seeds the app folder
 * with an old jar and properties, and starts an HTTP server process over the served folder. Each
 * test then calls update() or run(), which pass a sleeping process's PID, the download address in
 * quelle, the versions, the excluded files and a checksum on the command line, and it checks the
 * joined output and the app folder; stop() ends the server afterwards.
 */
package valvalia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** ValvaLia in a temporary folder against the stand-in update server of stubs/. */
class ValvaLiaUpdateTest {

    /**
     * JUnit creates a fresh directory for every test, so served and app never carry files from an
     * earlier test.
     */
    @TempDir
    Path dir;
    Path served;
    Path app;
    Process server;
    String url;
    /**
     * Lowercase hex, as HexFormat.of() formats by default; tests pass it as given, in upper case,
     * or replace it.
     */
    String sha1;
    /**
     * Tests may overwrite this before calling update(), which reads it at call time.
     */
    String quelle;
    /**
     * False unless a test sets it; update() hands it to the driver as the backup system property.
     */
    boolean backup;

    @BeforeEach
    void serve() throws Exception {
        served = Files.createDirectories(dir.resolve("served"));
        app = Files.createDirectories(dir.resolve("app"));
        File zip = served.resolve("MivoMex.zip").toFile();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // Every entry is prefixed with MivoMex/, so a correct unpack must strip that folder
            // and skip the two excluded names.
            for (String[] entry : new String[][] { { "MivoMex/MivoMex.jar", "new jar" }, { "MivoMex/MivoMex.properties", "Language=de" },
                    { "MivoMex/ValvaLia.jar", "other updater" }, { "MivoMex/html_help/page.html", "help" } }) {
                out.putNextEntry(new ZipEntry(entry[0]));
                out.write(entry[1].getBytes());
            }
        }
        // Computed after the try block has closed the stream, so the digest covers the complete
        // zip including its central directory.
        sha1 = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(Files.readAllBytes(zip.toPath())));
        Files.writeString(served.resolve("ValvaLia.txt"), "01.01.17.00.00.00\n");
        Files.createDirectories(app.resolve("html_help"));
        Files.writeString(app.resolve("MivoMex.jar"), "old jar");
        Files.writeString(app.resolve("MivoMex.properties"), "Language=en");

        // The java launcher runs the single source file directly; the relative path resolves
        // against the test's working directory.
        server = new ProcessBuilder("java", "../stubs/UpdateServer.java", served.toString()).start();
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        url = line.substring(line.indexOf("http://"));
        quelle = url + "download.php?file=MivoMex.zip";
    }

    @AfterEach
    void stop() {
        server.destroy();
    }

    /** Runs a class of this module as a process in the app folder; returns its exit code and output lines. */
    Object[] run(List<String> env, String... command) throws Exception {
        // Reuses the test JVM's class path so the module's classes and their dependencies are
        // found.
        List<String> cmd = new ArrayList<>(List.of("java", "-cp", System.getProperty("java.class.path")));
        cmd.addAll(List.of(command));
        // Standard error is discarded, so only standard output reaches the returned text, and
        // relative file names resolve inside app.
        ProcessBuilder pb = new ProcessBuilder(cmd).directory(app.toFile()).redirectError(ProcessBuilder.Redirect.DISCARD);
        // Splits at the first '=' only, so a value may itself contain '='.
        for (String e : env) pb.environment().put(e.split("=", 2)[0], e.split("=", 2)[1]);
        Process p = pb.start();
        // Output is read to the end before waiting, so a child that writes a lot cannot block on a
        // full pipe; joining with \n leaves no trailing newline, which the endsWith checks rely
        // on.
        List<String> lines = new BufferedReader(new InputStreamReader(p.getInputStream())).lines().toList();
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        return new Object[] { p.exitValue(), String.join("\n", lines) };
    }

    Object[] update(Process program, String checksum, boolean press) throws Exception {
        return run(List.of(), "-Dpress=" + press, "-Dbackup=" + backup, "valvalia.ValvaLiaDriver", "--pid=" + program.pid() + "@host",
                "--name=MivoMex", "--quelle=" + quelle, "--oldversion=1.2 10.10.22.17.00.00",
                "--newversion=1.3 17.12.26.10.00.00", "--excludefiles=MivoMex.properties;ValvaLia.jar", "--sha1=" + checksum);
    }

    @Test
    void startShowsWhatWillBeUpdated() throws Exception {
        Process program = new ProcessBuilder("sleep", "60").start();
        String list = (String) update(program, sha1, false)[1];
        // With press false only the header and the file list are printed, starting with the
        // current and new versions.
        assertTrue(list.startsWith("Update MivoMex\n############################\ncurrent version: 1.2 10.10.22.17.00.00\n"
                + "new version: 1.3 17.12.26.10.00.00\n---"), list);
        assertTrue(program.isAlive(), "nothing is ended before Update is pressed");
        program.destroy();
    }

    @Test
    void updateEndsTheProgramDownloadsAndUnpacksAllButTheExcludedFiles() throws Exception {
        Process program = new ProcessBuilder("sleep", "60").start();
        // Upper-casing the digest checks that the comparison ignores hex case.
        String list = (String) update(program, sha1.toUpperCase(), true)[1];
        assertTrue(program.waitFor(10, TimeUnit.SECONDS), "the program is ended by its PID");
        assertTrue(list.contains("finish!"), list);
        assertTrue(list.contains("* file will not extract: MivoMex.properties"), list);
        assertEquals("new jar", Files.readString(app.resolve("MivoMex.jar")));
        assertEquals("help", Files.readString(app.resolve("html_help/page.html")));
        // The excluded properties file keeps its old value instead of the zip's Language=de.
        assertEquals("Language=en", Files.readString(app.resolve("MivoMex.properties")));
        assertFalse(Files.exists(app.resolve("ValvaLia.jar")));
        assertFalse(Files.exists(app.resolve("MivoMex")), "the MivoMex/ folder of the zip is stripped");
    }

    @Test
    void aWrongSha1StopsBeforeUnpacking() throws Exception {
        Process program = new ProcessBuilder("sleep", "60").start();
        // Four digits can never equal a forty-digit SHA-1 hex digest.
        String list = (String) update(program, "0000", true)[1];
        assertTrue(list.contains("SHA1 check failed"), list);
        // Matches any line containing extract, including the "will not extract" notices, so
        // nothing may be listed for unpacking.
        assertFalse(list.contains("extract"), list);
        assertEquals("old jar", Files.readString(app.resolve("MivoMex.jar")));
    }

    @Test
    void aFailedDownloadOrExtractionIsReportedAndUpdateCanBePressedAgain() throws Exception {
        quelle = served.toString(); // off Windows a path is taken as an SMB share, and a plain path is no smb: URL
        // An empty checksum still lets a run reach extraction, which the second half of this test
        // relies on.
        String list = (String) update(new ProcessBuilder("sleep", "60").start(), "", true)[1];
        assertTrue(list.contains("download failed!\n  java.net.MalformedURLException"), list);
        // The output ends with the button state, showing that Update stays pressable after the
        // failure.
        assertTrue(list.endsWith("Update disabled: false"), list);

        quelle = url + "download.php?file=MivoMex.zip";
        byte[] zip = Files.readAllBytes(served.resolve("MivoMex.zip"));
        Files.write(served.resolve("MivoMex.zip"), java.util.Arrays.copyOf(zip, 60)); // cut inside the first entry
        list = (String) update(new ProcessBuilder("sleep", "60").start(), "", true)[1];
        assertTrue(list.contains("extract failed!\n  java.io.EOFException"), list);
        assertFalse(list.contains("finish!"), list);
        assertTrue(list.endsWith("Update disabled: false"), list);
    }

    @Test
    void aFailedBackupIsReportedAndTheUpdateGoesOn() throws Exception {
        // The link points at a file that is never created, so reading it for the backup fails
        // under its relative name.
        Files.createSymbolicLink(app.resolve("gone.txt"), app.resolve("removed.txt"));
        backup = true;
        String list = (String) update(new ProcessBuilder("sleep", "60").start(), sha1, true)[1];
        assertTrue(list.contains("EXCEPTION\njava.io.FileNotFoundException: gone.txt"), list);
        assertTrue(list.contains("finish!"), list);
        assertEquals("new jar", Files.readString(app.resolve("MivoMex.jar")));
    }

    @Test
    void selfUpdateExitsZeroWhenNotNewerAndMinusOneWithoutServer() throws Exception {
        // The environment variable points the launcher at the local server instead of any other
        // update source.
        assertEquals(0, run(List.of("VALVALIA_UPDATE_SERVER=" + url), "valvalia.Launcher", "--name=ValvaLia")[0]);
        assertFalse(Files.exists(app.resolve("ValvaLia.jar_new")));
        // Nothing is expected to listen on port 1; an exit of -1 is seen as 255 because only the
        // low eight bits of the status survive on Unix-like systems.
        assertEquals(255, run(List.of("VALVALIA_UPDATE_SERVER=http://127.0.0.1:1/"), "valvalia.Launcher", "--name=ValvaLia")[0]);
    }
}
