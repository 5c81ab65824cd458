/*
 * Hosts the device-pairing wizard in a ViewPager and reacts to the EventBus events that the
 * pairing and device-list calls post. Pages come from WizardFragmentPagerAdapter; the selected
 * index is tracked so system Back and the toolbar back button step one page left and close the
 * activity only from the first page. The activity receives events only between onResume and
 * onPause, so events posted while it is paused do not reach it. A successful pairing starts a
 * device-list request, and that list's success opens MainActivity. Each handled outcome other than
 * pairing success clears the syncing flag in MainSingleton that AddDeviceFragment4 sets before
 * sending the pin, which lets Next send again.
 */
package com.brarovex.videotray.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;

import com.brarovex.videotray.R;
import com.brarovex.videotray.adapter.WizardFragmentPagerAdapter;
import com.brarovex.videotray.application.App;
import com.brarovex.videotray.eventbus.MessageEvent;
import com.brarovex.videotray.utility.MainSingleton;
import com.brarovex.videotray.utility.QLog;
import com.brarovex.videotray.utility.VideoTrayUtility;
import com.brarovex.videotray.utility.api.GetDeviceList;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

public class AddDeviceActivity extends AppCompatActivity implements View.OnClickListener {
    private final String TAG = AddDeviceActivity.class.getSimpleName();
    private EventBus eventBus = EventBus.getDefault();
    private WizardFragmentPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    /**
     * Mirrors the pager's selected page, starting at the first page, and decides whether Back
     * closes or steps back.
     */
    private int currentPage = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The up arrow is off; the layout's own back_button does that job through onClick.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        findViewById(R.id.back_button).setOnClickListener(this);

        pagerAdapter = new WizardFragmentPagerAdapter(getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.pager_layout);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        // Page 0 closes the activity; any later page animates one step left, e.g. from page 3 to
        // page 2.
        switch (currentPage) {
            case 0:
                finish();
                break;
            default:
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                // The on-screen button behaves exactly like system Back.
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        eventBus.register(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        eventBus.unregister(this);
        super.onPause();
    }

    @Subscribe
    public void onEvent(MessageEvent event) {
        QLog.logDebug(TAG, event.getEventType());
        // NETWORK_ERROR is posted by YoutubeUtil among others; the current connectivity picks
        // which dialog explains it.
        if (TextUtils.equals(event.getEventType(), "NETWORK_ERROR")) {
            if(VideoTrayUtility.isNetworkConnected(this)){
                // Online means the server did not answer, so OK only dismisses the dialog and the
                // user stays in the wizard.
                VideoTrayUtility.showAlertDialog(this, getString(R.string.server_no_response), getString(R.string.network_error_title),
                        getString(android.R.string.ok), null,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                VideoTrayUtility.dismissDialog(dialog);
                            }
                        }, "TAG_SERVER_NO_RESPONSE", true);
            }else{
                // Offline, OK clears the whole task with finishAffinity and restarts at
                // InitActivity.
                VideoTrayUtility.showAlertDialog(this, getString(R.string.network_unconnected), getString(R.string.network_error_title),
                        getString(android.R.string.ok), null,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == Dialog.BUTTON_POSITIVE) {
                                    VideoTrayUtility.dismissDialog(dialog);
                                    finishAffinity();
                                    Intent intent = new Intent(AddDeviceActivity.this, InitActivity.class);
                                    startActivity(intent);
                                }
                            }
                        }, "TAG_NETWORK_ERROR", false);
            }


            // Cleared for either dialog so a later Next press on the pin page can send again.
            MainSingleton.getInstance().setSyncing(false);
        } else if (event.getEventType().equals("MSG_API_PAIR_WITH_DEVICE_SUCCESS")) {

            VideoTrayUtility.sendGAEvent("Paired");

            // Syncing stays set until the device-list result arrives in one of the branches below.
            GetDeviceList.requestDeviceList(App.getAndroidId());


        } else if (event.getEventType().equals("MSG_API_PAIR_WITH_DEVICE_FAIL")) {

            VideoTrayUtility.showAlertDialog(this, getString(R.string.paircode_error),
                    getString(R.string.paircode_error_title), getString(android.R.string.ok), null,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }, null, true);

            MainSingleton.getInstance().setSyncing(false);

        } else if (event.getEventType().equals("MSG_API_GET_DEVICE_LIST_SUCCESS")) {
            // MainActivity is started without finishing this activity.
            startActivity(new Intent(this, MainActivity.class));
            MainSingleton.getInstance().setSyncing(false);

        } else if (event.getEventType().equals("MSG_API_GET_DEVICE_LIST_FAIL")) {

            // The error_code string is formatted with the failure message carried by the event.
            VideoTrayUtility.showAlertDialog(this, String.format(getString(R.string.error_code),event.getMessage()),
                    getString(R.string.get_device_fail), getString(android.R.string.ok), null,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }, null, true);
            MainSingleton.getInstance().setSyncing(false);
        }
    }
}
