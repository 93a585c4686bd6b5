/*
 * Serves classes and resources straight from an in-memory map of bundle paths to bytes. It also
 * registers the "app" URL scheme so resources in that map can be opened as URLs.
 */
package pl.ralmevel.applauncher;

import java.net.URL;
import java.util.Map;
import java.util.TreeMap;

public class BundleClassLoader extends ClassLoader {
    final Map<String, byte[]> entries;
    private final Map<String, Package> definedPackages;

    public BundleClassLoader(ClassLoader parent, Map<String, byte[]> entries) {
        super(parent);
        this.entries = entries;

        // The JVM accepts a URL stream handler factory only once, so a second instance in the same
        // JVM fails here with an Error.
        URL.setURLStreamHandlerFactory(new BundleUrlStreamHandlerFactory(this));

        definedPackages = new TreeMap<>();
        for (String key : entries.keySet()) {
            if (key.lastIndexOf('/') < 0) {
                continue;
            }
            // A key such as a/b/C.class yields package a.b. The containsKey check keeps each
            // package defined once, and entries with no slash are skipped.
            String name = key.substring(0, key.lastIndexOf('/'))
                    .replace('/', '.');
            if (!definedPackages.containsKey(name)) {
                Package p = definePackage(name, null, null, null, null, null, null, null);
                definedPackages.put(name, p);
            }
        }
    }

    @Override
    public Class<?> findClass(String name) throws ClassNotFoundException {
        byte[] bytes = readClassBytes(name);
        return defineClass(name, bytes, 0, bytes.length);
    }

    @Override
    protected URL findResource(String name) {
        if (!entries.containsKey(name)) {
            return null;
        }
        return BundleUrlStreamHandler.createUrl(name);
    }

    private byte[] readClassBytes(String className) throws ClassNotFoundException {
        String classPath = className.replace('.', '/') + ".class";
        byte[] bytes = entries.get(classPath);
        if (bytes == null) {
            throw new ClassNotFoundException(className);
        }
        return bytes;
    }
}
