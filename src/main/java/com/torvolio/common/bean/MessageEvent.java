package com.torvolio.common.bean;

/**
 * An event posted on the app's event bus; its type says what happened.
 */
public class MessageEvent {
    public enum Type {
        SAVE_REPORT
    }

    private final Type type;

    public MessageEvent(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }
}
