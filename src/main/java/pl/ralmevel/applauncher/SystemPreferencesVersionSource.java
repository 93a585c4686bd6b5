/*
 * Reads the installed version from the system preferences node named by preferences-root,
 * returning null when none is recorded.
 */
package pl.ralmevel.applauncher;

import java.util.prefs.Preferences;

public class SystemPreferencesVersionSource extends PreferencesStore implements InstalledVersionSource {
    private final Preferences preferences;

    public SystemPreferencesVersionSource(AppProperties properties) {
        this.preferences = Preferences.systemRoot().node(properties.getPreferencesRoot());
    }

    @Override
    protected Preferences getPreferences() {
        return preferences;
    }

    @Override
    public String getInstalledVersion() {
        // Looks in a fixed child node under that root.
        return getString("easyfix", "install_version", null);
    }
}
