/*
 * Lets the user pick the channel that a shared video is added to. Channels come from
 * MainSingleton's other channels, leaving out customized channels of type "2", and one radio
 * selection is held in selectedNumber, which starts at the stored preferred channel. OK stores the
 * choice as the new preference and posts the video either to the favorites (channel 31) or to the
 * selected custom channel. A create or delete alert from the bus raises an update dialog, and
 * confirming it reloads the list.
 */
package com.brarovex.videotray.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarovex.videotray.R;
import com.brarovex.videotray.application.App;
import com.brarovex.videotray.eventbus.MessageEvent;
import com.brarovex.videotray.intf.DialogCallback;
import com.brarovex.videotray.model.Channel;
import com.brarovex.videotray.model.CustomizedChannel;
import com.brarovex.videotray.utility.MainSingleton;
import com.brarovex.videotray.utility.QLog;
import com.brarovex.videotray.utility.VideoTrayUtility;
import com.brarovex.videotray.utility.api.AddVideoInCustomChannel;
import com.brarovex.videotray.utility.api.AddVideoInFavoriteChannel;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;

public class AssignKeepChannelFragment extends Fragment implements View.OnClickListener, DialogCallback {
	private static final String TAG = AssignKeepChannelFragment.class.getSimpleName();
	private EventBus eventBus = EventBus.getDefault();
	private ListView channelList;
	/**
	 * A filtered copy that loadChannels refills and the adapter reads directly.
	 */
	private ArrayList<Channel> channels = new ArrayList<>();
	private AssignKeepChannelAdapter adapter;
	private LinearLayout buttonLayout;
	private Button okButton;
	/**
	 * Holds a channel id, not a list position.
	 */
	private int selectedNumber;

	public static AssignKeepChannelFragment newInstance() {
		return new AssignKeepChannelFragment();
	}

	/**
	 * Clears and refills channels on each call, so the adapter must be notified afterwards.
	 */
	private void loadChannels() {
		ArrayList<Channel> lst = MainSingleton.getInstance().getOtherChannels();
		channels.clear();
		boolean haveMyFavorite = false;
		for (Channel ch : lst) {
			// channel 31 is the favorite channel
			if (ch.getChannelId() == 31)
				haveMyFavorite = true;
			// Only CustomizedChannel entries of type "2" are left out; channels of other classes
			// are always kept.
			if (ch instanceof CustomizedChannel && ((CustomizedChannel) ch).getChannelType().equals("2"))
				continue;
			channels.add(ch);
		}
		// A missing favorite channel is only logged; the list still loads.
		if (!haveMyFavorite)
			QLog.logError(TAG, "ERROR, NO MY FAVORITE CHANNEL");
	}

	@Override
	public void onConfirm() {
		loadChannels();
		adapter.notifyDataSetChanged();

	}

	@Override
	public void onCancel() {
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.button_cancel:
			// Saves page 0, then finishAffinity closes this activity and those below it in the
			// task that share its affinity.
			MainSingleton.getInstance().setSavedPage(0);
			getActivity().finishAffinity();
			break;
		case R.id.button_ok:
			// Disabled so a second tap cannot send the request twice; nothing in this class
			// enables it again.
			okButton.setEnabled(false);
			QLog.logDebug(TAG, "select pos = ", selectedNumber, " link = ", MainSingleton.getInstance().getSharedLink());
			// Storing the choice makes onViewCreated preselect this channel the next time the
			// screen opens.
			VideoTrayUtility.setUserPreferChannelNo(getActivity(), selectedNumber);
			VideoTrayUtility.sendGAEvent("YouTubeShare", "3");
			// selectedNumber starts from the stored preference, so it may name a channel that is
			// not in the list; it is posted as it is.
			if (selectedNumber == 31)
				AddVideoInFavoriteChannel.post(App.getAndroidId(), MainSingleton.getInstance().getDevice().getUuid(),
						MainSingleton.getInstance().getSharedLink(), 1, VideoTrayUtility.extractVideoId(MainSingleton.getInstance().getSharedLink()));

			else {
				AddVideoInCustomChannel.post(App.getAndroidId(), MainSingleton.getInstance().getDevice().getUuid(), selectedNumber
						, MainSingleton.getInstance().getSharedLink(), 1, VideoTrayUtility.extractVideoId(MainSingleton.getInstance().getSharedLink()));
			}
			break;
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return container == null ? null : inflater.inflate(R.layout.fragment_choose_channel, container, false);
	}

	@Override
	public void onDestroy() {
		eventBus.unregister(this);
		super.onDestroy();

	}

	@Subscribe
	public void onEvent(final MessageEvent event) {
		String msg = event.getEventType();
		if (TextUtils.equals(msg, "MSG_CREATE_CUSTOM_CHANNEL_ALERT")
				|| TextUtils.equals(msg, "MSG_DELETE_CUSTOM_CHANNEL_ALERT")) {
			// Unlike the edit screen, this alert is raised for any channel number. It runs on the
			// UI thread because the event may arrive on another thread.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					VideoTrayUtility.showUpdateAlert(getActivity(), AssignKeepChannelFragment.this);
				}
			});
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		eventBus.register(this);
		loadChannels();
		buttonLayout = (LinearLayout) view.findViewById(R.id.button_layout);
		buttonLayout.setVisibility(View.VISIBLE);
		view.findViewById(R.id.button_cancel).setOnClickListener(this);
		okButton = (Button) view.findViewById(R.id.button_ok);
		okButton.setOnClickListener(this);
		adapter = new AssignKeepChannelAdapter();
		channelList = (ListView) view.findViewById(R.id.list_choose_channel);
		channelList.setAdapter(adapter);
		// The list binds its rows on a later layout pass, so the rows see this value.
		selectedNumber = VideoTrayUtility.getUserPreferChannelNo(getActivity());
	}

	class AssignKeepChannelAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return channels != null ? channels.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return channels.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;

			// Reuses recycled rows through the ViewHolder stored in the view's tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_assign_keep_channel, null);
				holder.numberView = ((TextView) convertView.findViewById(R.id.item_channel_number));
				holder.nameView = ((TextView) convertView.findViewById(R.id.item_channel_name));
				holder.episodeView = ((TextView) convertView.findViewById(R.id.item_channel_episode));
				holder.frameLayout = (RelativeLayout) convertView.findViewById(R.id.item_channel_text_frame);
				holder.radioButton = (RadioButton) convertView.findViewById(R.id.radio_button);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Channel channel = channels.get(position);
			// The check is set both on and off, so a recycled row never keeps an old check.
			if (channel.getChannelId() == selectedNumber)
				holder.radioButton.setChecked(true);
			else
				holder.radioButton.setChecked(false);
			holder.numberView.setText(String.valueOf(channel.getChannelId()));
			holder.nameView.setText(channel.getName());
			holder.episodeView.setText(String.format(getString(R.string.total_episode), channel.getTotalAmount()));
			// Listeners are set again on each bind so they act on this row's holder. A tap on the
			// text frame is forwarded to the radio button.
			holder.frameLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					holder.radioButton.callOnClick();
				}
			});
			holder.radioButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The selection is read back from the number text set above, so tapping the
					// row showing "7" sets 7, and the redraw leaves only that row checked.
					selectedNumber = Integer.valueOf(holder.numberView.getText().toString());
					notifyDataSetChanged();
				}
			});
			return convertView;
		}

		class ViewHolder {
			TextView numberView;
			TextView nameView;
			TextView episodeView;
			RelativeLayout frameLayout;
			RadioButton radioButton;
		}

	}

}
