/*
 * May return null, which the launcher treats as missing on macOS.
 */
package pl.ralmevel.applauncher;

public interface InstalledVersionSource {
    String getInstalledVersion();
}
