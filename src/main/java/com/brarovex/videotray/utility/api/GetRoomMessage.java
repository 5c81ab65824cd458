/*
 * Requests messages for a room, passing room_id, message_at and message_count in that order. After
 * handing a message list to MainSingleton, it posts MSG_API_GET_MESSAGE_SUCCESS. The success event
 * carries no payload, so subscribers read the messages from MainSingleton. A reply lacking an
 * integer room_id or a room_message_list array, or containing a non-object entry, posts the fail
 * event with the raw response.
 */
package com.brarovex.videotray.utility.api;

import com.brarovex.videotray.eventbus.MessageEvent;
import com.brarovex.videotray.utility.MainSingleton;
import com.brarovex.videotray.utility.QLog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetRoomMessage implements IApi<Object> {

	private static final String TAG = GetRoomMessage.class.getSimpleName();
	private static final String[] params_all = { "room_id", "message_at",
			"message_count" };
	private static final String[] result_chatID = { "room_id",
			"room_message_list" };
	private static final String[] result_chatList = { "uuid", "member_name",
			"room_message", "message_at" };

	private EventBus eventBus = EventBus.getDefault();
	private Object[] params;

	public GetRoomMessage(int roomId, long messageAt, int messageCount) {
		// Value order must match params_all, because keys and values are paired by index.
		params = new Object[] { roomId, messageAt, messageCount };
	}

	@Override
	public String getApiName() {
		return "getRoomMessage";
	}

	@Override
	public String[] getParamKeys() {
		return params_all;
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

	@Override
	public void onResponse(String responseObject, boolean success) {
		MessageEvent messageEvent = null;
		if (success) {

			ArrayList messages = new ArrayList();

			try {
				JSONObject res = new JSONObject(responseObject);
				// Called only so that a missing or non-integer room_id throws and posts the fail
				// event.
				res.getInt(result_chatID[0]);
				JSONArray jsonArray = res.getJSONArray(result_chatID[1]);
				QLog.logDebug(TAG, "JSONArray : " + jsonArray.toString());
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject message = jsonArray.getJSONObject(i);

					// entries are read but not collected; the list stays empty
					message.optString(result_chatList[0]);
					message.optString(result_chatList[1]);
					message.optString(result_chatList[2]);
					// optLong yields 0 for a missing message_at instead of throwing.
					message.optLong(result_chatList[3]);

					QLog.logDebug(TAG, "Message : " + null);
				}

				QLog.logDebug(TAG, "MessageList : " + messages.toString());
				
				// Replaces the singleton's message list before the success event is posted, so
				// subscribers see it when they handle the event.
				MainSingleton.getInstance().setMessages(messages);
				messageEvent = new MessageEvent("MSG_API_GET_MESSAGE_SUCCESS");
			} catch (JSONException e) {
				QLog.logError(TAG, e.toString());
				messageEvent = new MessageEvent("MSG_API_GET_MESSAGE_FAIL");
				messageEvent.setMessage(responseObject);
			}
		} else {
			messageEvent = new MessageEvent("MSG_API_GET_MESSAGE_FAIL");
			messageEvent.setMessage(responseObject);
		}
		eventBus.post(messageEvent);
	}

	@Override
	public void onError(int errorCode) {
		// Only logs; no event is posted for an error code.
		QLog.logError(TAG, "onPostError!!!");
	}

}
