/*
 * POSTs the user's uuid to fetch the profile and linked devices, storing the nickname, possibly
 * the big head photo, and the device list in MainSingleton. requestDeviceList wraps the uuid for
 * HttpPostUtil. onResponse writes the profile fields first, then parses device_list and fills a
 * missing country code with the app locale. It posts EMPTY when no device was parsed, SUCCESS
 * after storing a non-empty list, or FAIL on a failed request or malformed JSON.
 */
package com.brarovex.videotray.utility.api;

import android.text.TextUtils;

import com.brarovex.videotray.application.App;
import com.brarovex.videotray.eventbus.MessageEvent;
import com.brarovex.videotray.model.Device;
import com.brarovex.videotray.utility.MainSingleton;
import com.brarovex.videotray.utility.QLog;
import com.brarovex.videotray.utility.network.HttpPostUtil;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDeviceList implements IApi<Object> {

    private static final String logTag = GetDeviceList.class.getSimpleName();

    private static final String[] requestParamNames = {"uuid"};

    private static final String[] profileKeys = {"my_nickname", "big_head_photo"};

    private static final String[] deviceListKeys = {"device_list"};
    private static final String[] deviceFieldNames = {"device_uuid", "device_name", "device_type", "device_country_code"};

    private EventBus eventBus = EventBus.getDefault();

    /**
     * Allocated in the constructor with one slot per parameter name.
     */
    private Object[] requestParams;

    private GetDeviceList(Object[] requestParamValues) {
        requestParams = new Object[requestParamNames.length];
        System.arraycopy(requestParamValues, 0, requestParams, 0, requestParamValues.length);
    }

    public static void requestDeviceList(String uuid) {
        Object[] objParams = new Object[]{uuid};
        try {
            HttpPostUtil.sendPostRequest(new GetDeviceList(objParams));
        } catch (UnsupportedEncodingException | JSONException e) {
            // Send errors are only printed; no event is posted.
            e.printStackTrace();
        }
    }

    @Override
    public String getApiName() {
        return "getDeviceList";
    }

    @Override
    public void onError(int errorCode) {
        // Every error code is logged, but only -1 posts NETWORK_ERROR.
        QLog.logError(logTag, "onNetworkError : ", errorCode);
        if (errorCode == -1) {
            eventBus.post(new MessageEvent("NETWORK_ERROR"));
        }
    }

    @Override
    public void onResponse(String response, boolean isSuccess) {
        QLog.logDebug(logTag, "Result : " + response);
        MessageEvent messageEvent;
        if (isSuccess) {
            ArrayList<Device> deviceList = new ArrayList<Device>();
            try {
                JSONObject jObj = new JSONObject(response);
                // The my_nickname value is stored as the nickname; null when none is set.
                String nickname = jObj.optString(profileKeys[0], null);
                // Written before the device list is parsed, so a later JSON error still leaves the
                // new nickname in place.
                MainSingleton.getInstance().setNickname(nickname);

                // The default of null means a missing key gives null rather than "", and the
                // big head photo is only set when auto-play is on.
                String bigHeadPhoto = jObj.optString(profileKeys[1], null);
                if (MainSingleton.getInstance().isAutoPlay()) {
                    MainSingleton.getInstance().setBigHeadPhoto(bigHeadPhoto);
                }
                // getJSONArray throws when device_list is missing, which gives FAIL after the
                // profile fields were already written.
                JSONArray deviceArray = jObj.getJSONArray(deviceListKeys[0]);
                QLog.logDebug(logTag, "DeviceList JSONArray : " + deviceArray);
                // An array holding a single JSON null prints as "[null]" and is treated as having
                // no devices, which leads to EMPTY.
                if (deviceArray != null && !TextUtils.equals(deviceArray.toString(), "[null]")) {
                    for (int i = 0; i < deviceArray.length(); i++) {
                        JSONObject deviceObj = deviceArray.getJSONObject(i);
                        // Uuid, name and numeric type are required: a missing one throws and
                        // discards the whole list, while the country code is optional.
                        String id = deviceObj.getString(deviceFieldNames[0]);
                        String name = deviceObj.getString(deviceFieldNames[1]);
                        int category = deviceObj.getInt(deviceFieldNames[2]);
                        String countryCode = deviceObj.optString(deviceFieldNames[3]);
                        if (TextUtils.isEmpty(countryCode)) {
                            countryCode = App.getLocale();
                        }
                        Device device = new Device(id, name, category, countryCode);
                        deviceList.add(device);
                        QLog.logDebug(logTag, "Device : " + device);
                    }
                }
                QLog.logDebug(logTag, "DeviceList : " + deviceList);
                // An empty list is not passed to setDevices, so MainSingleton is not updated when
                // EMPTY is posted.
                if (deviceList.isEmpty()) {
                    messageEvent = new MessageEvent("MSG_API_GET_DEVICE_LIST_EMPTY");
                } else {
                    MainSingleton.getInstance().setDevices(deviceList);
                    messageEvent = new MessageEvent("MSG_API_GET_DEVICE_LIST_SUCCESS");
                }
            } catch (JSONException e) {
                QLog.logError(logTag, e.toString());
                messageEvent = new MessageEvent("MSG_API_GET_DEVICE_LIST_FAIL");
                // The raw response is attached so listeners can inspect the malformed reply.
                messageEvent.setMessage(response);
            }
        } else {
            messageEvent = new MessageEvent("MSG_API_GET_DEVICE_LIST_FAIL");
            messageEvent.setMessage(response);
        }
        eventBus.post(messageEvent);
    }

    @Override
    public String[] getParamKeys() {
        return requestParamNames;
    }

    @Override
    public Object[] getParamValues() {
        return requestParams;
    }

    @Override
    public String[] getFileKeys() {
        return new String[]{};
    }

    @Override
    public String[] getFileValues() {
        return new String[]{};
    }

}
