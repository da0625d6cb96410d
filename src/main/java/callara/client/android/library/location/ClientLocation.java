package callara.client.android.library.location;

/**
 * A located address: province and city as in provinces.json (with their list positions), the
 * district, street and coordinate, and when it was taken.
 */
public class ClientLocation
{
	public String provinceName;
	public long provinceId;
	public int provincePosition;
	public String cityName;
	public long cityId;
	public int cityPosition;
	public String district;
	public double latitude;
	public double longitude;
	public String addr;
	public String street;
	public long time;
}
