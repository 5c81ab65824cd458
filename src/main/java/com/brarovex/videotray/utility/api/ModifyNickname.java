/*
 * Sends a nickname change for a uuid. When the reply parses as JSON, it stores the submitted
 * nickname in MainSingleton and posts a success event. request resets the static deviceMode flag,
 * remembers the nickname statically and hands a new instance to HttpPostUtil. getParamKeys and
 * getParamValues both choose their arrays by deviceMode, so keys and values stay paired by index.
 */
package com.brarovex.videotray.utility.api;

import com.brarovex.videotray.eventbus.MessageEvent;
import com.brarovex.videotray.utility.MainSingleton;
import com.brarovex.videotray.utility.QLog;
import com.brarovex.videotray.utility.network.HttpPostUtil;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyNickname implements IApi<Object> {

	private static final String TAG = ModifyNickname.class
			.getSimpleName();
	private static final String[] params_all = { "my_uuid", "my_nickname" };
	private static final String[] params_device = { "my_uuid", "my_nickname", "device_uuid", "device_nickname" };
	/**
	 * Static, so it is shared by every instance. The constructor and both getters read it at the
	 * time they are called.
	 */
	private static boolean deviceMode = false;
	/**
	 * Static, so onResponse stores whatever value the most recent request call set.
	 */
	private static String nickname;
	
	private EventBus eventBus = EventBus.getDefault();
	private Object[] params = new Object[params_all.length];
	private Object[] paramsDevice = new Object[params_device.length];

	/**
	 * Copies into the two- or four-slot array picked by deviceMode. postValues must not be longer
	 * than that array, or arraycopy throws.
	 */
	private ModifyNickname(Object[] postValues) {
		if(!deviceMode)
			System.arraycopy(postValues, 0, params, 0, postValues.length);
		else
			System.arraycopy(postValues, 0, paramsDevice, 0, postValues.length);
	}

	public static void request(String uuid, String nickname) {
		deviceMode = false;
		ModifyNickname.nickname = nickname;
		Object[] postValues = new Object[] { uuid, nickname };
		try {
			HttpPostUtil.sendPostRequest(new ModifyNickname(postValues));
		} catch (UnsupportedEncodingException | JSONException e) {
			QLog.logError(TAG, e.toString());
		}
	}

	@Override
	public String getApiName() {
		return "modifyNickname";
	}

	@Override
	public String[] getParamKeys() {
		return deviceMode ? params_device : params_all;
	}

	@Override
	public Object[] getParamValues() {
		return deviceMode ? paramsDevice : params;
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
		if(success) {
			try {
				// Parsed only to validate the reply; invalid JSON skips the update and posts the fail
				// event.
				new JSONObject(responseObject);
				// The submitted nickname is stored through setNickname.
				MainSingleton.getInstance().setNickname(nickname);
				messageEvent = new MessageEvent("MSG_API_MODIFY_NICKNAME_SUCCESS");
			} catch (JSONException e) {
				QLog.logError(TAG, e.toString());
				messageEvent = new MessageEvent("MSG_API_MODIFY_NICKNAME_FAIL");
				messageEvent.setMessage(responseObject);
			}
		} else {
			messageEvent = new MessageEvent("MSG_API_MODIFY_NICKNAME_FAIL");
			messageEvent.setMessage(responseObject);
		}
		eventBus.post(messageEvent);
	}

	@Override
	public void onError(int errorCode) {
		// Only code -1 posts NETWORK_ERROR; other codes produce no event.
		if (errorCode == -1)
			eventBus.post(new MessageEvent("NETWORK_ERROR"));		
	}
}
