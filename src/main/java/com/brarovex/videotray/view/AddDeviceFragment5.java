/*
 * Wizard page that inflates fragment_add_device5 and looks up its pin EditText. The only behaviour
 * attached is a focus listener that logs whether the field gained or lost focus; nothing here
 * reads or sends the entered text.
 */
package com.brarovex.videotray.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.brarovex.videotray.R;
import com.brarovex.videotray.utility.QLog;

public class AddDeviceFragment5 extends Fragment
{
    private static final String TAG = AddDeviceFragment5.class.getSimpleName();

    private EditText pinCodeInput;

    public AddDeviceFragment5()
    {
    }

    public static AddDeviceFragment5 newInstance()
    {
        return new AddDeviceFragment5();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // No parent container means the layout has nowhere to attach, so no view is created.
        if (container == null)
        {
            return null;
        }

        return inflater.inflate(R.layout.fragment_add_device5, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // The field must exist in fragment_add_device5, since the listener is attached without a
        // null check.
        pinCodeInput = (EditText) view.findViewById(R.id.edit_pin_code);

        pinCodeInput.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                // Logs true on gaining focus and false on losing it; the field's contents are not
                // read.
                QLog.logDebug(TAG, "F : ", hasFocus);
            }
        });
    }
}
