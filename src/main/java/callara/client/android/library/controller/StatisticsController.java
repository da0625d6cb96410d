/*
 * Handles analytics events in two steps. Common events are first passed on the calling thread to
 * Umeng's MobclickAgent. Every event is then processed on AsyncQueueExecutorWithHttp, where it is
 * appended to a buffer that LocalSystemStore keeps in a file, and the whole buffer is uploaded
 * through HttpStatisticsStore. A login event calls login() before uploading. A crash event calls
 * login() only when no statistics id is saved yet. Each successful login replaces
 * mDisabledStatistics, the list of event ids removed from uploads. The buffer file is cleared only
 * after an upload succeeds.
 */
package callara.client.android.library.controller;

import android.app.Activity;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.LoginStatisticsResultBean;
import callara.client.android.library.bean.StatisticsBean;
import callara.client.android.library.bean.StatisticsListBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.library.location.ClientLocationStore;
import callara.client.android.library.statistics.BaseStatistics;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.statistics.CrashStatistics;
import callara.client.android.library.statistics.LoginStatistics;
import callara.client.android.library.store.local.LocalSystemStore;
import callara.client.android.library.store.remote.HttpStatisticsStore;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.AndroidUtils;
import callara.client.android.utils.DeviceUtils;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.executor.AsyncQueueExecutorWithHttp;

import java.util.ArrayList;
import java.util.List;

public class StatisticsController extends BaseControllers {
    /**
     * Ordinary events are uploaded once the buffer reaches this size: the first four are only
     * saved, and the fifth makes the size 5, so 5 >= 5 starts the upload.
     */
    public static final int MAX_BUFFER_STATISTICS_COUNT = 5;

    private static class SingletonHolder {
        public static final StatisticsController INSTANCE = new StatisticsController();
    }

    public static StatisticsController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private StatisticsController() {

    }

    /**
     * Event ids left out of uploads. The list stays empty until a login succeeds, so nothing is
     * filtered before that, and each successful login replaces its contents entirely.
     */
    private List<Integer> mDisabledStatistics = new ArrayList<Integer>();

    private HttpStatisticsStore mHttpStatisticsStore = new HttpStatisticsStore();

    public void onStatisticsEvent(final BaseStatistics event) {
        // A null event is ignored completely: it goes neither to Umeng nor to the local buffer.
        if (event != null) {
            if (event instanceof CommonStatistics) {
                Activity activity = ActivitiesHelper.getInstance().getTopActivity();

                // Without a top activity the Umeng call is skipped, but the event is still
                // buffered locally below.
                if (activity != null) {
                    CommonStatistics commonEvent = (CommonStatistics) event;
                    // An event with empty keyValues is sent to Umeng by its id only; otherwise
                    // keyValues is sent as the event label.
                    if (TextUtils.isEmpty(commonEvent.keyValues)) {
                        MobclickAgent.onEvent(activity, String.valueOf(commonEvent.eventId));
                    } else {
                        MobclickAgent.onEvent(activity, String.valueOf(commonEvent.eventId), commonEvent.keyValues);
                    }
                }
            }

            // Everything after this point runs inside the queued Runnable, so the caller gets no
            // result and never sees its failures.
            AsyncQueueExecutorWithHttp.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    LogUtils.d("statistics", "收到事件");
                    try {
                        // True for login and crash events, which upload the buffer whatever its
                        // size; common events upload only at MAX_BUFFER_STATISTICS_COUNT.
                        boolean isAllUpload = false;
                        StatisticsListBean statisticsListBean;
                        if (event instanceof LoginStatistics) {
                            isAllUpload = true;
                            LogUtils.d("statistics", "启动事件");
                            long ycid = BaseApplication.app.getStatisticsId();
                            LoginStatisticsResultBean statisticResult;
                            // An id of 0 means none is saved yet, so the login result supplies the
                            // id, which is then stored through LocalSystemStore.
                            if (ycid == 0) {
                                LogUtils.d("statistics", "没有YCID,调用激活接口");
                                statisticResult = login();
                                if (statisticResult == null) {
                                    // A failed login ends the Runnable before the upload step, so
                                    // the buffer stays in the file for a later event to send.
                                    return;
                                }
                                ycid = statisticResult.ycid;

                                mDisabledStatistics.clear();
                                mDisabledStatistics.addAll(statisticResult.disabled);

                                LocalSystemStore.getInstance().saveStatisticsId(BaseApplication.app, ycid);

                                LogUtils.d("statistics", "激活成功:" + ycid);
                            } else {
                                LogUtils.d("statistics", "有YCID,调用启动接口:" + ycid);
                                // With a saved id, login is still called; only the disabled list
                                // is refreshed, and the id is not saved again.
                                statisticResult = login();
                                if (statisticResult == null) {
                                    return;
                                }

                                mDisabledStatistics.clear();
                                mDisabledStatistics.addAll(statisticResult.disabled);

                                LogUtils.d("statistics", "启动成功: " + ycid);
                            }
                        } else if (event instanceof CrashStatistics) {
                            isAllUpload = true;
                            LogUtils.d("statistics", "错误事件");
                            CrashStatistics crashEvent = (CrashStatistics) event;
                            // A crash record carries describ, trace and title instead of an event
                            // id and key values.
                            StatisticsBean statisticsBean = new StatisticsBean();
                            statisticsBean.ycid = BaseApplication.app.getStatisticsId();
                            statisticsBean.plat = BaseApplication.PLAT_ID;
                            statisticsBean.packetId = BaseApplication.app.getPackageChannelId();
                            statisticsBean.appVersion = BaseApplication.VERSIONCODE;
                            statisticsBean.time = crashEvent.time;
                            statisticsBean.openUuid = BaseApplication.app.getInstallationId();

                            statisticsBean.describ = crashEvent.describ;
                            statisticsBean.trace = crashEvent.trace;

                            statisticsBean.title = crashEvent.title;
                            statisticsBean.appId = 2;

                            // The existing buffer is loaded, the crash is appended and the list is
                            // saved back, so events from earlier calls are kept.
                            statisticsListBean = LocalSystemStore.getInstance().getStatistics(BaseApplication.app);

                            if (statisticsListBean == null) {
                                statisticsListBean = new StatisticsListBean();
                            }
                            if (statisticsListBean.datas == null) {
                                statisticsListBean.datas = new ArrayList<StatisticsBean>(1);
                            }

                            LogUtils.d("statistics", "保存错误事件到文件");
                            statisticsListBean.datas.add(statisticsBean);

                            LocalSystemStore.getInstance().saveStatistics(BaseApplication.app, statisticsListBean);

                            long ycid = BaseApplication.app.getStatisticsId();
                            if (ycid == 0) {
                                LogUtils.d("statistics", "没有YCID,调用激活接口:" + ycid);
                                LoginStatisticsResultBean statisticResult = login();
                                if (statisticResult == null) {
                                    // If this login fails, the crash stays in the file without an
                                    // id and is not uploaded on this pass.
                                    return;
                                }
                                ycid = statisticResult.ycid;

                                mDisabledStatistics.clear();
                                mDisabledStatistics.addAll(statisticResult.disabled);

                                LocalSystemStore.getInstance().saveStatisticsId(BaseApplication.app, ycid);

                                // The crash was saved before the id existed; it is saved again
                                // with the id.
                                statisticsBean.ycid = ycid;
                                LocalSystemStore.getInstance().saveStatistics(BaseApplication.app, statisticsListBean);
                            }
                        } else if (event instanceof CommonStatistics) {
                            // An ordinary event is only added to the buffer; it is uploaded below
                            // once the buffer holds MAX_BUFFER_STATISTICS_COUNT events, or with the
                            // next login or crash.
                            CommonStatistics commonEvent = (CommonStatistics) event;
                            StatisticsBean statisticsBean = new StatisticsBean();
                            statisticsBean.ycid = BaseApplication.app.getStatisticsId();
                            statisticsBean.plat = BaseApplication.PLAT_ID;
                            statisticsBean.packetId = BaseApplication.app.getPackageChannelId();
                            statisticsBean.appVersion = BaseApplication.VERSIONCODE;
                            statisticsBean.time = commonEvent.time;
                            statisticsBean.openUuid = BaseApplication.app.getInstallationId();

                            statisticsBean.eventId = commonEvent.eventId;
                            statisticsBean.keyValues = commonEvent.keyValues;
                            statisticsBean.appId = 2;

                            statisticsListBean = LocalSystemStore.getInstance().getStatistics(BaseApplication.app);

                            if (statisticsListBean == null) {
                                statisticsListBean = new StatisticsListBean();
                            }
                            if (statisticsListBean.datas == null) {
                                statisticsListBean.datas = new ArrayList<StatisticsBean>(1);
                            }

                            statisticsListBean.datas.add(statisticsBean);

                            LocalSystemStore.getInstance().saveStatistics(BaseApplication.app, statisticsListBean);
                        }

                        // The buffer is read again from the file, so it includes the crash or
                        // event just saved and anything earlier calls left behind.
                        statisticsListBean = LocalSystemStore.getInstance().getStatistics(BaseApplication.app);
                        // For example, with three buffered events a common event makes four and
                        // nothing is sent, whereas a login or crash event sends all four at once.
                        if (statisticsListBean != null && statisticsListBean.datas != null
                                && (isAllUpload || statisticsListBean.datas.size() >= MAX_BUFFER_STATISTICS_COUNT)) {
                            LogUtils.d("statistics", "上传缓存文件中的所有事件");
                            // A single buffered event goes through postSingle; two or more go
                            // through postMultil after filtering.
                            if (statisticsListBean.datas.size() == 1) {
                                StatisticsBean statisticsBean = statisticsListBean.datas.get(0);
                                // If the single event is disabled, nothing is sent and the file is
                                // not cleared, so it stays in the buffer.
                                if (!mDisabledStatistics.contains(statisticsBean.eventId)) {
                                    LogUtils.d("statistics", "经过过滤后,只有一个事件上传");
                                    if (mHttpStatisticsStore.postSingle(statisticsBean)) {
                                        LogUtils.d("statistics", "事件上传完成");
                                        // The buffer is cleared only after the post succeeds;
                                        // after a failure the file is left as is and sent again by
                                        // the next upload that is triggered.
                                        LocalSystemStore.getInstance().clearStatistics(BaseApplication.app);
                                    } else {
                                        LogUtils.d("statistics", "事件上传失败");
                                    }
                                } else {
                                    LogUtils.d("statistics", "经过过滤后,缓存文件中没有事件");
                                }
                            } else {
                                List<StatisticsBean> statistics = new ArrayList<StatisticsBean>(10);
                                for (StatisticsBean bean : statisticsListBean.datas) {
                                    // Disabled ids are dropped from the upload. For example, if
                                    // five events are buffered and two are disabled, three are
                                    // posted.
                                    if (!mDisabledStatistics.contains(bean.eventId)) {
                                        statistics.add(bean);
                                    }
                                }
                                if (!statistics.isEmpty()) {
                                    StatisticsListBean statisticses = new StatisticsListBean();
                                    statisticses.datas = statistics;
                                    LogUtils.d("statistics", "经过过滤后,有" + statistics.size() + "个事件上传");
                                    if (mHttpStatisticsStore.postMultil(statisticses)) {
                                        LogUtils.d("statistics", "事件上传完成");
                                        // Clearing removes the whole file, including the events
                                        // filtered out above.
                                        LocalSystemStore.getInstance().clearStatistics(BaseApplication.app);
                                    } else {
                                        LogUtils.d("statistics", "事件上传失败");
                                    }
                                } else {
                                    LogUtils.d("statistics", "经过过滤后,缓存文件中没有事件");
                                }
                            }
                        } else {
                            LogUtils.d("statistics", "缓存文件中没有事件");
                        }
                    } catch (Exception e) {
                        // Any exception is only printed; the buffer file keeps whatever was last
                        // saved.
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Collects device, network and app details and sends them to HttpStatisticsStore.login,
     * together with the saved id, which may be 0.
     */
    private LoginStatisticsResultBean login() {
        try {
            long ycId = BaseApplication.app.getStatisticsId();
            String mac;
            int plat = BaseApplication.PLAT_ID; // 平台
            String osVersion; // 操作系统版本
            String language; // 语言
            String deviceName; // 设备
            String dpi; // 分辨率
            String net; // 网络类型
            int packetId; // 包编号
            int appVersion; // app版本
            String openUuid; // 安装标识
            String imsi;
            String carrier; // 运营商
            long cityId;// 城市id

            mac = DeviceUtils.getMac(BaseApplication.app);
            plat = BaseApplication.PLAT_ID;
            osVersion = AndroidUtils.getPlatformVersion();
            language = DeviceUtils.getLanguage(BaseApplication.app);
            deviceName = DeviceUtils.getDeviceModel();
            dpi = ScreenUtils.getScreenSize(BaseApplication.app);
            net = String.valueOf(NetworkUtils.getNetworkType(BaseApplication.app));
            packetId = BaseApplication.app.getPackageChannelId();
            appVersion = BaseApplication.VERSIONCODE;
            openUuid = BaseApplication.app.getInstallationId();
            imsi = DeviceUtils.getIMSI(BaseApplication.app);
            carrier = NetworkUtils.getSimOperatorInfo(BaseApplication.app);
            // The city id stays 0 unless ClientLocationStore has a last known location.
            cityId = 0;
            ClientLocation clientLocation = ClientLocationStore.getInstance().getLastClientLocation();
            if (clientLocation != null) {
                cityId = ClientLocationStore.getInstance().getLastClientLocation().cityId;
            }

            LoginStatisticsResultBean result = mHttpStatisticsStore.login(ycId, mac, plat, osVersion, language,
                    deviceName, dpi, net, packetId, appVersion, openUuid, imsi, carrier, cityId);
            if (result != null) {
                // Only a non-null result with status 200 is returned; any other status, and any
                // exception caught below, leads to null, which the caller treats as a reason to
                // stop before uploading.
                if (result.status == 200) {
                    return result;
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

}
