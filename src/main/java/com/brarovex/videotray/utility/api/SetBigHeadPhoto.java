/*
 * Stores a new big head photo value locally and sends it with the device UUID to the server as the
 * setBigHeadPhoto call. send first records the photo in a static field and in MainSingleton. It
 * then builds a private instance from the two values in paramNames order and passes it to
 * HttpPostUtil.sendPostRequest. onResponse posts a success or fail MessageEvent, and onError posts
 * NETWORK_ERROR for code -1 only.
 */
package com.brarovex.videotray.utility.api;

import com.brarovex.videotray.eventbus.MessageEvent;
import com.brarovex.videotray.utility.MainSingleton;
import com.brarovex.videotray.utility.QLog;
import com.brarovex.videotray.utility.network.HttpPostUtil;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

/**
 * Sets the big head photo of the device on the server.
 *
 * @apiName setBigHeadPhoto
 *
 * @apiParam {String}           my_uuid          UUID of the device
 * @apiParam {String}           big_head_photo
 * @apiParamExample {json} Request-Example
 * {
 *   "my_uuid": "abcde",
 *   "big_head_photo": "sample_photo",
 * }
 */
public class SetBigHeadPhoto implements IApi<Object> {
    private EventBus eventBus = EventBus.getDefault();

    private static final String logTag = SetBigHeadPhoto.class.getSimpleName();

    private static final String[] paramNames = {
            "my_uuid",
            "big_head_photo"
    };

    private Object[] paramValues = new Object[paramNames.length];

    /**
     * Static, so it holds the photo from the latest send call and is shared by all instances.
     */
    private static String photo;

    private SetBigHeadPhoto(Object[] paramValues) {
        System.arraycopy(paramValues, 0, this.paramValues, 0, paramValues.length);
    }

    public static void send(String uuid, String photo) {
        SetBigHeadPhoto.photo = photo;
        // MainSingleton is updated before the request goes out, so the local value changes even
        // when the server rejects it or sending throws.
        MainSingleton.getInstance().setBigHeadPhoto(SetBigHeadPhoto.photo);
        Object[] paramValues = {uuid, photo};

        try {
            HttpPostUtil.sendPostRequest(new SetBigHeadPhoto(paramValues));
        } catch (UnsupportedEncodingException | JSONException e) {
            // Send errors are logged only; no event is posted for them.
            QLog.logError(logTag, e.toString());
        }
    }

    /*
     * Implement IApi
     */
    @Override
    public String getApiName() {
        return "setBigHeadPhoto";
    }

    @Override
    public void onError(int errorCode) {
        if (errorCode == -1) {
            eventBus.post(new MessageEvent("NETWORK_ERROR"));
        }
    }
    @Override
    public void onResponse(String responseString, boolean apiSuccess) {
        MessageEvent msg;
        if (apiSuccess) {
            msg = new MessageEvent("MSG_API_SET_BIGHEAD_SUCCESS");
        } else {
            // No response text is attached to this fail event.
            msg = new MessageEvent("MSG_API_SET_BIGHEAD_FAIL");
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
