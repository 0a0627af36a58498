package Utils;

import android.support.annotation.NonNull;

/**
 * Dotted numeric app version, e.g. "1.0.2". Missing parts count as 0 ("1.0" equals "1.0.0"), and
 * so do parts that are not numbers, including a null version.
 */
public class App_version implements Comparable<App_version> {

    private final String version;

    public App_version(String version) {
        this.version = version;
    }

    /**
     * Returns exactly -1 when this version is older than the other, 0 when equal, 1 when newer.
     */
    @Override
    public int compareTo(@NonNull App_version other) {
        String[] thisParts = split(this.version);
        String[] otherParts = split(other.version);
        // The shorter version is padded with 0s, so "1.0" equals "1.0.0" and "1.1" is newer than
        // "1.0.5".
        int length = Math.max(thisParts.length, otherParts.length);

        for (int i = 0; i < length; i++) {
            // Parts compare as numbers: "1.0.10" is newer than "1.0.2", which a text comparison
            // would get the other way round.
            long thisPart = i < thisParts.length ? parsePart(thisParts[i]) : 0;
            long otherPart = i < otherParts.length ? parsePart(otherParts[i]) : 0;
            if (thisPart < otherPart)
                return -1;
            if (thisPart > otherPart)
                return 1;
        }
        return 0;
    }

    private static String[] split(String version) {
        // A null version has no parts; an empty one gives a single empty part. Both compare equal
        // to "0".
        return version == null ? new String[0] : version.trim().split("\\.");
    }

    private static long parsePart(String part) {
        try {
            return Long.parseLong(part.trim());
        } catch (NumberFormatException e) {
            // A part too large for a long also lands here and counts as 0.
            return 0;
        }
    }
}
