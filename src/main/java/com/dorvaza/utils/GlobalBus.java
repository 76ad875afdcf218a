package com.dorvaza.utils;

import org.greenrobot.eventbus.EventBus;

/**
 * The one event bus between PlayerService and the screens.
 */
public class GlobalBus {

    private static EventBus bus;

    public static EventBus getBus() {
        if (bus == null) {
            // This wraps EventBus.getDefault(), so code using either one reaches the same bus.
            bus = EventBus.getDefault();
        }
        return bus;
    }
}
