/*
 * Opens PublicWebViewActivity through its static launch helpers from a plain home activity, then
 * builds the activity from the intent that home recorded. No real browser runs: each test calls
 * onPageStarted, onPageFinished, onReceivedError or shouldOverrideUrlLoading on the web view's
 * client and checks the title bar, download bar, loading view, share sheet and outgoing intents.
 * open must run before client(), titleBar() or any view lookup, since it sets page, view and web.
 * The share tests first register apps with the package manager so the share sheet has ACTION_SEND
 * targets.
 */
package callara.client.android.petstar.ui.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowWebView;

import callara.client.android.petstar.R;
import callara.client.android.uilibrary.loadingview.LoadingView;
import callara.client.android.uilibrary.title.TitleBar;

/** Web pages as a user opens them; page events are played through the web view's clients. */
@RunWith(RobolectricTestRunner.class)
public class PublicWebViewActivityTest {

    /**
     * No query, so this URL stands for a page that asks for no button, no callback and no download
     * bar.
     */
    private static final String PAGE = "http://www.petsite.example/app/game.html";

    /**
     * Only launches; its shadow records the intent that open then replays.
     */
    private final Activity home = Robolectric.buildActivity(Activity.class).setup().get();
    private PublicWebViewActivity page;
    private WebView view;
    private ShadowWebView web;

    private void open(Intent intent) {
        page = Robolectric.buildActivity(PublicWebViewActivity.class, intent).setup().get();
        // The web view is taken as the first child of webLayout, not by its own id, so this breaks
        // if anything is inserted before it.
        view = (WebView) ((ViewGroup) page.findViewById(R.id.webLayout)).getChildAt(0);
        web = shadowOf(view);
    }

    private WebViewClient client() {
        return web.getWebViewClient();
    }

    private TitleBar titleBar() {
        return (TitleBar) page.findViewById(R.id.titleBar);
    }

    @Test
    public void opensTheUrlWithItsTitleAndTheButtonAndBarItsQueryAsksFor() {
        // petTitle labels the right button, petCallback names the JavaScript function it calls,
        // and downLoadApp=1 shows the download bar.
        String url = PAGE + "?petTitle=Next&petCallback=nextLevel&downLoadApp=1";
        PublicWebViewActivity.launch(home, url, "Game");
        open(shadowOf(home).getNextStartedActivity());
        assertEquals(url, web.getLastLoadedUrl());
        assertEquals("Game", titleBar().getTitleView().getText().toString());

        // The bar follows each page start: PAGE without the flag hides it, url with downLoadApp=1
        // shows it.
        client().onPageStarted(view, PAGE, null);
        assertEquals(View.GONE, page.findViewById(R.id.download_bar).getVisibility());
        client().onPageStarted(view, url, null);
        assertEquals(View.VISIBLE, page.findViewById(R.id.download_bar).getVisibility());
        assertEquals("Next", titleBar().getRightView().getText().toString());
        titleBar().getRightView().performClick();
        // petCallback=nextLevel becomes the load "javascript:nextLevel()".
        assertEquals("javascript:nextLevel()", web.getLastLoadedUrl());
    }

    @Test
    public void aShareNewLinkOpensTheSheetAndSharesTitleAndContentToTheApp() {
        // Both targets are installed so either platform in the sheet can resolve to a package.
        installWithShareActivity("com.tencent.mobileqq");
        installWithShareActivity("com.tencent.mm");
        PublicWebViewActivity.launch(home, PAGE, "Game");
        open(shadowOf(home).getNextStartedActivity());
        // The target URL is encoded so its own ":" and "/" stay inside one query value.
        String link = "youchong://sns/shareNew?title=T&content=C&url=" + Uri.encode(PAGE);

        // True means the custom scheme is handled in the app, which opens the share sheet.
        assertTrue(client().shouldOverrideUrlLoading(view, link));
        tapSheet(callara.client.android.uilibrary.R.id.qq_layout);
        Intent sent = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.tencent.mobileqq", sent.getPackage());
        // Title, content and URL on separate lines; petShareFrom is 3 after the qq_layout tap and
        // 4 after wechat_layout below, with petVer and petPlat appended.
        assertEquals("T\nC\n" + PAGE + "?petShareFrom=3&petVer=100&petPlat=1", sent.getStringExtra(Intent.EXTRA_TEXT));

        // Each share needs its own sheet, so the link is replayed before the second tap.
        assertTrue(client().shouldOverrideUrlLoading(view, link));
        tapSheet(callara.client.android.uilibrary.R.id.wechat_layout);
        sent = shadowOf(page).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getPackage());
        assertEquals("T\nC\n" + PAGE + "?petShareFrom=4&petVer=100&petPlat=1", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theWikiShareButtonSharesThePageLinkWithPetShareFrom() {
        installWithShareActivity("com.tencent.mm");
        String url = "http://www.petsite.example/app/book/breed/dog/jinmao.html";
        PublicWebViewActivity.launchBreedWiki(home, "金毛", url);
        open(shadowOf(home).getNextStartedActivity());
        // The wiki URL has no downLoadApp query, yet starting it must still show the download bar.
        client().onPageStarted(view, web.getLastLoadedUrl(), null);
        assertEquals(View.VISIBLE, page.findViewById(R.id.download_bar).getVisibility());

        // On a wiki page the right button opens the share sheet instead of calling a JavaScript
        // callback.
        titleBar().getRightView().performClick();
        tapSheet(callara.client.android.uilibrary.R.id.wechat_layout);
        // The text is built from the breed name and fixed wiki wording, not from a link's title
        // and content.
        assertEquals("金毛的宠物百科\n内容来自有宠-品种百科\n" + url + "?petShareFrom=4&petVer=100&petPlat=1",
                shadowOf(page).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aLocalWikiPageMayNotReadOtherFilesOrOrigins() {
        PublicWebViewActivity.launchBreedWiki(home, "金毛", "http://www.petsite.example/app/book/breed/dog/jinmao.html");
        open(shadowOf(home).getNextStartedActivity());
        // Both settings must be off so a page loaded from a file URL cannot read other files or
        // other origins.
        assertFalse(view.getSettings().getAllowFileAccessFromFileURLs());
        assertFalse(view.getSettings().getAllowUniversalAccessFromFileURLs());
    }

    @Test
    public void aLoadErrorShowsTheFailViewAndATapReloadsThePage() {
        PublicWebViewActivity.launch(home, PAGE, "Game");
        open(shadowOf(home).getNextStartedActivity());
        // Error, then finish, as a real failed load reports them; the fail view must still stand
        // after the finish.
        client().onReceivedError(view, WebViewClient.ERROR_HOST_LOOKUP, "not found", PAGE);
        client().onPageFinished(view, PAGE);
        LoadingView loading = (LoadingView) page.findViewById(R.id.loadingView);
        assertTrue(loading.isLoadFail());

        // Tapping the fail text clears the fail state and loads PAGE again.
        loading.findViewById(callara.client.android.uilibrary.R.id.load_fail_text).performClick();
        assertFalse(loading.isLoadFail());
        assertEquals(PAGE, web.getLastLoadedUrl());
    }

    @Test
    public void offlineTheWapLinkShowsTheFailViewAndATapLoadsItOnceTheNetworkIsBack() {
        PublicWebViewActivity.launch(home, PAGE, "Game");
        open(shadowOf(home).getNextStartedActivity());
        // The active network is kept so it can be restored later in the test.
        ConnectivityManager connectivity = page.getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network is what the activity is expected to read as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        // The wap link is claimed and, while offline, turns into the fail view instead of a load.
        assertTrue(client().shouldOverrideUrlLoading(view, "http://www.petmobile.example/wap/index.html"));
        LoadingView loading = (LoadingView) page.findViewById(R.id.loadingView);
        assertTrue(loading.isLoadFail());
        View failText = loading.findViewById(callara.client.android.uilibrary.R.id.load_fail_text);
        failText.performClick();
        // Still offline, the tap keeps the fail view and loads nothing new; the last URL is still
        // PAGE.
        assertTrue(loading.isLoadFail());
        assertEquals(PAGE, web.getLastLoadedUrl());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        failText.performClick();
        assertFalse(loading.isLoadFail());
        // Once online the tap loads the wap address cut back to its directory:
        // ".../wap/index.html" becomes ".../wap/".
        assertEquals("http://www.petmobile.example/wap/", web.getLastLoadedUrl());
    }

    private void installWithShareActivity(String packageName) {
        // Each package gets one activity with an ACTION_SEND filter, so a query for sharing
        // activities can find it.
        ShadowPackageManager packages = shadowOf(home.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        packages.installPackage(info);
        ComponentName share = new ComponentName(packageName, packageName + ".Share");
        packages.addActivityIfNotPresent(share);
        packages.addIntentFilterForActivity(share, new IntentFilter(Intent.ACTION_SEND));
    }

    /** Taps a platform in the share sheet the page shows. */
    private void tapSheet(int platformId) {
        // Idling first lets the sheet's show transaction commit so findFragmentByTag finds it;
        // idling after lets work queued by the tap finish before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment sheet = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("ActionShareView");
        sheet.getDialog().findViewById(platformId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
