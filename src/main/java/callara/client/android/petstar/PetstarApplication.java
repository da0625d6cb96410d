/*
 * After the base setup, prefetches the launcher background into the Fresco bitmap cache, then
 * starts crash reporting tagged with PACKET_ID as the channel, then the share SDK. The temp
 * directory name is fixed.
 */
package callara.client.android.petstar;

import cn.sharesdk.framework.ShareSDK;

import com.tencent.bugly.crashreport.CrashReport;

import callara.client.android.FrescoUtils;
import callara.client.android.library.BaseApplication;

public class PetstarApplication extends BaseApplication {

    @Override
    protected void onPostCreate() {
        super.onPostCreate();

        // Prefetch failures are swallowed so startup continues.
        try {
            FrescoUtils.prefetchToBitmapCache(FrescoUtils.getUriFromRes(R.drawable.launcher_bg).toString());
        } catch (Exception e) {
        }

        initBugly();

        initShareModule();
    }

    private void initBugly() {
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(getApplicationContext());
        strategy.setAppChannel(String.valueOf(PACKET_ID));
        // The false argument turns off the crash reporter's debug mode.
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false, strategy);
    }

    private void initShareModule() {
        ShareSDK.initSDK(this);
    }

    @Override
    public String getTmpDirName() {
        return "youchong";
    }
}
