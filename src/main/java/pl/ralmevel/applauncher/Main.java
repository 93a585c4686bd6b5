/*
 * Installs the error dialog handler first, so setup failures are reported. Then it wires
 * properties, the platform's installed-version source and user preferences into the launcher.
 */
package pl.ralmevel.applauncher;

import java.lang.reflect.InvocationTargetException;

public class Main {
    public static boolean isMacOs() {
        return System.getProperty("os.name")
                .toLowerCase()
                .contains("mac");
    }

    public static void main(String[] args) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        UncaughtErrorHandler.install();

        AppProperties appProperties = new AppProperties("applauncher.properties");
        // macOS reads the installed version from a properties file in the working directory; other
        // systems read system preferences.
        InstalledVersionSource versionSource = isMacOs() ?
                PropertiesVersionSource.load("ef.metadata") :
                new SystemPreferencesVersionSource(appProperties);
        UserPreferencesConfig preferences = new UserPreferencesConfig(appProperties);

        new Launcher(appProperties, versionSource, preferences).launch(args);
    }
}
