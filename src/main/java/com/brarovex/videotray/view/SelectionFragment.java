/*
 * Shows a channel list in a RecyclerView; handleBack reloads the list from the singleton and
 * scrolls to the current channel. With the vod argument set, it shows the singleton's recent
 * channels instead of the full channel list. handleBack runs once after the view is built and can
 * also be called from outside through the interface.
 */
package com.brarovex.videotray.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brarovex.videotray.R;
import com.brarovex.videotray.adapter.ChannelItemAdapter;
import com.brarovex.videotray.model.Channel;
import com.brarovex.videotray.utility.MainSingleton;
import com.brarovex.videotray.utility.VerticalSpaceItemDecoration;
import com.brarovex.videotray.utility.VideoTrayUtility;

import java.util.ArrayList;

/**
 * An official channel list: the selection channels, or with the "vod" argument the VOD channels.
 */
public class SelectionFragment extends Fragment implements ChannelFragmentIntf {
  private static final String tag = SelectionFragment.class.getSimpleName();
  private static final String ARG_VOD = "vod";
  private RecyclerView channelList;
  private ChannelItemAdapter adapter;
  /**
   * Becomes true only once the adapter is attached in onViewCreated, so a handleBack call before
   * that point does nothing.
   */
  private boolean adapterReady = false;

  public SelectionFragment() {
    // Required empty public constructor
  }

  public static SelectionFragment newInstance(boolean vod) {
    SelectionFragment f = new SelectionFragment();
    Bundle args = new Bundle();
    args.putBoolean(ARG_VOD, vod);
    f.setArguments(args);
    return f;
  }

  private boolean isVod() {
    // Missing arguments, as with the no-argument constructor, select the non-vod list.
    return getArguments() != null && getArguments().getBoolean(ARG_VOD);
  }

  @Override
  public void handleBack() {

    if (!adapterReady || adapter == null) {
      return;
    }

    ArrayList<Channel> channels = isVod() ? MainSingleton.getInstance().getRecentChannels()
        : MainSingleton.getInstance().getChannels();
    adapter.setChannels(channels);

    // Searches the list for the current channel number. On the first match it scrolls there and
    // resets the number to 0 so that a later call does not jump again; with no match, the position
    // and the number stay as they are. For example, ids 5, 9, 12 with current 9 scroll to position
    // 1 and set the current number to 0.
    for (int i = 0; i < channels.size(); i++) {
      if (channels.get(i).getChannelId() == MainSingleton.getInstance().getCurrentChannelNo()) {
        channelList.getLayoutManager().scrollToPosition(i);
        MainSingleton.getInstance().setCurrentChannelNo(0);
        return;
      }
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    if (container == null) {
      return null;
    }

    return inflater.inflate(R.layout.fragment_selection, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    adapter = new ChannelItemAdapter(getActivity(), false);

    channelList = (RecyclerView) view.findViewById(R.id.selection_recyclerview);
    channelList.setLayoutManager(new LinearLayoutManager(getContext()));
    channelList.addItemDecoration(new VerticalSpaceItemDecoration(getActivity()));
    channelList.setAdapter(adapter);
    adapterReady = true;
    handleBack();

    // An analytics event is sent each time the view is created.
    VideoTrayUtility.sendGAEvent("ChannelListBenQ");
  }
}
