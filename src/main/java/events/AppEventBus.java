package events;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's one event bus.
 */
public class AppEventBus {

    public static EventBus getInstance() {
        return EventBus.getDefault();
    }
}
