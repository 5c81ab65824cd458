/*
 * Owns the PubNub client for this device. The constructor takes the channel from the Android ID,
 * builds the client and subscribes with a PubNubSubscribeCallback, which calls back into the on*
 * handlers here. Each handler turns one incoming action into a MessageEvent posted on the default
 * EventBus, sometimes after parsing fields, requesting data or changing app state. publish() sends
 * to any channel through the same client and callback, while unsubscribeChannel() leaves the
 * device's own channel.
 */
package com.brarovex.videotray.utility.pubnub;

import android.os.Bundle;
import android.text.TextUtils;

import com.brarovex.videotray.application.App;
import com.brarovex.videotray.eventbus.MessageEvent;
import com.brarovex.videotray.utility.Config;
import com.brarovex.videotray.utility.MainSingleton;
import com.brarovex.videotray.utility.QLog;
import com.brarovex.videotray.utility.api.GetCustomChannelVideoList;
import com.brarovex.videotray.utility.pubnub.playtogopluspackets.UpdatePlayingStatus;
import com.pubnub.api.Pubnub;
import com.pubnub.api.PubnubException;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

public class PubNubAdapter implements ISubscribeCallbackToAdapter{

    private static final String logTag = PubNubAdapter.class.getSimpleName();
    private static final String PUBNUB_PUBLISH_KEY = "YOUR_PUBNUB_PUBLISH_KEY";
    private static final String PUBNUB_SUBSCRIBE_KEY = "YOUR_PUBNUB_SUBSCRIBE_KEY";
    private Pubnub pubnub;
    private PubNubSubscribeCallback callback;
    private EventBus eventBus = EventBus.getDefault();

    /**
     * This device's Android ID: the one channel subscribed to and unsubscribed from; publish()
     * takes its target as a parameter instead.
     */
    private String channel;

    public PubNubAdapter() {
        channel = App.getAndroidId();
        QLog.logVerbose(logTag, "PubNubAdapter");
        initPubnub();
    }

    /**
     * Setup exceptions are printed and swallowed, so the constructor still returns even when the
     * client or subscription could not be set up.
     */
    private void initPubnub() {
        try {
            QLog.logVerbose(logTag, "newPubnub");
            pubnub = new Pubnub(PUBNUB_PUBLISH_KEY, PUBNUB_SUBSCRIBE_KEY);
            pubnub.setCacheBusting(false);
            pubnub.setOrigin(Config.pubnubOrigin);
            pubnub.setDomain(Config.pubnubDomain);
            // The callback must exist before subscribeChannel(), which registers it; publish()
            // reuses it for send results.
            callback = new PubNubSubscribeCallback(this);
            subscribeChannel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void subscribeChannel() {
        QLog.logVerbose(logTag, "subscribeChannel channel : " + channel);
        try {
            pubnub.subscribe(channel, callback);
        } catch (PubnubException e) {
            e.printStackTrace();
        }
    }

    public void publish(String channel, JSONObject json){
        pubnub.publish(channel, json, callback);
    }

    /**
     * Parses into the shared UpdatePlayingStatus instance and posts a success event only when
     * every expected key was present, otherwise a fail event. A JSONException, such as a
     * non-numeric status, is logged and posts no event at all. Synchronized on this adapter, so
     * its parses of the shared instance run one at a time.
     */
    public synchronized void onUpdatePlayingStatus(JSONObject json) {
        QLog.logVerbose(logTag, "updatePlayingStatus readFromJSON " + json);
        try {
            if (UpdatePlayingStatus.getInstance().readFromJson(json)) {
                eventBus.post(new MessageEvent("MSG_CONFIRM_PAIRING_CODE_RESPONSE_SUCCESS"));
                QLog.logVerbose(logTag, "confirmPairingCodeResponse Parser Success!!!");
            } else {
                eventBus.post(new MessageEvent("MSG_CONFIRM_PAIRING_CODE_RESPONSE_FAIL"));
                QLog.logVerbose(logTag, "confirmPairingCodeResponse Parser Fail!!!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            QLog.logVerbose(logTag, "confirmPairingCodeResponse JSON Parser Fail!!!");
        }
    }

    public void unsubscribeChannel() {
        QLog.logVerbose(logTag, "unSubscribeChannel channel : " + channel);
        pubnub.unsubscribe(channel);
    }

    /**
     * The payload is only logged; any message with this action posts the same unpair event.
     */
    public void onUnpairWithDevice(JSONObject json) {
        QLog.logVerbose(logTag, "unpairWithDevice readFromJSON " + json);
        eventBus.post(new MessageEvent("MSG_PUBNUB_UNPAIR_WITH_DEVICE"));
    }

    /**
     * A missing channel_no gives an empty string, which makes Integer.valueOf throw, so the
     * message is logged and dropped with no event. A missing old_channel_no defaults to "0".
     */
    public void onModifyCustomChannel(JSONObject json) {
        String action = json.optString("action");
        int chNo;
        int oldChNo;
        try {
            chNo = Integer.valueOf(json.optString("channel_no"));
            oldChNo = Integer.valueOf(json.optString("old_channel_no", "0"));
        } catch (NumberFormatException e) {
            QLog.logError(logTag, "modifyCustomChannel invalid channel number : " + json);
            return;
        }

        QLog.logDebug(logTag, "modifyCustomChannel chNo : ", chNo, "  oldChNo : ", oldChNo);

        // Actions routed here but not named below, such as adding or deleting a video, fall
        // through to the generic modify event.
        MessageEvent event;
        if (TextUtils.equals(action, "createCustomizedChannel")) {
            event = new MessageEvent("MSG_CREATE_CUSTOM_CHANNEL_ALERT");
        } else if (TextUtils.equals(action, "editCustomizedChannel")) {
            event = new MessageEvent("MSG_EDIT_CUSTOM_CHANNEL_ALERT");
        } else if (TextUtils.equals(action, "delCustomizedChannel")) {
            event = new MessageEvent("MSG_DELETE_CUSTOM_CHANNEL_ALERT");
        } else {
            event = new MessageEvent("MSG_MODIFY_CUSTOM_CHANNEL_ALERT");
        }

        // Without an old number the result code carries chNo. Otherwise it carries the old number
        // and the new one goes in extras under "no". Example: channel_no "5" with old_channel_no
        // "3" gives result code 3 and extras no=5.
        if (oldChNo == 0) {
            event.setResultCode(chNo);
        } else {
            Bundle data = new Bundle();
            data.putInt("no", chNo);
            event.setExtras(data);
            event.setResultCode(oldChNo);
        }

        // 如果存播影片的channel有存區case 需重新Call API
        if (chNo == 31) {
            // The video request is issued before the event below is posted.
            GetCustomChannelVideoList.requestChannelVideos(MainSingleton.getInstance().getDevice().getUuid(), chNo);
        }

        eventBus.post(event);
    }

    /**
     * The payload is only logged; every such message posts the same event.
     */
    public void onSetVodChannelFlag(JSONObject json) {
        QLog.logVerbose(logTag, "setVODChannelFlag readFromJSON " + json);
        eventBus.post(new MessageEvent("MSG_SET_VOD_CHANNEL_FLAG"));
    }

    /**
     * An absent or empty country_code changes nothing and posts nothing; otherwise the locale is
     * set first, so the event follows the change.
     */
    public void onSetCountry(JSONObject json) {
        QLog.logDebug(logTag, "setCountry read :", json);

        String countryCode = json.optString("country_code");
        if (!TextUtils.isEmpty(countryCode)) {
            App.setLocale(countryCode);
            eventBus.post(new MessageEvent("MSG_COUNTRY_CODE_CHANGE"));
        }
    }
}
