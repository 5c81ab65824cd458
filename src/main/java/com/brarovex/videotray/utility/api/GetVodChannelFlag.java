/*
 * Asks the server for the vod_channel flag of a uuid and reports it as the result code of the
 * success event. A failed reply, or a missing or non-integer vod_channel, posts the fail event
 * carrying the raw response.
 */
package com.brarovex.videotray.utility.api;

import com.brarovex.videotray.eventbus.MessageEvent;
import com.brarovex.videotray.utility.QLog;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class GetVodChannelFlag implements IApi<Object> {

	private static final String TAG = GetVodChannelFlag.class.getSimpleName();
	private static final String[] params_all = { "uuid" };
	private static final String[] result_vodChannel = { "vod_channel" };

	private EventBus eventBus = EventBus.getDefault();
	private Object[] params;

	@Override
	public String getApiName() {
		return "getVodChannelFlag";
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
			try {
				JSONObject res = new JSONObject(responseObject);
				// getInt accepts an integer or a numeric string; anything else throws into the
				// fail path.
				int vodFlag = res.getInt(result_vodChannel[0]);
				
				messageEvent = new MessageEvent("MSG_API_GET_VOD_FLAG_SUCCEESS");
				messageEvent.setResultCode(vodFlag);
			} catch (JSONException e) {
				QLog.logError(TAG, e.toString());
				messageEvent = new MessageEvent("MSG_API_GET_VOD_FLAG_FAIL");
				messageEvent.setMessage(responseObject);
			}
			
		} else {
			messageEvent = new MessageEvent("MSG_API_GET_VOD_FLAG_FAIL");
			messageEvent.setMessage(responseObject);
		}

		eventBus.post(messageEvent);
	}

	@Override
	public void onError(int errorCode) {
		// Only code -1 is reported, as NETWORK_ERROR; other codes are dropped.
		if (errorCode == -1)
			eventBus.post(new MessageEvent("NETWORK_ERROR"));
	}

}
