/*
 * Mutable record for one statistics event: app, user and device ids, platform, event ids and
 * count, and text fields.
 */
package callara.client.android.library.bean;

public class StatisticsBean {

    public int appVersion;
    public int appId;
    public long time;
    public String openUuid;
    public long uid;
    public long ycid;
    public int plat;
    /**
     * Every new instance starts with code 10002 unless it is reassigned.
     */
    public long  code = 10002;
    public int packetId;
    public int eventId;
    public int eventNum;
    public String title;
    public String describ;
    public String keyValues;
    public String trace;


    public StatisticsBean() {

    }
}
