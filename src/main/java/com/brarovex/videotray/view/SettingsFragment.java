/*
 * Provides a settings screen with a single unpair action. Tapping the unpair text asks for
 * confirmation; on OK, an unpair request for the singleton's current device is sent, keyed by this
 * phone's Android ID, and the result is not handled here.
 */
package com.brarovex.videotray.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brarovex.videotray.R;
import com.brarovex.videotray.application.App;
import com.brarovex.videotray.utility.MainSingleton;
import com.brarovex.videotray.utility.VideoTrayUtility;
import com.brarovex.videotray.utility.api.UnpairWithDevice;

/**
 * A simple {@link Fragment} subclass.
 */
public class SettingsFragment extends Fragment {

  private TextView unpairText;

  public SettingsFragment() {
    // Required empty public constructor
  }
  
  public static SettingsFragment newInstance() {
    return new SettingsFragment();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // With no parent container, no view is inflated and the unpair listener is never attached.
    if (container == null) {
      return null;
    }

    return inflater.inflate(R.layout.fragment_settings, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    unpairText = (TextView) view.findViewById(R.id.unpair_text);

    unpairText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        VideoTrayUtility.showAlertDialog(getActivity(), getString(R.string.confirm_to_delete_friend),
            null, getString(android.R.string.ok), getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {

            // Only the positive button sends the request, and it needs the singleton to hold a
            // device, since getDevice() is dereferenced directly; either button dismisses the
            // dialog.
            if (which == DialogInterface.BUTTON_POSITIVE) {
              UnpairWithDevice.send(App.getAndroidId(), MainSingleton.getInstance().getDevice().getUuid());
            }
            dialog.dismiss();
          }
        }, null, false);
      }
    });

  }
}
