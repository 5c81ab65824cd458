/*
 * Pin-entry page of the pairing wizard. A PincodeEditText takes the code, and Next is enabled only
 * while the text is exactly six characters long; pressing it sends the pin through PairWithDevice
 * unless a sync is already running, and marks the sync in MainSingleton so repeated taps send once
 * until the activity clears the flag on a result. Tapping the field toggles the soft keyboard and
 * switches the layout between keyboard mode and normal mode. While started, the fragment listens
 * for MSG_DISMISS_KEYBOARD and either closes the keyboard or hands over to the activity's Back
 * handling.
 */
package com.brarovex.videotray.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarovex.videotray.R;
import com.brarovex.videotray.application.App;
import com.brarovex.videotray.eventbus.MessageEvent;
import com.brarovex.videotray.utility.MainSingleton;
import com.brarovex.videotray.utility.api.PairWithDevice;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

public class AddDeviceFragment4 extends Fragment
{
    private static final String TAG = AddDeviceFragment4.class.getSimpleName();


    private TextView pinCodeText;
    private ImageView pinImage;

    private PincodeEditText pinCodeEdit;

    private LinearLayout controlButtons;
    private Button cancelButton;
    private Button nextButton;
    private TextView stepLabel;
    private View rootView;

    /**
     * Tracked by the click handler itself rather than read from the input method, so it can lag
     * the real keyboard state.
     */
    private boolean keyboardVisible = false;

    private EventBus eventBus = EventBus.getDefault();
    public AddDeviceFragment4()
    {
    }

    public static AddDeviceFragment4 newInstance()
    {
        return new AddDeviceFragment4();
    }
    /**
     * true hides the image and buttons, hides the step label and shows the prompt in the main
     * color; false restores them and dims the prompt.
     */
    private void updateViewsForKeyboard(boolean show)
    {

        if (show)
        {
            pinImage.setVisibility(View.GONE);
            stepLabel.setVisibility(View.INVISIBLE);
            controlButtons.setVisibility(View.GONE);
            pinCodeText.setVisibility(View.VISIBLE);
            pinCodeText.setTextColor(ContextCompat.getColor(getActivity(),R.color.main_text_color));

        }
        else
        {
            pinImage.setVisibility(View.VISIBLE);
            stepLabel.setVisibility(View.VISIBLE);
            controlButtons.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the prompt's space in the layout.
            pinCodeText.setVisibility(View.INVISIBLE);
            pinCodeText.setTextColor(ContextCompat.getColor(getActivity(),R.color.second_text_color));
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if (container == null)
        {
            return null;
        }

        return inflater.inflate(R.layout.fragment_add_device4, container, false);
    }

    @Subscribe
    public void onEvent(MessageEvent event)
    {
        // With the keyboard open this closes it; otherwise it acts as Back, stepping the wizard
        // back.
        if(event.getEventType().equals("MSG_DISMISS_KEYBOARD"))
        {
            if (keyboardVisible)
            {
                // Runs the click listener set in onViewCreated, whose else branch hides the
                // keyboard and restores the layout.
                pinCodeEdit.callOnClick();
            }
            else
            {
                getActivity().onBackPressed();
            }

        }
    }
    @Override
    public void onStart()
    {
        super.onStart();
        // Registered only between onStart and onStop, so the dismiss event is ignored while the
        // page is stopped.
        eventBus.register(this);
    }
    @Override
    public void onStop()
    {
        eventBus.unregister(this);
        super.onStop();
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        stepLabel = (TextView) view.findViewById(R.id.step4);
        pinCodeText = (TextView) view.findViewById(R.id.enter_pin_code_text);
        pinCodeEdit = (PincodeEditText) view.findViewById(R.id.fake_edit_pin_code);
        // Focus goes to the pin field as soon as the view exists.
        pinCodeEdit.requestFocus();
        pinImage = (ImageView) view.findViewById(R.id.img4);
        controlButtons = (LinearLayout) view.findViewById(R.id.wizard_control_buttons);
        cancelButton = (Button) view.findViewById(R.id.wizard_cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getActivity().finish();
            }
        });
        nextButton = (Button) view.findViewById(R.id.wizard_next_button);
        // Starts disabled; the text watcher below enables it once six characters are present.
        nextButton.setEnabled(false);
        nextButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Guards against a second send while a pairing or device-list request is still
                // pending.
                if (!MainSingleton.getInstance().isSyncing())
                {
                    MainSingleton.getInstance().setSyncing(true);
                    PairWithDevice.send(App.getAndroidId(), pinCodeEdit.getText().toString());
                }
            }
        });
        pinCodeEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Only exactly six characters enable Next; e.g. five or seven disable it again.
                if (s.length() == 6)
                {
                    nextButton.setEnabled(true);
                }
                else
                {
                    nextButton.setEnabled(false);
                }
            }
        });
        pinCodeEdit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!keyboardVisible)
                {
                    keyboardVisible = true;
                    updateViewsForKeyboard(keyboardVisible);
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // SHOW_FORCED asks the input method to show even though the request comes from
                    // a tap on a custom view.
                    imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
                }
                else
                {
                    // The keyboard is hidden through the window token of whatever view currently
                    // has focus.
                    View view = getActivity().getCurrentFocus();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(),0);
                    // The flag flips back only after 500 ms while the layout is restored at once,
                    // so a second tap within that window still takes this hide branch.
                    v.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            keyboardVisible = false;
                        }
                    },500);
                    updateViewsForKeyboard(false);
                }



            }
        });
    }
}
