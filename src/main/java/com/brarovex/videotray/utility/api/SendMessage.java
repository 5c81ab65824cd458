package com.brarovex.videotray.utility.api;

import android.os.Bundle;

import com.brarovex.videotray.eventbus.MessageEvent;
import com.brarovex.videotray.utility.QLog;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class SendMessage implements IApi<Object> {
    private static final String logTag = SetPairingCode.class.getSimpleName();

    /**
     * Request keys, matched by index to paramValues.
     */
    private static final String[] paramNames = {
            "room_id",
            "uuid",
            "message"
    };
    /**
     * Fields read from a successful response into the success event's extras, under the same keys.
     */
    private static final String[] messageKeys = {
            "send_at",
            "room_id",
            "sender_uuid",
            "sender_name",
            "send_message"
    };

    private Object[] paramValues;
    private EventBus eventBus = EventBus.getDefault();

    public SendMessage(int roomId, String uuid, String message) {
        paramValues = new Object[]{roomId, uuid, message};
    }

    @Override
    public String getApiName() {
        return "sendMessage";
    }

    @Override
    public void onError(int errorCode) {
        QLog.logError(logTag, "onPostError!!!");
    }

    @Override
    public void onResponse(String responseString, boolean apiSuccess) {
        MessageEvent msg = null;

        if (apiSuccess) {
            try {
                // Reads the message fields; a missing one is logged and posts the fail event
                JSONObject jsonObject = new JSONObject(responseString);
                Bundle extras = new Bundle();
                // Each getString throws JSONException when its key is missing, so the first absent
                // field stops the reads that follow it.
                for (String key : messageKeys) {
                    extras.putString(key, jsonObject.getString(key));
                }
                msg = new MessageEvent("MSG_API_SEND_MESSAGE_SUCCESS");
                msg.setExtras(extras);
            } catch (JSONException e) {
                QLog.logError(logTag, e.toString());
                msg = new MessageEvent("MSG_API_SEND_MESSAGE_FAIL");
                msg.setMessage(responseString);
            }
        } else {
            msg = new MessageEvent("MSG_API_SEND_MESSAGE_FAIL");
        }

        eventBus.post(msg);
    }

    @Override
    public String[] getParamKeys() {
        return paramNames;
    }

    @Override
    public Object[] getParamValues() {
        return paramValues;
    }

    @Override
    public String[] getFileKeys() {
        return new String[0];
    }

    @Override
    public String[] getFileValues() {
        return new String[0];
    }
}
