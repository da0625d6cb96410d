package callara.client.android.library.statistics;

/**
 * The app came to the foreground: activate or log in, then upload the buffered events.
 */
public class LoginStatistics extends BaseStatistics {
}
