/*
 * Reads launcher settings from a classpath properties file once and serves them by key. A required
 * key that is absent fails fast with IllegalStateException. It also supplies the default splash
 * look.
 */
package pl.ralmevel.applauncher;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

public class AppProperties implements SplashConfig {
    private final Properties properties;

    public AppProperties(String name) {
        properties = new Properties();
        // A resource missing from the classpath yields a null stream, so load fails with
        // NullPointerException rather than the wrapped IOException.
        try (InputStream stream = getClass().getClassLoader().getResourceAsStream(name)) {
            properties.load(stream);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private String getRequired(String key) {
        String value = properties.getProperty(key);

        if (value == null) {
            throw new IllegalStateException("AppLauncherProperties null value for key: " + key);
        }

        return value;
    }

    public String getMainClass() {
        return getRequired("main-class");
    }

    public String getLauncherVersion() {
        return getRequired("launcher-version");
    }

    public String getUserKey() {
        return getRequired("user-key");
    }

    public String getPreferencesRoot() {
        return getRequired("preferences-root");
    }

    @Override
    public String getCopyright() {
        return getRequired("splash-copyright-note");
    }

    @Override
    public Color getColor() {
        // The value is a decimal RGB integer: 16711680 gives red and 255 gives blue. Hex text such
        // as FF0000 throws NumberFormatException.
        String foregroundColorRgb = getRequired("color");
        return new Color(Integer.parseInt(foregroundColorRgb));
    }

    @Override
    public URL getImageUrl() {
        return this.getClass().getClassLoader().getResource("splash.png");
    }

    @Override
    public URL getIconImageUrl() {
        return this.getClass().getClassLoader().getResource("application-icon.png");
    }
}
