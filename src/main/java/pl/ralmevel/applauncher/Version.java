/*
 * Parses dotted numeric versions and orders them part by part, keeping the original text for
 * display, equality and hashing.
 */
package pl.ralmevel.applauncher;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class Version implements Comparable<Version> {
    private final List<Integer> parts;
    private final String text;

    private Version(String text, List<Integer> parts) {
        this.text = text;
        this.parts = parts;
    }

    public static Version parse(String text) {
        try {
            // "1.10.2" becomes [1, 10, 2]; any non-numeric part, empty part such as in "1..2", or
            // null text ends as IllegalStateException.
            List<Integer> numbers = Stream.of(text.split("\\."))
                    .map(Integer::parseInt)
                    .collect(Collectors.toList());

            return new Version(text, numbers);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public int compareParts(Version other) {
        Objects.requireNonNull(other);

        int minParts = Math.min(parts.size(), other.parts.size());

        for (int i = 0; i < minParts; i++) {
            Integer part = parts.get(i);
            Integer otherPart = other.parts.get(i);
            int compare = Integer.compare(part, otherPart);
            if (compare != 0) {
                return compare;
            }
        }

        // When all shared parts match, the shorter version is smaller, so 1.2 sorts before 1.2.0.
        return Integer.compare(parts.size(), other.parts.size());
    }

    @Override
    public String toString() {
        return text;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Version) {
            Version version = (Version) o;
            return this.text.equals(version.text);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return text.hashCode();
    }

    @Override
    public int compareTo(Version o) {
        // Delegates to compareParts, which lets the launcher pick the newest bundle with a
        // natural-order max.
        return compareParts(o);
    }
}
