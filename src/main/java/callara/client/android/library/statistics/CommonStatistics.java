/*
 * Creates statistics records that carry an event id, the current time in milliseconds and their
 * parameters as one string. The no-parameter factory passes an empty string to the string factory,
 * and the map factory turns the map into JSON text.
 */
package callara.client.android.library.statistics;

import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class CommonStatistics extends BaseStatistics {

    public int eventId;
    public long time;
    public String keyValues;

    public static CommonStatistics newCommonStatistics(int eventId) {
        return newCommonStatistics(eventId, "");
    }

    public static CommonStatistics newCommonStatistics(int eventId, Map<String, Object> keyValues) {
        CommonStatistics commonStatistics = new CommonStatistics();
        commonStatistics.eventId = eventId;
        commonStatistics.time = System.currentTimeMillis();
        // The entries are copied into a JSONObject and its text is stored. If that throws, the
        // record is returned with keyValues left null. The finally block runs in both cases and
        // empties the caller's map.
        if (keyValues != null) {
            try {
                Set<String> keys = keyValues.keySet();
                JSONObject jsonObject = new JSONObject();
                for (String key : keys) {
                    jsonObject.put(key, keyValues.get(key));
                }
                commonStatistics.keyValues = jsonObject.toString();
            } catch (Exception e) {
                return commonStatistics;
            } finally {
                keyValues.clear();
            }
        } else {
            commonStatistics.keyValues = "";
        }
        return commonStatistics;
    }

    public static CommonStatistics newCommonStatistics(int eventId, String params) {
        CommonStatistics commonStatistics = new CommonStatistics();
        commonStatistics.eventId = eventId;
        commonStatistics.time = System.currentTimeMillis();
        commonStatistics.keyValues = params;
        return commonStatistics;
    }
}
