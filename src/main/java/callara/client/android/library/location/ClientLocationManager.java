/*
 * Obtains one location fix through the AMap client and reports it to a ClientLocationListener in
 * two stages. Each request call releases the earlier client, then builds and starts a one-shot
 * client. On a fix, the listener field saves the coordinates in ClientLocationStore and reports
 * them. It then resolves the province and city, matches them against BusinessControllers data, and
 * saves and reports a full ClientLocation. Every callback to the caller is posted to the main
 * thread.
 */
package callara.client.android.library.location;

import android.content.Context;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.CityBean;
import callara.client.android.library.bean.ProvinceBean;
import callara.client.android.library.controller.BusinessControllers;
import callara.client.android.utils.ClientException;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.executor.AsyncQueueExecutor;
import callara.client.android.utils.executor.MainThreadExecutor;

public class ClientLocationManager
{
	private Context mContext;
	private ClientLocationListener mClientLocationListener;
	private AMapLocationClient mLocationClient;
	private AMapLocationListener mLocationListener = new AMapLocationListener()
	{
		@Override
		public void onLocationChanged(final AMapLocation aMapLocation)
		{
			// Work moves off the SDK callback thread because the reverse geocode and the Sync
			// lookups below block.
			AsyncQueueExecutor.getInstance().execute(new Runnable() {

				@Override
				public void run()
				{
					if (aMapLocation != null)
					{
						// Error code 0 means a fix. Code 12 is the permission case handled below,
						// and any other code is reported as a generic error.
						if (aMapLocation.getErrorCode() == 0)
						{
							// 定位成功回调信息，设置相关消息

							int locationType = aMapLocation.getLocationType();
							// 获取当前定位结果来源，如网络定位结果，详见定位类型表
							if (locationType == 1)
							{
								LogUtils.d("demo", "GPS定位结果");
							}
							else if (locationType == 7)
							{
								LogUtils.d("demo", "补偿定位结果");
							}
							else if (locationType == 6)
							{
								LogUtils.d("demo", "CELL定位结果");
							}
							else if (locationType == 8)
							{
								LogUtils.d("demo", "离线定位结果");
							}
							else if (locationType == 4)
							{
								LogUtils.d("demo", "缓存定位结果");
							}
							else if (locationType == 5)
							{
								LogUtils.d("demo", "WIFI定位结果");
							}
							else if (locationType == 2)
							{
								LogUtils.d("demo", "与上次定位结果高度相似");
							}
							else
							{
								LogUtils.d("demo", "未知来源的定位结果");
							}
							double latitude = aMapLocation.getLatitude();//获取纬度
							double longitude = aMapLocation.getLongitude();//获取经度
							// The previous coordinates are read before they are overwritten, and
							// their age is compared with 30 minutes (1800000 ms).
							ClientLatLng oldClientLatLng = ClientLocationStore.getInstance().getLastClientLatLng();
							if(oldClientLatLng != null)
							{
								long old = Math.abs(System.currentTimeMillis() - oldClientLatLng.time);
								if(old >= 1800000L)
								{
								}
							}
							
							// Coordinates are saved and reported before the address is resolved,
							// so a caller can receive onSuccess with a ClientLatLng and later
							// onError for the same fix.
							ClientLatLng latlng = new ClientLatLng();
							latlng.latitude = latitude;
							latlng.longitude = longitude;
							latlng.time = System.currentTimeMillis();
							ClientLocationStore.getInstance().saveLastClientLatLng(latlng);
							callOnSuccess(latlng);
							
							String provinceName = aMapLocation.getProvince();
							String cityName = aMapLocation.getCity();
							// Fallback when the fix carries no province or city: a synchronous
							// reverse geocode within 1000 m of the point. Any exception leaves the
							// names empty, so the check below reports an error.
							if(TextUtils.isEmpty(provinceName) || TextUtils.isEmpty(cityName))
							{
								try{
									//逆地理编码查询条件：逆地理编码查询的地理坐标点、查询范围、地理坐标类型。
									GeocodeSearch geocoderSearch = new GeocodeSearch(BaseApplication.app);
									RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(latitude, longitude), 1000f, GeocodeSearch.AMAP);   
									RegeocodeAddress regeocodeAddress = geocoderSearch.getFromLocation(query);
									provinceName = regeocodeAddress.getProvince();
									cityName = regeocodeAddress.getCity();
								}catch(Exception e){
									
								}
							}
							if(TextUtils.isEmpty(provinceName) || TextUtils.isEmpty(cityName)){
								callOnError();
								if(TextUtils.isEmpty(provinceName))
								{
									
								}
								if(TextUtils.isEmpty(cityName))
								{
									
								}
								return;
							}
							// When the province and city names are equal, the district name is
							// used as the city for the lookup below.
							if(provinceName.equals(cityName))
							{
								cityName = aMapLocation.getDistrict();
							}
							// Both names must match BusinessControllers records; an unmatched
							// province or city ends in onError, and no ClientLocation is saved.
							ProvinceBean provinceBean = BusinessControllers.getInstance().getProvinceByNameSync(provinceName);
							CityBean cityBean = BusinessControllers.getInstance().getCityByNameSync(cityName);
							if(provinceBean == null || cityBean == null)
							{
								callOnError();
								return;
							}
							
							// Names and ids come from the matched beans rather than the SDK
							// strings, and the positions are looked up by those names.
							ClientLocation location = new ClientLocation();
							
							location.provinceName = provinceBean.provinceName;
							location.provinceId = provinceBean.provinceID;
							location.provincePosition = BusinessControllers.getInstance().getProvincePositionByNameSync(location.provinceName);
							location.cityName = cityBean.name;
							location.cityId = cityBean.cityID;
							location.cityPosition = BusinessControllers.getInstance().getCityPositionByNameSync(location.cityName);
							location.district = aMapLocation.getDistrict();
							location.latitude = latitude;
							location.longitude = longitude;
							location.addr = aMapLocation.getAddress();
							location.street = aMapLocation.getRoad();
							location.time = System.currentTimeMillis();
							// Saved before the callback is posted, so a listener that reads
							// ClientLocationStore in onSuccess sees this location.
							ClientLocationStore.getInstance().saveLastClientLocation(location);
							callOnSuccess(location);
						}
						else if(aMapLocation.getErrorCode() == 12)
						{
							//用户拒绝定位权限 
							LogUtils.d("demo", "定位权限有问题");
							// This is the only failure that passes a cause, so the listener's
							// ClientException wraps this IllegalAccessException.
							callOnError(new IllegalAccessException("定位权限有问题"));
						}
						else {
							LogUtils.d("demo", "定位错误:" + aMapLocation.getErrorCode());
							callOnError();
						}
						
					}
					else
					{
						LogUtils.d("demo", "定位错误");
						callOnError();
					}
				}
			});
		}
	};

	
	/**
	 * The application context is kept, so the manager holds no reference to an Activity context
	 * passed in.
	 */
	public ClientLocationManager(Context context, ClientLocationListener listener)
	{
		mContext = context.getApplicationContext();
		mClientLocationListener = listener;
	}

	/**
	 * Does nothing when no client exists. It nulls the field, so a second call also does nothing.
	 * The request methods call it first, so a manager has at most one live client.
	 */
	public void release()
	{
		if (mLocationClient != null)
		{
			mLocationClient.unRegisterLocationListener(mLocationListener);
			//停止定位
			mLocationClient.stopLocation();
			//销毁定位客户端。
			mLocationClient.onDestroy();
			mLocationClient = null;
		}
	}
	
	/**
	 * Starts a single fix with address data requested. lite turns off active Wi-Fi scanning and
	 * GPS-first, and the outcome arrives through mLocationListener.
	 */
	public void requestLocationAndAddress(boolean lite)
	{
		release();
		
		mLocationClient = new AMapLocationClient(mContext);
		mLocationClient.setLocationListener(mLocationListener);
		AMapLocationClientOption option = new AMapLocationClientOption();
		option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		option.setNeedAddress(true);
		option.setOnceLocation(true);
		option.setWifiActiveScan(!lite);
		option.setMockEnable(false);
		option.setGpsFirst(!lite);
		mLocationClient.setLocationOption(option);
		//启动定位
		mLocationClient.startLocation();
	}
	
	/**
	 * Same as requestLocationAndAddress, but the SDK is not asked for address data; the same
	 * listener still runs the address stage on the result.
	 */
	public void requestLocation(boolean lite)
	{
		release();
		
		mLocationClient = new AMapLocationClient(mContext);
		mLocationClient.setLocationListener(mLocationListener);
		AMapLocationClientOption option = new AMapLocationClientOption();
		option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		option.setNeedAddress(false);
		option.setOnceLocation(true);
		option.setWifiActiveScan(!lite);
		option.setMockEnable(false);
		option.setGpsFirst(!lite);
		mLocationClient.setLocationOption(option);
		//启动定位
		mLocationClient.startLocation();
	}
	
	/**
	 * The listener is checked when the runnable runs on the main thread, not when it is posted; a
	 * null argument posts nothing.
	 */
	private void callOnSuccess(final ClientLatLng clientLatLng)
	{
		if (clientLatLng != null)
		{
			MainThreadExecutor.getInstance().execute(new Runnable() {
				
				@Override
				public void run()
				{
					if (mClientLocationListener != null)
					{
						mClientLocationListener.onSuccess(ClientLocationManager.this, clientLatLng);
					}
				}
			});
		}
	}
	
	private void callOnSuccess(final ClientLocation clientLocation)
	{
		if (clientLocation != null)
		{
			MainThreadExecutor.getInstance().execute(new Runnable() {
				
				@Override
				public void run()
				{
					if (mClientLocationListener != null)
					{
						mClientLocationListener.onSuccess(ClientLocationManager.this, clientLocation);
					}
				}
			});
		}
	}

	
	private void callOnError()
	{
		callOnError(null);
	}
	
	/**
	 * t may be null, in which case the ClientException carries no cause.
	 */
	private void callOnError(final Throwable t)
	{
		MainThreadExecutor.getInstance().execute(new Runnable() {
			
			@Override
			public void run()
			{
				if (mClientLocationListener != null)
				{
					mClientLocationListener.onError(ClientLocationManager.this, new ClientException(t));
				}
			}
		});
	}
	
	/**
	 * Both onSuccess overloads can fire for one fix: first with the coordinates, then with the
	 * resolved location.
	 */
	public interface ClientLocationListener
	{
		public void onSuccess(ClientLocationManager manager, ClientLatLng clientLatLng);
		public void onSuccess(ClientLocationManager manager, ClientLocation clientLocation);
		public void onError(ClientLocationManager manager, ClientException e);
	}
}
