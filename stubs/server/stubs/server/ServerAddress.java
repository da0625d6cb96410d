/*
 * Test-side helper (not part of the app): points the app's server addresses (HttpUrl, whose fields
 * are meant to be reassigned) at the server stand-in, keeping the app's paths.
 */
package stubs.server;

import callara.client.android.library.http.HttpUrl;

public class ServerAddress {

    /** Points the app at host:port, e.g. StandInServer.address() (the system property server.address). */
    public static void pointAppAt(String address) {
        HttpUrl.URL_getStartAds = at(HttpUrl.URL_getStartAds, address);
        HttpUrl.URL_getRecommendAds = at(HttpUrl.URL_getRecommendAds, address);
        HttpUrl.URL_checkVersion = at(HttpUrl.URL_checkVersion, address);
        HttpUrl.URL_Interface = at(HttpUrl.URL_Interface, address);
    }

    private static String at(String url, String address) {
        return url.replaceFirst("//[^/]+", "//" + address);
    }
}
