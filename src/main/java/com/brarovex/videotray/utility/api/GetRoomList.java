/*
 * Sends a uuid, parses room_list into Room objects with their members, and posts them in the
 * Bundle extras of the success event under the key room_list. Each room's room_member_list is
 * parsed by parseMemberList. A missing member array in any room, or a non-object entry, throws
 * JSONException and turns the whole reply into the fail event with the raw response. Nothing is
 * stored in MainSingleton, so subscribers must take the rooms from the event.
 */
package com.brarovex.videotray.utility.api;

import android.os.Bundle;

import com.brarovex.videotray.eventbus.MessageEvent;
import com.brarovex.videotray.model.Member;
import com.brarovex.videotray.model.Room;
import com.brarovex.videotray.utility.QLog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request for the rooms of a uuid; the parsed rooms go out on the success event.
 */
public class GetRoomList implements IApi<Object> {

	private static final String TAG = GetRoomList.class.getSimpleName();
	private static final String[] params_all = { "uuid" };
	private static final String[] result_roomList = { "room_list" };
	private static final String[] result_roomIDName = { "room_id", "room_name" };
	private static final String[] result_memberList = { "room_member_list" };
	private static final String[] result_memberIDName = { "member_uuid",
			"member_name", "room_member_count" };
	
	private EventBus eventBus = EventBus.getDefault();
	private Object[] params;

	public GetRoomList(String uuid) {
		params = new Object[] { uuid };
	}

	@Override
	public String getApiName() {
		return "getRoomList";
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

			ArrayList<Room> roomList = new ArrayList<Room>();

			try {
				JSONObject res = new JSONObject(responseObject);
				// A missing room_list throws and posts the fail event.
				JSONArray jsonRoomArray = res.getJSONArray(result_roomList[0]);
				QLog.logDebug(TAG,
						"RoomList JSONArray : " + jsonRoomArray.toString());
				for (int i = 0; i < jsonRoomArray.length(); i++) {
					JSONObject room = jsonRoomArray.getJSONObject(i);

					// A missing room_id becomes 0 and a missing room_name becomes an empty string,
					// so such rooms are still added.
					int roomID = room.optInt(result_roomIDName[0]);
					String roomName = room.optString(result_roomIDName[1]);

					Room r = new Room(roomID, roomName);

					r.addMembers(parseMemberList(room));
					roomList.add(r);
					QLog.logDebug(TAG, "Room : " + r.toString());
				}

				QLog.logDebug(TAG, "RoomList : " + roomList.toString());
				messageEvent = new MessageEvent("MSG_API_GET_ROOM_LIST_SUCCESS");
				Bundle extras = new Bundle();
				// putParcelableArrayList requires Room to be Parcelable. Subscribers read the list
				// back with the same room_list key.
				extras.putParcelableArrayList(result_roomList[0], roomList);
				messageEvent.setExtras(extras);
			} catch (JSONException e) {
				QLog.logError(TAG, e.toString());
				messageEvent = new MessageEvent("MSG_API_GET_ROOM_LIST_FAIL");
				messageEvent.setMessage(responseObject);
			}
		} else {
			messageEvent = new MessageEvent("MSG_API_GET_ROOM_LIST_FAIL");
			messageEvent.setMessage(responseObject);
		}
		eventBus.post(messageEvent);
	}

	@Override
	public void onError(int errorCode) {
		// Only logs; no event is posted for an error code.
		QLog.logError(TAG, "onPostError!!!");
	}

	/**
	 * Builds the members of one room. getJSONArray throws if the room lacks room_member_list,
	 * which aborts the outer parse.
	 */
	private ArrayList<Member> parseMemberList(JSONObject room) throws JSONException {
		ArrayList<Member> memberlist = new ArrayList<Member>();
		JSONArray jsonMemberArray = room.getJSONArray(result_memberList[0]);
		for(int j = 0; j < jsonMemberArray.length(); j++) {
			JSONObject member = jsonMemberArray.getJSONObject(j);
			String memberUuid = member.optString(result_memberIDName[0]);
			String nickName = member.optString(result_memberIDName[1]);
			// Each member is created with the fixed count 1, and a missing uuid or name becomes an
			// empty string.
			Member m = new Member(memberUuid, nickName, 1);
			QLog.logDebug(TAG, "Member : " + m.toString());
			memberlist.add(m);
		}
		QLog.logDebug(TAG, "RoomMemberList : " + memberlist.toString());
		return memberlist;
	}
}
