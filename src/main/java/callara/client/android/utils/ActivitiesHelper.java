/*
 * A process-wide singleton, created lazily by the holder class on the first getInstance, keeps
 * activities in a linked list. Every method locks the instance, so adds, removes and reads from
 * different threads don't interleave.
 */
package callara.client.android.utils;

import android.app.Activity;

import java.util.LinkedList;

/**
 * The stack of live activities, kept by BaseActivity; the top is the one created last.
 */
public class ActivitiesHelper {

    private static class SingletonHolder {
        public static final ActivitiesHelper INSTANCE = new ActivitiesHelper();
    }

    public static ActivitiesHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private final LinkedList<Activity> mActivities = new LinkedList<>();

    private ActivitiesHelper() {
    }

    public synchronized void addActivity(Activity activity) {
        // Appends at the tail, which getTopActivity reads; adding an activity twice keeps two
        // entries.
        mActivities.add(activity);
    }

    public synchronized void removeActivity(Activity activity) {
        // Removes only the first matching entry.
        mActivities.remove(activity);
    }

    public synchronized Activity getTopActivity() {
        // null when the list is empty.
        return mActivities.peekLast();
    }
}
