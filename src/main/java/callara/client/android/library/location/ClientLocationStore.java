/*
 * Persists the last full location and the last coordinates as JSON in one preferences file,
 * LastClientLocation, under the keys default and latlng. Each method opens a new
 * LocalPreferencesHelper, so the class holds no cached state and each read goes to the stored
 * file.
 */
package callara.client.android.library.location;

import android.text.TextUtils;

import callara.client.android.library.BaseApplication;
import callara.client.android.utils.LocalPreferencesHelper;

import dravidor.client.android.corelibrary.GsonUtils;

public class ClientLocationStore
{
	/**
	 * Private, so the only instance is the one returned by getInstance.
	 */
	private ClientLocationStore()
	{
		
	}
	
	/**
	 * 单例实现。
	 * 
	 *
	 */
	private static class SingletonHolder
	{
		public final static ClientLocationStore INSTANCE = new ClientLocationStore();
	}
	
	public static ClientLocationStore getInstance()
	{
		return SingletonHolder.INSTANCE;
	}
	
	/**
	 * Returns null when nothing is stored; otherwise the JSON is parsed by GsonUtils.parseIfNull.
	 */
	public ClientLocation getLastClientLocation()
	{
		ClientLocation clientLocation = null;
		LocalPreferencesHelper helper = new LocalPreferencesHelper(BaseApplication.app, "LastClientLocation");
		
		String result = helper.getString("default");
		if(!TextUtils.isEmpty(result))
		{
			clientLocation = GsonUtils.getInstance().parseIfNull(ClientLocation.class, result);
		}
		
		return clientLocation;
	}
	
	public void saveLastClientLocation(ClientLocation lastClientLocation)
	{
		String result = GsonUtils.getInstance().parseIfNull(lastClientLocation);
		LocalPreferencesHelper helper = new LocalPreferencesHelper(BaseApplication.app, "LastClientLocation");
		helper.saveOrUpdate("default", result);
	}
	
	/**
	 * Reads only the latlng key, which ClientLocationManager writes for every successful fix, even
	 * when address resolution later fails.
	 */
	public ClientLatLng getLastClientLatLng()
	{
		ClientLatLng clientLatLng = null;
		LocalPreferencesHelper helper = new LocalPreferencesHelper(BaseApplication.app, "LastClientLocation");
		
		String result = helper.getString("latlng");
		if(!TextUtils.isEmpty(result))
		{
			clientLatLng = GsonUtils.getInstance().parseIfNull(ClientLatLng.class, result);
		}
		
		return clientLatLng;
	}
	
	public void saveLastClientLatLng(ClientLatLng lastClientLatng)
	{
		String result = GsonUtils.getInstance().parseIfNull(lastClientLatng);
		LocalPreferencesHelper helper = new LocalPreferencesHelper(BaseApplication.app, "LastClientLocation");
		helper.saveOrUpdate("latlng", result);
	}
	
	/**
	 * Removes both keys from the shared file in one call.
	 */
	public void clearLastClientLocation()
	{
		LocalPreferencesHelper helper = new LocalPreferencesHelper(BaseApplication.app, "LastClientLocation");
		helper.del("default");
		helper.del("latlng");
	}
}
