/*
 * Requests one page of a channel's video list with a GET call and turns the JSON reply into Video
 * objects kept in MainSingleton. requestVideoList builds the six parameter values and wraps them
 * in a new instance for HttpGetUtil. The instance supplies its API name and parameters through the
 * IApi getters. onResponse parses GetVideosListRsp.VideosList.Video, stores the list under the
 * request id and posts a success or fail MessageEvent on the default EventBus. Each request gets
 * its own instance, so the request id and the first-page flag stay with the reply they belong to.
 */
package com.brarovex.videotray.utility.api;

import com.brarovex.videotray.eventbus.MessageEvent;
import com.brarovex.videotray.model.Video;
import com.brarovex.videotray.utility.MainSingleton;
import com.brarovex.videotray.utility.QLog;
import com.brarovex.videotray.utility.network.HttpGetUtil;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetChannelVideoList implements IApi<Object> {

    private static final String logTag = GetChannelVideoList.class.getSimpleName();

    /**
     * getParamKeys and getParamValues are paired by index, so this order must match the values
     * built in requestVideoList: listtype "C", typeid, sort, start, count, model "i500".
     */
    private static final String[] requestParamNames = {"listtype", "typeid", "sort", "start", "count", "model"};

    private static final String[] totalCountKeys = {"totalVideosCount"};

    private static final String[] videoListKeys = {"Video"};

    /**
     * onResponse reads these by index: indices 5 to 14 are description1 to description10, read
     * into suggestedQuality through parameters.
     */
    private static final String[] videoFieldNames = {"CategoryName", "videoid", "downloadUrl", "name", "thumbnail",
            "description1", "description2", "description3", "description4", "description5", "description6",
            "description7", "description8", "description9", "description10"};
    /**
     * Kept per request, so a response uses the flag of the request it answers.
     */
    private boolean isFirstPage;

    private EventBus eventBus = EventBus.getDefault();

    /**
     * Sized from requestParamNames so there is one value slot per key, even when fewer values are
     * copied in.
     */
    private Object[] requestParams = new Object[requestParamNames.length];

    private int requestId;

    private GetChannelVideoList(Object[] requestParams, int requestId, boolean isFirstPage) {
        // Copies the caller's values into the field array; a source longer than the six slots
        // would throw ArrayIndexOutOfBoundsException.
        System.arraycopy(requestParams, 0, this.requestParams, 0, requestParams.length);
        this.requestId = requestId;
        this.isFirstPage = isFirstPage;
    }

    public static void requestVideoList(String listType, int typeId, int start, int count, int requestId) {
        // Sort 0 asks for sort 1, any other sort asks for sort 4.
        int sort = MainSingleton.getInstance().getCurrentSort() == 0 ? 1 : 4;
        Object[] requestParams = new Object[]{"C", typeId, sort, start, count, "i500"};
        boolean isFirstPage;
        // A start of 1 marks the first page; for example, start 21 with count 20 gives isFirstPage
        // false.
        if (start == 1) {
            isFirstPage = true;
        } else {
            isFirstPage = false;
        }
        // Encoding or JSON errors while sending are only logged, and no MessageEvent is posted, so
        // listeners see neither success nor fail.
        try {
            HttpGetUtil.sendGetRequest(new GetChannelVideoList(requestParams, requestId, isFirstPage));
        } catch (UnsupportedEncodingException | JSONException e) {
            QLog.logError(logTag, e.toString());
        }
    }

    @Override
    public String getApiName() {
        return "getListAuthModel";
    }

    @Override
    public void onError(int error) {
        MessageEvent messageEvent = null;
        String errorCode = "";
        // Only -1 maps to NETWORK_ERROR; any other code leaves messageEvent null and nothing is
        // posted.
        if (error == -1) {
            errorCode = "NETWORK_ERROR";
            messageEvent = new MessageEvent(errorCode);
        }
        if (messageEvent != null) {
            eventBus.post(messageEvent);
        }
    }

    @Override
    public void onResponse(String response, boolean isSuccess) {
        MessageEvent messageEvent = null;
        if (isSuccess) {
            ArrayList<Video> videoList = new ArrayList<Video>();
            try {
                JSONObject resultObj = new JSONObject(response);
                // The response, totalVideosCount, VideosList and Video keys are required, because
                // their get calls throw JSONException into the FAIL branch; the per-video fields
                // use optString and become "" when absent.
                JSONObject jObjResponse = resultObj.getJSONObject("GetVideosListRsp");
                int totalCount = jObjResponse.getInt(totalCountKeys[0]);
                JSONObject jObjVideosList = jObjResponse.getJSONObject("VideosList");
                JSONArray videoArray = jObjVideosList.getJSONArray(videoListKeys[0]);
                QLog.logVerbose(logTag, "JSONArray : ", videoArray);
                for (int i = 0; i < videoArray.length(); i++) {
                    JSONObject jObj = videoArray.getJSONObject(i);
                    // categoryName is read but not used
                    String categoryName = jObj.optString(videoFieldNames[0]);
                    String id = jObj.optString(videoFieldNames[1]);
                    String downloadUrl = jObj.optString(videoFieldNames[2]);
                    String title = jObj.optString(videoFieldNames[3]);
                    String thumbnailUrl = jObj.optString(videoFieldNames[4]);
                    String suggestedQuality = jObj.optString(videoFieldNames[5]);
                    String startTime = jObj.optString(videoFieldNames[6]);
                    String finishTime = jObj.optString(videoFieldNames[7]);
                    String minHeight = jObj.optString(videoFieldNames[8]);
                    String minWidth = jObj.optString(videoFieldNames[9]);
                    String maxHeight = jObj.optString(videoFieldNames[10]);
                    String maxWidth = jObj.optString(videoFieldNames[11]);
                    String vendor = jObj.optString(videoFieldNames[12]);
                    String modelName = jObj.optString(videoFieldNames[13]);
                    String parameters = jObj.optString(videoFieldNames[14]);
                    // The description1 value goes into the slot that the custom-channel classes
                    // fill with a duration, and the last argument is false here where those
                    // classes pass true.
                    Video video = new Video(
                            id, downloadUrl, title, thumbnailUrl, suggestedQuality, false);
                    QLog.logDebug(logTag, "Video : " + video);
                    videoList.add(video);
                }
                // Stored under requestId with the first-page flag captured when the request was
                // built; the same requestId becomes the result code so listeners can tell which
                // request finished.
                MainSingleton.getInstance().setVideos(requestId, videoList, isFirstPage);
                messageEvent = new MessageEvent("MSG_API_GET_CHANNEL_VIDEO_SUCCESS");
                messageEvent.setResultCode(requestId);
            } catch (JSONException e) {
                QLog.logError(logTag, e.toString());
                // The raw response is attached to fail events so listeners can inspect what came
                // back.
                messageEvent = new MessageEvent("MSG_API_GET_CHANNEL_VIDEO_FAIL");
                messageEvent.setMessage(response);
            }
        } else {
            messageEvent = new MessageEvent("MSG_API_GET_CHANNEL_VIDEO_FAIL");
            messageEvent.setMessage(response);
        }
        if (messageEvent != null) {
            eventBus.post(messageEvent);
        }
    }

    @Override
    public String[] getParamKeys() {
        // Returns the shared static array itself, so every instance hands out the same key array.
        return requestParamNames;
    }

    @Override
    public Object[] getParamValues() {
        return requestParams;
    }

    @Override
    public String[] getFileKeys() {
        // No files are sent with this request, so both file arrays are empty.
        return new String[]{};
    }

    @Override
    public String[] getFileValues() {
        return new String[]{};
    }

}
