/*
 * Drives the app from its manifest launch intent, through the splash screen, to the home screen,
 * against a per-test server supplied by the ServerAddress rule. It checks the launch ad, the
 * pinned shortcut, the banner, the version check and home navigation. Looper time is advanced with
 * idleFor, while saved data and dialogs that appear later are polled for with Await.until. launch
 * builds LauncherActivity, home follows its 3.5 s timer into a loaded MainActivity, and
 * updateDialog waits for the version check's dialog once home is up. LocalSystemStore is written
 * to seed saved ads and read to verify what the screens persisted.
 */
package callara.client.android.petstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import callara.client.android.Await;
import callara.client.android.library.bean.AdBean;
import callara.client.android.library.bean.AdListBean;
import callara.client.android.library.bean.StartAdsBean;
import callara.client.android.library.store.local.LocalSystemStore;
import callara.client.android.petstar.ui.LauncherActivity;
import callara.client.android.petstar.ui.find.tools.AgeConvertActivity;
import callara.client.android.petstar.ui.webview.DiseaseExamineWebViewActivity;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import stubs.server.ServerAddress;

/**
 * The app's start as the harness runs it (the launch intent, then each screen it opens), against
 * the server stand-in: splash, home grid, banner and version check.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The store is a singleton: tests seed it before launching and read back what the screens
     * saved.
     */
    private final LocalSystemStore store = LocalSystemStore.getInstance();
    @Rule
    public final ServerAddress.StandInForEachTest standIn = new ServerAddress.StandInForEachTest();
    private LauncherActivity launcher;

    private ActivityController<LauncherActivity> launch() {
        // Resolving the package's launch intent checks that LauncherActivity is the declared entry
        // point, rather than a class the test picks.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LauncherActivity.class.getName(), launch.getComponent().getClassName());
        ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class, launch).setup();
        // Kept in a field so that home and the tests can read the splash's started intents.
        launcher = controller.get();
        return controller;
    }

    /** Starts the app and follows the splash to the home screen, whose grid has loaded. */
    private MainActivity home() throws Exception {
        launch();
        // 3500 ms is the splash delay; the first test shows that nothing has started at 3400 ms
        // and that MainActivity starts at 3500 ms.
        idle(3500);
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        GridView grid = home.findViewById(R.id.gridview);
        // Waits until the grid adapter holds 16 entries, the full home grid these tests expect.
        Await.until("the grid", () -> grid.getAdapter().getCount() == 16);
        return home;
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private AlertDialog updateDialog() throws Exception {
        // The version check lands after the home screen, so 3000 ms of looper time is advanced
        // before polling for its dialog.
        idle(3000);
        Await.until("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void splashShowsTheSavedAdKeepsTheServersAndMovesOnAfterThreeAndAHalfSeconds() throws Exception {
        // The saved ad's redirect differs from the server's, so the test can tell which ad the
        // splash shows and which one it stores.
        StartAdsBean saved = new StartAdsBean();
        saved.redirectUrl = "http://saved.example/";
        saved.ads = Arrays.asList("http://img.client.example/ads/saved.png");
        store.saveLaunchAd(app, saved);

        launch();
        // The splash stores the server's launch ad for the next start while still showing the
        // saved one.
        Await.until("the server's launch ad kept for the next start",
                () -> "http://www.petsite.example/wap/".equals(store.getLaunchAd(app).redirectUrl));
        // the saved ad's image is not in Fresco's disk cache: no skip, but a tap opens its page
        assertEquals(View.GONE, launcher.findViewById(R.id.jump).getVisibility());
        // Tapping the image opens the saved ad's redirectUrl in PublicWebViewActivity, passed as
        // the url extra.
        launcher.findViewById(R.id.img).performClick();
        Intent page = shadowOf(launcher).getNextStartedActivity();
        assertEquals(PublicWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://saved.example/", page.getStringExtra("url"));

        // At 3400 ms nothing has started yet; 100 ms more reaches the 3500 ms mark, where the
        // splash starts MainActivity and finishes itself.
        idle(3400);
        assertNull(shadowOf(launcher).getNextStartedActivity());
        idle(100);
        assertEquals(MainActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        assertTrue(launcher.isFinishing());

        // the first start pinned the shortcut and kept the flag that keeps later starts from adding it
        List<ShortcutInfo> shortcuts = app.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, shortcuts.size());
        // The shortcut label is the same text the home title shows in the next test.
        assertEquals("pet_text_645", shortcuts.get(0).getShortLabel());
        assertTrue(store.isSetLauncherShortcut(app));
    }

    @Test
    public void splashHiddenWhenItsTimeComesMovesOnWhenShownAgain() {
        // Pausing before the delay ends means the timer fires while the screen is hidden and
        // starts nothing; resuming must start MainActivity at once, with no extra looper time.
        ActivityController<LauncherActivity> controller = launch().pause();
        idle(3500);
        assertNull(shadowOf(launcher).getNextStartedActivity());
        controller.resume();
        assertEquals(MainActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void homeShowsTheTitledGridTheServersBannerAndAnOptionalUpdate() throws Exception {
        MainActivity home = home();

        assertEquals("pet_text_645", ((TextView) home.findViewById(R.id.titleTextView)).getText().toString());
        // The banner ads are saved asynchronously, so the test polls the store; the server's
        // answer holds two ads.
        Await.until("the server's banner ads kept", () -> store.getNormalAd(app) != null);
        assertEquals(2, store.getNormalAd(app).ads.size());
        assertEquals(View.VISIBLE, home.findViewById(R.id.ad_view).getVisibility());
        ViewPager pager = home.findViewById(R.id.ad_view_pager);
        // With two ads, the item index mod 2 selects the ad: an even index is the first ad, and an
        // index above 0 means the pager can still swipe back to the last ad.
        assertEquals(0, pager.getCurrentItem() % 2); // opens on the first ad
        assertTrue(pager.getCurrentItem() > 0); // with the last one behind it

        AlertDialog dialog = updateDialog();
        assertTrue(dialog.isShowing());
        // Declining the optional update closes the dialog without queuing any download.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // idle(0) runs the work posted by the click.
        idle(0);
        assertFalse(dialog.isShowing());
        assertEquals(0, shadowOf(app.getSystemService(DownloadManager.class)).getRequestCount());
    }

    @Test
    public void savedBannerShowsFirstAndAnEmptyAnswerHidesIt() throws Exception {
        AdBean ad = new AdBean();
        ad.imageUrl = "http://img.client.example/ads/saved.png";
        AdListBean saved = new AdListBean();
        saved.ads = Arrays.asList(ad);
        store.saveNormalAd(app, saved);
        // Drops the second entry of the server's ads data before launch.
        standIn.server.data.getAsJsonArray("ads").remove(1);

        launch();
        idle(3500);
        // created and started only: the server's answer waits for the looper
        MainActivity home = Robolectric.buildActivity(MainActivity.class, shadowOf(launcher).getNextStartedActivity()).create().start().get();
        View banner = home.findViewById(R.id.ad_view);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(1, ((ViewPager) home.findViewById(R.id.ad_view_pager)).getAdapter().getCount());
        // Once the answer is processed, the banner is hidden.
        Await.until("the banner hidden", () -> banner.getVisibility() == View.GONE);
    }

    @Test
    public void forcedUpdateDownloadsTheApkAndLeaves() throws Exception {
        // Setting the first version entry's lowest to 101 makes the update forced: the dialog has
        // no negative button and can't be cancelled.
        standIn.server.data.getAsJsonArray("versions").get(0).getAsJsonObject().addProperty("lowest", 101);
        MainActivity home = home();

        AlertDialog dialog = updateDialog();
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Accepting queues one download whose id the screen saves in the store; the test looks the
        // request up by that id and checks its URL, the toast and that home finishes.
        idle(0);

        DownloadManager downloads = app.getSystemService(DownloadManager.class);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        long id = store.getDownloadApkId(app);
        assertEquals("http://download.client.example/app-101.apk", shadowOf(shadowOf(downloads).getRequest(id)).getUri().toString());
        assertEquals("pet_text_643", ShadowToast.getTextOfLatestToast());
        assertTrue(home.isFinishing());
    }

    @Test
    public void withoutNetworkTheVersionCheckSaysSo() throws Exception {
        // With no active network, the version check shows the pet_text_268 toast instead of a
        // dialog.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        home();
        idle(3000);
        assertEquals("pet_text_268", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void homeEntriesTheDownloadBarAndBackTwice() throws Exception {
        MainActivity home = home();
        GridView grid = home.findViewById(R.id.gridview);

        // Grid positions 2, 7 and 3 open, in turn, the disease examination page, the dog knowledge
        // page given by its url extra, and age conversion.
        grid.performItemClick(null, 2, 0);
        assertEquals(DiseaseExamineWebViewActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        grid.performItemClick(null, 7, 0);
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(PublicWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://www.petsite.example/app/book/knowledge/dog.html", page.getStringExtra("url"));
        grid.performItemClick(null, 3, 0);
        assertEquals(AgeConvertActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        View bar = home.findViewById(R.id.download_bar);
        bar.performClick();
        // The download bar opens the site's wap page; its close icon hides the bar.
        assertEquals("http://www.petsite.example/wap/", shadowOf(home).getNextStartedActivity().getStringExtra("url"));
        bar.findViewById(R.id.close_img).performClick();
        assertEquals(View.GONE, bar.getVisibility());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        home.dispatchKeyEvent(back);
        assertEquals("pet_text_243", ShadowToast.getTextOfLatestToast());
        // The 1100 ms pause lets the first press's window lapse, so the second press counts as a
        // first press again and starts nothing; the third press, made right after, sends the user
        // home.
        Thread.sleep(1100); // the screen times the presses by the wall clock
        home.dispatchKeyEvent(back);
        assertNull(shadowOf(home).getNextStartedActivity());
        home.dispatchKeyEvent(back);
        // The double press starts the home launcher with CATEGORY_HOME instead of finishing the
        // activity.
        assertTrue(shadowOf(home).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertFalse(home.isFinishing());
    }
}
