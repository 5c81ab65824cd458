/*
 * Supplies the pairing wizard's five step fragments to a ViewPager, creating each one on demand
 * from its position.
 */
package com.brarovex.videotray.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.brarovex.videotray.view.AddDeviceFragment1;
import com.brarovex.videotray.view.AddDeviceFragment2;
import com.brarovex.videotray.view.AddDeviceFragment3;
import com.brarovex.videotray.view.AddDeviceFragment4;
import com.brarovex.videotray.view.AddDeviceFragment5;

/**
 * The five pages of the pairing wizard, in step order.
 */
public class WizardFragmentPagerAdapter extends FragmentPagerAdapter {

    /**
     * getCount returns this, so getItem only sees positions 0 to 4.
     */
    private static final int PAGE_COUNT = 5;

    public WizardFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return AddDeviceFragment1.newInstance();
            case 1:
                return AddDeviceFragment2.newInstance();
            case 2:
                return AddDeviceFragment3.newInstance();
            case 3:
                return AddDeviceFragment4.newInstance();
            // Position 4, the last step, lands here.
            default:
                return AddDeviceFragment5.newInstance();
        }
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }
}
