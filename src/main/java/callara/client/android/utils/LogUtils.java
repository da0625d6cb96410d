/*
 * A static logging facade that forwards each call unchanged to LogHelper. The first group takes an
 * explicit tag; the second passes null as the tag and leaves the default-tag choice to LogHelper.
 * Each level has a format-string form with varargs and a single-object form, plus json for JSON
 * strings.
 */
package callara.client.android.utils;

import callara.client.android.utils.log.LogHelper;

public class LogUtils {
    /**
     * A tag constant for callers that log web view activity; nothing in this class uses it.
     */
    public static final String WEBVIEW = "DraviDorWebView";

    //---------------------------------------------------
    // log with tag
    //---------------------------------------------------
    public static void v(String tag, String msg, Object... args) {
        // Java tries varargs forms last, so v("a", "b") binds to v(tag, object) below rather than
        // to this method with an empty args array.
        LogHelper.v(tag, msg, args);
    }

    public static void v(String tag, Object object) {
        LogHelper.v(tag, object);
    }

    public static void d(String tag, String msg, Object... args) {
        LogHelper.d(tag, msg, args);
    }

    public static void d(String tag, Object object) {
        LogHelper.d(tag, object);
    }

    public static void i(String tag, String msg, Object... args) { LogHelper.i(tag, msg, args); }

    public static void i(String tag, Object object) {
        LogHelper.i(tag, object);
    }

    public static void w(String tag, String msg, Object... args) {
        LogHelper.w(tag, msg, args);
    }

    public static void w(String tag, Object object) {
        LogHelper.w(tag, object);
    }

    public static void e(String tag, String msg, Object... args) {
        LogHelper.e(tag, msg, args);
    }

    public static void e(String tag, Object object) {
        LogHelper.e(tag, object);
    }

    public static void wtf(String tag, String msg, Object... args) {
        LogHelper.wtf(tag, msg, args);
    }

    public static void wtf(String tag, Object object) {
        LogHelper.wtf(tag, object);
    }

    public static void json(String tag, String json) {
        LogHelper.json(tag, json);
    }

    //---------------------------------------------------
    // log default tag
    //---------------------------------------------------
    public static void v(String msg, Object... args) {
        LogHelper.v(null, msg, args);
    }

    /**
     * A lone string, as in v("hello"), resolves here rather than to v(String, Object...), because
     * the non-varargs form wins; it is logged with a null tag.
     */
    public static void v(Object object) {
        LogHelper.v(null, object);
    }

    public static void d(String msg, Object... args) {
        LogHelper.d(null, msg, args);
    }

    public static void d(Object object) {
        LogHelper.d(null, object);
    }

    public static void i(String msg, Object... args) {
        LogHelper.i(null, msg, args);
    }

    public static void i(Object object) {
        LogHelper.i(null, object);
    }

    public static void w(String msg, Object... args) {
        LogHelper.w(null, msg, args);
    }

    public static void w(Object object) {
        LogHelper.w(null, object);
    }

    public static void e(String msg, Object... args) {
        LogHelper.e(null, msg, args);
    }

    public static void e(Object object) {
        LogHelper.e(null, object);
    }

    public static void wtf(String msg, Object... args) {
        LogHelper.wtf(null, msg, args);
    }

    public static void wtf(Object object) {
        LogHelper.wtf(null, object);
    }

    /**
     * A two-string call always means tag then JSON; only a single argument reaches this
     * default-tag form.
     */
    public static void json(String json) {
        LogHelper.json(null, json);
    }

}
