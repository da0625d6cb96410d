package callara.client.android.library.bean;

/**
 * The statistics server's answer; status 200 is success.
 */
public class StatisticsResultBean {

    public int status;
}
