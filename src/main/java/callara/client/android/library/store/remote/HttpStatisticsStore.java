/*
 * Builds statistics payloads, signs them and sends them through HttpBusinessStore.login, which
 * posts them as a form to the shared interface endpoint. Each method serializes its bean to JSON
 * with GsonUtils, takes the current time once, and signs the text content@time@ with
 * NativeLibUtil.sign2, so the signed string and the sent time field agree. A ClientException from
 * the request is rethrown as is. Any other exception becomes an HttpException with code 0 and a
 * network-failure message. The class holds no fields, so every instance behaves the same.
 */
package callara.client.android.library.store.remote;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.LoginStatisticsBean;
import callara.client.android.library.bean.LoginStatisticsResultBean;
import callara.client.android.library.bean.StatisticsBean;
import callara.client.android.library.bean.StatisticsListBean;
import callara.client.android.library.bean.StatisticsResultBean;
import callara.client.android.library.exception.HttpException;
import callara.client.android.utils.ClientException;

import dravidor.client.android.corelibrary.GsonUtils;
import dravidor.client.android.sign.NativeLibUtil;

public class HttpStatisticsStore {
    /**
     * Copies each device and app argument into a LoginStatisticsBean, with appId fixed at 2, and
     * returns the server's parsed reply, or null when the response was null.
     */
    public LoginStatisticsResultBean login(long ycId, String mac, int plat, String osVersion, String language, String deviceName, String dpi, String net, int packetId, int appVersion, String openUuid,String imsi,String carrier, long cityId) throws ClientException {
        try {
            LoginStatisticsBean loginStatisticsBean = new LoginStatisticsBean();
            loginStatisticsBean.ycid = ycId;
            loginStatisticsBean.mac = mac;
            loginStatisticsBean.plat = plat;
            loginStatisticsBean.osVersion = osVersion;
            loginStatisticsBean.language = language;
            loginStatisticsBean.deviceName = deviceName;
            loginStatisticsBean.dpi = dpi;
            loginStatisticsBean.net = net;
            loginStatisticsBean.packetId = packetId;
            loginStatisticsBean.appVersion = appVersion;
            loginStatisticsBean.openUuid = openUuid;
            loginStatisticsBean.imsi=imsi;
            loginStatisticsBean.carrier=carrier;
            loginStatisticsBean.cityId=cityId;
            loginStatisticsBean.appId = 2;

            // The same JSON string is used both as the content field and inside the signed text.
            String content = GsonUtils.getInstance().parse(loginStatisticsBean);
            long time = System.currentTimeMillis();
            // The signed text joins content and time with @ separators: content {"a":1} at time
            // 1000 signs {"a":1}@1000@.
            return HttpBusinessStore.getInstance().login(content, time, NativeLibUtil.getInstance().sign2(BaseApplication.app.getApplicationContext(), content + "@" + time + "@", 2));
        } catch (ClientException e) {
            throw e;
        } catch (Exception e) {
        }
        // This line is reached only when the try block throws something other than the request's
        // own ClientException; a successful call returns, possibly null.
        throw new HttpException(0, "您的网络不给力,请检查网络");
    }

    /**
     * Returns true only for status 200. The request's ClientException is passed on; any other
     * exception, including a null result, becomes a network HttpException.
     */
    public boolean postSingle(StatisticsBean statisticsBean) throws ClientException {
        try {
            // Same serialize, timestamp and sign flow as login, but the whole StatisticsBean
            // becomes the content.
            String content = GsonUtils.getInstance().parse(statisticsBean);
            long time = System.currentTimeMillis();
            StatisticsResultBean  statisticsResultBean=HttpBusinessStore.getInstance().login(content, time, NativeLibUtil.getInstance().sign2(BaseApplication.app.getApplicationContext(), content + "@" + time + "@", 2));
            if (statisticsResultBean.status==200){
                return true;
            }else{
                return false;
            }
        } catch (ClientException e) {
            throw e;
        } catch (Exception e) {
        }
        throw new HttpException(0, "您的网络不给力,请检查网络");
    }

    /**
     * Batch form of postSingle: the whole StatisticsListBean is serialized and signed as one
     * content string, so a single request carries every record and a single status decides the
     * result for all of them.
     */
    public boolean postMultil(StatisticsListBean statisticsBeans) throws ClientException {
        try {
            String content = GsonUtils.getInstance().parse(statisticsBeans);
            long time = System.currentTimeMillis();
            StatisticsResultBean  statisticsResultBean= HttpBusinessStore.getInstance().login(content, time, NativeLibUtil.getInstance().sign2(BaseApplication.app.getApplicationContext(), content + "@" + time + "@", 2));
            if (statisticsResultBean.status==200){
                return true;
            }else{
                return false;
            }
        } catch (ClientException e) {
            throw e;
        } catch (Exception e) {
        }
        // Reached only when something other than ClientException was thrown, such as a null reply
        // failing the status check.
        throw new HttpException(0, "您的网络不给力,请检查网络");
    }
}
