/*
 * Lazily caches the EventBus default instance and returns that same bus on every call.
 */
package app.model;

import org.greenrobot.eventbus.EventBus;

public class EventBusHolder {
    private static EventBus bus;

    public static EventBus getBus() {
        if (bus == null)
            bus = EventBus.getDefault();
        return bus;
    }
}
