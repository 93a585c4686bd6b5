/*
 * Checked failure for a null user key or no matching content key.
 */
package pl.ralmevel.applauncher;

public class BundleException extends Exception {
    BundleException(String message) {
        super(message);
    }
}
