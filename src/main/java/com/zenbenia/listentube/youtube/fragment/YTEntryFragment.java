/*
 * A two-tab pager with popular videos in tab 0 and categories in tab 1. The names array built in
 * onCreate supplies both the tab titles and the page count, so it must exist before the pager
 * adapter is queried. The adapter creates a fresh page fragment for each position through the
 * child fragment manager.
 */
package com.zenbenia.listentube.youtube.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.zenbenia.listentube.R;
import com.zenbenia.listentube.base.BaseFragment;
import com.zenbenia.listentube.base.PagerFragment;

public class YTEntryFragment extends PagerFragment {

    protected String[] mFragmentNames;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The order must match the positions in getItem: index 0 is the popular tab and index 1 is
        // the category tab.
        mFragmentNames = new String[] {
                getResources().getString(R.string.title_youtube_popular),
                getResources().getString(R.string.title_youtube_category) };
    }

    @Override
    protected void onSetFragmentPagerAdapter() {
        // The child fragment manager makes the pages belong to this fragment rather than to the
        // activity.
        mViewPager.setAdapter(new YTPagerAdapter(getChildFragmentManager()));
        mToolbar.setTitle(getResources().getString(R.string.title_youtube));
    }

    @Override
    protected String getNameFor(int position) {
        return mFragmentNames[position];
    }

    class YTPagerAdapter extends FragmentStatePagerAdapter {
        public YTPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            BaseFragment fragment;
            switch (position) {
                case 0:
                    fragment = new YTTopVideosFragment();
                    break;
                case 1:
                    fragment = new YTCategoryFragment();
                    break;
                // Any position above 1 falls back to the popular list.
                default:
                    fragment = new YTTopVideosFragment();
                    break;
            }

            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentNames[position];
        }

        @Override
        public int getCount() {
            // This count of 2 keeps getItem and getPageTitle within the array bounds.
            return mFragmentNames.length;
        }
    }
}
