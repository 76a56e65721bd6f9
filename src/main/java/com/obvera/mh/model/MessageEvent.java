/*
 * Pairs a message name with an optional payload for EventBus; subscribers switch on the name and
 * cast the extra, which stays null with the one-argument constructor.
 */
package com.obvera.mh.model;

/**
 * EventBus message: a name and an optional extra.
 */
public class MessageEvent {
    private String message;
    private Object extra;

    public MessageEvent(String message) {
        this.message = message;
    }

    public MessageEvent(String message, Object extra) {
        this.message = message;
        this.extra = extra;
    }

    public String getMessage() {
        return message;
    }

    public Object getExtra() {
        return extra;
    }
}
