// Working replacement for the Easemob chat SDK (com.easemob) event; the SDK is not served.
package com.easemob;

/** A chat event; for {@link Event#EventNewMessage} the data is the received EMMessage. */
public class EMNotifierEvent {
    public enum Event {
        EventNewMessage,
        EventReadAck
    }

    private final Event event;
    private final Object data;

    public EMNotifierEvent(Event event, Object data) {
        this.event = event;
        this.data = data;
    }

    public Event getEvent() {
        return event;
    }

    public Object getData() {
        return data;
    }
}
