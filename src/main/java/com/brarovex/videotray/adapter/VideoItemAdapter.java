package com.brarovex.videotray.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarovex.videotray.R;
import com.brarovex.videotray.application.App;
import com.brarovex.videotray.eventbus.MessageEvent;
import com.brarovex.videotray.model.Channel;
import com.brarovex.videotray.model.Video;
import com.brarovex.videotray.model.youtubedetial.Items;
import com.brarovex.videotray.utility.MainSingleton;
import com.brarovex.videotray.utility.VideoTrayUtility;
import com.brarovex.videotray.utility.api.AddVideoInFavoriteChannelByIcon;
import com.brarovex.videotray.utility.api.DelVideoInCustomChannel;
import com.brarovex.videotray.utility.api.DelVideoInFavoriteChannelByIcon;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Rows of a channel's video list. A tap plays the video on the phone or on the device, as the play
 * setting says; in selection mode a tap toggles the row for deletion instead and the selected count
 * is posted as MSG_DELETE_SELECT_COUNT. The heart icon adds the video to, or removes it from, the
 * favorite channel 31.
 */
public class VideoItemAdapter extends BaseAdapter {

    /**
     * Number of the favorite channel. findFavorite reads its cached videos, and removals from it
     * send this number.
     */
    private static final int FAVORITE_CHANNEL_NO = 31;
    /** Videos per page, as ChannelDetailsFragment requests them. */
    private static final int PAGE_SIZE = 20;

    private final Context context;
    private Channel channel;
    /**
     * null for a custom or subscribed channel, "s" or "c" for a server channel, whose videos carry
     * no length of their own.
     */
    private final String type;
    private final EventBus eventBus = EventBus.getDefault();

    private ArrayList<Video> videos = new ArrayList<>();
    /** Seconds from the YouTube details, by video id. */
    private final HashMap<String, String> durations = new HashMap<>();
    /** Ids of the videos checked for deletion. */
    private final HashSet<String> selectedIds = new HashSet<>();
    /**
     * While true, a tap on a row toggles its check instead of playing.
     */
    private boolean selectionMode;

    public VideoItemAdapter(Context context, Channel channel, String type) {
        this.context = context;
        this.channel = channel;
        this.type = type;
    }

    public void setChannel(Channel channel) {
        // Only swaps the channel used for playing and deleting; the rows are not redrawn.
        this.channel = channel;
    }

    public void setVideos(ArrayList<Video> videos) {
        // selectedIds and durations are kept across calls and matched by video id.
        this.videos = videos;
        notifyDataSetChanged();
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    /**
     * Entering or leaving selection mode starts from an empty selection, and the count 0 is posted.
     */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        selectedIds.clear();
        postSelectCount();
        notifyDataSetChanged();
    }

    public void selectAll() {
        for (Video video : videos) {
            // The set holds each id once, so a repeated select-all adds nothing.
            selectedIds.add(video.getVideoId());
        }
        postSelectCount();
        notifyDataSetChanged();
    }

    public void clearSelection() {
        selectedIds.clear();
        postSelectCount();
        notifyDataSetChanged();
    }

    /**
     * Asks the server to delete the checked videos from this channel; the result comes back as
     * MSG_API_DEL_VIDEO_IN_CUSTOM_CHANNEL_SUCCESS or _FAIL. A delete in the favorite channel also
     * reports a favorite removal.
     */
    public void deleteSelected() {
        ArrayList<String> ids = new ArrayList<>();
        // Walks the list rather than the set, so only ids still in the current list are sent, in
        // list order.
        for (Video video : videos) {
            if (selectedIds.contains(video.getVideoId())) {
                ids.add(video.getVideoId());
            }
        }
        // With nothing selected, no request is sent.
        if (ids.isEmpty()) {
            return;
        }
        DelVideoInCustomChannel.post(App.getAndroidId(), MainSingleton.getInstance().getDevice().getUuid(),
                String.valueOf(channel.getChannelId()), ids.toArray(new String[ids.size()]),
                channel.getChannelId() == FAVORITE_CHANNEL_NO);
    }

    /**
     * Takes the lengths of the page of videos that starts at the 1-based offset start, matching each
     * item to a row of that page by video id.
     */
    public void updateDurations(int start, Items[] items) {
        if (items == null) {
            return;
        }
        // start is 1-based. start 21 covers indices 20 to 39, cut to the list size: with 25 videos
        // that is 20 to 24.
        int end = Math.min(start - 1 + PAGE_SIZE, videos.size());
        for (Items item : items) {
            for (int i = start - 1; i < end; i++) {
                Video video = videos.get(i);
                if (TextUtils.equals(item.getId(), video.getVideoId())) {
                    int seconds = VideoTrayUtility.parseDurationSeconds(item.getContentDetails().getDuration());
                    // Stored as seconds in text, the same form as getSecondsLong, so getView
                    // formats both alike.
                    durations.put(video.getVideoId(), String.valueOf(seconds));
                    // One match per item is enough, since durations is keyed by video id.
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return videos.size();
    }

    @Override
    public Video getItem(int position) {
        return videos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids do not survive a new setVideos.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row brings its holder in the tag; only a new row is inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_video, parent, false);
            holder = new ViewHolder();
            holder.check = (CheckBox) convertView.findViewById(R.id.video_check);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.video_thumbnail);
            holder.name = (TextView) convertView.findViewById(R.id.video_name);
            holder.duration = (TextView) convertView.findViewById(R.id.video_duration);
            holder.favorite = (ImageView) convertView.findViewById(R.id.video_favorite);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Video video = videos.get(position);

        holder.name.setText(video.getName());
        // Server channel videos have a length only once the YouTube details arrive.
        String seconds = durations.get(video.getVideoId());
        // A server channel (type not null) shows no length until updateDurations fills it, so
        // seconds may still be null here.
        if (seconds == null && type == null) {
            seconds = video.getSecondsLong();
        }
        holder.duration.setText(VideoTrayUtility.formatVideoLength(context, seconds));

        // Picasso refuses an empty path, so a video without a thumbnail shows the default at once.
        if (TextUtils.isEmpty(video.getThumbnailUrl())) {
            holder.thumbnail.setImageResource(R.drawable.default_channel);
        } else {
            Picasso.with(context)
                    .load(video.getThumbnailUrl())
                    .placeholder(R.drawable.default_channel)
                    .error(R.drawable.default_channel)
                    .into(holder.thumbnail);
        }

        // A recycled row keeps the last state, so visibility and check are set on every bind.
        holder.check.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
        holder.check.setChecked(selectedIds.contains(video.getVideoId()));

        // Favorite state is read from the cached channel 31 at bind time. It changes only after
        // that list is reloaded and the rows are redrawn.
        final Video favorite = findFavorite(video);
        holder.favorite.setImageResource(favorite != null ? R.drawable.ic_favorite_on : R.drawable.ic_favorite_off);
        // Listeners are set on each bind so a recycled row acts on its current video.
        holder.favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFavorite(video, favorite);
            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectionMode) {
                    toggleSelected(video);
                } else {
                    play(video);
                }
            }
        });

        return convertView;
    }

    private void toggleSelected(Video video) {
        // remove returns false when the id was absent, so one call toggles either way.
        if (!selectedIds.remove(video.getVideoId())) {
            selectedIds.add(video.getVideoId());
        }
        postSelectCount();
        notifyDataSetChanged();
    }

    /**
     * resultCode carries the count; sticky says whether every row is selected, which MainActivity
     * shows on its select-all box.
     */
    private void postSelectCount() {
        MessageEvent event = new MessageEvent("MSG_DELETE_SELECT_COUNT");
        event.setResultCode(selectedIds.size());
        // An empty list never counts as all selected, even with 0 selected.
        event.setSticky(!videos.isEmpty() && selectedIds.size() == videos.size());
        eventBus.post(event);
    }

    private void play(Video video) {
        // A true setting plays on the phone through YouTube; otherwise this one video is sent to
        // play on the device.
        if (VideoTrayUtility.getPlaySetting(context)) {
            VideoTrayUtility.playOnYouTube(context, youtubeId(video));
        } else {
            VideoTrayUtility.playVideos(context, channel, new Video[]{video});
        }
    }

    /**
     * MainActivity closes the progress dialog when the add or delete event arrives; the reply also
     * reloads channel 31, which refreshes the icons.
     */
    private void toggleFavorite(Video video, Video favorite) {
        String deviceUuid = MainSingleton.getInstance().getDevice().getUuid();
        VideoTrayUtility.showProgressDialog(true, context, null, true);
        if (favorite != null) {
            // Removal uses the favorite entry's own id, which may differ from the tapped row's id
            // for the same YouTube video.
            DelVideoInFavoriteChannelByIcon.post(App.getAndroidId(), deviceUuid,
                    String.valueOf(FAVORITE_CHANNEL_NO), new String[]{favorite.getVideoId()});
        } else {
            String id = youtubeId(video);
            // The add sends a watch link built from the YouTube id along with the id itself.
            AddVideoInFavoriteChannelByIcon.post(App.getAndroidId(), deviceUuid,
                    "https://www.youtube.com/watch?v=" + id, 1, id);
        }
    }

    /**
     * The entry of the favorite channel holding the same YouTube video, or null.
     */
    private Video findFavorite(Video video) {
        ArrayList<Video> favorites = MainSingleton.getInstance().getVideos(FAVORITE_CHANNEL_NO);
        String id = youtubeId(video);
        // A missing favorite cache, or a custom video whose link gives no id, counts as not
        // favorite.
        if (favorites == null || id == null) {
            return null;
        }
        for (Video favorite : favorites) {
            if (TextUtils.equals(id, youtubeId(favorite))) {
                return favorite;
            }
        }
        return null;
    }

    /**
     * Custom videos carry the server's own id, so their YouTube id is read from the link; other
     * videos carry the YouTube id itself.
     */
    private static String youtubeId(Video video) {
        return video.isCustomVideo() ? VideoTrayUtility.extractVideoId(video.getDownloadUrl()) : video.getVideoId();
    }

    static class ViewHolder {
        CheckBox check;
        ImageView thumbnail;
        TextView name;
        TextView duration;
        ImageView favorite;
    }
}
