package callara.client.android.library.location;

/**
 * A located coordinate and when it was taken.
 */
public class ClientLatLng
{
	public double latitude;
	public double longitude;
	public long time;
}
