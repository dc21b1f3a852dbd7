/*
 * Immutable event that carries only a tag string, fixed at construction.
 */
package com.sk.weichat.bean.event;

public class EventNotifyByTag {
    public final String tag;

    public EventNotifyByTag(String tag) {
        this.tag = tag;
    }
}
