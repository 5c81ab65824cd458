/*
 * Binds a list of Channel objects to RecyclerView rows and turns row gestures into requests
 * handled elsewhere. A tap posts an event on the default EventBus. A long press, listened for only
 * when the adapter is custom, opens a confirmation dialog whose delete button sends a server
 * request. setChannels replaces the whole list, and the holders look up the channel by adapter
 * position when clicked, so a gesture always acts on the list currently shown.
 */
package com.brarovex.videotray.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarovex.videotray.R;
import com.brarovex.videotray.application.App;
import com.brarovex.videotray.eventbus.MessageEvent;
import com.brarovex.videotray.model.Channel;
import com.brarovex.videotray.utility.MainSingleton;
import com.brarovex.videotray.utility.VideoTrayUtility;
import com.brarovex.videotray.utility.api.DelCustomizedChannel;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * Rows of a channel list. A tap opens the channel's details through PAGE_CHANNEL_DETAIL; in the
 * custom list a long press offers to delete the channel, except the favorite channel 31.
 */
public class ChannelItemAdapter extends RecyclerView.Adapter<ChannelItemAdapter.ViewHolder> {

    /**
     * Channel id that onLongClick refuses to pass to confirmDelete.
     */
    private static final int FAVORITE_CHANNEL_NO = 31;

    private final Context context;
    /**
     * Read only when a holder is built, so it decides once per row view whether long presses are
     * listened for.
     */
    private final boolean custom;
    private final EventBus eventBus = EventBus.getDefault();
    /**
     * Starts empty so getItemCount gives 0 before setChannels is first called.
     */
    private ArrayList<Channel> channels = new ArrayList<>();

    public ChannelItemAdapter(Context context, boolean custom) {
        this.context = context;
        this.custom = custom;
    }

    public void setChannels(ArrayList<Channel> channels) {
        // The list is kept by reference and must not be null, since getItemCount and the binders
        // call it directly.
        this.channels = channels;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; parent is passed only so
        // the layout params are resolved.
        View view = LayoutInflater.from(context).inflate(R.layout.item_channel, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Channel channel = channels.get(position);

        holder.numberText.setText(String.format(context.getString(R.string.channel_number_format), channel.getChannelId()));
        holder.nameText.setText(channel.getName());
        holder.episodeText.setText(String.format(context.getString(R.string.total_episode), channel.getTotalAmount()));

        // Picasso refuses an empty path, so a channel without a thumbnail shows the default at once.
        if (TextUtils.isEmpty(channel.getThumbnailUrl())) {
            holder.thumbnail.setImageResource(R.drawable.default_channel);
        } else {
            // centerCrop needs a target size, so the 118 by 91 dp box is first turned into pixels
            // with VideoTrayUtility.dpToPx.
            Picasso.with(context)
                    .load(channel.getThumbnailUrl())
                    .resize((int) VideoTrayUtility.dpToPx(context, 118), (int) VideoTrayUtility.dpToPx(context, 91))
                    .centerCrop()
                    .placeholder(R.drawable.default_channel)
                    .error(R.drawable.default_channel)
                    .into(holder.thumbnail);
        }
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }

    private void openChannel(Channel channel) {
        // The channel id travels in the result code, the only payload the receiver gets.
        MessageEvent event = new MessageEvent("PAGE_CHANNEL_DETAIL");
        event.setResultCode(channel.getChannelId());
        eventBus.post(event);
    }

    /**
     * The result arrives as MSG_API_DEL_CUSTOM_CHANNEL_SUCCESS or _FAIL, which ChannelMainFragment
     * handles by reloading the custom list.
     */
    private void confirmDelete(final Channel channel) {
        // The message is filled with the channel id, then the name, in that argument order.
        String message = String.format(context.getString(R.string.delete_channel_msg), channel.getChannelId(), channel.getName());
        VideoTrayUtility.showAlertDialog(context, message, context.getString(R.string.delete_channel_title),
                context.getString(R.string.delete), context.getString(android.R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the delete button sends the request; cancel or any other button
                        // just closes the dialog.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            // Needs a current device in MainSingleton, as its uuid is read here.
                            DelCustomizedChannel.post(App.getAndroidId(), MainSingleton.getInstance().getDevice().getUuid(),
                                    String.valueOf(channel.getChannelId()));
                        }
                        dialog.dismiss();
                    }
                }, null, true);
    }

    /**
     * Inner, not static, so it can read custom and channels and call openChannel and
     * confirmDelete.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        TextView numberText;
        TextView nameText;
        TextView episodeText;
        ImageView thumbnail;

        ViewHolder(View itemView) {
            super(itemView);
            numberText = (TextView) itemView.findViewById(R.id.channel_number);
            nameText = (TextView) itemView.findViewById(R.id.channel_name);
            episodeText = (TextView) itemView.findViewById(R.id.channel_episode);
            thumbnail = (ImageView) itemView.findViewById(R.id.channel_thumbnail);
            itemView.setOnClickListener(this);
            if (custom) {
                itemView.setOnLongClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION comes while the row is being removed or the data changed before layout;
            // reading channels then could hit a wrong or missing index.
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                openChannel(channels.get(position));
            }
        }

        @Override
        public boolean onLongClick(View v) {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                // Returning false leaves the press unconsumed, so no dialog is shown and other
                // handlers may act.
                return false;
            }
            Channel channel = channels.get(position);
            // The favorite channel is fixed and cannot be deleted.
            if (channel.getChannelId() == FAVORITE_CHANNEL_NO) {
                return false;
            }
            confirmDelete(channel);
            // true consumes the press once the dialog is shown.
            return true;
        }
    }
}
