/*
 * A static wizard page that only inflates fragment_add_device3; it has no fields in use and no
 * listeners.
 */
package com.brarovex.videotray.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brarovex.videotray.R;

public class AddDeviceFragment3 extends Fragment
{
    private static final String TAG = AddDeviceFragment3.class.getSimpleName();

    public AddDeviceFragment3()
    {
    }

    /**
     * Factory for this page; it simply wraps the empty constructor.
     */
    public static AddDeviceFragment3 newInstance()
    {
        return new AddDeviceFragment3();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // A null container means there is no parent view to attach to, so no layout is inflated.
        if (container == null)
        {
            return null;
        }

        return inflater.inflate(R.layout.fragment_add_device3, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
    }
}
