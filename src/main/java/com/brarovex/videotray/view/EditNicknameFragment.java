/*
 * Lets the user edit their nickname and send it to the server. When the view is built, the text
 * field is filled from the shared singleton's nickname, or from the device name if there is none,
 * and a counter shows the current length against 20. A text watcher keeps the counter and the send
 * button's enabled state in step with every edit. Clicking the button hides the keyboard and then
 * issues a modify request keyed by this device's Android ID.
 */
package com.brarovex.videotray.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.brarovex.videotray.R;
import com.brarovex.videotray.application.App;
import com.brarovex.videotray.utility.MainSingleton;
import com.brarovex.videotray.utility.api.ModifyNickname;

/**
 * A simple {@link Fragment} subclass.
 */
public class EditNicknameFragment extends Fragment {
  private static final String tag = EditNicknameFragment.class.getSimpleName();

  private TextView limitText;
  private EditText nameEdit;

  public EditNicknameFragment() {
    // Required empty public constructor
  }

  public static EditNicknameFragment newInstance() {
    return new EditNicknameFragment();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // With no parent container, no view is inflated, so onViewCreated is not called and none of
    // the listeners below are attached.
    if (container == null) {
      return null;
    }

    return inflater.inflate(R.layout.fragment_edit_nickname, container, false);
  }

  @Override
  public void onViewCreated(final View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    limitText = (TextView) view.findViewById(R.id.text_limit);
    nameEdit = (EditText) view.findViewById(R.id.edit_name);
    // When the singleton holds no nickname, the device name is shown as the starting nickname
    // instead.
    if (MainSingleton.getInstance().getNickname() == null) {
      nameEdit.setText(App.getDeviceName());
    } else {
      nameEdit.setText(MainSingleton.getInstance().getNickname());
    }
    // The counter starts from the text just filled in; for example, a seven-character device name
    // shows "7/20".
    limitText.setText(String.valueOf(nameEdit.getText().toString().length()) + "/" + 20);
    nameEdit.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs on every change. An empty field disables the button so that an empty nickname
        // cannot be sent, and any non-empty text enables it again; for example, deleting the last
        // character of "Al" shows "0/20" and greys out the button.
        limitText.setText(String.valueOf(s.length()) + "/" + 20);
        if (s.length() == 0) {
          view.findViewById(R.id.button).setEnabled(false);
        } else {
          view.findViewById(R.id.button).setEnabled(true);
        }
      }

      @Override
      public void afterTextChanged(Editable s) {

      }
    });

    view.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The keyboard is hidden before the request goes out.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        // The typed text is sent as it stands, keyed by the Android ID; the result of the request
        // is not handled in this fragment.
        ModifyNickname.request(App.getAndroidId(), nameEdit.getText().toString());
      }
    });
  }
}
