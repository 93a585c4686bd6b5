/*
 * Picks which encrypted bundle to run and starts it. A user-chosen local bundle whose version
 * matches the launcher's is tried first, then the installed one; on macOS the installed name may
 * fall back to the newest .app file in the working directory. The bundle's loader becomes the
 * context loader, the main class is loaded, the splash is closed and main is invoked reflectively.
 */
package pl.ralmevel.applauncher;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Comparator;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.SwingUtilities;

class Launcher {
    private final AppProperties appProperties;
    private final InstalledVersionSource versionSource;
    private final UserPreferencesConfig preferences;

    Launcher(AppProperties appProperties, InstalledVersionSource versionSource, UserPreferencesConfig preferences) {
        this.appProperties = appProperties;
        this.versionSource = versionSource;
        this.preferences = preferences;
    }

    void launch(String[] args) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // The splash appears before the bundle is read and decrypted, so it stays up during that
        // work.
        SplashScreen splash = new SplashScreen(appProperties, preferences);
        BundleClassLoader loader = resolveClassLoader();

        // Bundle code that looks up classes or resources through the thread context loader then
        // finds bundle entries.
        Thread.currentThread()
                .setContextClassLoader(loader);

        Class mainClass = loader.loadClass(appProperties.getMainClass());
        SwingUtilities.invokeLater(splash::close);

        // Wrapping args in an Object array passes it as main's single String[] parameter instead
        // of spreading it as varargs.
        mainClass.getMethod("main", String[].class)
                .invoke(null, new Object[]{args});
    }

    private BundleClassLoader resolveClassLoader() {
        Optional<File> localVersion = findLocalBundle();

        if (localVersion.isPresent()) {
            Optional<BundleClassLoader> maybeClassLoader = loadBundle(localVersion.get());

            if (maybeClassLoader.isPresent()) {
                return maybeClassLoader.get();

            } else {
                // A local bundle that fails to load is forgotten, so later starts go straight to
                // the installed bundle.
                preferences.clearLocalVersion();
            }
        }

        File installedBundleFile = installedBundleFile();
        Optional<BundleClassLoader> maybeClassLoader = loadBundle(installedBundleFile);

        if (maybeClassLoader.isPresent()) {
            return maybeClassLoader.get();
        }

        throw new IllegalStateException("Required file: " + installedBundleFile.getAbsolutePath());
    }

    private Optional<BundleClassLoader> loadBundle(File file) {
        // Any Exception, such as a missing file or a wrong key, is printed and turned into empty
        // so the caller can fall back; Errors still propagate.
        try (InputStream bundleInputStream = new FileInputStream(file)) {
            return Optional.of(EncryptedBundle.read(bundleInputStream, appProperties.getUserKey())
                    .createClassLoader());

        } catch (Exception e) {
            e.printStackTrace();
            return Optional.empty();
        }
    }

    private Optional<File> findLocalBundle() {
        // The default preference value "0-0" has no slash, so it parses to empty and no local
        // bundle is tried.
        return preferences.getLocalVersion()
                .filter(this::matchesLauncherVersion)
                .map(VersionedFile::getFile);
    }

    private boolean matchesLauncherVersion(VersionedFile file) {
        return appProperties.getLauncherVersion().equals(file.getVersion());
    }

    private File installedBundleFile() {
        String name = versionSource.getInstalledVersion();

        // Only on macOS is a missing name, null or the text "null", replaced by the newest local
        // bundle.
        if (Main.isMacOs() && isMissing(name)) {
            name = latestLocalBundleName();
        }

        return new File(name + ".app");
    }

    private boolean isMissing(String name) {
        return Objects.isNull(name) || Objects.equals("null", name);
    }

    private static String latestLocalBundleName() {
        // Names compare numerically, so 1.10.app beats 1.9.app. A name that is not dotted numbers
        // throws, and finding no bundle files throws IllegalStateException.
        return findBundleFiles()
                .map(Path::getFileName)
                .map(Path::toString)
                .map(name -> name.replace(".app", ""))
                .map(Version::parse)
                .max(Comparator.naturalOrder())
                .map(Version::toString)
                .orElseThrow(IllegalStateException::new);
    }

    private static Stream<Path> findBundleFiles() {
        try (Stream<Path> files = Files.find(Paths.get("."), 1, Launcher::isBundleFile)) {
            // Collecting inside the try lets the directory stream close before the result is
            // returned.
            return files.collect(Collectors.toList()).stream();
        } catch (IOException e) {
            return Stream.empty();
        }
    }

    private static boolean isBundleFile(Path path, BasicFileAttributes attrs) {
        return attrs.isRegularFile() && path.toString().endsWith(".app");
    }
}
