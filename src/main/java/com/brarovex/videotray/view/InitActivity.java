/*
 * Acts as the startup screen: it runs a chain of checks and then routes to the welcome or the main
 * screen. onCreate asks for external-storage permission, then the network is checked, then the
 * agreement is posted; each later step arrives as an event-bus message handled in onEvent.
 * Depending on the agreement version and whether the user has agreed, onEvent either shows the
 * privacy policy or requests the device list, and the device-list outcome opens WelcomeActivity or
 * MainActivity. The activity is registered on the bus only between onResume and onPause, so events
 * posted while it is paused are not received here.
 */
package com.brarovex.videotray.view;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import com.brarovex.videotray.R;
import com.brarovex.videotray.application.App;
import com.brarovex.videotray.eventbus.MessageEvent;
import com.brarovex.videotray.utility.QLog;
import com.brarovex.videotray.utility.VideoTrayUtility;
import com.brarovex.videotray.utility.api.Agreement;
import com.brarovex.videotray.utility.api.GetDeviceList;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

public class InitActivity extends Activity {
  private static final String tag = InitActivity.class.getSimpleName();

  private de.greenrobot.event.EventBus eventBus = de.greenrobot.event.EventBus.getDefault();
  /**
   * Counts how many times the user accepted the retry dialog after refusing the permission.
   * Refusals at counts 0 and 1 offer a retry, and a refusal at count 2 continues without the
   * permission, so the third refusal ends the prompting.
   */
  private int retryCount = 0;

  private void requestStoragePermission() {
    String[] requestPermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};

    // If the permission is already held, the system prompt is skipped and the flow goes straight
    // to the network check; otherwise it resumes in onRequestPermissionsResult with request code
    // 0.
    if (!VideoTrayUtility.hasPermissions(this, requestPermissions)) {
      ActivityCompat.requestPermissions(this, requestPermissions, 0);
    } else {
      checkNetwork();
    }
  }

  private void showAgreement() {
    Agreement.post(this);
  }

  private void checkNetwork() {
    // While offline, the positive button runs this same check again and shows a fresh dialog each
    // time the network is still down; the negative button closes every activity of the task
    // through finishAffinity.
    if (VideoTrayUtility.isNetworkConnected(this)) {
      showAgreement();
    } else {
      VideoTrayUtility.showAlertDialog(InitActivity.this, getString(R.string.network_unconnected),
          getString(R.string.network_error_title), getString(R.string.retry), getString(R.string.exit),
          new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          if (which == DialogInterface.BUTTON_POSITIVE) {
            checkNetwork();
          } else {
            finishAffinity();
          }
        }
      }, null, false);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_init);

    requestStoragePermission();
  }

  @Subscribe
  public void onEvent(MessageEvent event) {
    String action = event.getEventType();

    // Event types are compared as plain strings, and any type not listed below is ignored.
    if (TextUtils.equals(action, "NETWORK_ERROR")) {

      // The server did not answer, so the only button offered finishes this activity.
      VideoTrayUtility.showAlertDialog(InitActivity.this, getString(R.string.server_no_response), getString(R.string.network_error_title),
          getString(android.R.string.ok), null, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          finish();
        }
      }, null, true);

    } else if (TextUtils.equals(action, "MSG_API_GET_DEVICE_LIST_FAIL")) {
      Intent intent = new Intent(InitActivity.this, WelcomeActivity.class);
      startActivity(intent);
    } else if (TextUtils.equals(action, "MSG_API_GET_DEVICE_LIST_SUCCESS")) {
      // Records that a non-empty device list was seen, so that a later empty list can be told
      // apart from a first run in the branch below.
      VideoTrayUtility.setEverBindDevice(InitActivity.this, true);
      Intent intent = new Intent(InitActivity.this, MainActivity.class);
      startActivity(intent);
    } else if (TextUtils.equals(action, "MSG_API_GET_DEVICE_LIST_EMPTY")) {

      // An empty list clears the stored update time. If a device had been bound before, the flag
      // is reset and the user is asked to re-add the device before the welcome screen opens;
      // otherwise the welcome screen opens directly.
      VideoTrayUtility.setUpdateAt(InitActivity.this, null);

      if (VideoTrayUtility.isEverBindDevice(this)) {
        VideoTrayUtility.setEverBindDevice(InitActivity.this, false);

        VideoTrayUtility.showAlertDialog(
            InitActivity.this,
            getString(R.string.re_add_device),
            null,
            getString(android.R.string.ok),
            null,
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(InitActivity.this, WelcomeActivity.class);
                startActivity(intent);
              }
            }, null, true
        );
      } else {
        Intent intent = new Intent(InitActivity.this, WelcomeActivity.class);
        startActivity(intent);
      }
    } else if (TextUtils.equals(action, "MSG_API_POST_AGREEMENT_SUCCESS")) {
      // The agreement was posted and no newer version was reported, so a user who already agreed
      // moves on to the device list, and anyone else is shown the stored policy.
      if (VideoTrayUtility.isAgreed(InitActivity.this)) {
        GetDeviceList.requestDeviceList(App.getAndroidId());
      } else {
        VideoTrayUtility.showPrivacyPolicy(InitActivity.this,
            VideoTrayUtility.getAgreementVersion(InitActivity.this),
            VideoTrayUtility.getAgreementUrl(InitActivity.this));
      }
    } else if (TextUtils.equals(action, "MSG_API_POST_AGREEMENT_SUCCESS_HAS_NEW")) {
      // The event's message is appended to a fixed base address to form the agreement location,
      // which is stored for later runs.
      String agreementUrl = "https://agreement.example/production/" + event.getMessage();
      VideoTrayUtility.setAgreementUrl(InitActivity.this, agreementUrl);

      // The result code carries the server's agreement version. For example, with 3 stored, an
      // event carrying 3 from an agreed user requests the device list, while an event carrying 4
      // shows the policy even if the user agreed to version 3.
      int version = event.getResultCode();
      if (version == VideoTrayUtility.getAgreementVersion(InitActivity.this)) {
        if (VideoTrayUtility.isAgreed(InitActivity.this)) {
          GetDeviceList.requestDeviceList(App.getAndroidId());
        } else {
          VideoTrayUtility.showPrivacyPolicy(InitActivity.this, version, agreementUrl);
        }
      } else {
        VideoTrayUtility.showPrivacyPolicy(InitActivity.this, version, agreementUrl);
      }
    } else if (TextUtils.equals(action, "MSG_API_POST_AGREEMENT_FAIL")) {
      // If the agreement post fails, a user who already agreed still continues; otherwise only an
      // error is logged and the screen stays as it is.
      if (VideoTrayUtility.isAgreed(InitActivity.this)) {
        GetDeviceList.requestDeviceList(App.getAndroidId());
      } else {
        QLog.logError(tag, "Error on getting privacy policy");
      }
    }
  }

  @Override
  protected void onPause() {
    // Unregistering here matches the registration in onResume, so events are not received while
    // the activity is paused.
    eventBus.unregister(this);
    super.onPause();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    switch (requestCode) {
      case 0:
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          checkNetwork();
        } else {
          // For example, a first refusal (count 0) and a second one (count 1) each show the dialog
          // again; a third refusal arrives with count 2 and takes the else branch.
          if (retryCount < 2) {

            VideoTrayUtility.showAlertDialog(InitActivity.this,
                getString(R.string.need_permission),
                null,
                getString(android.R.string.ok),
                getString(android.R.string.cancel),
                new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                      requestStoragePermission();

                      // The count goes up after the request call, and the permission result is
                      // delivered later, so the new value is already in place when
                      // onRequestPermissionsResult runs.
                      retryCount++;
                    } else {
                      finish();
                    }
                  }
                }, null, false
            );
          } else {
            // Records that the permission was refused and carries on without it; MyProfileFragment
            // checks getUserPermission before it offers the photo dialog.
            VideoTrayUtility.setUserPermission(InitActivity.this, false);
            checkNetwork();
          }
        }
        break;
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    eventBus.register(this);
  }
}
