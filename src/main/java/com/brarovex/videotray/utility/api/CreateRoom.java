/*
 * Turns the server's reply to a createRoom request into a Room object delivered on the default
 * EventBus. onResponse reads room_id and room_name, builds a Room from them, and stores it in the
 * success event's extras. The extras key is MSG_API_CREATE_ROOM_SUCCESS, the same string as the
 * event name. A false result, a non-JSON body, or a body missing either key posts the fail event
 * carrying the raw body; onError only logs.
 */
package com.brarovex.videotray.utility.api;

import android.os.Bundle;

import com.brarovex.videotray.eventbus.MessageEvent;
import com.brarovex.videotray.model.Room;
import com.brarovex.videotray.utility.QLog;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateRoom implements IApi {
    private static final String tag = CreateRoom.class.getSimpleName();

    private static final String[] keys = new String[]{"room_name", "room_member_list"};
    /**
     * Reply keys: index 0 is the integer room id, index 1 the room name.
     */
    private static final String[] responseKeys = new String[]{"room_id", "room_name"};

    private EventBus eventBus = EventBus.getDefault();
    private Object[] params;

    @Override
    public String getApiName() {
        return "createRoom";
    }

    @Override
    public void onError(int result) {
        // No event is posted on a network error, so subscribers only hear about replies that
        // arrive.
        QLog.logError(tag, "onPostError!!!");
    }

    @Override
    public void onResponse(String response, boolean result) {
        MessageEvent e;
        if (result) {
            e = null;
            try {
                JSONObject jo = new JSONObject(response);
                // getInt and getString throw on missing keys, which posts the fail event.
                int roomId = jo.getInt(responseKeys[0]);
                String roomName = jo.getString(responseKeys[1]);
                QLog.logDebug(tag, "onResponse : room_id=" + roomId + ", room_name=" + roomName);
                e = new MessageEvent("MSG_API_CREATE_ROOM_SUCCESS");
                Room room = new Room(roomId, roomName);
                Bundle extras = new Bundle();
                // Subscribers read the Room back using the event name as the key, for example
                // getParcelable("MSG_API_CREATE_ROOM_SUCCESS"). This requires Room to be
                // Parcelable.
                extras.putParcelable("MSG_API_CREATE_ROOM_SUCCESS", room);
                e.setExtras(extras);
            } catch (JSONException jsonException) {
                QLog.logError(tag, jsonException.toString());
                e = new MessageEvent("MSG_API_CREATE_ROOM_FAIL");
                e.setMessage(response);
            }
        } else {
            e = new MessageEvent("MSG_API_CREATE_ROOM_FAIL");
            e.setMessage(response);
        }
        eventBus.post(e);
    }

    @Override
    public String[] getParamKeys() {
        return keys;
    }

    @Override
    public Object[] getParamValues() {
        return params;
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
