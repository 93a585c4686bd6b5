/*
 * Reads the installed version from a properties file on disk, loaded once when the source is
 * created.
 */
package pl.ralmevel.applauncher;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

public class PropertiesVersionSource implements InstalledVersionSource {
    private String path;
    private Properties properties;

    private PropertiesVersionSource(String path, Properties properties) {
        this.path = path;
        this.properties = properties;
    }

    public static PropertiesVersionSource load(String path) {
        Properties properties = new Properties();

        try (FileInputStream stream = new FileInputStream(path)) {
            properties.load(stream);

        } catch (FileNotFoundException e) {
            // A missing file is only printed, leaving empty properties, so getInstalledVersion
            // returns null; other read errors are fatal.
            e.printStackTrace();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }

        return new PropertiesVersionSource(path, properties);
    }

    @Override
    public String getInstalledVersion() {
        // Null when the key is absent, which the launcher treats as a missing version on macOS.
        return getProperty("install_version", null);
    }

    private String getProperty(String key, String defaultValue) {
        return properties.getProperty(key, defaultValue);
    }
}
