package callara.client.android.library.statistics;

/**
 * A crash, buffered and uploaded at once.
 */
public class CrashStatistics extends BaseStatistics {

    public long time;
    public String title;
    public String describ;
    public String trace;
}
