/*
 * Preference overrides for the splash; empty means fall back to the required setting.
 */
package pl.ralmevel.applauncher;

import java.awt.Color;
import java.net.URL;
import java.util.Optional;

public interface OptionalSplashConfig {
    Optional<Color> findColor();

    Optional<String> findCopyright();

    Optional<URL> findImageUrl();

    Optional<URL> findIconImageUrl();
}
