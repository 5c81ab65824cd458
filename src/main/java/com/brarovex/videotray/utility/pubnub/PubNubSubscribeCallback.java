/*
 * Receives PubNub events for the adapter's subscription and its publishes. Each delivered message,
 * a String or a JSONObject, becomes JSON and is routed by its action field to one handler on the
 * adapter. Unknown actions are only logged. A disconnect makes the adapter unsubscribe from its
 * channel, and the other callbacks defer to the library base class and log.
 */
package com.brarovex.videotray.utility.pubnub;

import com.brarovex.videotray.utility.QLog;
import com.pubnub.api.Callback;
import com.pubnub.api.PubnubError;

import org.json.JSONException;
import org.json.JSONObject;

public class PubNubSubscribeCallback extends Callback {

    private static final String logTag = PubNubSubscribeCallback.class.getSimpleName();
    /**
     * Set once in the constructor and never null afterwards; every dispatched message and each
     * disconnect call into it.
     */
    private PubNubAdapter adapter;


    public PubNubSubscribeCallback(PubNubAdapter adapter){
        QLog.logVerbose(logTag, "PubNubSubscribeCallback");
        if (adapter == null) {
            throw new NullPointerException();
        }
        this.adapter = adapter;
    }

    /**
     * Comparison ignores case, so "SETCOUNTRY" also reaches onSetCountry. A missing action becomes
     * an empty string and ends in the invalid-action branch. Both custom-channel video actions and
     * the three channel actions share one handler, which picks the event.
     */
    private synchronized void dispatchMessage(final JSONObject json) {
        String action = json.optString("action");
        QLog.logDebug(logTag, "action: " + action);
        if (action.equalsIgnoreCase(PubNubAccount.VIDEO_TRAY_RESPONSE_API.UpdatePlayingStatus.name())) {//PlayTogoPlus上播放狀態改變
            adapter.onUpdatePlayingStatus(json);
        } else if (action.equalsIgnoreCase(PubNubAccount.VIDEO_TRAY_RESPONSE_API.UnpairWithDevice.name())) {// 其他手機端解除配對
            adapter.onUnpairWithDevice(json);
        } else if (action.equalsIgnoreCase("addVideoInCustomizedChannel")
                || action.equalsIgnoreCase("createCustomizedChannel")
                || action.equalsIgnoreCase("delCustomizedChannel")
                || action.equalsIgnoreCase("delVideoInCustomizedChannel")
                || action.equalsIgnoreCase("editCustomizedChannel")) {
            adapter.onModifyCustomChannel(json);
        } else if (action.equalsIgnoreCase("setVodChannelFlag")) {
            adapter.onSetVodChannelFlag(json);
        } else if (action.equalsIgnoreCase("setCountry")) {
            adapter.onSetCountry(json);
        } else {
            QLog.logDebug("TAG", "invalid action type");
        }
    }


    @Override
    public void errorCallback(final String aChannel, final PubnubError pubnubError) {
        super.errorCallback(aChannel, pubnubError);
        QLog.logError(logTag, "errorCallback , error = " + pubnubError.getErrorString());
    }

    @Override
    public void successCallback(final String aChannel, final Object aMessage) {
        super.successCallback(aChannel, aMessage);
        QLog.logDebug(logTag, "successCallback channel 1: " + aChannel + " msg : " + aMessage);

        // Anything other than a String or JSONObject, such as a JSONArray or a number, is logged
        // and dropped. A String that is not valid JSON is caught below and only logged.
        if (aMessage == null || (!(aMessage instanceof String) && !(aMessage instanceof JSONObject))) {
            QLog.logError(logTag, "message is not string");
        } else {
            try {
                dispatchMessage(aMessage instanceof String ? new JSONObject((String) aMessage) : (JSONObject) aMessage);
            } catch (JSONException e) {
                QLog.logError(logTag, e.toString());
            }
        }
    }

    @Override
    public void successCallback(final String aChannel, final Object aMessage, final String timetoken) {
        super.successCallback(aChannel, aMessage, timetoken);
    }

    @Override
    public void connectCallback(String channel, Object message) {
        super.connectCallback(channel, message);
        QLog.logVerbose(logTag, "connectCallback");
    }

    @Override
    public void reconnectCallback(String channel, Object message) {
        super.reconnectCallback(channel, message);
        QLog.logVerbose(logTag, "reconnectCallback");
    }

    @Override
    public void disconnectCallback(String channel, Object message) {
        super.disconnectCallback(channel, message);
        adapter.unsubscribeChannel();
        QLog.logVerbose(logTag, "disconnectCallback");
    }

}
