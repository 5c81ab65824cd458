package com.brarovex.videotray.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.brarovex.videotray.R;
import com.brarovex.videotray.adapter.ChannelItemAdapter;
import com.brarovex.videotray.model.Channel;
import com.brarovex.videotray.utility.MainSingleton;
import com.brarovex.videotray.utility.VerticalSpaceItemDecoration;
import com.brarovex.videotray.utility.VideoTrayUtility;

import java.util.ArrayList;

/**
 * Shows the user's other channels in a vertical list, or a hint layout when there are none.
 * handleBack reloads the adapter from the singleton's other channels, switches the hint, and
 * scrolls to the channel that matches the current channel number. It is called once after the view
 * is built and can also be called from outside through ChannelFragmentIntf. The loaded flag makes
 * calls made before the view exists do nothing.
 */
public class CustomizeFragment extends Fragment implements ChannelFragmentIntf {
    private static final String TAG = CustomizeFragment.class.getSimpleName();

    private RecyclerView recyclerView;
    private ChannelItemAdapter adapter;
    private RelativeLayout hintLayout;
    private boolean loaded = false;

    /**
     * Exactly one of the hint and the list is visible at a time.
     */
    private void updateEmptyView(boolean isEmpty) {
        if (isEmpty) {
            hintLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            hintLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }

    }

    public static CustomizeFragment newInstance() {
        return new CustomizeFragment();
    }

    @Override
    public void handleBack() {

        // loaded is set only in onViewCreated, so an earlier call, before the views exist, returns
        // without doing anything.
        if (loaded) {

            updateEmptyView(MainSingleton.getInstance().getOtherChannels().isEmpty());

            if (adapter != null) {

                ArrayList<Channel> channels = MainSingleton.getInstance().getOtherChannels();
                adapter.setChannels(channels);

                // For example, with current number 5 and channel ids [2, 5, 9], the list scrolls
                // to index 1 and the number is reset to 0, so later calls do not scroll again.
                // When no id matches, the number is left unchanged.
                for (int i = 0; i < channels.size(); i++) {
                    if (channels.get(i).getChannelId() == MainSingleton.getInstance().getCurrentChannelNo()) {
                        recyclerView.getLayoutManager().scrollToPosition(i);
                        MainSingleton.getInstance().setCurrentChannelNo(0);
                        return;
                    }
                }
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = null;
        if (container == null) {
            return contentView;
        }
        contentView = inflater.inflate(R.layout.fragment_customize, container, false);
        return contentView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        adapter = new ChannelItemAdapter(getActivity(), true);

        hintLayout = (RelativeLayout) view.findViewById(R.id.hint_layout);
        recyclerView = (RecyclerView) view.findViewById(R.id.custom_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(getActivity()));
        recyclerView.setAdapter(adapter);

        // Set before the first handleBack, so that call fills the list and the hint.
        loaded = true;

        handleBack();

        // Sends the ChannelListUser event each time this view is created.
        VideoTrayUtility.sendGAEvent("ChannelListUser");
    }
}
