/*
 * Handles text shared into the app, sorts it into a link type, asks the server for the device list
 * and, once the list arrives, offers a dialog to subscribe to the link as a YouTube channel, add
 * the video to the favorites, or assign it to a channel. Server replies come back as MessageEvents
 * to onEvent, which receives them only between onStart and onStop. Success or failure opens
 * MainActivity through openMainTab, which stores the saved page and the link in MainSingleton
 * before starting it. An empty or failed device list sends the user to InitActivity instead.
 */
package com.brarovex.videotray.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.brarovex.videotray.R;
import com.brarovex.videotray.application.App;
import com.brarovex.videotray.eventbus.MessageEvent;
import com.brarovex.videotray.utility.MainSingleton;
import com.brarovex.videotray.utility.QLog;
import com.brarovex.videotray.utility.VideoTrayUtility;
import com.brarovex.videotray.utility.api.AddVideoInFavoriteChannel;
import com.brarovex.videotray.utility.api.CreateCustomChannel;
import com.brarovex.videotray.utility.api.GetCustomChannelList;
import com.brarovex.videotray.utility.api.GetDeviceList;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

public class AddFromYoutubeActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = AddFromYoutubeActivity.class.getSimpleName();
    private EventBus eventBus = EventBus.getDefault();
    /**
     * sharedLink is trimmed to its last "http" in onCreate. androidId is read from Settings.Secure
     * and used for the device list and favorites requests.
     */
    private String sharedLink, androidId;
    /**
     * Kept so that onClick and onStop can dismiss the dialog.
     */
    private AlertDialog shareDialog;
    /**
     * onCreate sets 3 for "/user/", 2 for "/channel/", 4 for "/playlist?" and 1 otherwise. The
     * checks run in that order, so text containing both "/user/" and "/playlist?" becomes 3.
     */
    private int linkType = 0;

    /**
     * page goes into MainSingleton.setSavedPage, and the shared link is stored with setSharedLink,
     * where the assign screen reads it.
     */
    private void openMainTab(int page, String tab) {
        MainSingleton.getInstance().setSavedPage(page);
        Intent intent = new Intent(AddFromYoutubeActivity.this, MainActivity.class);
        intent.putExtra("tab", tab);
        MainSingleton.getInstance().setSharedLink(sharedLink);
        startActivity(intent);
        finishDelayed();
    }

    /**
     * finish runs one second after it is posted, so the activity started just before has time to
     * appear.
     */
    private void finishDelayed() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 1000);
    }

    /**
     * The dialog cannot be dismissed by a touch outside it, so the user must pick an option or
     * press back.
     */
    private void showOptionsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(AddFromYoutubeActivity.this);
        View view = LayoutInflater.from(AddFromYoutubeActivity.this).inflate(R.layout.from_youtube_dialog, null);
        // only single video links can be added to the favorites or to a channel
        if (linkType != 1) {
            view.findViewById(R.id.add_to_my_favor).setVisibility(View.GONE);
            view.findViewById(R.id.assign_channel).setVisibility(View.GONE);
            view.findViewById(R.id.subscribe).setOnClickListener(this);
        } else {
            view.findViewById(R.id.add_to_my_favor).setOnClickListener(this);
            view.findViewById(R.id.assign_channel).setOnClickListener(this);
            view.findViewById(R.id.subscribe).setOnClickListener(this);
        }
        // Set the view, then build.
        builder.setView(view);
        shareDialog = builder.create();
        shareDialog.setCanceledOnTouchOutside(false);
        shareDialog.show();
    }

    private void openInitActivity() {
        Intent intent = new Intent(AddFromYoutubeActivity.this, InitActivity.class);
        startActivity(intent);
    }

    private void addVideoToFavorites() {
        VideoTrayUtility.sendGAEvent("YouTubeShare", "1");
        // The analytics event is sent before the request, whatever the request's outcome.
        AddVideoInFavoriteChannel.post(androidId, MainSingleton.getInstance().getDevice().getUuid(), sharedLink, 1, VideoTrayUtility.extractVideoId(sharedLink));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // With no free channel number an alert is shown instead. Otherwise the first free
            // number is used, and the options dialog closes in both cases.
            case R.id.subscribe:
                if (MainSingleton.getInstance().getAvailableChannelNumbers().isEmpty()) {
                    VideoTrayUtility.showAlertDialog(AddFromYoutubeActivity.this, getString(R.string.custom_ch_full_msg), getString(R.string.custom_ch_full_title),
                            getString(android.R.string.ok), null, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }, null, true);
                } else {
                    int selectedNumber = MainSingleton.getInstance().getAvailableChannelNumbers().get(0);
                    if (linkType != 1)
                        CreateCustomChannel.post(App.getAndroidId(), MainSingleton.getInstance().getDevice().getUuid(),
                                selectedNumber, CreateCustomChannel.CHANNEL_TYPE_YOUTUBE, null, null, sharedLink);
                    else
                        CreateCustomChannel.post(App.getAndroidId(), MainSingleton.getInstance().getDevice().getUuid(),
                                selectedNumber, CreateCustomChannel.CHANNEL_TYPE_YOUTUBE, null, null,
                                "https://www.youtube.com/watch?v=" + VideoTrayUtility.extractVideoId(sharedLink));
                }
                shareDialog.dismiss();
                break;
            case R.id.assign_channel:
                // The shared link travels to MainActivity through MainSingleton, with 11 as the
                // saved page.
                openMainTab(11, "PAGE_CUSTOM_CHANNEL");
                shareDialog.dismiss();
                break;
            case R.id.add_to_my_favor:
                addVideoToFavorites();
                shareDialog.dismiss();
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_from_youtube);
        // The text comes from the share intent's EXTRA_TEXT.
        sharedLink = getIntent().getExtras().getString(Intent.EXTRA_TEXT);
        // The type is decided on the untrimmed text, so a match in words before the URL also
        // counts.
        if (sharedLink.contains("/user/"))
            linkType = 3;
        else if (sharedLink.contains("/channel/")) {
            linkType = 2;
        } else if (sharedLink.contains("/playlist?")) {
            linkType = 4;
        } else linkType = 1;
        androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // Playlists stop here: no device list is requested, so the options dialog never appears,
        // and pressing OK finishes the activity.
        if (linkType == 4) {
            VideoTrayUtility.showAlertDialog(AddFromYoutubeActivity.this, getString(R.string.not_support_playlist),
                    getString(R.string.alert), getString(android.R.string.ok), null, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    }, null, false);
        } else
            GetDeviceList.requestDeviceList(androidId);
        // The shared text may contain words before the URL, so it is cut at the last "http"; text
        // without one is kept whole.
        sharedLink = sharedLink.substring(Math.max(0, sharedLink.lastIndexOf("http")));
        QLog.logDebug(TAG, "Type : " + linkType + ", link : " + sharedLink);

    }

    ;

    @Subscribe
    public void onEvent(MessageEvent event) {
        String msg = event.getEventType();
        QLog.logDebug(TAG, "onEvent : ", msg);
        // An empty or failed device list opens InitActivity, and this activity finishes one second
        // later.
        if (TextUtils.equals(msg, "MSG_API_GET_DEVICE_LIST_EMPTY") || TextUtils.equals(msg, "MSG_API_GET_DEVICE_LIST_FAIL")) {
            openInitActivity();
            finishDelayed();
        } else if (TextUtils.equals(msg, "MSG_API_GET_DEVICE_LIST_SUCCESS")) {
            // The channel list request and the dialog both start here, so the dialog can be open
            // before the list returns.
            GetCustomChannelList.requestCustomChannels(MainSingleton.getInstance().getDevice().getUuid());
            showOptionsDialog();
        } else if (TextUtils.equals(msg, "MSG_API_ADD_VIDEO_IN_CUSTOM_CHANNEL_SUCCESS")) {
            openMainTab(0, "PAGE_CUSTOM_CHANNEL");
        } else if (TextUtils.equals(msg, "MSG_API_ADD_VIDEO_IN_CUSTOM_CHANNEL_FAIL")) {
            // When adding fails, MainActivity still opens, with 9 as the saved page and no tab.
            openMainTab(9, null);
        } else if (TextUtils.equals(msg, "NETWORK_ERROR")) {
            // After a network error the alert is tagged "TAG_SERVER_NO_RESPONSE" and the activity
            // stays open.
            VideoTrayUtility.showAlertDialog(AddFromYoutubeActivity.this, getString(R.string.server_no_response), getString(R.string.network_error_title),
                    getString(android.R.string.ok), null, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            VideoTrayUtility.dismissDialog(dialog);
                        }
                    }, "TAG_SERVER_NO_RESPONSE", true);
            return;
        } else if (TextUtils.equals(msg, "MSG_API_CREATE_CUSTOM_CHANNEL_SUCCESS"))
            openMainTab(0, "PAGE_CUSTOM_CHANNEL");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration matches onStart and onStop, so events posted while the activity is stopped
        // are not received here.
        eventBus.register(this);
    }

    @Override
    protected void onStop() {
        eventBus.unregister(this);
        // shareDialog is null if the device list never succeeded.
        if (null != shareDialog) {
            shareDialog.dismiss();
        }
        super.onStop();
    }
}
