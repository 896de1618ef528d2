/*
 * Maps each pager position to a ServerFragment and a tab title. The page count is the length of
 * TAB_TITLES.
 */
package com.evvator.webview.pad.activity.ui.main;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.evvator.webview.pad.R;

/**
 * The two server tabs of MainActivity: page 0 a remote server, page 1 a local one.
 */
public class SectionsPagerAdapter extends FragmentPagerAdapter {

    private static final int[] TAB_TITLES = new int[]{R.string.tab_text_1, R.string.tab_text_2};
    private final Context mContext;

    public SectionsPagerAdapter(Context context, FragmentManager fm) {
        // Only the page on screen is resumed; the other pages stop at STARTED.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        mContext = context;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 yields the local-server form.
        return ServerFragment.newInstance(position == 0);
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // position must be below TAB_TITLES.length, or the array lookup throws.
        return mContext.getResources().getString(TAB_TITLES[position]);
    }

    @Override
    public int getCount() {
        return TAB_TITLES.length;
    }
}
