/*
 * Reads snippet.channelId from the first "items" entry of a response, derives the uploads playlist
 * id through YoutubeUtil.toUploadsPlaylistId and logs both values; nothing is stored or posted.
 * Bad JSON or empty items is caught and logged.
 */
package com.brarovex.videotray.utility.youtube;

import com.brarovex.videotray.utility.QLog;

import org.json.JSONException;
import org.json.JSONObject;

public class GetChannelId implements IYoutubeApi<Object> {
    private final static String TAG = GetChannelId.class.getSimpleName();

    @Override
    public void onNetworkError(int errorCode) {
        QLog.logDebug(TAG, "onNetworkError = ", errorCode);
    }
    @Override
    public void onResponse(String strResponse, boolean success) {
        try {
            JSONObject root = new JSONObject(strResponse);
            JSONObject item = root.getJSONArray("items").getJSONObject(0);
            String channelId = item.getJSONObject("snippet").getString("channelId");
            // "UCabc" becomes "UUabc"; an id without the "UC" prefix gives null here.
            String upload = YoutubeUtil.toUploadsPlaylistId(channelId);

            QLog.logDebug(TAG, "channelId = ", channelId);
            QLog.logDebug(TAG, "UploadlistId = ", upload);

        } catch (JSONException e) {
            QLog.logError(TAG, e.toString());

        }
    }
}
