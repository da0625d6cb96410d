package callara.client.android.utils;

import android.net.Uri;

public class UriUtils {

    /**
     * Parses a uri string, also a whole one that went through Uri.encode; null for null or empty input.
     */
    public static Uri parseUri(String uri) {
        if (StringUtils.isEmpty(uri)) {
            return null;
        }
        if (!uri.contains(":") && uri.contains("%")) {
            uri = Uri.decode(uri);
        }
        return Uri.parse(uri);
    }
}
