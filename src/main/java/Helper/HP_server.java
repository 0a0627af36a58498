package Helper;

import java.util.regex.Matcher;

/**
 * Where the app's calls to its servers go. The system property "teldabex.server", read at each
 * call, is a base URL ending in "/" (e.g. the stand-in server of the tests): when set, the host
 * part of every server address the code names is replaced by it. Unset, the addresses stay as
 * written.
 */
public class HP_server {
    public static final String PROPERTY = "teldabex.server";

    public static String url(String url) {
        String server = System.getProperty(PROPERTY);
        if (server == null) {
            return url;
        }
        return url.replaceFirst("^https?://[^/]+/", Matcher.quoteReplacement(server));
    }
}
