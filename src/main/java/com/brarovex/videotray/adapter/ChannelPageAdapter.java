package com.brarovex.videotray.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.brarovex.videotray.view.ChannelFragmentIntf;
import com.brarovex.videotray.view.CustomizeFragment;
import com.brarovex.videotray.view.SelectionFragment;

/**
 * The channel tabs in the order 0 selection, 1 custom, 2 VOD; the refresh calls make the pages
 * redraw from the lists cached in MainSingleton.
 */
public class ChannelPageAdapter extends FragmentPagerAdapter {

    private static final int PAGE_SELECTION = 0;
    private static final int PAGE_CUSTOMIZE = 1;
    private static final int PAGE_VOD = 2;

    /**
     * The page fragments by position, as the fragment manager holds them (new or restored).
     */
    private final ChannelFragmentIntf[] pages = new ChannelFragmentIntf[3];

    public ChannelPageAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case PAGE_SELECTION:
                return SelectionFragment.newInstance(false);
            case PAGE_CUSTOMIZE:
                return CustomizeFragment.newInstance();
            default:
                // Any position past 1 is the VOD page: a SelectionFragment built with true.
                return SelectionFragment.newInstance(true);
        }
    }

    /**
     * getItem is skipped for fragments the manager restores, so the page is taken from here.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object fragment = super.instantiateItem(container, position);
        // The cast requires every page fragment to implement ChannelFragmentIntf.
        pages[position] = (ChannelFragmentIntf) fragment;
        return fragment;
    }

    @Override
    public int getCount() {
        // The count is the array length, 3. Adding a tab needs a larger array and a case in
        // getItem.
        return pages.length;
    }

    public void refreshSelectionAndVod() {
        refresh(PAGE_SELECTION);
        refresh(PAGE_VOD);
    }

    public void refreshCustomize() {
        refresh(PAGE_CUSTOMIZE);
    }

    /**
     * A page not made yet is skipped; it fills itself from the cache when its view is created.
     */
    private void refresh(int position) {
        if (pages[position] != null) {
            // handleBack is the call that redraws the page from the cache.
            pages[position].handleBack();
        }
    }
}
