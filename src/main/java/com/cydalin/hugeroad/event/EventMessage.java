package com.cydalin.hugeroad.event;

/**
 * EventBus message from AndroidModule: a type code and a string payload.
 */
public class EventMessage {
    private final int type;
    private final String message;

    public EventMessage(int type, String message) {
        this.type = type;
        this.message = message;
    }

    public int getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }
}
