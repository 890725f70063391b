package app.model;

import org.greenrobot.eventbus.c_2;

/**
 * Lazily creates and caches one shared bus; the null check is not synchronized.
 */
public class EventBusHolder {
    private static c_2 bus;

    public static c_2 getBus() {
        if (bus == null)
            bus = c_2.c();
        return bus;
    }
}
