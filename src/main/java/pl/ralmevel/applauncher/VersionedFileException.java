/*
 * Unchecked, so callers catching Exception, as getLocalVersion does, absorb it.
 */
package pl.ralmevel.applauncher;

class VersionedFileException extends IllegalArgumentException {
    VersionedFileException(String className, String value) {
        super("Can't create " + className + " from: " + value);
    }
}
