/*
 * Gives each test a deployment to launch: TestLaunch writes bundles in the encrypted format the
 * launcher reads, sets preferences in a file store shared with child JVMs, and runs a start class
 * as a separate java process in the working folder. run() writes the properties, starts the
 * process, and returns its merged output up to the line that shows success or failure. Each
 * instance uses its own preferences root, so tests don't see each other's nodes.
 */
package pl.ralmevel.applauncher;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.Key;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.UUID;
import java.util.prefs.Preferences;

import javax.crypto.spec.SecretKeySpec;

import demo.Hello;

/** A working folder, a deployment's applauncher.properties and preferences, and the program started on them in its own JVM. */
class TestLaunch {
    /**
     * Hex user key written as user-key into every run; bundles written with OTHER_KEY are the ones
     * the launcher must refuse.
     */
    static final String KEY = "000102030405060708090a0b0c0d0e0f";
    static final String OTHER_KEY = "0f0e0d0c0b0a09080706050403020100";
    /**
     * Written as launcher-version; a local update is used only when its preference names this
     * version.
     */
    static final String LAUNCHER_VERSION = "3.1.0";
    /**
     * The test JVM's own system-preferences root, which run() passes to the child as both its user
     * and system root, so both JVMs read and write the same store.
     */
    private static final Path PREFERENCES = Paths.get(System.getProperty("java.util.prefs.systemRoot"));

    static {
        try {
            // The file-backed Preferences keep system nodes in .systemPrefs below the root; it is
            // created up front, and a failure stops the class from loading.
            Files.createDirectories(PREFERENCES.resolve(".systemPrefs"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    final Path dir;
    /**
     * Random per instance and written as preferences-root, so the child reads only the nodes this
     * test set.
     */
    final String preferencesRoot = "test/" + UUID.randomUUID();

    TestLaunch(Path dir) {
        this.dir = dir;
    }

    /** Writes the bundle format that EncryptedBundle reads, holding demo.Hello, its greeting and a resource at the root. */
    void writeBundle(String name, String key, String greeting) throws Exception {
        // Entry path to bytes; Hello's class file is read from the test output, so the bundle
        // holds the same class as this build.
        TreeMap<String, byte[]> entries = new TreeMap<>();
        entries.put("demo/Hello.class", Files.readAllBytes(Paths.get(Hello.class.getResource("Hello.class").toURI())));
        entries.put("demo/greeting.txt", greeting.getBytes(StandardCharsets.UTF_8));
        entries.put("root.txt", greeting.getBytes(StandardCharsets.UTF_8));

        // A random 16-byte nonce and content key are made for each bundle, so two bundles written
        // from the same entries still differ.
        SecureRandom random = new SecureRandom();
        byte[] nonce = new byte[16];
        byte[] contentKey = new byte[16];
        random.nextBytes(nonce);
        random.nextBytes(contentKey);
        Key userKey = new SecretKeySpec(HexCodec.hexToBytes(key), "AES");
        HashMap<byte[], byte[]> contentKeys = new HashMap<>();
        // The one map entry pairs the nonce and the content key, each encrypted with the user key;
        // the entries themselves are encrypted with the content key.
        contentKeys.put(AesUtil.encrypt(nonce, userKey), AesUtil.encrypt(contentKey, userKey));
        byte[] content = AesUtil.encrypt(serialize(entries), new SecretKeySpec(contentKey, "AES"));

        // The file is the serialized list of nonce, key map and encrypted content, in that order.
        Files.write(dir.resolve(name), serialize(new ArrayList<>(Arrays.asList(nonce, contentKeys, content))));
    }

    /**
     * toByteArray is called only after the stream is closed, so the data ObjectOutputStream
     * buffers has been written out.
     */
    static byte[] serialize(Object value) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream stream = new ObjectOutputStream(bytes)) {
            stream.writeObject(value);
        }
        return bytes.toByteArray();
    }

    Preferences systemNode(String name) {
        return Preferences.systemRoot().node(preferencesRoot).node(name);
    }

    Preferences userNode(String name) {
        return Preferences.userRoot().node(preferencesRoot).node(name);
    }

    /** The stored user preferences of a node, as other JVMs left them: this JVM's sync() doesn't reliably read their changes. */
    String storedUserPreferences(String name) throws IOException {
        return new String(Files.readAllBytes(PREFERENCES.resolve(".java/.userPrefs/" + preferencesRoot + "/" + name + "/prefs.xml")), StandardCharsets.UTF_8);
    }

    /** Runs the start class with the deployment's properties ahead of the launcher's classes, until the bundled main reports or the launch fails. */
    String run(Class<?> start, String... args) throws Exception {
        Path conf = Files.createDirectories(dir.resolve("conf"));
        Properties properties = new Properties();
        // The class the launcher runs from the bundle; demo.Hello is on the child's classpath only
        // through the bundle.
        properties.setProperty("main-class", "demo.Hello");
        properties.setProperty("launcher-version", LAUNCHER_VERSION);
        properties.setProperty("user-key", KEY);
        properties.setProperty("preferences-root", preferencesRoot);
        properties.setProperty("splash-copyright-note", "Test deployment");
        properties.setProperty("color", "255");
        try (OutputStream stream = Files.newOutputStream(conf.resolve("applauncher.properties"))) {
            properties.store(stream, null);
        }
        // The child's classpath holds only conf and the launcher's classes, so a start class from
        // the test output, such as MacOsStart, is copied into conf to be found.
        if (start != Main.class) {
            Path startClass = conf.resolve(start.getName().replace('.', '/') + ".class");
            Files.createDirectories(startClass.getParent());
            Files.copy(Paths.get(start.getResource(start.getSimpleName() + ".class").toURI()), startClass, StandardCopyOption.REPLACE_EXISTING);
        }

        // The folder or jar holding the launcher's classes; test classes and demo.Hello are not in
        // it.
        String classes = Paths.get(Main.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
        List<String> command = new ArrayList<>(Arrays.asList(
                Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-Djava.util.prefs.userRoot=" + PREFERENCES, "-Djava.util.prefs.systemRoot=" + PREFERENCES,
                "-cp", conf + File.pathSeparator + classes, start.getName()));
        command.addAll(Arrays.asList(args));
        // The child runs in dir, so relative paths such as local updates and ef.metadata resolve
        // there, and its error stream is merged so stack traces appear in the output.
        Process process = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();

        // A daemon timer kills the child after 60 seconds, so readLine then returns null and a
        // hung launch can't stall the test.
        Timer watchdog = new Timer(true);
        watchdog.schedule(new TimerTask() {
            @Override
            public void run() {
                process.destroyForcibly();
            }
        }, 60_000);

        StringBuilder output = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                output.append(line).append('\n');
                // Hello prints a line starting with "args=" on success, and the launcher's failure
                // report contains "Required file:"; reading stops at either without waiting for
                // the process to exit.
                if (line.startsWith("args=") || line.contains("Required file:")) {
                    break;
                }
            }
        } finally {
            watchdog.cancel();
            // The child is killed and awaited before returning, so a following run, or a read of
            // its stored preferences, doesn't overlap it.
            process.destroyForcibly().waitFor();
        }
        return output.toString();
    }
}
