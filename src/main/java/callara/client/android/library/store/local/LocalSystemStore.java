/*
 * Keeps app-wide settings and cached objects in local preferences through LocalPreferencesHelper.
 * A "common" store holds ids, times, server type, download id, ads and the shortcut flag, and a
 * "statistics" store holds pending statistics. Each method builds a fresh helper for its store, so
 * this class holds no state of its own. Objects are written as JSON text through GsonUtils.parse
 * and read back with parseIfNull. Several methods check the context for null, then skip the write
 * or return 0 or an empty string.
 */
package callara.client.android.library.store.local;

import android.content.Context;
import android.text.TextUtils;

import callara.client.android.library.bean.AdListBean;
import callara.client.android.library.bean.StartAdsBean;
import callara.client.android.library.bean.StatisticsListBean;
import callara.client.android.utils.ClientException;
import callara.client.android.utils.LocalPreferencesHelper;

import dravidor.client.android.corelibrary.GsonUtils;

public class LocalSystemStore {

    /**
     * Preference keys in the "common" store; the ad, download and shortcut methods use literal
     * keys in that same store.
     */
    public final static String INSTALLATION_ID = "installationId";
    public final static String LOGIN_SESSION_TIME = "loginSessionTime";
    public final static String STATISTICS_ID = "statisticsId";
    public final static String LAST_UPDATE_PUSH_TOKEN = "lastUpdatePushToken";
    public final static String LAST_SERVER_TYPE = "lastServerType";

    private static int sKeyboardHeight;

    private LocalSystemStore() {
    }

    private static class SingletonHolder {
        public static final LocalSystemStore INSTANCE = new LocalSystemStore();
    }

    public static LocalSystemStore getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public String getInstallationId(Context context) {
        return context == null ? "" : new LocalPreferencesHelper(context, "common").getString(INSTALLATION_ID);
    }

    public void saveInstallationId(Context context, String installationId) {
        if (context != null && !TextUtils.isEmpty(installationId)) {
            new LocalPreferencesHelper(context, "common").saveOrUpdate(INSTALLATION_ID, installationId);
        }
    }

    /**
     * Math.max turns a stored negative value into 0, so callers never see a negative id. The login
     * session time and the last server type are clamped the same way.
     */
    public long getStatisticsId(Context context) {
        return context != null ? Math.max(0, new LocalPreferencesHelper(context, "common").getLong(STATISTICS_ID)) : 0;
    }

    public void saveStatisticsId(Context context, long statisticsId) {
        // An id of 0 is never written, so saving 0 leaves any earlier id in place.
        if (context != null && statisticsId != 0) {
            new LocalPreferencesHelper(context, "common").saveOrUpdate(STATISTICS_ID, statisticsId);
        }
    }

    /**
     * The whole list is stored as one JSON string under the key "common" in the "statistics"
     * store, replacing what was saved before. clearStatistics overwrites that key with an empty
     * string rather than removing it.
     */
    public void saveStatistics(Context context, StatisticsListBean statisticsListBean) {
        LocalPreferencesHelper localPreferencesHelper = new LocalPreferencesHelper(context, "statistics");
        localPreferencesHelper.saveOrUpdate("common", GsonUtils.getInstance().parse(statisticsListBean));
    }

    public void clearStatistics(Context context) {
        new LocalPreferencesHelper(context, "statistics").saveOrUpdate("common", "");
    }

    public StatisticsListBean getStatistics(Context context) {
        LocalPreferencesHelper localPreferencesHelper = new LocalPreferencesHelper(context, "statistics");
        return GsonUtils.getInstance().parseIfNull(StatisticsListBean.class, localPreferencesHelper.getString("common"));
    }

    public long getLoginSessionTime(Context context) {
        return context != null ? Math.max(0, new LocalPreferencesHelper(context, "common").getLong(LOGIN_SESSION_TIME)) : 0;
    }

    public void saveLoginSessionTime(Context context, long loginSessionTime) {
        if (context != null) {
            new LocalPreferencesHelper(context, "common").saveOrUpdate(LOGIN_SESSION_TIME, loginSessionTime);
        }
    }

    /**
     * A null context and any exception from reading the preference both end as a fresh
     * ClientException. The one thrown in the else branch is itself caught and replaced, so callers
     * only ever see that type.
     */
    public int getLastServerType(Context context) throws ClientException {
        try {
            if (context != null) {
                return Math.max(0, new LocalPreferencesHelper(context, "common").getInt(LAST_SERVER_TYPE));
            } else {
                throw new ClientException();
            }
        } catch (Exception e) {
            throw new ClientException();
        }
    }

    public void saveLastServerType(Context context, int lastServerType) {
        if (context != null) {
            new LocalPreferencesHelper(context, "common").saveOrUpdate(LAST_SERVER_TYPE, lastServerType);
        }
    }

    /**
     * Unlike the methods above, this method and the ones below skip the null-context check.
     */
    public void saveDownloadApkId(Context context, long requestId){
        new LocalPreferencesHelper(context, "common").saveOrUpdate("DownloadApkId", requestId);
    }

    public long getDownloadApkId(Context context){
        return new LocalPreferencesHelper(context, "common").getLong("DownloadApkId");
    }

    /**
     * The launch ad and the normal ads are each kept as JSON text under their own key in "common",
     * so saving replaces the previous data for that key.
     */
    public void saveLaunchAd(Context context, StartAdsBean mStartAdsBean) {
        LocalPreferencesHelper localPreferencesHelper = new LocalPreferencesHelper(context, "common");
        localPreferencesHelper.saveOrUpdate("LaunchAd", GsonUtils.getInstance().parse(mStartAdsBean));
    }

    public StartAdsBean getLaunchAd(Context context){
        LocalPreferencesHelper localPreferencesHelper = new LocalPreferencesHelper(context, "common");
        return GsonUtils.getInstance().parseIfNull(StartAdsBean.class, localPreferencesHelper.getString("LaunchAd"));
    }

    public void saveNormalAd(Context context, AdListBean mAdBean) {
        LocalPreferencesHelper localPreferencesHelper = new LocalPreferencesHelper(context, "common");
        localPreferencesHelper.saveOrUpdate("NormalAd", GsonUtils.getInstance().parse(mAdBean));
    }

    public AdListBean getNormalAd(Context context){
        LocalPreferencesHelper localPreferencesHelper = new LocalPreferencesHelper(context, "common");
        return GsonUtils.getInstance().parseIfNull(AdListBean.class, localPreferencesHelper.getString("NormalAd"));
    }


    /**
     * Only ever sets the flag to true; no method here resets it.
     */
    public void setLauncherShortcut(Context context) {
        new LocalPreferencesHelper(context, "common").saveOrUpdate("setLauncherShortcut", true);
    }

    public boolean isSetLauncherShortcut(Context context) {
        return new LocalPreferencesHelper(context,"common").getBoolean("setLauncherShortcut");
    }


}
