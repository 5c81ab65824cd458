/*
 * Hosts three channel pages in a tabbed pager and drives their loading through EventBus messages.
 * onViewCreated builds the adapter and tabs, links tab taps to pager moves, and links page changes
 * back to tab styling and a page event. onResume requests the custom channel list, and onEvent
 * answers API results and page events by refreshing the adapter, sending follow-up requests or
 * showing alerts. The shared loadingCount goes up when a request is sent and down when its result
 * arrives, and it decides whether the progress dialog shows. Events arrive only between onStart
 * and onStop, and setTab has to run before onViewCreated to choose the first page.
 */
package com.brarovex.videotray.view;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brarovex.videotray.R;
import com.brarovex.videotray.adapter.ChannelPageAdapter;
import com.brarovex.videotray.eventbus.MessageEvent;
import com.brarovex.videotray.utility.MainSingleton;
import com.brarovex.videotray.utility.QLog;
import com.brarovex.videotray.utility.VideoTrayUtility;
import com.brarovex.videotray.utility.api.GetCustomChannelList;
import com.brarovex.videotray.utility.api.GetCustomChannelVideoList;
import com.brarovex.videotray.utility.api.GetOfficialChannelList;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

public class ChannelMainFragment extends Fragment {

    private static final String TAG = ChannelMainFragment.class.getSimpleName();

    private ChannelPageAdapter pageAdapter;
    private static ChannelMainFragment instance = null;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private SwipeRefreshLayout swipeRefreshLayout;
    private EventBus eventBus = EventBus.getDefault();
    /**
     * Page index to open: 0 is the selection page, 1 the custom page and 2 the VOD page. It is
     * read only at the end of onViewCreated.
     */
    private int selectedTab = 0;
    /**
     * Number of channel requests whose result has not arrived yet. While it is above zero, the
     * progress dialog stays up.
     */
    private int loadingCount = 0;

    static ChannelMainFragment newInstance() {
        return new ChannelMainFragment();
    }

    /**
     * Counts loads in and out, so overlapping requests share one dialog. For example, custom and
     * official loads take the count to 2; the first success drops it to 1 and the dialog stays;
     * the second drops it to 0 and hides it. Extra decrements, such as NETWORK_ERROR after a
     * failure was already counted, are clamped at 0.
     */
    private void showLoadingProgress(boolean isLoading) {

        if (isLoading) {
            loadingCount++;
        } else {
            loadingCount--;
            if (loadingCount < 0) loadingCount = 0;
        }

        QLog.logDebug(TAG, "showLoadingProgress : ", loadingCount);

        // The dialog is shown or hidden again on every call, so its state always follows the
        // current count.
        if (loadingCount == 0)
            VideoTrayUtility.showProgressDialog(false, getActivity(), null, false);
        else
            VideoTrayUtility.showProgressDialog(true, getActivity(), null, false);
    }

    /**
     * The result comes back to onEvent as MSG_API_GET_CUSTOM_CHANNEL_LIST_SUCCESS or _FAIL, and
     * both branches lower the count raised here.
     */
    private void loadCustomChannels() {
        showLoadingProgress(true);
        GetCustomChannelList.requestCustomChannels(MainSingleton.getInstance().getDevice().getUuid());
    }


    /**
     * Sends the device uuid and country. The answer arrives as MSG_API_GET_CHANNEL_LIST_SUCCESS or
     * _FAIL, and both lower the count.
     */
    private void loadOfficialChannels() {
        showLoadingProgress(true);
        GetOfficialChannelList.request(MainSingleton.getInstance().getDevice().getUuid(), MainSingleton.getInstance().getDevice().getCountry());
    }

    /**
     * Maps a page tag to its pager index. An unknown or null tag leaves selectedTab unchanged.
     * Because selectedTab is applied only in onViewCreated, a call after the view exists does not
     * move the pager.
     */
    public void setTab(String tag) {

        QLog.logDebug(TAG, "setTab : ", tag);

        if (TextUtils.equals(tag, "PAGE_SELECTION_CHANNEL")) {
            selectedTab = 0;
        } else if (TextUtils.equals(tag, "PAGE_CHANNEL_VOD")) {
            selectedTab = 2;
        } else if (TextUtils.equals(tag, "PAGE_CUSTOM_CHANNEL")) {
            selectedTab = 1;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = null;
        // With no parent container, no view is inflated and the fragment shows nothing.
        if (container == null) {
            return contentView;
        }
        instance = this;
        contentView = inflater.inflate(R.layout.channel_main, container, false);
        return contentView;
    }

    @Subscribe
    public void onEvent(MessageEvent event) {
        String msg = event.getEventType();

        QLog.logDebug(TAG, "onEvent : ", msg);

        // Page-select events from onPageSelected and official-list success both refresh the
        // selection and VOD pages. Only the API success clears the first-run flag and lowers the
        // loading count, because page events never raised it.
        if (TextUtils.equals(msg, "MSG_API_GET_CHANNEL_LIST_SUCCESS") || TextUtils.equals(msg, "PAGE_SELECTION_CHANNEL") || TextUtils.equals(msg, "PAGE_CHANNEL_VOD")) {
            pageAdapter.refreshSelectionAndVod();
            if (TextUtils.equals(msg, "MSG_API_GET_CHANNEL_LIST_SUCCESS")) {
                MainSingleton.getInstance().setFirstRun(false);
                showLoadingProgress(false);
            }
        } else if (TextUtils.equals(msg, "MSG_API_GET_CUSTOM_CHANNEL_LIST_SUCCESS") || TextUtils.equals(msg, "PAGE_CUSTOM_CHANNEL")) {
            pageAdapter.refreshCustomize();
            GetCustomChannelVideoList.requestChannelVideos(MainSingleton.getInstance().getDevice().getUuid(), 31);
            if (TextUtils.equals(msg, "MSG_API_GET_CUSTOM_CHANNEL_LIST_SUCCESS")) {
                showLoadingProgress(false);
            }
        } else if (TextUtils.equals(msg, "MSG_API_GET_CHANNEL_LIST_FAIL")) {
            // A failed official-list load shows an alert built from the error code in the event
            // message. Its OK button only dismisses it, and the count is lowered afterwards.
            VideoTrayUtility.showAlertDialog(getActivity(),
                    String.format(getString(R.string.error_code), event.getMessage()),
                    getString(R.string.get_channel_fail),
                    getString(android.R.string.ok),
                    null,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }, null, true);

            showLoadingProgress(false);
        } else if (TextUtils.equals(msg, "MSG_API_GET_CUSTOM_CHANNEL_LIST_FAIL")) {
            // Same handling as the official-list failure, but for the custom channel list.
            VideoTrayUtility.showAlertDialog(getActivity(),
                    String.format(getString(R.string.error_code), event.getMessage()),
                    getString(R.string.get_channel_fail),
                    getString(android.R.string.ok),
                    null,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }, null, true);

            showLoadingProgress(false);
        } else if ((TextUtils.equals(msg, "MSG_API_DEL_CUSTOM_CHANNEL_SUCCESS"))
                || (TextUtils.equals(msg, "MSG_API_CREATE_CUSTOM_CHANNEL_SUCCESS"))) {
            // A successful create or delete changes the custom channels on the server side, so the
            // list is fetched again.
            loadCustomChannels();
        } else if (TextUtils.equals(msg, "MSG_API_DEL_CUSTOM_CHANNEL_FAIL")) {
            // A failed delete still reloads the custom channels when OK is tapped, before the
            // dialog is dismissed.
            VideoTrayUtility.showAlertDialog(getActivity(),
                    String.format(getString(R.string.error_code), event.getMessage()),
                    getString(R.string.delete_channel_fail),
                    getString(android.R.string.ok),
                    null,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            loadCustomChannels();
                            dialogInterface.dismiss();
                        }
                    }, null, true);

        } else if (TextUtils.equals(msg, "NETWORK_ERROR")) {
            // A network error lowers the count by one. If no load was pending, the clamp in
            // showLoadingProgress keeps the count at 0.
            showLoadingProgress(false);
        } else if ((TextUtils.equals(msg, "MSG_CREATE_CUSTOM_CHANNEL_ALERT")) ||
                (TextUtils.equals(msg, "MSG_EDIT_CUSTOM_CHANNEL_ALERT")) ||
                (TextUtils.equals(msg, "MSG_DELETE_CUSTOM_CHANNEL_ALERT")) ||
                (TextUtils.equals(msg, "MSG_MODIFY_CUSTOM_CHANNEL_ALERT"))
                ) {
            // Alerts raised by the create, edit, delete and modify screens all lead to a reload of
            // the custom list.
            loadCustomChannels();
        } else if (TextUtils.equals(msg, "MSG_API_GET_DEVICE_LIST_SUCCESS")) {
            // Official channels are fetched while the first-run flag is set or while both channel
            // lists are empty. Otherwise the cached data is shown again. The flag is cleared only
            // on an official-list success, so a failed first load is retried on the next
            // device-list success.
            if (MainSingleton.getInstance().isFirstRun() || (MainSingleton.getInstance().getChannels().isEmpty() && MainSingleton.getInstance().getRecentChannels().isEmpty())) {
                loadOfficialChannels();
            } else {
                pageAdapter.refreshSelectionAndVod();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, which makes up for results that were missed while the fragment
        // was stopped.
        loadCustomChannels();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration follows onStart and onStop; events posted while stopped are missed, so
        // onStop drops the count of loads still running and onResume loads again.
        eventBus.register(this);
    }


    @Override
    public void onStop() {
        eventBus.unregister(this);
        loadingCount = 0;
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The pages are nested fragments, so they live in the child fragment manager and not in
        // the activity's.
        pageAdapter = new ChannelPageAdapter(getChildFragmentManager());

        tabLayout = (TabLayout) view.findViewById(R.id.id_tablayout);

        tabLayout.setSelectedTabIndicatorHeight((int) VideoTrayUtility.dpToPx(getActivity(), 3));

        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Builds exactly three tabs in the same order as the pager pages. Only tab 0 starts in the
        // selected style; the others keep the layout's default style until the first page change.
        for (int i = 0; i <= 2; i++) {
            TabLayout.Tab tab = tabLayout.newTab();
            View tabView = inflater.inflate(R.layout.tab_view, null);
            tab.setCustomView(tabView);
            TextView textTabView = (TextView) tabView.findViewById(R.id.tab_text);
            switch (i) {
                case 0:
                    textTabView.setText(getString(R.string.tab_selection));
                    textTabView.setTypeface(Typeface.create(getString(R.string.en_medium_zh_bold),Typeface.NORMAL));
                    textTabView.setTextColor(ContextCompat.getColor(getActivity(), R.color.main_text_color));
                    break;
                case 2:
                    textTabView.setText(getString(R.string.tab_vod));
                    break;
                case 1:
                    textTabView.setText(getString(R.string.tab_customize));
                    break;
            }

            tabLayout.addTab(tab);
        }

        viewPager = (ViewPager) view.findViewById(R.id.id_viewpager);
        viewPager.setAdapter(pageAdapter);
        // Keeps the tab selection in step with swipes. Together with onTabSelected below, it forms
        // a two-way link between tabs and pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageScrollStateChanged(int state) {}

            // Restyles the tabs and then posts the page's event. This fragment's own onEvent picks
            // up that event and refreshes the data for the page. For example, position 1 gives the
            // custom indicator color and PAGE_CUSTOM_CHANNEL, which leads to refreshCustomize and
            // a channel video request.
            @Override
            public void onPageSelected(int position) {

                // for tab text change style
                // set selected tab style
                TextView selectedTextTabView = (TextView)tabLayout.getTabAt(position).getCustomView().findViewById(R.id.tab_text);
                selectedTextTabView.setTypeface(Typeface.create(getString(R.string.en_medium_zh_bold),Typeface.NORMAL));
                selectedTextTabView.setTextColor(ContextCompat.getColor(getActivity(), R.color.main_text_color));
                // set unselected tab style
                for (int i = 0; i <= 2; i++) {
                    if (i != position) {
                        TextView unselectedTextTabView = (TextView) tabLayout.getTabAt(i).getCustomView().findViewById(R.id.tab_text);
                        unselectedTextTabView.setTypeface(Typeface.create(getString(R.string.en_light_zh_regular),Typeface.NORMAL));
                        unselectedTextTabView.setTextColor(ContextCompat.getColor(getActivity(), R.color.third_text_color));
                    }
                }

                // notify the page which can request channel and action
                MessageEvent event = null;
                switch (position) {
                    case 0:
                        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(getActivity(), R.color.tab_benq_color));
                        event = new MessageEvent("PAGE_SELECTION_CHANNEL");
                        break;
                    case 2:
                        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(getActivity(), R.color.tab_vod_color));
                        event = new MessageEvent("PAGE_CHANNEL_VOD");
                        break;
                    case 1:
                        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(getActivity(), R.color.tab_custom_color));
                        event = new MessageEvent("PAGE_CUSTOM_CHANNEL");
                        break;
                    default:
                        break;
                }
                // event stays null only for a position outside 0 to 2, and then nothing is posted.
                if (event != null)
                    eventBus.post(event);
            }
        });
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // A tab tap moves the pager, and the pager then runs onPageSelected, so styling
                // and the page event follow both taps and swipes.
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.id_swiperefresh);
        // Pull-to-refresh is turned off, so data only reloads through the events and onResume
        // above.
        swipeRefreshLayout.setEnabled(false);
        // Opens the page chosen by setTab, or page 0 by default.
        viewPager.setCurrentItem(selectedTab);
    }
}
