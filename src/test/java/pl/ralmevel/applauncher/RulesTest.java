/*
 * Checks single rules in this JVM, without a launch: numeric version order, how the local-version
 * preference splits, metadata that has no installed version, refusal of unusable keys and of
 * unexpected bundle content, and the text of an error report.
 */
package pl.ralmevel.applauncher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InvalidClassException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.prefs.Preferences;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class RulesTest {
    @Test
    void versionsCompareNumericallyPartByPart() {
        // Compared part by part as numbers, 10 beats 9, so 1.10.0 is the largest even though it
        // sorts before 1.9.0 as text.
        assertEquals("1.10.0", Stream.of("1.9.0", "1.10.0", "1.2").map(Version::parse).max(Version::compareTo).get().toString());
        // When every part of the shorter version matches, the shorter one sorts first.
        assertTrue(Version.parse("1.2").compareTo(Version.parse("1.2.1")) < 0);
    }

    @Test
    void localVersionIsLauncherVersionSlashPath() {
        AppProperties properties = new AppProperties("applauncher.properties");
        UserPreferencesConfig preferences = new UserPreferencesConfig(properties);
        Preferences node = Preferences.userRoot().node(properties.getPreferencesRoot()).node("applauncher");

        // The value splits at its first '/': "3.1.0" is the version and everything after it, with
        // its leading slash, is the file.
        node.put("easyfix_local_version", "3.1.0//updates/local.app");
        VersionedFile local = preferences.getLocalVersion().get();
        assertEquals("3.1.0", local.getVersion());
        assertEquals(new File("/updates/local.app"), local.getFile());

        // A value without a '/' is rejected, and so is an empty one.
        node.put("easyfix_local_version", "3.1.0");
        assertFalse(preferences.getLocalVersion().isPresent());
        node.put("easyfix_local_version", "");
        assertFalse(preferences.getLocalVersion().isPresent());
    }

    @Test
    void metadataWithoutAnInstalledVersionGivesNone() {
        // A metadata file that doesn't exist gives a null version rather than an exception.
        assertNull(PropertiesVersionSource.load("missing.metadata").getInstalledVersion());
    }

    @Test
    void bundleIsRefusedForAnUnusableKeyOrAnUnexpectedClass() throws Exception {
        // A list holding a Date, where the bundle format holds a nonce, a key map and the content.
        byte[] bundle = TestLaunch.serialize(new ArrayList<>(Collections.singletonList(new Date())));

        // Each of these keys is expected to be refused with "Null key" before the content is
        // looked at.
        for (String key : Arrays.asList("", "abc", "0011223344")) {
            assertEquals("Null key", assertThrows(BundleException.class,
                    () -> EncryptedBundle.read(new ByteArrayInputStream(bundle), key)).getMessage());
        }
        // With a usable key, deserializing the Date is refused with InvalidClassException.
        assertTrue(assertThrows(InvalidClassException.class,
                () -> EncryptedBundle.read(new ByteArrayInputStream(bundle), TestLaunch.KEY)).getMessage()
                .endsWith("Unexpected class in bundle"));
    }

    @Test
    void errorReportNamesTheErrorAndWhereItCameFrom() {
        // The report is the throwable's toString followed by its stack, so it also names this test
        // method.
        String report = ErrorFormatter.format(new IllegalStateException("Required file: /x/2.0.1.app"));

        assertTrue(report.startsWith("java.lang.IllegalStateException: Required file: /x/2.0.1.app"), report);
        assertTrue(report.contains("at " + RulesTest.class.getName() + ".errorReportNamesTheErrorAndWhereItCameFrom"), report);
    }
}
