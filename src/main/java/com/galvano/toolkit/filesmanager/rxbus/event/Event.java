package com.galvano.toolkit.filesmanager.rxbus.event;

/**
 * A change that other screens hear of: its kind, and the kind of file ("pic", "video").
 */
public class Event {
    private final int type;
    private final String tag;

    public Event(int type, String tag) {
        this.type = type;
        this.tag = tag;
    }
}
