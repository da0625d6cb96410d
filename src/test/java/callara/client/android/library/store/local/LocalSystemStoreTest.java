/*
 * Checks that a launch ad written through LocalSystemStore is read back with the same redirect URL
 * and the same list of image URLs in the same order, using the real application as the store's
 * context.
 */
package callara.client.android.library.store.local;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.StartAdsBean;

@RunWith(RobolectricTestRunner.class)
public class LocalSystemStoreTest {

    @Test
    public void launchAdSavedIsReadBack() {
        StartAdsBean ad = new StartAdsBean();
        ad.redirectUrl = "http://www.petsite.example/ad";
        ad.ads = Arrays.asList("http://cdn.example/ad1.jpg", "http://cdn.example/ad2.jpg");

        LocalSystemStore.getInstance().saveLaunchAd(BaseApplication.app, ad);
        StartAdsBean read = LocalSystemStore.getInstance().getLaunchAd(BaseApplication.app);

        assertEquals(ad.redirectUrl, read.redirectUrl);
        // Compares the lists with equals, so the URLs and their order must match, whatever list
        // type the store returns.
        assertEquals(ad.ads, read.ads);
    }
}
