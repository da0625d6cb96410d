package callara.client.android.library.statistics;

/**
 * An event for StatisticsController.onStatisticsEvent.
 */
public class BaseStatistics {
}
