/*
 * Builds size-variant image URLs by appending a fixed suffix to a base picture URL, returning an
 * empty string for null or empty input. The share helper picks one of three WebP variants from the
 * screen's pixel width; every other helper is independent, and none share state.
 */
package dravidor.client.android.corelibrary;

import android.content.Context;
import android.text.TextUtils;

public class ImageDisplayer {
	/**
	 * Private so the class is used only through its static helpers.
	 */
	private ImageDisplayer() {
	}

	
	/**
	 * Width tests run from largest down, so a 1080-pixel screen gets the plain "_webp" suffix, 800
	 * gets "_webp720" and 600 gets "_webp480"; an empty URL still yields "" through the chosen
	 * helper.
	 */
	public static String useWebpShareImage(Context context,String shareContentUrl) {
		String result = "";
		if (context.getResources().getDisplayMetrics().widthPixels >= 960) {
			result = getWebPPicUrl(shareContentUrl);
		} else if (context.getResources().getDisplayMetrics().widthPixels >= 720) {
			result = getWebP720PicUrl(shareContentUrl);
		} else {
			result = getWebP480PicUrl(shareContentUrl);
		}
		return result;
	}

	public static String getSS300PicUrl(String picUrl) {
		if (TextUtils.isEmpty(picUrl)) {
			return "";
		}
		// No separator is added or checked, so "a.jpg" becomes "a.jpg_ss300".
		return picUrl + "_ss300";
	}

	public static String getSS600PicUrl(String picUrl) {
		if (TextUtils.isEmpty(picUrl)) {
			return "";
		}
		return picUrl + "_ss600";
	}

	public static String getS60PicUrl(String picUrl) {
		if (TextUtils.isEmpty(picUrl)) {
			return "";
		}
		return picUrl + "_s60";
	}

	public static String getS100PicUrl(String picUrl) {
		if (TextUtils.isEmpty(picUrl)) {
			return "";
		}
		return picUrl + "_s100";
	}

	public static String getS150PicUrl(String picUrl) {
		if (TextUtils.isEmpty(picUrl)) {
			return "";
		}
		return picUrl + "_s150";
	}

	public static String getWebP720PicUrl(String picUrl) {
		if (TextUtils.isEmpty(picUrl)) {
			return "";
		}
		return picUrl + "_webp720";
	}

	public static String getWebP640PicUrl(String picUrl) {
		if (TextUtils.isEmpty(picUrl)) {
			return "";
		}
		return picUrl + "_webp640";
	}

	public static String getWebP480PicUrl(String picUrl) {
		if (TextUtils.isEmpty(picUrl)) {
			return "";
		}
		return picUrl + "_webp480";
	}

	public static String getWebP160PicUrl(String picUrl) {
		if (TextUtils.isEmpty(picUrl)) {
			return "";
		}
		return picUrl + "_webp160";
	}

	public static String getWebP320PicUrl(String picUrl) {
		if (TextUtils.isEmpty(picUrl)) {
			return "";
		}
		return picUrl + "_webp320";
	}

	public static String getWebPPicUrl(String picUrl) {
		if (TextUtils.isEmpty(picUrl)) {
			return "";
		}
		return picUrl + "_webp";
	}
}
