/*
 * Turns an IApi into one JSONObject and publishes it on the current device's UUID channel.
 * Parameter values pair with parameter keys by index. Any values past the last key are Video
 * arrays, each stored under the matching file key as an array of objects whose five field names
 * come from the file values. Nothing is sent when either the keys or the values are empty, or when
 * no device is set.
 */
package com.brarovex.videotray.utility.pubnub;

import com.brarovex.videotray.model.Video;
import com.brarovex.videotray.utility.MainSingleton;
import com.brarovex.videotray.utility.QLog;
import com.brarovex.videotray.utility.api.IApi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PubNubRequest{
    private static final String logTag = PubNubRequest.class.getSimpleName();

    public synchronized static void send(IApi api)
            throws JSONException{

        String[] paramKey = api.getParamKeys();
        Object[] paramValue = api.getParamValues();
        String[] fileKey = api.getFileKeys();
        String[] fileValue = api.getFileValues();

        if (paramKey.length == 0 || paramValue.length == 0) {
            return;
        }

        JSONObject json = new JSONObject();

        QLog.logVerbose(logTag, "requestCode Api = " + api.getApiName());
        for (int i = 0; i < paramValue.length; ++i) {
            if (i < paramKey.length) {
                QLog.logVerbose(logTag, "requestCode Key = " + paramKey[i] + ", Value = " + paramValue[i]);
                // A null value reaches JSONObject.put unchanged, and put removes the key for null,
                // so that parameter is left out of the message.
                if (paramValue[i] != null && paramValue[i].getClass().isArray()) {
                    JSONArray array = new JSONArray();
                    for (Object item : (Object[]) paramValue[i]) {
                        array.put(item);
                    }
                    json.put(paramKey[i], array);
                } else {
                    json.put(paramKey[i], paramValue[i]);
                }
            } else {
                // values beyond the parameter keys are video lists
                JSONArray array = new JSONArray();
                // Each video list has its own five field names in fileValue.
                int field = (i - paramKey.length) * 5;
                // Example with PlayVideo: three param keys and four values, so index 3 gives field
                // 0 and file key 0 ("video_list"), with field names "video_id" through
                // "seconds_long".
                for (Video item : (Video[]) paramValue[i]) {
                    JSONObject videoJson = new JSONObject();
                    videoJson.put(fileValue[field], item.getVideoId());
                    videoJson.put(fileValue[field + 1], item.getName());
                    videoJson.put(fileValue[field + 2], item.getDownloadUrl());
                    videoJson.put(fileValue[field + 3], item.getThumbnail());
                    videoJson.put(fileValue[field + 4], item.getSecondsLong());
                    array.put(videoJson);
                }

                json.put(fileKey[i - paramKey.length], array);
            }
        }

        // With no device there is no target channel, and the built JSON is dropped without a log.
        if (MainSingleton.getInstance().getDevice() != null) {
            PubNub.getInstance().publish(MainSingleton.getInstance().getDevice().getUuid(), json);
        }
    }
}
