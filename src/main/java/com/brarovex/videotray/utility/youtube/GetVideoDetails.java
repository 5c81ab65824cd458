/*
 * Fetches one page of a playlist's items and turns it into Video objects stored per channel.
 * loadPlaylistPage builds the playlistItems URL, creates a request object tagged with the channel
 * id and hands it to YoutubeUtil.enqueueRequest, which later calls back onResponse on that same
 * object. On success the next page token and total count are saved in MainSingleton, each item
 * becomes a Video, the list is stored under targetId and a success event carrying targetId is
 * posted. On failure a fail event carrying the response body is posted instead.
 */
package com.brarovex.videotray.utility.youtube;

import com.brarovex.videotray.eventbus.MessageEvent;
import com.brarovex.videotray.model.Video;
import com.brarovex.videotray.utility.Config;
import com.brarovex.videotray.utility.MainSingleton;
import com.brarovex.videotray.utility.QLog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetVideoDetails implements IYoutubeApi<Object> {
    private final static String TAG = GetVideoDetails.class.getSimpleName();
    private EventBus eventBus = EventBus.getDefault();
    /**
     * The channel this request's page belongs to; its response is stored and announced under it.
     */
    private int targetId;

    public static void loadPlaylistPage(String playlistId, int channelId, String inPageToken) {
        // Each call builds a new instance, so pages requested for different channels keep their
        // own targetId until their responses arrive.
        GetVideoDetails request = new GetVideoDetails();
        // Set before enqueueing because onResponse has no other way to know which channel the page
        // belongs to.
        request.targetId = channelId;
        // maxResults=20 caps each page at 20 items; the page token selects which page.
        String url = Config.youtubeApiUrl + "playlistItems?" +
                "part=snippet,contentDetails" +
                "&maxResults=20" +
                "&playlistId=" + playlistId +
                "&key=YOUR_YOUTUBE_API_KEY" +
                "&pageToken=" + inPageToken;
        YoutubeUtil.enqueueRequest(request, url);
    }

    @Override
    public void onNetworkError(int errorCode) {
        QLog.logDebug(TAG, "onNetworkError = ", errorCode);
    }

    @Override
    public void onResponse(String strResponse, boolean success) {
        MessageEvent msg;

        if (success) {
            ArrayList<Video> videoList = new ArrayList<>();
            try {
                JSONObject root = new JSONObject(strResponse);
                // optString returns an empty string instead of throwing when the field is absent.
                String nextPageToken = root.optString("nextPageToken");
                String prePageToken = root.optString("prevPageToken");

                MainSingleton.getInstance().setNextPageToken(nextPageToken);
                int totalResult = root.getJSONObject("pageInfo").getInt("totalResults");
                MainSingleton.getInstance().setTotalResults(totalResult);

                JSONArray items = root.getJSONArray("items");
                // Each item yields its title, default thumbnail, position and videoId from its
                // snippet; only position is used solely for logging.
                for (int i = 0; i < items.length(); i++) {
                    JSONObject child = items.getJSONObject(i).getJSONObject("snippet");
                    String title = child.getString("title");
                    String thumbnail = child.getJSONObject("thumbnails")
                            .getJSONObject("default").getString("url");
                    int position = child.getInt("position");
                    String videoId = child.getJSONObject("resourceId").getString("videoId");
                    QLog.logDebug(TAG, "title = " + title + "\npos = " + position + "\nvideoId = " + videoId);
                    Video video = new Video(videoId, "https://www.youtube.com/watch?v=" + videoId, title, thumbnail, true);
                    videoList.add(video);
                }
            } catch (JSONException e) {
                QLog.logError(TAG, e.toString());
            }
            QLog.logDebug(TAG, "Parse end");
            // The list is stored before the event is posted, so subscribers reacting to the
            // success event already find it in MainSingleton.
            MainSingleton.getInstance().setVideos(targetId, videoList, false);
            msg = new MessageEvent("MSG_API_GET_SUBSCRIBE_CHANNEL_VIDEO_SUCCESS");
            // The result code carries the channel id so the receiver knows whose list was updated.
            msg.setResultCode(targetId);
        } else {
            msg = new MessageEvent("MSG_API_GET_SUBSCRIBE_CHANNEL_VIDEO_FAIL");
            // The fail event carries the raw response body as its message.
            msg.setMessage(strResponse);
        }
        eventBus.post(msg);
    }
}
