/*
 * POSTs a request for one customized channel's videos and stores the parsed list in MainSingleton
 * under the channel number. requestChannelVideos picks a sort order from the current sort and
 * wraps uuid, channel number and order in a new instance for HttpPostUtil. onResponse reads
 * video_list and runs each duration through VideoTrayUtility.parseDurationSeconds. It then posts a
 * success event carrying the channel number, or a fail event carrying the raw response.
 */
package com.brarovex.videotray.utility.api;

import com.brarovex.videotray.eventbus.MessageEvent;
import com.brarovex.videotray.model.Video;
import com.brarovex.videotray.utility.MainSingleton;
import com.brarovex.videotray.utility.QLog;
import com.brarovex.videotray.utility.VideoTrayUtility;
import com.brarovex.videotray.utility.network.HttpPostUtil;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCustomChannelVideoList implements IApi<Object> {

    private static final String logTag = GetCustomChannelVideoList.class.getSimpleName();

    /**
     * Paired by index with the values built in requestChannelVideos; onResponse also reads index 1
     * back as the channel number.
     */
    private static final String[] requestParamNames = {"uuid", "channel_no", "sort_order"};

    private static final String[] videoListKeys = {"video_list"};
    private static final String[] videoFieldNames = {"id", "download_url", "name", "thumbnail", "seconds_long"};

    /**
     * These are non-final statics, so changing them changes the order sent by every later request.
     */
    private static int sortOrderDefault = 2;
    private static int sortOrderAlternate = 1;

    private EventBus eventBus = EventBus.getDefault();

    private Object[] requestParams = new Object[requestParamNames.length];

    private GetCustomChannelVideoList(Object[] requestParamValues) {
        System.arraycopy(requestParamValues, 0, requestParams, 0, requestParamValues.length);
    }

    public static void requestChannelVideos(String uuid, int channelNo) {
        // Sort 0 asks for sort order 2, any other sort asks for 1.
        int order = MainSingleton.getInstance().getCurrentSort() == 0 ? sortOrderDefault : sortOrderAlternate;
        Object[] requestParamValues = new Object[]{uuid, channelNo, order};
        try {
            // Exceptions while building or sending are only logged; no event is posted.
            HttpPostUtil.sendPostRequest(new GetCustomChannelVideoList(requestParamValues));
        } catch (UnsupportedEncodingException | JSONException e) {
            QLog.logError(logTag, e.toString());
        }
    }

    @Override
    public String getApiName() {
        return "getVideoListByCustomizedChannel";
    }

    @Override
    public void onError(int errorCode) {
        // Other error codes post nothing.
        if (errorCode == -1) {
            eventBus.post(new MessageEvent("NETWORK_ERROR"));
        }
    }

    @Override
    public void onResponse(String response, boolean isSuccess) {
        MessageEvent messageEvent = null;
        if (isSuccess) {
            ArrayList<Video> videoList = new ArrayList<Video>();
            try {
                JSONObject jObjResponse = new JSONObject(response);
                // A missing video_list throws and posts FAIL; the fields inside each video fall
                // back to "".
                JSONArray videoArray = jObjResponse.getJSONArray(videoListKeys[0]);
                QLog.logDebug(logTag, "ChannelList JSONArray : " + videoArray);
                for (int i = 0; i < videoArray.length(); i++) {
                    JSONObject jObjVideo = videoArray.getJSONObject(i);
                    String id = jObjVideo.optString(videoFieldNames[0]);
                    String downloadUrl = jObjVideo.optString(videoFieldNames[1]);
                    String title = jObjVideo.optString(videoFieldNames[2]);
                    String thumbnailUrl = jObjVideo.optString(videoFieldNames[3]);
                    String strSecondsLong = jObjVideo.optString(videoFieldNames[4]);

                    // use the parsed seconds when parsing gives a non-zero value
                    int secondsLong = VideoTrayUtility.parseDurationSeconds(strSecondsLong);
                    // If the parser returns, say, 95, the text "95" is stored; a result of 0 keeps
                    // the string exactly as the server sent it.
                    if (secondsLong != 0) {
                        strSecondsLong = String.valueOf(secondsLong);
                    }
                    Video video = new Video(id, downloadUrl, title, thumbnailUrl, strSecondsLong, true);

                    QLog.logDebug(logTag, "Video : " + video);
                    videoList.add(video);
                }
                QLog.logDebug(logTag, "VideoList : " + videoList);
                // Reading the channel number back from this instance's parameters stores the reply
                // under the channel it asked for; the cast relies on index 1 holding the Integer
                // boxed from channelNo.
                int channelId = (int) requestParams[1];
                // The first-page flag is always true here, so each reply is handed over as a first
                // page.
                MainSingleton.getInstance().setVideos(channelId, videoList, true);
                messageEvent = new MessageEvent("MSG_API_GET_CUSTOM_CHANNEL_VIDEO_SUCCESS");
                // The channel number rides along as the result code so listeners know which
                // channel loaded.
                messageEvent.setResultCode(channelId);
            } catch (JSONException e) {
                QLog.logError(logTag, e.toString());
                messageEvent = new MessageEvent("MSG_API_GET_CUSTOM_CHANNEL_VIDEO_FAIL");
                messageEvent.setMessage(response);
            }
        } else {
            messageEvent = new MessageEvent("MSG_API_GET_CUSTOM_CHANNEL_VIDEO_FAIL");
            messageEvent.setMessage(response);
        }
        if (messageEvent != null) {
            eventBus.post(messageEvent);
        }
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
