/*
 * Shows one channel's header and video list. It finds the channel in MainSingleton's channel lists
 * by the "no" and "type" arguments, then requests its videos from the server or, for a
 * CustomizedChannel of type "2", as playlist pages. Results arrive as EventBus MessageEvents in
 * onEvent, which is registered only between onResume and onPause. onEvent reads the videos back
 * from MainSingleton, hands them to VideoItemAdapter, requests details for the newest items and
 * redraws the thumbnail and empty hint. Paging shares start and loadingMore between the scroll
 * listener, the page loaders and onEvent; the fragment also drives delete selection mode, sort
 * toggling, the play-target buttons in a sliding drawer and reloading after channel edit alerts.
 */
package com.brarovex.videotray.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.brarovex.videotray.R;
import com.brarovex.videotray.adapter.VideoItemAdapter;
import com.brarovex.videotray.eventbus.MessageEvent;
import com.brarovex.videotray.intf.DialogCallback;
import com.brarovex.videotray.model.Channel;
import com.brarovex.videotray.model.CustomizedChannel;
import com.brarovex.videotray.model.Video;
import com.brarovex.videotray.model.youtubedetial.YoutubeVideoListDetail;
import com.brarovex.videotray.utility.MainSingleton;
import com.brarovex.videotray.utility.VideoTrayUtility;
import com.brarovex.videotray.utility.api.GetChannelVideoList;
import com.brarovex.videotray.utility.api.GetCustomChannelList;
import com.brarovex.videotray.utility.api.GetCustomChannelVideoList;
import com.brarovex.videotray.utility.api.GetYoutubeVideoDetailsModel;
import com.brarovex.videotray.utility.youtube.GetVideoDetails;
import com.brarovex.videotray.utility.youtube.YoutubeUtil;
import com.brarovex.videotray.view.channelDetails.WrappingSlidingDrawer;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;

/**
 * Channel details fragment
 * Provide a list view to show the videos information
 */
public class ChannelDetailsFragment extends Fragment implements DialogCallback{
    private final static String TAG = ChannelDetailsFragment.class.getSimpleName();

    private ListView videoListView;
    private VideoItemAdapter videoAdapter;
    private TextView slidingTitle;
    private TextView noVideoHintText;

    private TextView channelName;
    private TextView channelDescription;
    private ImageView channelThumbnail;

    private ImageView playerArrow;
    private WrappingSlidingDrawer slidingDrawer;

    private RadioButton playOnPhoneButton;
    private RadioButton playOnDeviceButton;
    private TextView subscribeText;
    private ProgressBar loadingBar;

    /**
     * Reassigned from MainSingleton.getVideos on each video success event; loadYoutubeVideoDetails
     * reads it from offset start-1 onward.
     */
    private ArrayList<Video> videos;
    /**
     * Set by showChannel only when an id matches and null until then; the scroll listener,
     * toggleSort and the subscribed-thumbnail path read it, so it must be resolved before they
     * run.
     */
    private Channel channel;

    private RelativeLayout listLayout;
    /**
     * Null selects the custom channel path; "s" looks the id up in getChannels, any other value in
     * getRecentChannels, and "c" or "s" make toggleSort restart server paging.
     */
    private String channelType;
    /**
     * Read from the "no" argument; an edit alert's extras can replace it, after which showChannel
     * looks the channel up again.
     */
    private int channelId;

    /**
     * Offset of the page most recently requested; reset to 1 in onViewCreated and on a sort change
     * for "c" or "s".
     */
    private int start=1;
    private int pageSize=20;
    /**
     * Static, so every instance of this fragment shares it; cleared and refilled on each details
     * request.
     */
    private static ArrayList<String> videoIds=new ArrayList<String>();
    /**
     * Static; holds the last details result taken from MainSingleton.
     */
    private static  YoutubeVideoListDetail youtubeVideoDetail;


    private boolean playOnPhone;
    private EventBus eventBus = EventBus.getDefault();
    /**
     * True from a next-page request until a details success, details failure or video-list failure
     * event; while set, the scroll listener sends no further page request.
     */
    private boolean loadingMore=false;

    public static ChannelDetailsFragment newInstance(){
        return new ChannelDetailsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // With no parent container no view is created, so onViewCreated and all of its setup do
        // not run.
        if (container == null) {
            return null;
        }

        return inflater.inflate(R.layout.fragment_custom_ch_detail, container,
                false);
    }

    /**
     * start is used as a 1-based item offset, not a page number: it moves by pageSize per request,
     * so with pageSize 20 it goes 1, 21, 41.
     */
    private void loadNextChannelPage(){
        start=start+pageSize;
        GetChannelVideoList.requestVideoList(channelType,channel.getCode(),start,pageSize, channelId);
    }

    /**
     * start advances even though this request is driven by the singleton's next page token, so
     * that loadYoutubeVideoDetails afterwards sends only the appended items.
     */
    private void loadNextYoutubePage(){
        start=start+pageSize;
        String playlist=YoutubeUtil.toUploadsPlaylistId(((CustomizedChannel) channel).getYoutubeChannelId());
        GetVideoDetails.loadPlaylistPage(playlist, channelId, MainSingleton.getInstance().getNextPageToken());
    }

    /**
     * Looks channelId up in one of three singleton lists chosen by channelType, stores the match
     * in channel, fills the header and sends the first video request; if no entry matches, nothing
     * changes. Called from onViewCreated before the adapter exists, and again after the custom
     * channel list reloads.
     */
    private void showChannel(){
//        if channelType is not defined:
//        Find the corresponding channel from the other channels
        if (channelType==null){
            for (Channel c : MainSingleton.getInstance().getOtherChannels()) {
                if (c.getChannelId()==channelId){
                    channel=c;
                    if (videoAdapter!=null){
                        // On the first call the adapter does not exist yet; onViewCreated passes
                        // channel to its constructor instead.
                        videoAdapter.setChannel(channel);
                    }
//        If it is a subscribed channel, use YouTube API to get information
//        if it is a normal custom channel, load the custom videos from server
                    if (channel instanceof CustomizedChannel && ((CustomizedChannel) channel).getChannelType()
                            .equals("2")){
                        subscribeText.setVisibility(View.VISIBLE);
                        String playlist=YoutubeUtil.toUploadsPlaylistId(((CustomizedChannel) channel).getYoutubeChannelId());
                        // An empty page token requests the first playlist page; later pages use
                        // the token kept by MainSingleton.
                        GetVideoDetails.loadPlaylistPage(playlist, channelId,"");
                    }else{
                        subscribeText.setVisibility(View.GONE);
                        // Custom channels are fetched whole by device uuid and channel id, without
                        // start or pageSize.
                        GetCustomChannelVideoList.requestChannelVideos(MainSingleton.getInstance().getDevice().getUuid(), channelId);
                    }
                    channelName.setText(channel.getName());
                    channelDescription.setText(channel.getIntroduction());
                    if(channel.getThumbnailUrl()!=null && !channel.getThumbnailUrl().isEmpty()) {
                        // The thumbnail is cropped to 118 by 91 dp and falls back to
                        // default_channel when loading fails; a null or empty URL leaves the
                        // current image unchanged.
                        Picasso.with(getActivity())
                                .load(channel.getThumbnailUrl())
                                .resize((int) VideoTrayUtility.dpToPx(getActivity(), 118), (int)VideoTrayUtility.dpToPx(getActivity(), 91))
                                .centerCrop()
                                .error(R.drawable.default_channel)
                                .into(channelThumbnail);
                    }
                    break;
                }
            }
        }else{
            if(channelType.equals("s")){
                for (Channel c : MainSingleton.getInstance().getChannels()) {
                    if (c.getChannelId()==channelId){
                        channel=c;
                        // The first page uses start, which onViewCreated set to 1 just before this
                        // call.
                        GetChannelVideoList.requestVideoList(channelType,channel.getCode(),start,pageSize, channelId);
                        channelName.setText(channel.getName());
                        channelDescription.setText(channel.getIntroduction());
                        if(channel.getThumbnailUrl()!=null && !channel.getThumbnailUrl().isEmpty()) {
                            Picasso.with(getActivity())
                                    .load(channel.getThumbnailUrl())
                                    .resize((int) VideoTrayUtility.dpToPx(getActivity(), 118), (int)VideoTrayUtility.dpToPx(getActivity(), 91))
                                    .centerCrop()
                                    .error(R.drawable.default_channel)
                                    .into(channelThumbnail);
                        }
                        break;
                    }
                }
            }else{
                // Any non-null type other than "s" is looked up among the recent channels.
                for (Channel c : MainSingleton.getInstance().getRecentChannels()) {
                    if (c.getChannelId()==channelId){
                        channel=c;
                        GetChannelVideoList.requestVideoList(channelType,channel.getCode(),start,pageSize, channelId);
                        channelName.setText(channel.getName());
                        channelDescription.setText(channel.getIntroduction());
                        if(channel.getThumbnailUrl()!=null && !channel.getThumbnailUrl().isEmpty()) {
                            Picasso.with(getActivity())
                                    .load(channel.getThumbnailUrl())
                                    .resize((int) VideoTrayUtility.dpToPx(getActivity(), 118), (int)VideoTrayUtility.dpToPx(getActivity(), 91))
                                    .centerCrop()
                                    .error(R.drawable.default_channel)
                                    .into(channelThumbnail);
                        }
                        break;
                    }
                }
            }
        }
    }


    /**
     * Only the videos from offset start-1 onward are sent for details, so after the first page just
     * the newly appended items are requested; with start 21 and 40 videos, indexes 20 to 39 are
     * sent.
     */
    private void loadYoutubeVideoDetails(){
        // Cleared first because the static list is reused for every request.
        videoIds.clear();

        // If start-1 is at or past the end of the list, nothing is added and no request is made.
        for (int i=start-1; i<videos.size();i++){
            videoIds.add(videos.get(i).getVideoId());
        }

        if (!videoIds.isEmpty()){
            // The ids are cached in the singleton before the asynchronous details task starts.
            MainSingleton.getInstance().setCachedVideoIds(videoIds);
            GetYoutubeVideoDetailsModel model=new GetYoutubeVideoDetailsModel();
            model.execute(videoIds.toArray(new String[videoIds.size()]));
        }
    }

//    When toggle sort, API will request asynchronously based on the current selected sort id
    private void toggleSort(){
//        mainSingleton - Application data
        MainSingleton mainSingleton= MainSingleton.getInstance();
        // The sort id flips between 0 and 1; any other stored value becomes 0.
        if (mainSingleton.getCurrentSort()==0){
            mainSingleton.setCurrentSort(1);
        }else{
            mainSingleton.setCurrentSort(0);
        }

        // Server channels restart from the first page under the new sort id; custom channels are
        // requested whole again.
        if ("c".equals(channelType)||"s".equals(channelType)){
            start = 1;
            GetChannelVideoList.requestVideoList(channelType, channel.getCode(), start, pageSize, channelId);
        }else{
            GetCustomChannelVideoList.requestChannelVideos(mainSingleton.getDevice().getUuid(), channelId);
        }
    }


    @Override
    public void onConfirm() {
        // Confirming the update alert leaves the screen only while the adapter is in delete
        // selection mode.
        if (videoAdapter!=null&&videoAdapter.isSelectionMode()){
            getActivity().onBackPressed();
        }

    }

    @Override
    public void onCancel() {

    }



    @Subscribe
    public void onEvent(com.brarovex.videotray.eventbus.MessageEvent event) {
        String message = event.getEventType();
        if (TextUtils.equals(message, "MSG_API_GET_CHANNEL_VIDEO_SUCCESS")) {
            int cId=event.getResultCode();
            // Videos are read under the event's result code, not under channelId.
            videos=MainSingleton.getInstance().getVideos(cId);
            videoAdapter.setVideos(videos);
            loadYoutubeVideoDetails();
            loadingBar.setVisibility(View.GONE);
        }
        else if (TextUtils.equals(message,"MSG_API_GET_CUSTOM_CHANNEL_VIDEO_SUCCESS") ||
                TextUtils.equals(message, "MSG_API_GET_SUBSCRIBE_CHANNEL_VIDEO_SUCCESS")) {

            int cId = event.getResultCode();
            // An update for channel id 31 while another channel is open only redraws the list and
            // skips the empty-hint toggle below.
            if(channelId!=cId && cId==31){
                videoAdapter.notifyDataSetChanged();
                return;
            }

            videos = MainSingleton.getInstance().getVideos(cId);
            videoAdapter.setVideos(videos);

            // Only subscribed-channel results request durations; custom channel results do not.
            if (TextUtils.equals(message, "MSG_API_GET_SUBSCRIBE_CHANNEL_VIDEO_SUCCESS")){
                loadYoutubeVideoDetails();
            }


            loadingBar.setVisibility(View.GONE);
            String url="@";
            if (videos.isEmpty()) {
                channelThumbnail.setImageDrawable(getResources().getDrawable(R.drawable.default_channel));
            }else{
//                First Video and last Video Thumbnail
                if (MainSingleton.getInstance().getCurrentSort()==0){
                    url=videos.get(0).getThumbnailUrl();
                }else{
                    url=videos.get(videos.size()-1).getThumbnailUrl();
                }

//                Subscribed channel uses the channel's own thumbnail
                if (subscribeText.isShown()){
                    url=channel.getThumbnailUrl();
                }

                Picasso.with(getActivity())
                        .load(url)
                        .resize((int)VideoTrayUtility.dpToPx(getActivity(), 118), (int)VideoTrayUtility.dpToPx(getActivity(), 91))
                        .centerCrop()
                        .error(R.drawable.default_channel)
                        .into(channelThumbnail);
            }
        } else if (TextUtils.equals(message, "MSG_DELETE_VIDEO")) {
            // The MSG_DELETE_ events drive the adapter's selection mode; confirm deletes the
            // selected rows and then leaves selection mode.
            videoAdapter.setSelectionMode(true);
        } else if (TextUtils.equals(message, "MSG_DELETE_SELECT_ALL")) {
            videoAdapter.selectAll();
        } else if (TextUtils.equals(message, "MSG_DELETE_UNSELECT_ALL")) {
            videoAdapter.clearSelection();
        } else if (TextUtils.equals(message, "MSG_DELETE_CONFIRM")) {
            videoAdapter.deleteSelected();
            videoAdapter.setSelectionMode(false);
        } else if (TextUtils.equals(message, "MSG_DELETE_CANCEL")) {
            videoAdapter.setSelectionMode(false);
        } else if (TextUtils.equals(message, "MSG_API_DEL_VIDEO_IN_CUSTOM_CHANNEL_SUCCESS")) {
            // After a successful deletion, the whole custom list is fetched again.
            GetCustomChannelVideoList.requestChannelVideos(MainSingleton.getInstance().getDevice().getUuid(), channelId);
        } else if (TextUtils.equals(message, "MSG_GET_YOUTUBE_VIDEO_DETAILS_SUCCESS")) {
            youtubeVideoDetail=MainSingleton.getInstance().getVideoListDetail();
            // start is passed on so the durations line up with the items that
            // loadYoutubeVideoDetails requested.
            videoAdapter.updateDurations(start, youtubeVideoDetail.getItems());
            // Clearing the flag lets the scroll listener ask for the next page.
            loadingMore = false;
        } else if (TextUtils.equals(message, "MSG_GET_YOUTUBE_VIDEO_DETAILS_FAIL")) {
            loadingMore = false;
        } else if (TextUtils.equals(message, "MSG_CHANGE_SORT")) {
            toggleSort();
        } else if (TextUtils.equals(message, "MSG_API_GET_CUSTOM_CHANNEL_LIST_SUCCESS")) {
            // Resolves channel again, which picks up a new channelId set by an edit alert.
            showChannel();
        } else if (TextUtils.equals(message, "MSG_API_DEL_VIDEO_IN_CUSTOM_CHANNEL_FAIL")) {
            VideoTrayUtility.showAlertDialog(getActivity(), String.format(getString(R.string.error_code), event.getMessage()), getString(R.string.delete_video_fail), getString(android.R.string.ok), null, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }, null, true);
        } else if (TextUtils.equals(message, "MSG_API_GET_CHANNEL_VIDEO_FAIL")|| TextUtils.equals(message,"MSG_API_GET_CUSTOM_CHANNEL_VIDEO_FAIL")) {
            VideoTrayUtility.showAlertDialog(getActivity(), String.format(getString(R.string.error_code), event.getMessage()), getString(R.string.get_video_fail), getString(android.R.string.ok), null, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }, null, true);
            loadingBar.setVisibility(View.GONE);
            // A failed next page gives its offset back, so the next scroll to the end asks again.
            if (loadingMore) start=start-pageSize;
            loadingMore = false;
        } else if (TextUtils.equals(message, "MSG_MODIFY_CUSTOM_CHANNEL_ALERT")
                || TextUtils.equals(message, "MSG_EDIT_CUSTOM_CHANNEL_ALERT")
                || TextUtils.equals(message, "MSG_DELETE_CUSTOM_CHANNEL_ALERT")) {

            // Edit alerts are handled only on the custom channel path.
            if (channelType == null) {
                if (event.getResultCode() == channelId || event.getResultCode() == 31) {
                    if (event.getExtras() != null){
                        // The extras carry the channel's new id, which is posted as
                        // MSG_OTHER_DEVICE_EDIT_NO so other subscribers can follow it.
                        channelId = event.getExtras().getInt("no");
                        MessageEvent eve = new MessageEvent("MSG_OTHER_DEVICE_EDIT_NO");
                        eve.setResultCode(channelId);
                        eventBus.post(eve);
                    }
                    // The dialog work runs on the UI thread; on delete the screen goes back first,
                    // then the update alert shows with this fragment receiving onConfirm.
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            if (TextUtils.equals(message, "MSG_DELETE_CUSTOM_CHANNEL_ALERT"))
                                getActivity().onBackPressed();
                            VideoTrayUtility.showUpdateAlert(getActivity(), ChannelDetailsFragment.this);
                        }
                    });
                }
                // The list refresh runs for every such alert, matching or not; its success event
                // calls showChannel.
                GetCustomChannelList.requestCustomChannels(MainSingleton.getInstance().getDevice().getUuid());
            }
        }


        // Shows the hint in place of the list whenever the adapter is empty after a handled event.
        if (videoAdapter.getCount()==0){
            noVideoHintText.setVisibility(View.VISIBLE);
            listLayout.setVisibility(View.GONE);
        }else{
            noVideoHintText.setVisibility(View.GONE);
            listLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        // Unregistered while paused, so results posted in that window are not delivered to this
        // fragment.
        eventBus.unregister(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        eventBus.register(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

//        Get arguments
        if(getArguments() != null){
            Bundle b = getArguments();
            // Without arguments, channelId stays 0 and channelType stays null.
            channelId = b.getInt("no");
            channelType = b.getString("type", null);
        }

        // Cached videos for this id are cleared before any request is sent, and the local list
        // starts empty.
        MainSingleton.getInstance().clearVideos(channelId);
        videos=new ArrayList<Video>();

//        Initialize UI
        videoListView = (ListView) view.findViewById(R.id.dslv);
        noVideoHintText=(TextView) view.findViewById(R.id.no_video_hint_text);
        listLayout=(RelativeLayout)view.findViewById(R.id.listLayout);
        channelName=(TextView)view.findViewById(R.id.ch_name);

        channelDescription=(TextView)view.findViewById(R.id.ch_description);
        channelDescription.setMovementMethod(ScrollingMovementMethod.getInstance());
        subscribeText=(TextView)view.findViewById(R.id.subscribe);
        channelThumbnail=(ImageView) view.findViewById(R.id.ch_thumbnail);

        slidingTitle=(TextView) view.findViewById(R.id.sliding_title);
        playerArrow=(ImageView) view.findViewById(R.id.player_arrow);
        loadingBar=(ProgressBar) view.findViewById(R.id.loading_bar);

//        Sliding view from video tray
        slidingDrawer=(WrappingSlidingDrawer)view.findViewById(R.id.sliding_drawer);
        // When closed, the drawer is 50 dp high and its title shows the current target; when
        // opened, it grows to 130 dp and shows the phone button.
        slidingDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
            @Override
            public void onDrawerClosed() {
                slidingTitle.setVisibility(View.VISIBLE);
                playerArrow.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_arrow_up));
                playOnPhoneButton.setVisibility(View.GONE);
                // The title is refreshed on close because the radio listeners update only the
                // buttons.
                updatePlayButtonText();

                ViewGroup.LayoutParams params = slidingDrawer.getLayoutParams();
                params.height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                        getResources().getDisplayMetrics());
                slidingDrawer.setLayoutParams(params);
            }
        });

        slidingDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
            @Override
            public void onDrawerOpened() {
                slidingTitle.setVisibility(View.GONE);
                playerArrow.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_arrow_down));
                playOnPhoneButton.setVisibility(View.VISIBLE);

                ViewGroup.LayoutParams params = slidingDrawer.getLayoutParams();
                params.height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130,
                        getResources().getDisplayMetrics());
                slidingDrawer.setLayoutParams(params);
            }
        });

        // The drawer starts at the closed height.
        ViewGroup.LayoutParams params = slidingDrawer.getLayoutParams();
        params.height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                getResources().getDisplayMetrics());
        slidingDrawer.setLayoutParams(params);

        playOnPhoneButton=(RadioButton) view.findViewById(R.id.play_on_phone);
        // Only the newly checked button writes the setting; unchecked events are ignored.
        playOnPhoneButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    VideoTrayUtility.setPlaySetting(getActivity(), true);
                    // updatePlayTargetButtons then sets both buttons from the stored setting;
                    // setChecked fires this listener again only on a change, so the second pass
                    // stops there.
                    updatePlayTargetButtons();
                }
            }
        });

        playOnDeviceButton=(RadioButton) view.findViewById(R.id.play_on_device);
        playOnDeviceButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    VideoTrayUtility.setPlaySetting(getActivity(), false);
                    updatePlayTargetButtons();
                }
            }
        });


        // start is reset before showChannel sends the first request.
        start=1;
        // The buttons are updated before the title because updatePlayButtonText reads the
        // playOnPhone field that they set.
        updatePlayTargetButtons();
        updatePlayButtonText();
        showChannel();

        // Created after showChannel so it receives the channel found there, or null if none
        // matched.
        videoAdapter = new VideoItemAdapter(getActivity(),channel, channelType);
        videoListView.setAdapter(videoAdapter);

//        Lazy loading of the video list
        videoListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            //            Request more videos when the end of the list is reached and not all videos are loaded
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The end is reached when the last visible row is the last item; for example,
                // first 15 plus 5 visible equals 20 total.
                if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount!=0) {
                    // Server channels stop paging once the loaded count equals channel.getTotalAmount();
                    // subscribed channels stop at the singleton's getTotalResults(). loadingMore blocks
                    // a second request while one is running.
                    if (channelType != null && !loadingMore && channel.getTotalAmount()!=totalItemCount) {
                        loadingMore = true;
                        loadNextChannelPage();
                    } else if (channelType == null && !loadingMore && (channel instanceof CustomizedChannel)
                            && ((CustomizedChannel) channel).getChannelType().equals("2")
                            && MainSingleton.getInstance().getTotalResults()!=totalItemCount) {
                        loadingMore = true;
                        loadNextYoutubePage();
                    }
                }
            }
        });

//        Use GA to send page analysis
        if (channelId==31){
            VideoTrayUtility.sendGAEvent("OpenMyFavorite");
        }else{
            VideoTrayUtility.sendGAEvent("VideoList", String.valueOf(channelId));
        }

    }



    /**
     * Reads the stored play target, gives the chosen button the main text colour and the other the
     * secondary colour, and checks only the chosen one.
     */
    private void updatePlayTargetButtons(){
        playOnPhone=VideoTrayUtility.getPlaySetting(getActivity());

        if (playOnPhone){
            playOnPhoneButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.main_text_color));
            playOnDeviceButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.second_text_color));
            playOnPhoneButton.setChecked(true);
            playOnDeviceButton.setChecked(false);
        }else{
            playOnDeviceButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.main_text_color));
            playOnPhoneButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.second_text_color));
            playOnDeviceButton.setChecked(true);
            playOnPhoneButton.setChecked(false);
        }
    }

    /**
     * The title reflects playOnPhone as last read by updatePlayTargetButtons.
     */
    private void updatePlayButtonText(){
        if (playOnPhone){
            slidingTitle.setText(getString(R.string.play_on_phone));
        }else{
            slidingTitle.setText(getString(R.string.play_on_device));
        }
    }




}
