/*
 * Holds device and app details in public fields only, with no logic or defaults, so any field left
 * unset stays 0 or null.
 */
package callara.client.android.library.bean;

/**
 * The device's login (activation) statistic, sent as JSON.
 */
public class LoginStatisticsBean {

    /**
     * Same name as the statistics id carried back in LoginStatisticsResultBean.
     */
    public long ycid;
    public String mac;
    public int plat;
    public String osVersion;
    public String language;
    public String deviceName;
    public String dpi;
    public String net;
    public int packetId;
    public int appVersion;
    public String openUuid;
    public String imsi;
    public String carrier;
    public long cityId;
    public int appId;
}
