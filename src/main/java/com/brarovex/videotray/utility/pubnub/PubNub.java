/*
 * Lazily creates one shared PubNub and wraps a single static PubNubAdapter. start() builds the
 * adapter, whose constructor subscribes to this device's channel. publish() forwards only while an
 * adapter exists and otherwise just logs. stop() unsubscribes and drops the adapter, so a later
 * start() builds a fresh one.
 */
package com.brarovex.videotray.utility.pubnub;

import com.brarovex.videotray.utility.QLog;

import org.json.JSONObject;

/**
 * 所有要跟PubNub溝通的動作都要透過此類別操作
 * <p/>
 * 下達publish命令透過呼叫publish
 * 呼叫callback API可透過呼叫start()去接收
 */
public class PubNub {
    private static final String logTag = PubNub.class.getSimpleName();
    private static PubNub instance = null;
    /**
     * Static, so every caller of getInstance() shares it; null means not started or already
     * stopped.
     */
    private static PubNubAdapter adapter = null;

    public static synchronized PubNub getInstance() {
        if (instance == null) {
            synchronized (PubNub.class) {
                if (instance == null) {
                    instance = new PubNub();
                }
            }
        }
        return instance;
    }

    public void publish(String channel, JSONObject json) {
        QLog.logDebug(logTag, "publish to ", channel, "  : ", json);
        if (adapter != null) {
            adapter.publish(channel, json);
        }
    }

    public void start() {
        QLog.logDebug(logTag, "startPubnub");
        if (adapter == null) {
            adapter = new PubNubAdapter();
        }
    }

    public void stop() {
        QLog.logDebug(logTag, "stopPubnub");
        if (adapter != null) {
            adapter.unsubscribeChannel();
            adapter = null;
        }
    }
}
