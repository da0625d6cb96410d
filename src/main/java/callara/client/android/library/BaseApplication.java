/*
 * Sets up the app's startup work, but only in the main process. Logging and the Fresco image
 * pipeline are set up at once on the main thread. After 1.5 s, a background queue warms the local
 * database and unzips assets, and the main thread sets up Umeng analytics and makes one location
 * request. A lifecycle callback counts started activities to tell foreground from background, and
 * sends a login statistics event when the app returns after 30 s or more away. A persistent
 * installation id is resolved from several stores and written back to all of them. Cache-directory
 * helpers build on getTmpDir and the subclass's getTmpDirName.
 */
package callara.client.android.library;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.internal.Supplier;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.umeng.analytics.MobclickAgent;

import callara.client.android.library.controller.BusinessControllers;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.db.DBHelper;
import callara.client.android.library.location.ClientLatLng;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.library.location.ClientLocationManager;
import callara.client.android.library.statistics.LoginStatistics;
import callara.client.android.library.store.local.LocalSystemStore;
import callara.client.android.utils.AndroidUtils;
import callara.client.android.utils.ClientException;
import callara.client.android.utils.DeviceInfo;
import callara.client.android.utils.EnvironmentUtils;
import callara.client.android.utils.Helper;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.executor.AsyncQueueExecutor;
import callara.client.android.utils.executor.MainThreadExecutor;
import callara.client.android.utils.log.LogHelper;

import java.io.File;
import java.util.UUID;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;

/**
 * Subclasses supply only getTmpDirName. Every cache directory below is a child of the folder it
 * names.
 */
public abstract class BaseApplication extends Application {

    public static final boolean IS_TEST_SERVER = false;
    public static final boolean CRASH_REPORT_DRAVIDOR = false;
    public static final boolean LOG_ENABLE = false;
    public static final String PACKAGENAME = "dravidor.tools.client.android";
    public static final String VERSIONNAME = "1.0.0";
    public static final String LOG_GLOBALTAG = "DraviDor-Tools";

    public static final int VERSIONCODE = 100;
    public static final int PLAT_ID = 1;
    /**
     * Zero means not loaded yet. onPostCreate fills it from the channel number, and keeps any
     * nonzero value already assigned.
     */
    public static int PACKET_ID = 0;
    /**
     * Same zero-means-unloaded rule as PACKET_ID, filled from LocalSystemStore in onPostCreate.
     */
    public static long STATISTICS_ID = 0;

    //图片本地缓存
    public static final int MIN_IMAGE_DISK_CACHE_SIZE = 100 * 1024 * 1024;
    /**
     * Upper bound of 500 MB for Fresco's disk cache. The 100 MB value above is used instead when
     * the device is low on disk space.
     */
    public static final int MAX_IMAGE_DISK_CACHE_SIZE = 500 * 1024 * 1024;

    public static final int DEFAULT_CAMERA_IMGAGE_MAX_WIDTH = 1080;
    public static final int DEFAULT_CAMERA_IMGAGE_MAX_HEIGHT = 1080;


    /**
     * 是否开启DEBUG模式
     */
    public static final boolean DEBUG = false;

    /**
     * Assigned only when onCreate runs in the main process, so it stays null in other processes.
     * importLocalDB, initLocation and the STATISTICS_ID load all read it.
     */
    public static BaseApplication app;

    private String mInstallationId;

    private static long sLastResumeActivityTime;//记录最后页面展现的时间点，以判断是否需要上报登录事件
    private static boolean sNeedReportLoginEvent = true;//是否需要上报登录事件
    /**
     * Goes up in onActivityStarted and down in onActivityStopped, so it equals the number of
     * started activities. Zero or less is treated as background.
     */
    private int appCount = 0;//记录是否切换到后台
    private long mStatisticsId;
    private int mPackageChannelId;

    @Override
    public void onCreate() {
        super.onCreate();
        // Secondary processes also create an Application instance. Comparing process names keeps
        // them from repeating the Fresco, database and analytics setup.
        if (getPackageName().equals(AndroidUtils.getCurProcessName(this))) {
            app = this;
            onPostCreate();
        }
    }

    /**
     * Only the image and logger setup runs synchronously here. The DB warm-up goes to the
     * background queue at once, and assets, analytics and location follow after a 1.5 s delay.
     */
    protected void onPostCreate() {
        //初始化本地db
        AsyncQueueExecutor.getInstance().execute(new Runnable() {
            public void run() {
                importLocalDB();
            }
        });
        // Must stay synchronous in this method so Fresco is ready before any activity starts.
        setupNeedChangeAccountCacheModule();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                appCount += 1;
                // Example: the app goes to background at t=0, which sets the flag and the time.
                // Returning at t=45 s clears the flag, and 45000 ≥ 30000 sends the event.
                // Returning at t=10 s also clears the flag but sends nothing. The time starts at 0
                // in a new process, so the first start always reports.
                if (sNeedReportLoginEvent) {
                    sNeedReportLoginEvent = false;
                    // Math.abs makes a clock set backwards still count as elapsed time.
                    if (Math.abs(System.currentTimeMillis() - sLastResumeActivityTime) >= 30 * 1000) {
                        StatisticsController.getInstance().onStatisticsEvent(new LoginStatistics());
                    }
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                appCount -= 1;
                //程序是否切换到后台
                if (BaseApplication.this.isBackground()) {
                    sNeedReportLoginEvent = true;
                    sLastResumeActivityTime = System.currentTimeMillis();
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });

        if (PACKET_ID == 0) {
            PACKET_ID = Helper.getChannelNumber(this);
        }

        if (STATISTICS_ID == 0) {
            // Uses app, which onCreate assigned just before calling onPostCreate.
            STATISTICS_ID = LocalSystemStore.getInstance().getStatisticsId(app);
        }

        //每次启动重置登录会话时间
        LocalSystemStore.getInstance().saveLoginSessionTime(this.getApplicationContext(), 0);

        // Runs on the main thread and does disk and settings I/O. getInstallationId returns null
        // until this finishes.
        loadInstallationId();
        
        // Runs on the background queue 1.5 s after startup, off the launch path.
        AsyncQueueExecutor.getInstance().executeDelayed(new Runnable() {
            @Override
            public void run() {
                maybeSetupStrictMode();
                //解压assets文件夹
                BusinessControllers.getInstance().unZipAssetsRes();
            }
        }, 1500);
        
        // Analytics setup and the location request are delayed 1.5 s on the main thread.
        MainThreadExecutor.getInstance().executeDelayed(new Runnable() {
            @Override
            public void run() {
                initUmeng();
                initLocation();
            }
        }, 1500);

    }

    /**
     * Loaded lazily. A stored value of 0 counts as unloaded, so it is read again on every call.
     */
    public long getStatisticsId() {
        if (mStatisticsId == 0) {
            mStatisticsId = LocalSystemStore.getInstance().getStatisticsId(getApplicationContext());
        }
        return mStatisticsId;
    }

    /**
     * Same lazy rule as getStatisticsId: a channel number of 0 is looked up again on each call.
     */
    public int getPackageChannelId() {
        if (mPackageChannelId == 0) {
            mPackageChannelId = Helper.getChannelNumber(this);
        }
        return mPackageChannelId;
    }

    public boolean isBackground() {
        return appCount <= 0;
    }

    public void setupNeedChangeAccountCacheModule() {
        // Fresco is set up at once, before the first screen inflates a SimpleDraweeView.
        initLogger();
        initImageLoader();
    }

    private void initImageLoader() {

        // Shutting down first lets a repeat call rebuild the pipeline with the new configuration
        // instead of keeping the old one.
        Fresco.shutDown();

        // getTmpDir(true, true, null) falls back to internal storage, so this directory exists
        // even without external storage.
        File imageHttpCacheDir = getHttpImageCacheTmpDir();

        // Fresco keeps its files in an "image" folder inside the http_image_cache directory. It is
        // capped at 500 MB, or 100 MB when disk space is low.
        DiskCacheConfig diskCacheConfig = DiskCacheConfig.newBuilder(this).setMaxCacheSize(MAX_IMAGE_DISK_CACHE_SIZE).setMaxCacheSizeOnLowDiskSpace(MIN_IMAGE_DISK_CACHE_SIZE)
                .setBaseDirectoryName("image").setBaseDirectoryPath(imageHttpCacheDir).build();
        // Bitmap and encoded caches use separate suppliers of the same type, so each may take one
        // fifth of the app's memory class.
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(this).setMainDiskCacheConfig(diskCacheConfig)
                        .setBitmapMemoryCacheParamsSupplier(new PetstarBitmapMemoryCacheParamsSupplier(getApplicationContext()))
                        .setEncodedMemoryCacheParamsSupplier(new PetstarBitmapMemoryCacheParamsSupplier(getApplicationContext()))
                        .build();

		Fresco.initialize(this, config);
    }

    /**
     * Fresco calls get() to obtain its memory cache limits, and the byte budget is recomputed from
     * the device's memory class on each call.
     */
    private static class PetstarBitmapMemoryCacheParamsSupplier implements Supplier<MemoryCacheParams> {

        /**
         * Caps the entry counts at 128 cached and 64 in the eviction queue. The byte limits for
         * the queue and for single entries are left unbounded with Integer.MAX_VALUE.
         */
        private static final int MAX_CACHE_ENTRIES = 128;
        private static final int MAX_EVICTION_QUEUE_ENTRIES = 64;
        private static final int MAX_EVICTION_QUEUE_SIZE = Integer.MAX_VALUE;
        private static final int MAX_CACHE_ENTRY_SIZE = Integer.MAX_VALUE;

        private final Context mContext;
        public PetstarBitmapMemoryCacheParamsSupplier(Context context) {
            mContext = context;
        }

        public MemoryCacheParams get() {
            int availableMemory = calculateMemoryCacheSize(mContext);
            return new MemoryCacheParams(availableMemory, MAX_CACHE_ENTRIES, MAX_EVICTION_QUEUE_SIZE, MAX_EVICTION_QUEUE_ENTRIES, MAX_CACHE_ENTRY_SIZE);
        }

        /**
         * Example: a memory class of 192 MB gives 1024*1024*192/5 = 40265318 bytes, about 38.4 MB.
         */
        static int calculateMemoryCacheSize(Context context) {
            ActivityManager am = getService(context, Context.ACTIVITY_SERVICE);
            boolean largeHeap = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0;
            int memoryClass = am.getMemoryClass();
            // The larger memory class is used only when the manifest requests a large heap.
            // Otherwise the normal class applies.
            if (largeHeap && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                memoryClass = ActivityManagerHoneycomb.getLargeMemoryClass(am);
            }
            return 1024 * 1024 * memoryClass / 5;
        }

        @SuppressWarnings("unchecked")
        static <T> T getService(Context context, String serviceName) {
            return (T) context.getSystemService(serviceName);
        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        private static class ActivityManagerHoneycomb {
            static int getLargeMemoryClass(ActivityManager activityManager) {
                return activityManager.getLargeMemoryClass();
            }
        }
    }

    private void initLogger() {
        // With LOG_ENABLE false, logging through LogHelper is switched off, and log tags get the
        // global prefix.
        LogHelper.configAllowLog = LOG_ENABLE;
        LogHelper.configTagPrefix = LOG_GLOBALTAG;
    }

    /**
     * Crash capture and activity-duration tracking follow CRASH_REPORT_DRAVIDOR, which is false
     * here. Encryption is on unless IS_TEST_SERVER is set.
     */
    private void initUmeng() {
        MobclickAgent.setCatchUncaughtExceptions(CRASH_REPORT_DRAVIDOR);
        MobclickAgent.openActivityDurationTrack(CRASH_REPORT_DRAVIDOR);
        MobclickAgent.enableEncrypt(!IS_TEST_SERVER);
        MobclickAgent.setCatchUncaughtExceptions(CRASH_REPORT_DRAVIDOR);
    }

    /**
     * Makes one location request with address lookup flag false. Each callback only releases the
     * manager, so the result is not kept here.
     */
    private void initLocation(){
        new ClientLocationManager(app, new ClientLocationManager.ClientLocationListener(){
			@Override
			public void onSuccess(ClientLocationManager manager, ClientLatLng location) {
				manager.release();
			}
			@Override
			public void onSuccess(ClientLocationManager manager, ClientLocation location) {
				manager.release();
			}
			@Override
			public void onError(ClientLocationManager manager, ClientException error) {
				manager.release();
			}
        }).requestLocationAndAddress(false);
    }

    /**
     * Opening and closing once runs DBHelper's open path off the main thread at startup. No
     * connection is left open.
     */
    private void importLocalDB(){
    	DBHelper dbHelper = DBHelper.getInstance(app);
    	dbHelper.openDatabase();
    	dbHelper.closeDatabase();
    }

    private void maybeSetupStrictMode() {
    }

    public String getInstallationId() {
        return mInstallationId;
    }

    /**
     * Lookup order is the app-internal store, then a JSON file in the external storage root, then
     * system settings. If all are empty, an id is generated from device identifiers. Whatever the
     * source, the id is then saved back to all three stores.
     */
    private void loadInstallationId(){
        try {
            mInstallationId = LocalSystemStore.getInstance().getInstallationId(getApplicationContext());
        } catch (Exception e) {
            LogUtils.d("INSTALLATION_ID", "从应用的内部存储中获取INSTALLATION_ID时发生错误--->"+e.getMessage());
            mInstallationId = null;
        }
        if (TextUtils.isEmpty(mInstallationId)) {
            try {
                File sdcardRootDir = getSdcardRootDir();
                if (sdcardRootDir != null) {
                    // The file holds JSON like {"INSTALLATION_ID": "..."}. If the key is missing,
                    // optString gives "", which moves on to the next source.
                    File infoFile = new File(sdcardRootDir, ".youchong.info");
                    if (infoFile.exists() && infoFile.canRead()) {
                        String infoStr = FileUtils.readFileToString(infoFile);
                        JSONObject jb = new JSONObject(infoStr);
                        mInstallationId = jb.optString("INSTALLATION_ID");
                    }
                }
            } catch (Exception e) {
                LogUtils.d("INSTALLATION_ID", "从文件中获取INSTALLATION_ID时发生错误--->"+e.getMessage());
                mInstallationId = null;
            }
            if (TextUtils.isEmpty(mInstallationId)) {
                try{
                    mInstallationId = Settings.System.getString(getContentResolver(), "YOUTPET_INSTALLATION_ID");
                } catch (Exception e) {
                    LogUtils.d("INSTALLATION_ID", "从Setting中获取INSTALLATION_ID时发生错误--->"+e.getMessage());
                    mInstallationId = null;
                }
                if (TextUtils.isEmpty(mInstallationId)) {
                    DeviceInfo deviceInfo = new DeviceInfo(getApplicationContext());

                    // getCount counts how many of IMEI, Wi-Fi MAC and Bluetooth MAC are real
                    // values. The GSF ID is not counted because it is used on its own.
                    int getCount = 0;
                    boolean getIMEI = true;
                    boolean getMAC = true;
                    boolean getBLUEMAC = true;
                    boolean getGSFID = true;

                    String imei = deviceInfo.getIMEI();
                    // An empty value or "na" marks the identifier as missing. It gets a random
                    // UUID and its flag is cleared, so it is never hashed into the id.
                    if (TextUtils.isEmpty(imei) || "na".equals(imei)) {
                        getIMEI = false;
                        imei = UUID.randomUUID().toString();
                    } else {
                        getCount += 1;
                    }
                    String mac = deviceInfo.getWifiMAC();
                    if (TextUtils.isEmpty(mac) || "na".equals(mac)) {
                        getMAC = false;
                        mac = UUID.randomUUID().toString();
                    } else {
                        getCount += 1;
                    }
                    String blueMac = deviceInfo.getBluetoothMAC();
                    if (TextUtils.isEmpty(blueMac) || "na".equals(blueMac)) {
                        getBLUEMAC = false;
                        blueMac = UUID.randomUUID().toString();
                    } else {
                        getCount += 1;
                    }
                    String gsfId = deviceInfo.getGSFID();
                    if (TextUtils.isEmpty(gsfId) || "na".equals(gsfId)) {
                        getGSFID = false;
                        gsfId = UUID.randomUUID().toString();
                    }
                    LogUtils.d("INSTALLATION_ID", "获取到了imei--->"+imei+" isRandom--->"+(!getIMEI));
                    LogUtils.d("INSTALLATION_ID", "获取到了mac--->"+mac+" isRandom--->"+(!getMAC));
                    LogUtils.d("INSTALLATION_ID", "获取到了blueMac--->"+blueMac+" isRandom--->"+(!getBLUEMAC));
                    LogUtils.d("INSTALLATION_ID", "获取到了gsfId--->"+gsfId+" isRandom--->"+(!getGSFID));
                    // A name-based UUID of the same GSF ID always gives the same result, so a
                    // reinstall on that device gets back the same id.
                    if (getGSFID) {//使用谷歌应用标识优先生成INSTALLATION_ID
                        mInstallationId = UUID.nameUUIDFromBytes(gsfId.getBytes()).toString();
                        LogUtils.d("INSTALLATION_ID", "根据gsfId生成InstallationId--->"+mInstallationId);
                    } else if (getCount >= 2) {//获取到了两个参数以上时才能生成
                        StringBuilder stringBuilder = new StringBuilder();
                        if (getIMEI) {stringBuilder.append(imei);}
                        if (getMAC) {stringBuilder.append(mac);}
                        if (getBLUEMAC) {stringBuilder.append(blueMac);}
                        mInstallationId = UUID.nameUUIDFromBytes(stringBuilder.toString().getBytes()).toString();
                        LogUtils.d("INSTALLATION_ID", "根据获取到的各项值生成InstallationId--->"+mInstallationId);
                    } else {
                        // This id cannot be reproduced. The writes below persist it so later
                        // launches read it back instead of generating a new one.
                        mInstallationId = UUID.nameUUIDFromBytes((UUID.randomUUID().toString()+String.valueOf(System.currentTimeMillis())).getBytes()).toString();
                        LogUtils.d("INSTALLATION_ID", "随机生成InstallationId--->"+mInstallationId);
                    }
                } else {
                    LogUtils.d("INSTALLATION_ID", "从Setting中获取到了INSTALLATION_ID--->"+mInstallationId);
                }
            } else {
                LogUtils.d("INSTALLATION_ID", "从文件中获取到了INSTALLATION_ID--->"+mInstallationId);
            }
        } else {
            LogUtils.d("INSTALLATION_ID", "从应用的内部存储中获取到了INSTALLATION_ID--->"+mInstallationId);
        }

        // Each store is written in its own try block, so a failure in one does not stop the
        // others.
        try {
            LocalSystemStore.getInstance().saveInstallationId(getApplicationContext(), mInstallationId);
            LogUtils.d("INSTALLATION_ID", "保存INSTALLATION_ID到应用内存储成功--->");
        } catch (Exception e) {
            LogUtils.d("INSTALLATION_ID", "保存INSTALLATION_ID到应用内存储失败--->"+e.getMessage());
        }
        try {
            File sdcardRootDir = getSdcardRootDir();
            if (sdcardRootDir != null) {
                File infoFile = new File(sdcardRootDir, ".youchong.info");
                JSONObject jb = new JSONObject();
                jb.put("INSTALLATION_ID", mInstallationId);
                // Overwrites the same file that the lookup above reads.
                FileUtils.write(infoFile, jb.toString());
                LogUtils.d("INSTALLATION_ID", "保存INSTALLATION_ID到文件成功--->");
            } else {
                LogUtils.d("INSTALLATION_ID", "保存INSTALLATION_ID到文件失败--->SD卡不存在"
                );
            }
        } catch (Exception e) {
            LogUtils.d("INSTALLATION_ID", "保存INSTALLATION_ID到文件失败--->"+e.getMessage());
        }
        try {
            // Writing system settings may throw when the app lacks permission. The exception is
            // logged and ignored.
            Settings.System.putString(getContentResolver(), "YOUTPET_INSTALLATION_ID", mInstallationId);
            LogUtils.d("INSTALLATION_ID", "保存INSTALLATION_ID到Setting成功--->");
        } catch (Exception e) {
            LogUtils.d("INSTALLATION_ID", "保存INSTALLATION_ID到Setting失败--->"+e.getMessage());
        }
    }

    /**
     * Returns null when external storage is missing or not writable, so callers must check. The
     * file goes in the DraviDor folder at the storage root, named with nanoTime, and any leftover
     * file with that name is deleted first.
     */
    public File makeSystemCameraOutputFile(){
        boolean sdCardExist = EnvironmentUtils.isExternalStorageExist();
        boolean sdCardEnable = EnvironmentUtils.isExternalStorageMountedReadWrite();
        if (sdCardExist && sdCardEnable) {
            File rootDir = new File(Environment.getExternalStorageDirectory(), "DraviDor");
            if (!rootDir.exists()) {
                rootDir.mkdirs();
            }
            File tmpFile = new File(rootDir, "system_camera_capture_" + System.nanoTime() + ".jpg");
            if (tmpFile.exists()) {//已存在就删除
                tmpFile.delete();
            }
            return tmpFile;
        }
        return null;
    }

    /**
     * Same pattern as the three helpers below: a named subfolder of getTmpDir is created if
     * absent, and makeNoMediaFile is called on it each time.
     */
    public File getDownloadCacheTmpDir(){
        File downloadCacheDir = new File(getTmpDir(true, true, null), "download_cache");
        if (!downloadCacheDir.exists()) {//不存在就生成
            downloadCacheDir.mkdirs();
        }
        callara.client.android.utils.java.FileUtils.makeNoMediaFile(downloadCacheDir);
        return downloadCacheDir;
    }

    public File getHttpCacheTmpDir(){
        File httpCacheDir = new File(getTmpDir(true, true, null), "http_cache");
        if (!httpCacheDir.exists()) {//不存在就生成
            httpCacheDir.mkdirs();
        }
        callara.client.android.utils.java.FileUtils.makeNoMediaFile(httpCacheDir);
        return httpCacheDir;
    }

    public File getImageTmpDir(){
        File imageCacheDir = new File(getTmpDir(true, true, null), "image_cache");
        if (!imageCacheDir.exists()) {//不存在就生成
            imageCacheDir.mkdirs();
        }
        callara.client.android.utils.java.FileUtils.makeNoMediaFile(imageCacheDir);
        return imageCacheDir;
    }

    public File getHttpImageCacheTmpDir(){
        File httpImageCacheDir = new File(getTmpDir(true, true, null), "http_image_cache");
        if (!httpImageCacheDir.exists()) {//不存在就生成
            httpImageCacheDir.mkdirs();
        }
        callara.client.android.utils.java.FileUtils.makeNoMediaFile(httpImageCacheDir);
        return httpImageCacheDir;
    }

    public abstract String getTmpDirName();
    
    /**
     * Passes onlySdcard=false, so the result falls back to internal storage and is never null.
     */
    public File getTmpDir(boolean isPartUser, boolean isCache, String type) {
        return getTmpDir(isPartUser, false, isCache, type);
    }
    /**
     * Returns null only when onlySdcard is true and external storage is unavailable or unusable.
     * Otherwise it uses the external cache or files directory, falls back to getCacheDir or
     * getFilesDir, and appends getTmpDirName.
     */
    public File getTmpDir(boolean isPartUser, boolean onlySdcard, boolean isCache, String type) {
        File tmpDir = null;

        File rootDir = null;
        boolean sdCardExist = EnvironmentUtils.isExternalStorageExist();
        boolean sdCardEnable = EnvironmentUtils.isExternalStorageMountedReadWrite();
        if (!onlySdcard ||(sdCardExist && sdCardEnable)) {
            if (isCache) {
                rootDir = EnvironmentUtils.getExternalCacheDir(this);
            } else {
                rootDir = EnvironmentUtils.getExternalFilesDir(this, type);
            }
            if (rootDir != null && !rootDir.exists() && !rootDir.mkdirs()) {
                // Example: "/sdcard/Android/data/x/cache" becomes
                // "/sdcard-ext/Android/data/x/cache". The new path is used only if creating it
                // succeeds.
                File newRootDir = new File(rootDir.getPath().replace("/sdcard/", "/sdcard-ext/"));
                if (newRootDir.mkdirs()) {
                    rootDir = newRootDir;
                }
            }
            // A root that exists but cannot be read or written counts as unusable, just like a
            // missing one.
            if (rootDir == null || !rootDir.exists() || !rootDir.canRead() || !rootDir.canWrite()) {
                if (onlySdcard) {
                    return tmpDir;
                } else {
                    if (isCache) {
                        rootDir = getCacheDir();
                    } else {
                        rootDir = getFilesDir();
                    }
                }
            }
            tmpDir = new File(rootDir, getTmpDirName());
            if (!tmpDir.exists()) {//不存在就生成
                tmpDir.mkdirs();
            }
        }
        return tmpDir;
    }

    /**
     * Root of external storage, or null when it is absent or not mounted read-write. The
     * installation id file is read from and written to this directory.
     */
    public File getSdcardRootDir(){
        boolean sdCardExist = EnvironmentUtils.isExternalStorageExist();
        boolean sdCardEnable = EnvironmentUtils.isExternalStorageMountedReadWrite();
        if (sdCardExist && sdCardEnable) {
            return EnvironmentUtils.getExternalStorageDirectory();
        }
        return null;
    }
}
