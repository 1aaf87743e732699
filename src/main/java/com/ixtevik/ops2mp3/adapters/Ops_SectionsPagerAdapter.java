/*
 * Supplies the two tabs of a ViewPager: position 0 gets the fragment from
 * Ops_FileFragment.getInstance(), and every other position gets the one from
 * Ops_FolderFragment.getInstance(). Each tab title is a string resource looked up through the
 * given context.
 */
package com.ixtevik.ops2mp3.adapters;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.ixtevik.ops2mp3.R;
import com.ixtevik.ops2mp3.fragments.Ops_FileFragment;
import com.ixtevik.ops2mp3.fragments.Ops_FolderFragment;

/**
 * A [FragmentPagerAdapter] that returns a fragment corresponding to
 * one of the sections/tabs/pages.
 */



public class Ops_SectionsPagerAdapter extends FragmentPagerAdapter {

    /**
     * Indexed by page position, so it must hold one entry per page counted by getCount.
     */
    @StringRes
    private static final int[] TAB_TITLES = new int[]{R.string.tab_text_1, R.string.tab_text_2};
    private final Context mContext;

    public Ops_SectionsPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        mContext = context;
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 falls through to the folder fragment.
        if (position==0) {
            return Ops_FileFragment.getInstance();
        }
        return Ops_FolderFragment.getInstance();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // A position outside 0 or 1 would throw an ArrayIndexOutOfBoundsException.
        return mContext.getResources().getString(TAB_TITLES[position]);
    }

    @Override
    public int getCount() {
        return 2;
    }
}
