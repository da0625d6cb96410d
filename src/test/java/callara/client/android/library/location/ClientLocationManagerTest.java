package callara.client.android.library.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import callara.client.android.Await;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.statistics.LoginStatistics;
import callara.client.android.utils.ClientException;
import callara.client.android.utils.executor.AsyncQueueExecutorWithHttp;
import stubs.server.ServerAddress;
import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ClientLocationManagerTest.AddressGeocoder.class)
public class ClientLocationManagerTest {

    private final ClientLocationStore store = ClientLocationStore.getInstance();

    @Test
    public void startWithAFixInAListedCityStoresItsProvinceAndCityForTheLoginStatistic() throws Exception {
        fix(23.13, 113.26, "广东省", "广州市");

        // BaseApplication starts the location request 1.5 s after start
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // The location is stored off the main looper, so the test polls the store instead of
        // reading it straight away.
        Await.until("the location stored", () -> store.getLastClientLocation() != null);
        ClientLocation location = store.getLastClientLocation();

        // The stored names are the geocoder's admin area and locality without their last
        // character, followed by the ids and positions the store assigned.
        assertEquals("广东 3 2 广州 301 0", location.provinceName + " " + location.provinceId + " "
                + location.provincePosition + " " + location.cityName + " " + location.cityId + " "
                + location.cityPosition);
        assertEquals(23.13, location.latitude, 0);
        assertEquals(113.26, store.getLastClientLatLng().longitude, 0);

        // Started with port 0 and reached through the port() it reports. The app is pointed at it
        // only for this statistic.
        StandInServer server = StandInServer.start(0);
        try {
            ServerAddress.pointAppAt("127.0.0.1:" + server.port());
            // the login statistic the app sends when it next comes to the front
            StatisticsController.getInstance().onStatisticsEvent(new LoginStatistics());
            CountDownLatch sent = new CountDownLatch(1);
            AsyncQueueExecutorWithHttp.getInstance().execute(sent::countDown);
            // The countdown is queued after the login job, so once it runs the job has sent its
            // event.
            assertTrue(sent.await(10, TimeUnit.SECONDS));
            assertEquals(301, server.events().get(0).get("cityId").getAsLong());
        } finally {
            server.stop();
        }
    }

    @Test
    public void withoutAFixOrInAnUnlistedCityTheListenerGetsAnErrorAndNoLocationIsStored() throws Exception {
        // Latitude 0 sets no fix and leaves the geocoder answering an empty list, so the request
        // must fail and neither store getter returns a value.
        fix(0, 0, null, null);
        assertNotNull(requestError());
        assertNull(store.getLastClientLatLng());
        assertNull(store.getLastClientLocation());

        // A fix is present this time, yet this address also ends in an error with no stored
        // location.
        fix(32.06, 118.80, "江苏省", "南京市");
        assertNotNull(requestError());
        assertNull(store.getLastClientLocation());
    }

    /**
     * Gives the device a last known GPS fix (none for latitude 0) at an address.
     */
    private static void fix(double latitude, double longitude, String province, String city) {
        // Cleared before the early return, so the no-fix case also leaves the geocoder with no
        // address.
        AddressGeocoder.addresses.clear();
        if (latitude == 0) {
            return;
        }
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) BaseApplication.app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        Address address = new Address(Locale.CHINA);
        address.setAdminArea(province);
        address.setLocality(city);
        AddressGeocoder.addresses.add(address);
    }

    private static ClientException requestError() throws Exception {
        // A one-element array lets the anonymous listener hand the error back to this method.
        ClientException[] error = new ClientException[1];
        new ClientLocationManager(BaseApplication.app, new ClientLocationManager.ClientLocationListener() {
            @Override
            public void onSuccess(ClientLocationManager manager, ClientLatLng clientLatLng) {
            }

            @Override
            public void onSuccess(ClientLocationManager manager, ClientLocation clientLocation) {
            }

            @Override
            public void onError(ClientLocationManager manager, ClientException e) {
                error[0] = e;
            }
        }).requestLocationAndAddress(false);
        // The test returns as soon as the listener reports an error; the success callbacks ignore
        // their argument.
        Await.until("the listener's error", () -> error[0] != null);
        return error[0];
    }

    /**
     * Android's Geocoder answering every point with the test's address: Robolectric's own
     * ShadowGeocoder keeps its address per Geocoder, out of reach of those the AMap stand-in makes.
     */
    @Implements(Geocoder.class)
    public static class AddressGeocoder {
        /**
         * Static, so every Geocoder the app or a location library creates sees the address that
         * fix() put here last.
         */
        static final List<Address> addresses = new ArrayList<>();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Ignores the coordinates and maxResults and returns the shared list as it is.
            return addresses;
        }
    }
}
