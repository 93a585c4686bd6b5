/*
 * Drives whole launches through TestLaunch. Each test writes encrypted bundles and preferences
 * into a temporary folder, starts Main or MacOsStart in a child JVM, and checks either the line
 * the bundled demo.Hello prints or the failure report. Between them the tests cover how a bundle
 * is chosen: the installed version named in system preferences, a local update named in user
 * preferences when its launcher version matches, and on macOS the metadata file or else the newest
 * bundle.
 */
package pl.ralmevel.applauncher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each launch runs in a JVM of its own, as the program does: URL.setURLStreamHandlerFactory works once per JVM. */
class LaunchTest {
    /**
     * The line Hello prints from the installed bundle: the launcher's arguments passed through, a
     * BundleClassLoader as its loader, its greeting served under an app: URL, and null for a
     * resource the bundle lacks.
     */
    private static final String INSTALLED = "args=a b, loader=BundleClassLoader, app:demo/greeting.txt=installed 2.0.1, missing=null\n";

    @TempDir
    Path dir;

    /**
     * Writes 2.0.1.app with the given key and records 2.0.1 as the installed version under this
     * launch's own preferences root; flush() stores it where the child JVM reads it.
     */
    private TestLaunch installed(String key) throws Exception {
        TestLaunch launch = new TestLaunch(dir);
        launch.writeBundle("2.0.1.app", key, "installed 2.0.1");
        launch.systemNode("easyfix").put("install_version", "2.0.1");
        launch.systemNode("easyfix").flush();
        return launch;
    }

    /**
     * Output always ends in '\n', so the search starts before that last character; for "x\ny\n",
     * lastIndexOf('\n', 2) is 1 and the result is "y\n".
     */
    private static String lastLine(String output) {
        return output.substring(output.lastIndexOf('\n', output.length() - 2) + 1);
    }

    @Test
    void installedBundleRunsWithTheLauncherArguments() throws Exception {
        assertEquals(INSTALLED, lastLine(installed(TestLaunch.KEY).run(Main.class, "a", "b")));
    }

    @Test
    void bundleForAnotherKeyIsRefused() throws Exception {
        // TestLaunch.run stops reading at the "Required file:" line, so that report is the last
        // line of the output.
        String output = installed(TestLaunch.OTHER_KEY).run(Main.class, "a", "b");

        assertTrue(output.contains("BundleException: Invalid key"), output);
        assertTrue(output.endsWith("IllegalStateException: Required file: " + dir.resolve("2.0.1.app").toAbsolutePath() + "\n"), output);
    }

    @Test
    void localUpdateOfThisLauncherVersionIsPreferred() throws Exception {
        TestLaunch launch = installed(TestLaunch.KEY);
        Files.createDirectories(dir.resolve("updates"));
        launch.writeBundle("updates/local.app", TestLaunch.KEY, "local update");
        // Per RulesTest, this value splits at its first '/' into version 3.1.0 and the relative
        // path updates/local.app, which the child resolves against its working folder, dir.
        launch.userNode("applauncher").put("easyfix_local_version", TestLaunch.LAUNCHER_VERSION + "/updates/local.app");
        launch.userNode("applauncher").flush();

        assertEquals(INSTALLED.replace("installed 2.0.1", "local update"), lastLine(launch.run(Main.class, "a", "b")));
    }

    @Test
    void localUpdateIsSkippedForAnotherLauncherVersionAndDroppedWhenItCannotLoad() throws Exception {
        TestLaunch launch = installed(TestLaunch.KEY);
        launch.writeBundle("local.app", TestLaunch.KEY, "local update");
        // 9.9.9 differs from LAUNCHER_VERSION, so this entry is skipped and, as the next
        // assertions show, kept.
        launch.userNode("applauncher").put("easyfix_local_version", "9.9.9/local.app");
        launch.userNode("applauncher").flush();

        assertEquals(INSTALLED, lastLine(launch.run(Main.class, "a", "b")));
        assertTrue(launch.storedUserPreferences("applauncher").contains("\"9.9.9/local.app\""));

        // This time the version matches but the file doesn't exist: the launch falls back to the
        // installed bundle and removes the entry.
        launch.userNode("applauncher").put("easyfix_local_version", TestLaunch.LAUNCHER_VERSION + "/missing.app");
        launch.userNode("applauncher").flush();

        assertEquals(INSTALLED, lastLine(launch.run(Main.class, "a", "b")));
        assertFalse(launch.storedUserPreferences("applauncher").contains("easyfix_local_version"));
    }

    @Test
    void macOsLaunchesTheMetadataVersionElseTheNewestBundle() throws Exception {
        TestLaunch launch = new TestLaunch(dir);
        launch.writeBundle("1.9.0.app", TestLaunch.KEY, "1.9.0");
        launch.writeBundle("1.10.0.app", TestLaunch.KEY, "1.10.0");

        // Without ef.metadata, 1.10.0 wins as the newer version, though it sorts before 1.9.0 as
        // text.
        assertTrue(launch.run(MacOsStart.class, "a").endsWith("app:demo/greeting.txt=1.10.0, missing=null\n"));

        Properties metadata = new Properties();
        metadata.setProperty("install_version", "1.9.0");
        // The metadata is written in dir, the child's working folder, so it is found there.
        try (OutputStream stream = Files.newOutputStream(dir.resolve("ef.metadata"))) {
            metadata.store(stream, null);
        }

        assertTrue(launch.run(MacOsStart.class, "a").endsWith("app:demo/greeting.txt=1.9.0, missing=null\n"));
    }
}
