/*
 * Parses a channel lookup response, takes the first entry of "items" and reads the title,
 * description and default thumbnail URL from its "snippet". The values only go to the debug log;
 * nothing is returned or posted. The body is parsed whatever the success flag says, and a network
 * error is only logged with its code.
 */
package com.brarovex.videotray.utility.youtube;

import com.brarovex.videotray.utility.QLog;

import org.json.JSONException;
import org.json.JSONObject;

public class GetChannelDetails implements IYoutubeApi<Object> {
    private final static String TAG = GetChannelDetails.class.getSimpleName();

    @Override
    public void onNetworkError(int errorCode) {
        QLog.logDebug(TAG, "onNetworkError = ", errorCode);
    }
    @Override
    public void onResponse(String strResponse, boolean success) {
        try {
            JSONObject root = new JSONObject(strResponse);
            // An empty "items" array makes getJSONObject(0) throw JSONException, so unknown
            // channels end in the catch below, as do missing fields.
            JSONObject channel = root.getJSONArray("items").getJSONObject(0);


            String title = channel.getJSONObject("snippet").getString("title");
            String description = channel.getJSONObject("snippet").getString("description");
            String thumbnail = channel.getJSONObject("snippet").getJSONObject("thumbnails")
                    .getJSONObject("default").getString("url");

            QLog.logDebug(TAG, "title = ", title);
            QLog.logDebug(TAG, "description = ", description);
            QLog.logDebug(TAG, "thumbnail = ", thumbnail);


        } catch (JSONException e) {
            QLog.logError(TAG, e.toString());

        }
    }
}
