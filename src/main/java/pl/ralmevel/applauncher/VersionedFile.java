/*
 * Parses a "version/path" string into a version label and a file, rejecting null, empty or
 * slash-less input with VersionedFileException.
 */
package pl.ralmevel.applauncher;

import java.io.File;

public class VersionedFile {
    private final String version;
    private final File file;

    public VersionedFile(String versionedFile) {
        if (versionedFile == null || versionedFile.isEmpty()) {
            throw new VersionedFileException(VersionedFile.class.getSimpleName(), versionedFile);
        }

        // The limit of 2 keeps later slashes in the path: "3.1/dir/x.app" gives "3.1" and
        // dir/x.app.
        String[] parts = versionedFile.split("/", 2);

        if (parts.length != 2) {
            throw new VersionedFileException(VersionedFile.class.getSimpleName(), versionedFile);
        }

        this.version = parts[0];
        this.file = new File(parts[1]);
    }

    public String getVersion() {
        return version;
    }

    public File getFile() {
        return file;
    }

    @Override
    public String toString() {
        return version + "/" + file.getPath();
    }
}
