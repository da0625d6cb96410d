/*
 * Wraps the app's remote HTTP calls. Each method fills a parameter map, sends it through
 * HttpProtocolFactory to a fixed HttpUrl endpoint and turns the response text into a bean with
 * GsonUtils. A null response is returned as null before any parsing, and a ClientException from
 * the request passes straight to the caller. The class keeps no state; the instance from
 * getInstance only serves as a shared entry point.
 */
package callara.client.android.library.store.remote;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.AdListBean;
import callara.client.android.library.bean.CheckVersionBean;
import callara.client.android.library.bean.LoginStatisticsResultBean;
import callara.client.android.library.bean.StartAdsBean;
import callara.client.android.library.bean.StatisticsResultBean;
import callara.client.android.library.http.HttpProtocolFactory;
import callara.client.android.library.http.HttpUrl;
import callara.client.android.utils.ClientException;

import java.util.HashMap;

import dravidor.client.android.corelibrary.GsonUtils;

public class HttpBusinessStore {
    private HttpBusinessStore() {
    }

    public static HttpBusinessStore getInstance() {
        return HttpBusinessStore.SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        public final static HttpBusinessStore INSTANCE = new HttpBusinessStore();
    }


    /**
     * 获取启动页广告
     */
    public StartAdsBean getStartAds(String dpi) throws ClientException {
        // Sends the caller's dpi with a fixed type 2 and the platform id and version code from
        // BaseApplication.
        HashMap<String, Object> params = new HashMap<>();
        params.put("dpi", dpi);
        params.put("type", 2);
        params.put("plat", BaseApplication.PLAT_ID);
        params.put("version", BaseApplication.VERSIONCODE);

        String response = HttpProtocolFactory.getInstance().getResult(params, HttpUrl.URL_getStartAds);

        if (response == null) {
            return null;
        }
        return GsonUtils.getInstance().parseIfNull(StartAdsBean.class, response);
    }

    /**
     * 获取普通广告
     */
    public AdListBean getNormalAds() throws ClientException {
        HashMap<String, Object> params = new HashMap<>();
        // Same parameters as getStartAds minus dpi, with type 200 and the recommend-ads endpoint.
        params.put("type", 200);
        params.put("plat", BaseApplication.PLAT_ID);
        params.put("version", BaseApplication.VERSIONCODE);

        String response = HttpProtocolFactory.getInstance().getResult(params, HttpUrl.URL_getRecommendAds);

        if (response == null) {
            return null;
        }
        return GsonUtils.getInstance().parseIfNull(AdListBean.class, response);
    }

    /**
     * 检查app更新
     */
    public CheckVersionBean checkVersion() throws ClientException {
        HashMap<String, Object> params = new HashMap<>();
        // Sends type 1 with the platform id and current version code to the version-check
        // endpoint.
        params.put("type", 1);
        params.put("plat", BaseApplication.PLAT_ID);
        params.put("version", BaseApplication.VERSIONCODE);
        String response = HttpProtocolFactory.getInstance().getResult(params, HttpUrl.URL_checkVersion);

        if (response == null) {
            return null;
        }
        return GsonUtils.getInstance().parseIfNull(CheckVersionBean.class, response);
    }

    /**
     * 用户登录注册统计
     */
    public LoginStatisticsResultBean login(String content, long time, String sign) throws ClientException {
        // HttpStatisticsStore calls this with JSON content, its timestamp and a signature over
        // both; all three are passed on unchanged.
        HashMap<String, Object> params = new HashMap<>();
        params.put("content", content);
        params.put("time", time);
        params.put("sign", sign);

        // Unlike the other calls, this one posts the map as a form, to the URL_Interface endpoint.
        String response = HttpProtocolFactory.getInstance().postForm(params, HttpUrl.URL_Interface);

        if (response == null) {
            return null;
        }
        return GsonUtils.getInstance().parseIfNull(LoginStatisticsResultBean.class, response);
    }

    public StatisticsResultBean post(String content, long time, String sign) throws ClientException {
        // Same three fields and endpoint as login, but sent with getResult instead of postForm and
        // parsed as a StatisticsResultBean.
        HashMap<String, Object> params = new HashMap<>();
        params.put("content", content);
        params.put("time", time);
        params.put("sign", sign);

        String response = HttpProtocolFactory.getInstance().getResult(params, HttpUrl.URL_Interface);

        if (response == null) {
            return null;
        }
        return GsonUtils.getInstance().parseIfNull(StatisticsResultBean.class, response);
    }
}
