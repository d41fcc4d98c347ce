/*
 * Hosts the Dropbox section as two tabs, videos and folders, and sets its own toolbar as the
 * activity's action bar. Tab 0 shows SearchedFragment and tab 1 shows DropboxFilesFragment. An
 * up-to-parent menu item appears only while the folders tab is selected and the shared
 * DropboxViewModel reports that a parent folder is available. Choosing that item asks the view
 * model to go up one folder.
 */
package com.zenbenia.listentube.dropbox;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.zenbenia.listentube.R;
import com.zenbenia.listentube.base.BaseFragment;
import com.zenbenia.listentube.videoplayer.DropboxViewModel;

public class DropboxPagerFragment extends BaseFragment {

    protected TabLayout mTabLayout;
    protected ViewPager mViewPager;
    protected String[] mFragmentNames;
    private DropboxViewModel mViewModel;

    public static DropboxPagerFragment newInstance() {
        Bundle args = new Bundle();
        DropboxPagerFragment fragment = new DropboxPagerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tab titles are kept in page order, and their count of 2 also sets the number of pages in
        // LibraryPagerAdapter.
        mFragmentNames = new String[]{getResources().getString(R.string.video),
                getResources().getString(R.string.folders)};
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_view_pager, container, false);
        mTabLayout = view.findViewById(R.id.tabs);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.title_dropbox);
        mViewPager = view.findViewById(R.id.viewPager);
        mViewPager.setAdapter(new LibraryPagerAdapter(getChildFragmentManager()));
        mTabLayout.setupWithViewPager(mViewPager);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // A page change re-checks the menu condition, because the getUpToParent observer
                // fires only when that value changes. Example: with a parent available, moving
                // from page 0 to 1 shows the back item and moving back hides it. A null value
                // counts as no parent.
                Boolean isUpToParentAvailable = mViewModel.getUpToParent().getValue();
                setHasOptionsMenu(position == 1 && (isUpToParentAvailable != null && isUpToParentAvailable));
                super.onPageSelected(position);
            }
        });
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if(activity != null)
            activity.setSupportActionBar(toolbar);
        mViewModel = ViewModelProviders.of(getActivity()).get(DropboxViewModel.class);
        // The observer applies the same rule: the back item shows only when a parent exists and
        // page 1 is current.
        mViewModel.getUpToParent().observe(this, isUpToParentAvailable -> setHasOptionsMenu(isUpToParentAvailable != null && isUpToParentAvailable && mViewPager.getCurrentItem() == 1));
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The framework calls this only while setHasOptionsMenu(true) is in effect, that is, while
        // the condition above holds.
        inflater.inflate(R.menu.back_to_parent, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.back) {
            // The item is not consumed here; the superclass result is returned for every item.
            mViewModel.upToParent();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * FragmentStatePagerAdapter calls getItem whenever it needs a page and may destroy and
     * recreate pages, so each call builds a new fragment.
     */
    class LibraryPagerAdapter extends FragmentStatePagerAdapter {
        public LibraryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            BaseFragment fragment;
            switch (position) {
                case 0:
                    fragment = new SearchedFragment();
                    break;
                case 1:
                    fragment = new DropboxFilesFragment();
                    break;
                // getCount is 2, so this branch is not reached; it would still return the folders
                // list.
                default:
                    fragment = new DropboxFilesFragment();
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentNames[position];
        }

        @Override
        public int getCount() {
            return mFragmentNames.length;
        }
    }
}
