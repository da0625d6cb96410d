/*
 * Holds fixed server hosts and numeric share-source codes, and builds share links from them.
 * getSiteIndexUrl and getShareFromUrl add a petShareFrom parameter and then pass the result to
 * addCommonParams. addCommonParams adds petVer and petPlat to http-scheme URLs whose last path
 * segment is absent or contains a dot, skipping either key if it is already present.
 */
package callara.client.android.library;

import android.net.Uri;

import callara.client.android.utils.UriUtils;

import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class WebUrlConfig {


    private static final String HOST_RELEASE = "http://appclient.petsite.example";
    private static final String HOST_TEST = "http://appclient.petsite-test.example";
    /**
     * Same value as HOST_RELEASE.
     */
    public static final String HOST = "http://appclient.petsite.example";

    public static final String HOST_STATISTICS = "http://stats.petsite.example";

    public static final String HOST_STATISTICS_TEST_SERVER = "http://www.petsite-test.example:8087";
    public static final String HOST_STATISTICS_RELEASE_SERVER = "http://stats.petsite.example";
    public static final String ABOUT_WEB = "http://www.petsite.example/wap/";
    public static final String ABOUT_WEB_PAGE = "http://www.petsite-cn.example/wap/";
    public static final String WEB_SERVER = "http://www.petsite.example";
    public static final String WEB_SERVER_TEST = "http://www.petsite-test.example";
    public static final String WEB_SERVER_RELEASE = "http://www.petsite.example";


    /**
     * Source codes written into petShareFrom; they are public and not final, so other code can
     * reassign them.
     */
    public static int SHARE_FROM_YCW = 1;
    public static int SHARE_FROM_WEIBO = 2;
    public static int SHARE_FROM_QQ = 3;
    public static int SHARE_FROM_WECHAT = 4;
    public static int SHARE_FROM_WECHAT_MONENTS = 5;
    public static int SHARE_FROM_QZONE = 6;
    public static int SHARE_FROM_MOBILE = 7;


    /**
     * For from 4 this builds WEB_SERVER + "/?petShareFrom=4". The path "/" has no last segment and
     * the URL already has "?", so the result ends "&petVer=VERSIONCODE&petPlat=PLAT_ID".
     */
    public static String getSiteIndexUrl(int from) {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(WebUrlConfig.WEB_SERVER).append("/?petShareFrom=").append(from);
        String url = urlBuilder.toString();
        url = WebUrlConfig.addCommonParams(url);
        return url;
    }

    /**
     * Returns an empty string for null or empty input.
     */
    public static String getShareFromUrl(final String url, int from) {
        String targetUrl = "";
        if (url != null && !url.isEmpty()) {
            StringBuilder urlBuilder = new StringBuilder();
            // Pages served from the app cache's assets folder are rewritten to WEB_SERVER;
            // replaceAll treats this prefix as a regular expression.
            String localPref = "file://" + BaseApplication.app.getCacheDir() + "/assets";
            String oriUrl = url;
            if(url.contains(localPref))
            {
                oriUrl = url.replaceAll(localPref,WebUrlConfig.WEB_SERVER);
            }
            // Uses "&" if the URL already has a query, otherwise "?".
            if(oriUrl.contains("?")){
                urlBuilder.append(oriUrl).append("&petShareFrom=").append(from);
            }else{
                urlBuilder.append(oriUrl).append("?petShareFrom=").append(from);
            }
            targetUrl = urlBuilder.toString();
            targetUrl = WebUrlConfig.addCommonParams(targetUrl);
        }
        return targetUrl;
    }

    public static String addCommonParams(String url) {
        Uri uri = UriUtils.parseUri(url);
        String lastPath = uri != null ? uri.getLastPathSegment() : null;
        String scheme = uri != null ? uri.getScheme() : null;
        if (uri != null && scheme != null && scheme.startsWith("http")) {
            if (lastPath == null || lastPath.contains(".")) {//当URL的最后一个段是文件名
                // Existing query keys are collected so petVer or petPlat already in the URL are
                // not added twice.
                Map<String, String> oldParams = new LinkedHashMap<String, String>();
                Set<String> keys = uri.getQueryParameterNames();
                if (keys != null && !keys.isEmpty()) {
                    for (String key : keys) {
                        String value = uri.getQueryParameter(key);
                        value = URLEncoder.encode(value);//编码
                        oldParams.put(key, value);
                    }
                }
                StringBuilder builder = new StringBuilder(url);
                // When a query already exists, both parameters are joined with "&".
                if (url.contains("?")) {//当URL带有参数
                    if (!oldParams.containsKey("petVer")) {
                        builder.append("&petVer=").append(BaseApplication.VERSIONCODE);
                    }
                    if (!oldParams.containsKey("petPlat")) {
                        builder.append("&petPlat=").append(BaseApplication.PLAT_ID);
                    }
                } else {
                    if (!oldParams.containsKey("petVer")) {
                        if(builder.toString().contains("?")){
                            builder.append("&petVer=").append(BaseApplication.VERSIONCODE);
                        }else{
                            builder.append("?petVer=").append(BaseApplication.VERSIONCODE);
                        }
                    }
                    if (!oldParams.containsKey("petPlat")) {
                        if(builder.toString().contains("?")){
                            builder.append("&petPlat=").append(BaseApplication.PLAT_ID);
                        }else{
                            builder.append("?petPlat=").append(BaseApplication.PLAT_ID);
                        }
                    }
                }
                url = builder.toString();
            }
        }
        return url;
    }
}
