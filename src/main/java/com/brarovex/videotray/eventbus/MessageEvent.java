/*
 * Mutable event record: the type is fixed at construction, while result code, message, sticky flag
 * and a Bundle of extras are set afterwards through setters and read back by getters. Until set,
 * resultCode is 0, message and extras are null, and sticky is false.
 */
package com.brarovex.videotray.eventbus;

import android.os.Bundle;

/**
 * Event message which would be send through EventBus.
 */
public class MessageEvent {

    private final String eventType;

    private int resultCode;

    private String message;

    private boolean sticky = false;

    private Bundle extras;

    public MessageEvent(String eventType) {
        this.eventType = eventType;
    }

    public String getEventType() {
        return eventType;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSticky(boolean sticky) {
        this.sticky = sticky;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSticky() {
        return sticky;
    }

    public Bundle getExtras() {
        return extras;
    }
}
