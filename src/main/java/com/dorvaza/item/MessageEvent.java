package com.dorvaza.item;

/**
 * Player state on GlobalBus: message "buffer" carries the buffering flag, any other message the
 * play state.
 */
public class MessageEvent {

    /**
     * A Boolean may be null; unboxing a null flag throws.
     */
    public Boolean flag;
    public String message;

    public MessageEvent(Boolean flag, String message) {
        this.flag = flag;
        this.message = message;
    }
}
