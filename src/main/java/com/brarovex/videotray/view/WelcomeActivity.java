/*
 * Inflates the welcome layout and makes its add-device button start AddDeviceActivity. The
 * activity is not finished, so backing out of the wizard returns here.
 */
package com.brarovex.videotray.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.brarovex.videotray.R;

/**
 * Shown when no device is paired; its button opens the pairing wizard.
 */
public class WelcomeActivity extends AppCompatActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_welcome);

    // findViewById must come after setContentView, because before it the button is not in the view
    // tree and this call would throw.
    findViewById(R.id.add_device_button).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        startActivity(new Intent(WelcomeActivity.this, AddDeviceActivity.class));
      }
    });
  }
}
