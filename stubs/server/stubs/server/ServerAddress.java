/*
 * Test-side helper (not part of the app): points the app's server addresses (HttpUrl, whose fields
 * are meant to be reassigned) at the server stand-in, keeping the app's paths.
 */
package stubs.server;

import callara.client.android.library.http.HttpUrl;

import java.io.IOException;

import org.junit.rules.ExternalResource;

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

    /** A JUnit rule: each test gets the server stand-in on a free port, with the app pointed at it. */
    public static class StandInForEachTest extends ExternalResource {
        public StandInServer server;

        @Override
        protected void before() throws IOException {
            server = StandInServer.start(0);
            pointAppAt("127.0.0.1:" + server.port());
        }

        @Override
        protected void after() {
            server.stop();
        }
    }
}
