/*
 * Reads per-user launcher preferences: the path of a locally chosen bundle and optional splash
 * overrides. Every reader swallows missing or malformed values and returns empty, so the caller
 * falls back to defaults.
 */
package pl.ralmevel.applauncher;

import java.awt.Color;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Optional;
import java.util.prefs.Preferences;

public class UserPreferencesConfig extends PreferencesStore implements OptionalSplashConfig {
    private final Preferences preferences;

    public UserPreferencesConfig(AppProperties appProperties) {
        this.preferences = Preferences.userRoot().node(appProperties.getPreferencesRoot());
    }

    @Override
    protected Preferences getPreferences() {
        return preferences;
    }

    public Optional<VersionedFile> getLocalVersion() {
        // Stored as version/path, e.g. 3.1/dir/x.app; the default "0-0" has no slash and so gives
        // empty.
        String versionedFile = getString("applauncher", "easyfix_local_version", "0-0");

        try {
            return Optional.of(new VersionedFile(versionedFile));
        } catch (Exception e) {
            return Optional.empty();
        }
    }

    public void clearLocalVersion() {
        // Also flushes, so the removal survives this run.
        this.removeValue("applauncher", "easyfix_local_version");
    }

    @Override
    public Optional<Color> findColor() {
        try {
            String splashColor = getString("applauncher", "splash_color", null);
            // A decimal RGB value such as 65280 gives green; an absent value makes parseInt throw,
            // giving empty.
            return Optional.of(new Color(Integer.parseInt(splashColor)));
        } catch (Exception e) {
            return Optional.empty();
        }
    }

    @Override
    public Optional<String> findCopyright() {
        return Optional.ofNullable(getString("applauncher", "splash_copyright", null));
    }

    @Override
    public Optional<URL> findImageUrl() {
        try {
            String splashImage = getString("applauncher", "splash_image", null);
            // The stored text is URL-decoded as UTF-8 before parsing, so %20 becomes a space; an
            // absent value throws inside decode, giving empty.
            return Optional.of(new URL(URLDecoder.decode(splashImage, StandardCharsets.UTF_8.toString())));
        } catch (Exception e) {
            return Optional.empty();
        }
    }

    @Override
    public Optional<URL> findIconImageUrl() {
        try {
            String iconImageUrl = getString("applauncher", "splash_icon_image", null);
            return Optional.of(new URL(URLDecoder.decode(iconImageUrl, StandardCharsets.UTF_8.toString())));
        } catch (Exception e) {
            return Optional.empty();
        }
    }
}
