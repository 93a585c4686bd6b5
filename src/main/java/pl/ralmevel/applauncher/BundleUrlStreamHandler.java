/*
 * Resolves "app:" URLs to connections over the shared bundle map, looking each entry up by the
 * URL's path.
 */
package pl.ralmevel.applauncher;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Map;

public class BundleUrlStreamHandler extends URLStreamHandler {
    private Map<String, byte[]> entries;

    public BundleUrlStreamHandler(Map<String, byte[]> entries) {
        this.entries = entries;

        String pkg = BundleUrlStreamHandler.class.getPackage().getName();
        String parentPkg = pkg.substring(0, pkg.lastIndexOf('.'));
        String pkgs = System.getProperty("java.protocol.handler.pkgs", "");
        // Appends the enclosing package's parent, e.g. a.b for a.b.c, to the JDK's protocol
        // handler package list, separated by a bar.
        String newValue = pkgs + "|" + parentPkg;

        System.setProperty("java.protocol.handler.pkgs", newValue);
    }

    private static String prefixWithScheme(String file) {
        return "app:" + file;
    }

    public static URL createUrl(String file) {
        try {
            // Works only once the bundle factory is installed. Otherwise the scheme is unknown and
            // the MalformedURLException is rethrown unchecked.
            return new URL(prefixWithScheme(file));
        } catch (MalformedURLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected URLConnection openConnection(URL url) {
        String file = url.getFile();
        return new BundleUrlConnection(url, entries.get(file));
    }
}
