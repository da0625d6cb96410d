/*
 * Holds endpoint addresses as public, non-final static strings, so any code can replace them at
 * run time; three share the API host and the last uses a stats host.
 */
package callara.client.android.library.http;

public class HttpUrl
{
	/**
	 * 获取启动界面图片列表
	 */
	public static String URL_getStartAds = "http://api.client.example/system/getStartAds";
	/**
	 * 获取首页推荐广告列表
	 */
	public static String URL_getRecommendAds = "http://api.client.example/system/getRecommendAds";
	/**
	 * 获取app版本 
	 */
	public static String URL_checkVersion = "http://api.client.example/system/checkVersion";
	/**
	 * 接口
	 */
	public static String URL_Interface = "http://stats.client.example/interface";
}
