/*
 * Reports any uncaught exception by printing it and showing an error dialog on the event thread;
 * one shared instance serves all threads.
 */
package pl.ralmevel.applauncher;

import java.awt.HeadlessException;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class UncaughtErrorHandler implements Thread.UncaughtExceptionHandler {
    private static UncaughtErrorHandler instance = new UncaughtErrorHandler();

    public static void install() {
        try {
            Thread.setDefaultUncaughtExceptionHandler(instance);
        } catch (SecurityException e) {
            // If a security manager forbids installing, that refusal is itself reported through
            // the same path.
            instance.uncaughtException(Thread.currentThread(), e);
        }
    }

    @Override
    public void uncaughtException(Thread t, Throwable ex) {
        ex.printStackTrace();
        SwingUtilities.invokeLater(() -> {
            try {
                JOptionPane.showMessageDialog(null, formatMessage(t, ex), "Unexpected error", JOptionPane.ERROR_MESSAGE);
            } catch (HeadlessException e) {
                e.printStackTrace();
            }
        });
    }

    private String formatMessage(Thread t, Throwable ex) {
        return String.format("%s: %s.\n%s", "Unexpected error occurred in thread", t,
                ErrorFormatter.format(ex));
    }

    @Override
    public String toString() {
        return "EasyFix exception handler";
    }
}
