/*
 * Fetches the official channel list, sorts the channels into three groups, publishes them through
 * MainSingleton, and then posts a success or fail MessageEvent. request builds the uuid, country
 * code and stored max_updated_at values and hands a new instance to HttpPostUtil, which calls back
 * into onResponse or onError. A reply of 05022 makes onResponse parse the copy cached on an
 * earlier success instead of the body. If no cache exists, it clears the stored timestamp and
 * sends request again. Each reply that parses fully, fresh or cached, is written back to the cache
 * file, and its max_updated_at is stored for the next request.
 */
package com.brarovex.videotray.utility.api;

import android.text.TextUtils;

import com.brarovex.videotray.application.App;
import com.brarovex.videotray.eventbus.MessageEvent;
import com.brarovex.videotray.model.Channel;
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

public class GetOfficialChannelList implements IApi<Object> {

	private static final String TAG = GetOfficialChannelList.class
			.getSimpleName();
	/**
	 * Keys are in the same order as the values request puts in postValues: uuid, country code,
	 * stored timestamp.
	 */
	private static final String[] params_all = { "uuid", "country_code",
			"max_updated_at" };
	private static final String[] result_updatedAt = { "max_updated_at" };
	private static final String[] result_channel = { "channel_list" };
	private static final String[] channelParams = { "channel_no", "channel_code", "category",
			"name", "introduction", "channel_category", "total_amount",
			"channel_thumbnail", "sort_order" };
	private static final String[] result_videoList = { "video_list" };
	private static final String[] videoParams = { "video_id", "download_url",
			"name", "thumbnail" };

	private EventBus eventBus = EventBus.getDefault();
	/**
	 * Sized to the three keys and filled by the private constructor, so the caller must pass no
	 * more than three values or arraycopy throws.
	 */
	private Object[] params = new Object[params_all.length];

	private GetOfficialChannelList(Object[] postValues) {
		System.arraycopy(postValues, 0, params, 0, postValues.length);
	}

	/**
	 * Errors raised while building or encoding the request are logged, and no event is posted for
	 * them.
	 */
	public static void request(String uuid, String countryCode) {
		Object[] postValues = new Object[] { uuid, countryCode,
				VideoTrayUtility.getUpdateAt(App.getAppContext()) };
		try {
			HttpPostUtil.sendPostRequest(new GetOfficialChannelList(postValues));
		} catch (UnsupportedEncodingException | JSONException e) {
			QLog.logError(TAG, e.toString());
		}
	}

	@Override
	public String getApiName() {
		return "getOfficialChannelList";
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
		// A failed reply counts as a failure unless its body is 05022. A successful 05022 takes
		// the same cached path.
		if (!success && !responseObject.equals("05022")) {
			messageEvent = new MessageEvent("MSG_API_GET_CHANNEL_LIST_FAIL");
			messageEvent.setMessage(responseObject);
		} else {
			QLog.logDebug(TAG, responseObject);

			// "05022": nothing changed on the server, use the cached channel list
			if (responseObject.equals("05022")) {
				responseObject = VideoTrayUtility
						.loadChannelFromFile(App.getAppContext());
				if (responseObject == null) {
					// Resets the stored timestamp before request reads it again. This path returns
					// without posting an event, leaving the outcome to the re-request.
					VideoTrayUtility.setUpdateAt(App.getAppContext(), null);
					request(MainSingleton.getInstance().getDevice().getUuid(),
							MainSingleton.getInstance().getDevice().getCountry());
					return;
				}
			}

			ArrayList<Channel> channels = new ArrayList<Channel>();
			ArrayList<Channel> recentChannels = new ArrayList<Channel>();
			ArrayList<Channel> pinnedChannels = new ArrayList<Channel>();
			try {
				JSONObject res = new JSONObject(responseObject);
				// An empty or absent max_updated_at keeps the previously stored value.
				String updatedAt = res.optString(result_updatedAt[0]);
				if(!TextUtils.isEmpty(updatedAt)) {
					VideoTrayUtility.setUpdateAt(App.getAppContext(), updatedAt);
				}
				JSONArray jsonChannel = res.optJSONArray(result_channel[0]);
				// Without channel_list, the MainSingleton lists are left untouched, yet success is
				// still posted and the body is cached.
				if (jsonChannel != null) {
					QLog.logDebug(TAG, "ChannelList JSONArray : " + jsonChannel);
					for (int i = 0; i < jsonChannel.length(); i++) {
						JSONObject channel = jsonChannel.getJSONObject(i);

						int channelNo = channel.getInt(channelParams[0]);
						int channelCode = channel.getInt(channelParams[1]);
						String category = channel.getString(channelParams[2]);
						String name = channel.getString(channelParams[3]);
						String introduction = channel
								.optString(channelParams[4]);
						String channelCategory = channel
								.optString(channelParams[5]);
						// Missing numeric fields fall back to defaults: total_amount 0 and
						// sort_order 2. The getInt and getString fields above throw if absent and
						// fail the whole reply.
						int totalAmount = channel.optInt(channelParams[6], 0);
						String channelThumbnail = channel
								.optString(channelParams[7]);
						int sortOrder = channel.optInt(channelParams[8], 2);

						Channel channelObj = new Channel(channelNo,
								channelCode, category, name, introduction,
								channelCategory, totalAmount, channelThumbnail,
								sortOrder);

						channelObj.addVideos(parseVideoList(channel));
						// Example: category c with total_amount 0 or absent goes to pinned, c with
						// 5 goes to recent, and any other category goes to the main list.
						if (category.equals("c")) {
							if (totalAmount <= 0)
								pinnedChannels.add(channelObj);
							else
								recentChannels.add(channelObj);
						} else {
							channels.add(channelObj);
						}
						QLog.logDebug(TAG, "Channel : " + channelObj);
					}
					// Set only after every channel has parsed, so a JSONException partway through
					// leaves the previous lists in place.
					MainSingleton.getInstance().setChannels(channels);
					MainSingleton.getInstance().setRecentChannels(
							recentChannels);
					MainSingleton.getInstance().setPinnedChannels(
							pinnedChannels);
				}
				messageEvent = new MessageEvent(
						"MSG_API_GET_CHANNEL_LIST_SUCCESS");
				// Saving after parsing means only a reply that parsed fully becomes the cache read
				// on a later 05022.
				VideoTrayUtility.saveChannelToFile(App.getAppContext(),
						responseObject);
			} catch (JSONException e) {
				QLog.logError(TAG, e.toString());
				messageEvent = new MessageEvent("MSG_API_GET_CHANNEL_LIST_FAIL");
				messageEvent.setMessage(responseObject);
			}
		}
		eventBus.post(messageEvent);
	}

	@Override
	public void onError(int errorCode) {
		// Only code -1 posts NETWORK_ERROR; other codes produce no event.
		if (errorCode == -1)
			eventBus.post(new MessageEvent("NETWORK_ERROR"));
	}

	private ArrayList<Video> parseVideoList(JSONObject channel) throws JSONException {
		ArrayList<Video> videos = new ArrayList<Video>();
		// getJSONArray throws when a channel has no video_list, which fails the whole channel
		// list. Missing video fields become empty strings.
		JSONArray jsonVideoList = channel
				.getJSONArray(result_videoList[0]);
		QLog.logDebug(TAG, "VideoList JSONArray : " + jsonVideoList);
		for (int j = 0; j < jsonVideoList.length(); j++) {
			JSONObject video = jsonVideoList.getJSONObject(j);
			String videoId = video.optString(videoParams[0]);
			String downloadUrl = video.optString(videoParams[1]);
			String name = video.optString(videoParams[2]);
			String thumbnail = video.optString(videoParams[3]);

			Video videoObj = new Video(videoId, downloadUrl, name, thumbnail,
					false);

			QLog.logDebug(TAG, "Video : " + videoObj);
			videos.add(videoObj);
		}
		QLog.logDebug(TAG, "VideoList : " + videos);
		return videos;
	}
}
