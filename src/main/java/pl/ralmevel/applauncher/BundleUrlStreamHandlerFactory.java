/*
 * Hands out bundle handlers for the "app" scheme only. Returning null for other schemes lets the
 * JDK use its built-in handlers, and each handler reads the loader's own entry map.
 */
package pl.ralmevel.applauncher;

import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

class BundleUrlStreamHandlerFactory implements URLStreamHandlerFactory {
    final BundleClassLoader classLoader;

    BundleUrlStreamHandlerFactory(BundleClassLoader classLoader) {
        this.classLoader = classLoader;
    }

    @Override
    public URLStreamHandler createURLStreamHandler(String protocol) {
        if (protocol.equals("app")) {
            return new BundleUrlStreamHandler(classLoader.entries);
        }
        return null;
    }
}
