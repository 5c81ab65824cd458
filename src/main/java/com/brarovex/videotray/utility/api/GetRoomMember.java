/*
 * Requests the members of one room by its integer id and posts them, as Member objects, in the
 * extras of the success event under room_member_list. The reply must contain a room_member_list
 * array. Without it, or with a non-object entry, the fail event carries the raw response instead.
 * Members are not stored in MainSingleton.
 */
package com.brarovex.videotray.utility.api;

import android.os.Bundle;

import com.brarovex.videotray.eventbus.MessageEvent;
import com.brarovex.videotray.model.Member;
import com.brarovex.videotray.utility.QLog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses the raw IApi type, and getParamValues returns the Integer array through Java array
 * covariance.
 */
public class GetRoomMember implements IApi {

	private static final String TAG = GetRoomMember.class.getSimpleName();
	private static final String[] params_all = { "room_id" };
	private static final String[] result_memberList = { "room_member_list" };
	private static final String[] result_memberIDName = { "member_uuid",
			"member_name" };

	private EventBus eventBus = EventBus.getDefault();
	/**
	 * Holds the room_id value.
	 */
	private Integer[] integerValues;

	public GetRoomMember(int roomId) {
		// Autoboxes the id into the single-element array paired with the room_id key.
		integerValues = new Integer[] { roomId };
	}

	@Override
	public String getApiName() {
		return "getRoomMember";
	}

	@Override
	public String[] getParamKeys() {
		return params_all;
	}

	@Override
	public Object[] getParamValues() {
		return getIntegerValues();
	}

	@Override
	public String[] getFileKeys() {
		return new String[0];
	}

	@Override
	public String[] getFileValues() {
		return new String[0];
	}

	public Integer[] getIntegerValues() {
		return integerValues;
	}

	@Override
	public void onResponse(String responseObject, boolean success) {
		MessageEvent messageEvent = null;
		if (success) {

			ArrayList<Member> roomMemberList = new ArrayList<Member>();

			try {
				JSONObject res = new JSONObject(responseObject);
				// A missing room_member_list throws and posts the fail event.
				JSONArray jsonArray = res.getJSONArray(result_memberList[0]);
				QLog.logDebug(TAG, "JSONArray : " + jsonArray.toString());
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject room = jsonArray.getJSONObject(i);

					// A missing uuid or name becomes an empty string rather than failing the
					// reply, and each member gets the fixed count 1.
					String memberUUID = room.optString(result_memberIDName[0]);
					String nickName = room.optString(result_memberIDName[1]);

					Member m = new Member(memberUUID, nickName, 1);

					roomMemberList.add(m);

					QLog.logDebug(TAG, "Member : " + m.toString());

				}

				QLog.logDebug(TAG, "RoomMemberList : "
						+ roomMemberList.toString());
				messageEvent = new MessageEvent("MSG_API_GET_ROOM_MEMBER_SUCCESS");
				Bundle extras = new Bundle();
				// Subscribers read the list back with the same room_member_list key.
				extras.putParcelableArrayList(result_memberList[0], roomMemberList);
				messageEvent.setExtras(extras);
			} catch (JSONException e) {
				QLog.logError(TAG, e.toString());
				messageEvent = new MessageEvent("MSG_API_GET_ROOM_MEMBER_FAIL");
				messageEvent.setMessage(responseObject);
			}
		} else {
			messageEvent = new MessageEvent("MSG_API_GET_ROOM_MEMBER_FAIL");
			messageEvent.setMessage(responseObject);
		}
		eventBus.post(messageEvent);
	}

	@Override
	public void onError(int errorCode) {
		// Only logs; error codes post no event.
		QLog.logError(TAG, "onPostError!!!");
	}

}
