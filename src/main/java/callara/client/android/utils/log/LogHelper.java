/*
 * Funnels every level's calls into one private method that checks the global switch, applies any
 * format arguments and prints under the prefixed tag. The json method indents a JSON object or
 * array before logging it at debug level. Both settings are public static fields read on every
 * call, so a change to them takes effect on the next log line.
 */
package callara.client.android.utils.log;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Writes to logcat only while configAllowLog is set. Tags read "prefix-tag"; a null tag means the
 * prefix alone. A message with arguments is a String.format pattern.
 */
public class LogHelper {

    /**
     * Off by default, so nothing is printed until a caller turns it on.
     */
    public static boolean configAllowLog = false;
    public static String configTagPrefix = "";

    public static void v(String tag, String msg, Object... args) {
        log(Log.VERBOSE, tag, msg, args);
    }

    /**
     * The object overloads pass no arguments, so a message containing % is printed as is, and a
     * null object prints as "null".
     */
    public static void v(String tag, Object object) {
        log(Log.VERBOSE, tag, String.valueOf(object));
    }

    public static void d(String tag, String msg, Object... args) {
        log(Log.DEBUG, tag, msg, args);
    }

    public static void d(String tag, Object object) {
        log(Log.DEBUG, tag, String.valueOf(object));
    }

    public static void i(String tag, String msg, Object... args) {
        log(Log.INFO, tag, msg, args);
    }

    public static void i(String tag, Object object) {
        log(Log.INFO, tag, String.valueOf(object));
    }

    public static void w(String tag, String msg, Object... args) {
        log(Log.WARN, tag, msg, args);
    }

    public static void w(String tag, Object object) {
        log(Log.WARN, tag, String.valueOf(object));
    }

    public static void e(String tag, String msg, Object... args) {
        log(Log.ERROR, tag, msg, args);
    }

    public static void e(String tag, Object object) {
        log(Log.ERROR, tag, String.valueOf(object));
    }

    public static void wtf(String tag, String msg, Object... args) {
        log(Log.ASSERT, tag, msg, args);
    }

    public static void wtf(String tag, Object object) {
        log(Log.ASSERT, tag, String.valueOf(object));
    }

    /**
     * Logs a JSON object or array indented; other text as it is.
     */
    public static void json(String tag, String json) {
        // Checked here as well, so the JSON parsing is skipped entirely when logging is off.
        if (!configAllowLog) {
            return;
        }
        String text;
        try {
            // A leading [ after trimming picks array parsing over object parsing, and toString(2)
            // indents by two spaces.
            text = json.trim().startsWith("[") ? new JSONArray(json).toString(2) : new JSONObject(json).toString(2);
        } catch (Exception e) {
            // Malformed JSON, or a value that is neither an object nor an array, is logged as the
            // raw text; a null string ends up printed as "null".
            text = json;
        }
        log(Log.DEBUG, tag, text);
    }

    private static void log(int priority, String tag, String msg, Object... args) {
        if (!configAllowLog) {
            return;
        }
        // Formatting only when arguments are given keeps a bare message that contains % from being
        // parsed as a pattern.
        if (args != null && args.length > 0) {
            msg = String.format(msg, args);
        }
        // With prefix "app", tag "Net" gives "app-Net" and a null tag gives just "app".
        // String.valueOf turns a null message into "null" before printing.
        Log.println(priority, tag == null ? configTagPrefix : configTagPrefix + "-" + tag, String.valueOf(msg));
    }
}
