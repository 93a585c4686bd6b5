/*
 * Shared read and remove helpers over a subclass-supplied preferences root, addressed by child
 * node path and key.
 */
package pl.ralmevel.applauncher;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

abstract class PreferencesStore {
    protected String getString(String path, String key, String defaultValue) {
        Preferences preferences = getPreferences().node(path);
        return preferences.get(key, defaultValue);
    }

    void removeValue(String path, String key) {
        getPreferences().node(path)
                .remove(key);

        // Flushing right away persists the removal; a BackingStoreException is rethrown unchecked.
        flush();
    }

    private void flush() {
        try {
            getPreferences().flush();

        } catch (BackingStoreException e) {
            throw new RuntimeException(e);
        }
    }

    protected abstract Preferences getPreferences();
}
