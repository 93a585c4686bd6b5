/*
 * Required splash settings, used whenever the matching override is empty.
 */
package pl.ralmevel.applauncher;

import java.awt.Color;
import java.net.URL;

public interface SplashConfig {
    Color getColor();

    String getCopyright();

    URL getImageUrl();

    URL getIconImageUrl();
}
