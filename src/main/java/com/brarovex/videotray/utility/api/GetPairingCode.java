/*
 * Requests a pairing code for a device uuid, stores the returned code and expiry as a PairCode in
 * MainSingleton, and posts a success event. A failed reply or malformed JSON posts the fail event
 * carrying the raw response.
 */
package com.brarovex.videotray.utility.api;

import com.brarovex.videotray.eventbus.MessageEvent;
import com.brarovex.videotray.model.PairCode;
import com.brarovex.videotray.utility.MainSingleton;
import com.brarovex.videotray.utility.QLog;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPairingCode implements IApi<Object> {

	private static final String TAG = GetPairingCode.class.getSimpleName();
	private static final String[] params_all = { "uuid" };
	private static final String[] result_pairingCode = { "pairing_code",
			"expired_date" };

	private EventBus eventBus = EventBus.getDefault();
	private Object[] params;

	/**
	 * The uuid is the only value, matching the single uuid key.
	 */
	public GetPairingCode(String uuid) {
		params = new Object[] { uuid };
	}
	
	@Override
	public String getApiName() {
		return "getPairingCode";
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
		
		if(success) {
			try {
				JSONObject res = new JSONObject(responseObject);
				// The pairing code must be a JSON integer and the expiry a long; anything else
				// throws and posts the fail event.
				int pairCode = res.getInt(result_pairingCode[0]);
				long expiredDate = res.getLong(result_pairingCode[1]);
				PairCode pairCodeObj = new PairCode(pairCode, expiredDate);
				QLog.logDebug(TAG, "onResponse : pairCode=" + pairCode + ", expiredDate=" + expiredDate);
				// Stored before posting so that subscribers to the success event can read the new
				// code from MainSingleton.
				MainSingleton.getInstance().setPairCode(pairCodeObj);
				
				messageEvent = new MessageEvent("MSG_API_GET_PAIRING_CODE_SUCCESS");

			} catch (JSONException e) {
				QLog.logError(TAG, e.toString());
				messageEvent = new MessageEvent("MSG_API_GET_PAIRING_CODE_FAIL");
				messageEvent.setMessage(responseObject);
			}
		} else {
			messageEvent = new MessageEvent("MSG_API_GET_PAIRING_CODE_FAIL");
			messageEvent.setMessage(responseObject);
		}
		eventBus.post(messageEvent);
	}

	/**
	 * Does nothing, so an error code reaching here posts no event, and subscribers receive neither
	 * success nor fail.
	 */
	@Override
	public void onError(int errorCode) {

	}
}
