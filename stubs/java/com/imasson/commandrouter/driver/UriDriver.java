package com.imasson.commandrouter.driver;

import java.net.URI;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the command router library (no registry serves it): reads scheme://handler/command?key=value&...
 * The command is the whole path after the first "/", and each value is URL-decoded as UTF-8.
 */
public class UriDriver extends AbstractDriver {

    @Override
    public Command parse(String commandString) {
        try {
            URI uri = new URI(commandString);
            String path = uri.getPath();
            if (uri.getHost() == null || path == null || path.length() < 2) {
                return null;
            }
            Map<String, String> params = new HashMap<>();
            if (uri.getRawQuery() != null) {
                for (String pair : uri.getRawQuery().split("&")) {
                    int i = pair.indexOf('=');
                    if (i > 0) {
                        params.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                    }
                }
            }
            return new Command(uri.getHost(), path.substring(1), params);
        } catch (Exception e) {
            // Not a URI (spaces, unencoded text), or a broken %-escape.
            return null;
        }
    }
}
