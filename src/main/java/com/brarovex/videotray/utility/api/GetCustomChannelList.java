/*
 * Fetches the user's customized channels by POSTing the uuid, and builds CustomizedChannel objects
 * with their embedded videos into MainSingleton's other-channel list. requestCustomChannels wraps
 * the uuid in a new instance for HttpPostUtil. onResponse walks customize_channel_list, turns
 * missing or "null" fields into defaults, and calls parseVideos for channels whose total_amount is
 * positive. parseVideos also gives a channel with an empty thumbnail the first video's thumbnail.
 * One MessageEvent, success or fail, is posted for each response.
 */
package com.brarovex.videotray.utility.api;

import android.text.TextUtils;

import com.brarovex.videotray.R;
import com.brarovex.videotray.application.App;
import com.brarovex.videotray.eventbus.MessageEvent;
import com.brarovex.videotray.model.Channel;
import com.brarovex.videotray.model.CustomizedChannel;
import com.brarovex.videotray.model.Video;
import com.brarovex.videotray.utility.MainSingleton;
import com.brarovex.videotray.utility.QLog;
import com.brarovex.videotray.utility.network.HttpPostUtil;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCustomChannelList implements IApi<Object> {

    private static final String logTag = GetCustomChannelList.class.getSimpleName();

    private static final String[] requestParamNames = {"uuid"};

    private static final String[] channelListKeys = {"customize_channel_list"};
    /**
     * onResponse reads indices 0 to 7 as channel number, name, description, default flag, type,
     * YouTube channel id, thumbnail and video count, so the order matters.
     */
    private static final String[] channelFieldNames = {"channel_no", "name", "description", "default", "channel_type",
            "youtube_channel_id", "thumbnail", "total_amount"};

    private static final String[] videoListKeys = {"video_list"};
    /**
     * seconds_long is passed on as text without parsing here, while GetCustomChannelVideoList runs
     * it through parseDurationSeconds first.
     */
    private static final String[] videoFieldNames = {"video_id", "download_url", "name", "thumbnail", "seconds_long"};

    private EventBus eventBus = EventBus.getDefault();

    private Object[] requestParams = new Object[requestParamNames.length];

    private GetCustomChannelList(Object[] paramValues) {
        System.arraycopy(paramValues, 0, requestParams, 0, paramValues.length);
    }

    /**
     * Only called when total_amount is above 0; a missing video_list then throws and turns the
     * whole response into the FAIL event.
     */
    private ArrayList<Video> parseVideos(Channel channel, JSONObject jObjChannel) throws JSONException {
        ArrayList<Video> videoList = new ArrayList<>();
        JSONArray videoArray = jObjChannel.getJSONArray(videoListKeys[0]);
        for (int i = 0; i < videoArray.length(); i++) {
            JSONObject jObjVideo = videoArray.getJSONObject(i);
            String id = jObjVideo.optString(videoFieldNames[0]);
            String downloadUrl = jObjVideo.optString(videoFieldNames[1]);
            String title = jObjVideo.optString(videoFieldNames[2]);
            String thumbnailUrl = jObjVideo.optString(videoFieldNames[3]);
            String secondsLong = jObjVideo.optString(videoFieldNames[4]);
            Video video = new Video(id, downloadUrl, title, thumbnailUrl, secondsLong, true);
            QLog.logDebug(logTag, "Video : " + video);
            videoList.add(video);
            // Only the first video counts, and only while the channel's own thumbnail is empty, so
            // a channel that arrived with a thumbnail keeps it.
            if (i == 0 && thumbnailUrl != null && channel.getThumbnailUrl().isEmpty()) {
                channel.setThumbnailUrl(thumbnailUrl);
            }
        }
        QLog.logDebug(logTag, "VideoList : " + videoList);
        return videoList;
    }

    /**
     * Send errors are only logged and no event is posted.
     */
    public static void requestCustomChannels(String uuid) {
        Object[] requestParams = new Object[]{uuid};
        try {
            HttpPostUtil.sendPostRequest(new GetCustomChannelList(requestParams));
        } catch (UnsupportedEncodingException | JSONException e) {
            QLog.logError(logTag, e.toString());
        }
    }

    @Override
    public String getApiName() {
        return "getCustomizedChannelList";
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
        MessageEvent messageEvent;
        if (isSuccess) {
            ArrayList<Channel> channelList = new ArrayList<Channel>();
            try {
                JSONObject jObjResponse = new JSONObject(response);
                // optJSONArray gives null when the key is missing; then nothing is stored, yet
                // SUCCESS is still posted.
                JSONArray channelArray = jObjResponse.optJSONArray(channelListKeys[0]);
                if (channelArray != null) {
                    QLog.logDebug(logTag, "GetCustomChannelList JSONArray : " + channelArray);
                    for (int i = 0; i < channelArray.length(); i++) {
                        JSONObject jObjChannel = channelArray.getJSONObject(i);
                        // Number, name and description are required: a missing one throws, and the
                        // whole response becomes FAIL, dropping channels already parsed.
                        int id = jObjChannel.getInt(channelFieldNames[0]);
                        String title = jObjChannel.getString(channelFieldNames[1]);
                        String description = jObjChannel.getString(channelFieldNames[2]);
                        // org.json's getString turns a JSON null into the text "null", so that
                        // text is mapped to an empty description.
                        if (TextUtils.equals(description, "null")) {
                            description = "";
                        }
                        // channel 31 is shown as the favorite channel
                        if (id == 31) {
                            // Title and description are both replaced by localized resource
                            // strings, whatever the server sent.
                            title = App.getAppContext().getString(R.string.my_favorite);
                            description = App.getAppContext().getString(R.string.my_favorite_description);
                        }
                        // A missing or empty default flag becomes "N", and a missing or empty type
                        // becomes "1".
                        String isDefault = jObjChannel.optString(channelFieldNames[3]);
                        if (TextUtils.isEmpty(isDefault)) {
                            isDefault = "N";
                        }
                        String channelType = jObjChannel.optString(channelFieldNames[4]);
                        if (TextUtils.isEmpty(channelType)) {
                            channelType = "1";
                        }
                        String youtubeChannelId = jObjChannel.optString(channelFieldNames[5]);
                        String thumbnailUrl = jObjChannel.optString(channelFieldNames[6]);
                        // optInt gives 0 when the count is missing or not numeric. For example,
                        // total_amount 3 runs parseVideos, while 0 adds the channel with no
                        // videos.
                        int amount = jObjChannel.optInt(channelFieldNames[7]);
                        CustomizedChannel channel = new CustomizedChannel(
                                id, title, description, isDefault, channelType, youtubeChannelId, thumbnailUrl, amount);
                        if (amount > 0) {
                            channel.addVideos(parseVideos(channel, jObjChannel));
                        }
                        channelList.add(channel);
                        QLog.logDebug(logTag, "Channel : " + channel);
                    }
                    QLog.logDebug(logTag, "ChannelList : " + channelList);
                    // Reached whenever the array exists, even an empty one, in which case an empty
                    // list is stored.
                    MainSingleton.getInstance().setOtherChannels(channelList);
                }
                messageEvent = new MessageEvent("MSG_API_GET_CUSTOM_CHANNEL_LIST_SUCCESS");
            } catch (JSONException e) {
                messageEvent = new MessageEvent("MSG_API_GET_CUSTOM_CHANNEL_LIST_FAIL");
                QLog.logError(logTag, e.toString());
            }
        } else {
            messageEvent = new MessageEvent("MSG_API_GET_CUSTOM_CHANNEL_LIST_FAIL");
            // Only this branch attaches the raw response; the JSON-error branch posts FAIL without
            // it.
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
