/*
 * Serves a URL from bytes held in memory: connecting fails with a FileNotFoundException naming the
 * URL when the content is null, and every getInputStream call connects first and then reads the
 * whole array again from its start.
 */
package pl.ralmevel.applauncher;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

class BundleUrlConnection extends URLConnection {
    private final byte[] content;

    BundleUrlConnection(URL url, byte[] content) {
        super(url);
        this.content = content;
    }

    @Override
    public void connect() throws FileNotFoundException {
        if (content == null) {
            throw new FileNotFoundException(url.toString());
        }
        connected = true;
    }

    @Override
    public InputStream getInputStream() throws FileNotFoundException {
        connect();
        return new ByteArrayInputStream(content);
    }
}
