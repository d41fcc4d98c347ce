/*
 * Tabbed pager screen with a toolbar, built by onCreateView. That method first lets the subclass
 * set the pager adapter, then links the TabLayout to the pager, and hides the offline block view.
 * BlockableFragment's connection observer later calls blockScreen. While offline that shows the
 * block view, hides the tabs and pins the toolbar; once online again it reverses all three.
 */
package com.zenbenia.listentube.base;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenbenia.listentube.R;

public abstract class PagerFragment extends BlockableFragment {
    protected int mColorUnSelected;
    protected int mColorSelected;
    protected View mBlock;

    protected Toolbar mToolbar;
    protected TabLayout mTabLayout;
    protected AppBarLayout mAppBarLayout;
    protected ViewPager mViewPager;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mColorUnSelected = Color.GRAY;
        mColorSelected = Color.WHITE;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_view_pager, container, false);
        mToolbar = view.findViewById(R.id.toolbar);
        mTabLayout = view.findViewById(R.id.tabs);
        mAppBarLayout = view.findViewById(R.id.app_bar);
        mViewPager = view.findViewById(R.id.viewPager);

        // The subclass must set the pager adapter here, before setUpTabLayout, because
        // setupWithViewPager builds the tabs from the adapter it finds on the pager.
        onSetFragmentPagerAdapter();
        setUpTabLayout();

        mBlock = view.findViewById(R.id.block);
        // The block view starts hidden until the first non-null connection value reaches
        // blockScreen.
        mBlock.setVisibility(View.GONE);

        return view;
    }

    protected abstract void onSetFragmentPagerAdapter();

    @Override
    protected void blockScreen(boolean isBlock) {
        mBlock.setVisibility(isBlock ? View.VISIBLE : View.GONE);
        mTabLayout.setVisibility(isBlock ? View.GONE : View.VISIBLE);
        // The cast requires the toolbar's parent in fragment_view_pager to be an AppBarLayout.
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) mToolbar.getLayoutParams();
        if(isBlock) {
            // With no scroll flags the toolbar stays fixed. Online, SCROLL lets it scroll off, and
            // ENTER_ALWAYS brings it back on any downward scroll.
            params.setScrollFlags(0);
        }else {
            params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                    | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
        }
    }

    private void setUpTabLayout() {
        mTabLayout.setupWithViewPager(mViewPager);
    }

    protected abstract String getNameFor(int position);

    /**
     * onTabSelected is the only method left abstract, so a lambda can implement this listener.
     */
    public interface PagerTabsListener extends TabLayout.OnTabSelectedListener {
        @Override
        void onTabSelected(TabLayout.Tab tab);

        @Override
        default void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        default void onTabReselected(TabLayout.Tab tab) {

        }
    }

}
