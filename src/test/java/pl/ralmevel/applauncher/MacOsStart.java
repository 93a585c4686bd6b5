package pl.ralmevel.applauncher;

import java.awt.GraphicsEnvironment;
import java.util.prefs.Preferences;

/** Starts Main as on macOS: fonts and Preferences start under Linux's own os.name, which they need here. */
public class MacOsStart {
    public static void main(String[] args) throws Exception {
        // Both are set up before os.name changes, because they read it when first used.
        GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts();
        Preferences.userRoot();
        System.setProperty("os.name", "Mac OS X");
        Main.main(args);
    }
}
