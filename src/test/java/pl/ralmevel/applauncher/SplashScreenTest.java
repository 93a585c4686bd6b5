package pl.ralmevel.applauncher;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.prefs.Preferences;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SplashScreenTest {
    @TempDir
    Path dir;

    @Test
    void userPreferencesOverrideThePropertiesAndUnusableOnesFallBack() throws Exception {
        AppProperties properties = new AppProperties("applauncher.properties");
        UserPreferencesConfig preferences = new UserPreferencesConfig(properties);
        Preferences node = Preferences.userRoot().node(properties.getPreferencesRoot()).node("applauncher");
        // Image preferences hold URL-encoded file URLs; encodedImageUrl makes images whose widths,
        // 30 and 16, tell them apart in the result.
        node.put("splash_color", "255");
        node.put("splash_copyright", "User note");
        node.put("splash_image", encodedImageUrl(30));
        node.put("splash_icon_image", encodedImageUrl(16));

        assertEquals(Arrays.asList(new Color(255), "User note", 30, 16), shown(properties, preferences));

        // "blue" isn't a number, "not a url" isn't a URL, and "%%" fails URL decoding, so each of
        // these falls back, as does the removed note.
        node.put("splash_color", "blue");
        node.remove("splash_copyright");
        node.put("splash_image", "not a url");
        node.put("splash_icon_image", "%%");

        // 400 and 32 are the widths of the default image and icon that AppProperties supplies.
        assertEquals(Arrays.asList(new Color(3368652), "Copyright (c) the application's authors", 400, 32), shown(properties, preferences));
    }

    /**
     * Writes a PNG of the given width and a height of 10 into the temporary folder and returns its
     * file URL URL-encoded.
     */
    private String encodedImageUrl(int width) throws Exception {
        File file = dir.resolve(width + ".png").toFile();
        ImageIO.write(new BufferedImage(width, 10, BufferedImage.TYPE_INT_RGB), "png", file);
        return URLEncoder.encode(file.toURI().toURL().toString(), "UTF-8");
    }

    /** The progress bar's color, the note, the image's and the icon's widths of the splash shown. */
    private static List<Object> shown(AppProperties properties, UserPreferencesConfig preferences) {
        // Building the splash shows it; the first visible frame is then taken to be the splash
        // window.
        SplashScreen splash = new SplashScreen(properties, preferences);
        Frame frame = Arrays.stream(Frame.getFrames()).filter(Frame::isVisible).findFirst().get();
        JPanel panel = (JPanel) ((JFrame) frame).getContentPane();
        BorderLayout layout = (BorderLayout) panel.getLayout();
        List<Object> shown = Arrays.asList(layout.getLayoutComponent(BorderLayout.CENTER).getForeground(),
                ((JLabel) layout.getLayoutComponent(BorderLayout.SOUTH)).getText(),
                ((JLabel) layout.getLayoutComponent(BorderLayout.NORTH)).getIcon().getIconWidth(),
                frame.getIconImage().getWidth(null));
        // The splash is closed before returning, because the test calls this twice and takes the
        // first visible frame each time.
        splash.close();
        return shown;
    }
}
