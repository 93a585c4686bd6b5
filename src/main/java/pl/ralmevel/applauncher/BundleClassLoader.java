package pl.ralmevel.applauncher;

import java.net.URL;
import java.util.Map;
import java.util.TreeMap;

public class BundleClassLoader extends ClassLoader {
    final Map<String, byte[]> classBytes;
    private final Map<String, Package> definedPackages;

    public BundleClassLoader(ClassLoader parent, Map<String, byte[]> classBytes) {
        super(parent);
        this.classBytes = classBytes;

        URL.setURLStreamHandlerFactory(new BundleUrlStreamHandlerFactory(this));

        definedPackages = new TreeMap<>();
        for (String key : classBytes.keySet()) {
            if (key.lastIndexOf('/') < 0) {
                continue;
            }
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
        if (!classBytes.containsKey(name)) {
            return null;
        }
        return BundleUrlStreamHandler.createUrl(name);
    }

    private byte[] readClassBytes(String className) throws ClassNotFoundException {
        String classPath = className.replace('.', '/') + ".class";
        byte[] bytes = classBytes.get(classPath);
        if (bytes == null) {
            throw new ClassNotFoundException(className);
        }
        return bytes;
    }
}
