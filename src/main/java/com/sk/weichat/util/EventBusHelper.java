/*
 * Registers a subscriber with the default greenrobot EventBus instance.
 */
package com.sk.weichat.util;

import de.greenrobot.event.EventBus;

public class EventBusHelper {
    public static void register(Object subscriber) {
        EventBus.getDefault().register(subscriber);
    }
}
