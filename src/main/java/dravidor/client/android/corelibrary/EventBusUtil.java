/*
 * Holds one EventBus that is created on the first getInstance call through a holder class, relying
 * on class initialization. Every caller therefore registers on and posts to the same bus.
 */
package dravidor.client.android.corelibrary;

import de.greenrobot.event.EventBus;

/**
 * The app's event bus (EventBus 2: subscribers name their handlers onEvent, onEventMainThread...).
 */
public class EventBusUtil {

    private static class SingletonHolder {
        public static final EventBusUtil INSTANCE = new EventBusUtil();
    }

    public static EventBusUtil getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private final EventBus mCommonEventBus = new EventBus();

    private EventBusUtil() {
    }

    public EventBus getCommonEventBus() {
        return mCommonEventBus;
    }
}
