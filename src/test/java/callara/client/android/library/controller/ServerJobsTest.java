package callara.client.android.library.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import callara.client.android.Await.Result;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.AdBean;
import callara.client.android.library.bean.AdListBean;
import callara.client.android.library.bean.CheckVersionBean;
import callara.client.android.library.bean.LoginStatisticsBean;
import callara.client.android.library.bean.LoginStatisticsResultBean;
import callara.client.android.library.bean.StartAdsBean;
import callara.client.android.library.bean.StatisticsBean;
import callara.client.android.library.bean.StatisticsListBean;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.statistics.LoginStatistics;
import callara.client.android.library.store.local.LocalSystemStore;
import callara.client.android.library.store.remote.HttpBusinessStore;
import callara.client.android.utils.executor.AsyncQueueExecutorWithHttp;
import dravidor.client.android.corelibrary.GsonUtils;
import dravidor.client.android.sign.NativeLibUtil;
import stubs.server.ServerAddress;

/**
 * The jobs that talk to the business and statistics server, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {

    private final BusinessControllers business = BusinessControllers.getInstance();
    @Rule
    public final ServerAddress.StandInForEachTest standIn = new ServerAddress.StandInForEachTest();

    @Test
    public void launchAdIsFetchedAndKeptForTheNextStart() throws Exception {
        Result<StartAdsBean> ad = new Result<>();
        // Blocks in ad.get() below until the controller's listener is called. That result then
        // goes through the same save-and-read round trip the launcher performs.
        business.getConfigure(ad);
        // what LauncherActivity does with it
        LocalSystemStore.getInstance().saveLaunchAd(BaseApplication.app, ad.get());

        StartAdsBean kept = LocalSystemStore.getInstance().getLaunchAd(BaseApplication.app);
        assertEquals("http://www.petsite.example/wap/", kept.redirectUrl);
        assertEquals(Arrays.asList("http://img.client.example/ads/launch-1.png"), kept.ads);
    }

    @Test
    public void homeBannerGetsTheRecommendedAds() throws Exception {
        Result<AdListBean> result = new Result<>();
        business.getNormalAds(result);
        List<AdBean> ads = result.get().ads;

        // Checks the second of the two ads in full: its id, its image and an openType of 1.
        assertEquals(2, ads.size());
        assertEquals(2, ads.get(1).id);
        assertEquals("http://img.client.example/ads/banner-2.png", ads.get(1).imageUrl);
        assertEquals(1, ads.get(1).openType);
    }

    @Test
    public void updateIsOfferedThenForcedBelowTheLowestSupportedVersion() throws Exception {
        CheckVersionBean offer = checkVersion();
        assertEquals(2, offer.flag);
        assertEquals("1.0.1", offer.version);
        assertEquals("New version 1.0.1", offer.title);
        assertEquals("http://download.client.example/app-101.apk", offer.url);

        standIn.server.data.getAsJsonArray("versions").get(0).getAsJsonObject().addProperty("lowest", 101);
        assertEquals(3, checkVersion().flag);
    }

    @Test
    public void errorCodeFromTheServerReachesTheListener() throws Exception {
        standIn.server.data.add("versions", new JsonArray());
        Result<CheckVersionBean> check = new Result<>();
        business.checkVersion(check);

        assertEquals(404, check.awaitError().getErrorCode());
    }

    @Test
    public void loginIsSignedSavesTheYcidAndUploadsTheBuffer() throws Exception {
        StatisticsListBean buffer = new StatisticsListBean();
        // Two buffered events, 7 and 8, sit in local storage before the login, so the upload has
        // to send them along with the login event.
        buffer.datas = new ArrayList<>(Arrays.asList(event(7), event(8)));
        LocalSystemStore.getInstance().saveStatistics(BaseApplication.app, buffer);

        StatisticsController.getInstance().onStatisticsEvent(new LoginStatistics());
        statisticsDone();

        List<JsonObject> received = standIn.server.events();
        // Three events arrive: the login first, then buffered events 7 and 8. The login carries
        // the installation id and ycid 0 because no statistics id was stored yet. The id 10001
        // from the reply is then saved, and the buffer is emptied.
        assertEquals(3, received.size());
        JsonObject login = received.get(0);
        assertEquals(BaseApplication.app.getInstallationId(), login.get("openUuid").getAsString());
        assertEquals(0, login.get("ycid").getAsLong());
        assertEquals(10001, LocalSystemStore.getInstance().getStatisticsId(BaseApplication.app));
        assertEquals(8, received.get(2).get("eventId").getAsInt());
        assertNull(LocalSystemStore.getInstance().getStatistics(BaseApplication.app));
    }

    @Test
    public void ordinaryEventsAreBufferedAndUploadedOnceFiveAreKept() throws Exception {
        for (int eventId = 21; eventId <= 25; eventId++) {
            // Five ordinary events with ids 21 to 25 and the same keyValues JSON. Together they
            // make one upload of all five, which leaves the local buffer empty.
            StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(eventId, "{\"k\":1}"));
        }
        statisticsDone();

        List<JsonObject> received = standIn.server.events();
        assertEquals(5, received.size());
        assertEquals(25, received.get(4).get("eventId").getAsInt());
        assertEquals("{\"k\":1}", received.get(4).get("keyValues").getAsString());
        assertNull(LocalSystemStore.getInstance().getStatistics(BaseApplication.app));
    }

    @Test
    public void statisticWhoseSignDoesNotMatchIsRefused() {
        LoginStatisticsBean bean = new LoginStatisticsBean();
        bean.openUuid = "device";
        String content = GsonUtils.getInstance().parse(bean);
        long time = System.currentTimeMillis();
        String sign = NativeLibUtil.getInstance().sign2(BaseApplication.app, content + "@" + time + "@", 2);

        LoginStatisticsResultBean result = HttpBusinessStore.getInstance().login(content, time + 1, sign);

        assertEquals(403, result.status);
        assertEquals(0, result.ycid);
        assertTrue(standIn.server.events().isEmpty());
    }

    /** Waits until the statistics queue has run all it was given. */
    private static void statisticsDone() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AsyncQueueExecutorWithHttp.getInstance().execute(done::countDown);
        // Fails the test rather than hanging if the queue has not reached the countdown within 10
        // seconds.
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    private CheckVersionBean checkVersion() throws Exception {
        Result<CheckVersionBean> check = new Result<>();
        business.checkVersion(check);
        return check.get();
    }

    private static StatisticsBean event(int eventId) {
        StatisticsBean event = new StatisticsBean();
        event.eventId = eventId;
        return event;
    }
}
