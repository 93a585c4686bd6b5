/*
 * Shows an undecorated, centred splash window with an image, an indeterminate progress bar and a
 * message. It is visible as soon as it is constructed and stays up until close disposes it. Each
 * setting comes from the optional preference override first and from the required config
 * otherwise.
 */
package pl.ralmevel.applauncher;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class SplashScreen {
    private final JFrame frame;
    private final JProgressBar progressBar;
    private final JLabel messageLabel;
    private final ImageIcon imageIcon;
    private final SplashConfig config;
    private final OptionalSplashConfig optionalConfig;

    public SplashScreen(SplashConfig config, OptionalSplashConfig optionalConfig) {

        // Both configs are stored first because the helper calls below read them.
        this.config = config;
        this.optionalConfig = optionalConfig;

        progressBar = new JProgressBar();
        progressBar.setBackground(Color.white);
        progressBar.setForeground(getForegroundColor());
        progressBar.setIndeterminate(true);
        messageLabel = new JLabel(getMessage());
        messageLabel.setBackground(Color.white);
        messageLabel.setFont(messageLabel.getFont().deriveFont(14f));
        imageIcon = new ImageIcon(getImageUrl());
        JPanel mainPanel = createPanel();
        mainPanel.setBackground(Color.white);

        frame = new JFrame();
        frame.setIconImage(loadIcon());
        frame.setUndecorated(true);
        frame.setContentPane(mainPanel);
        // pack sizes the frame to its content, which centerLocation needs before placement.
        frame.pack();
        frame.setLocation(centerLocation(frame.getSize()));
        frame.setVisible(true);
    	frame.setBackground(Color.white); 
    }

    private Color getForegroundColor() {
        // orElseGet calls the required getter only when no override exists, so a missing required
        // key throws only then.
        return optionalConfig.findColor()
                .orElseGet(config::getColor);
    }

    private String getMessage() {
        return optionalConfig.findCopyright()
                .orElseGet(config::getCopyright);
    }

    private URL getImageUrl() {
        return optionalConfig.findImageUrl()
                .orElseGet(config::getImageUrl);
    }

    private Image loadIcon() {
        try {
            // A null URL makes ImageIO.read throw IllegalArgumentException; a read failure becomes
            // IllegalStateException.
            return ImageIO.read(optionalConfig.findIconImageUrl().orElseGet(config::getIconImageUrl));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private JPanel createPanel() {
        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new BorderLayout());
        mainPanel.add(new JLabel(imageIcon), BorderLayout.NORTH);
        mainPanel.add(progressBar, BorderLayout.CENTER);
        mainPanel.add(messageLabel, BorderLayout.SOUTH);
        return mainPanel;
    }

    private static Point centerLocation(Dimension size) {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // For a 1920x1080 screen and a 400x300 frame this gives (760, 390).
        int x = (screenSize.width - size.width) / 2;
        int y = (screenSize.height - size.height) / 2;
        return new Point(x, y);
    }

    public void close() {
        // The launcher queues this on the event thread once the main class is loaded.
        frame.dispose();
    }
}
