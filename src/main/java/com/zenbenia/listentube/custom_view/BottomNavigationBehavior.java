/*
 * Hides or slides a BottomNavigationView inside a CoordinatorLayout based on the position of a
 * sibling PlayerControlView. CoordinatorLayout calls layoutDependsOn to pick the view to track,
 * then calls onDependentViewChanged each time that view moves. In landscape the bar is hidden. In
 * portrait it is pushed down in proportion to how close the control sits to the top.
 */
package com.zenbenia.listentube.custom_view;

import android.content.Context;
import android.content.res.Configuration;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.exoplayer2.ui.PlayerControlView;

public class BottomNavigationBehavior extends CoordinatorLayout.Behavior<BottomNavigationView> {

    private static final String TAG = "BottomNavigationBehavior";

    public BottomNavigationBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, BottomNavigationView child, View dependency) {
        return (dependency instanceof PlayerControlView);
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, BottomNavigationView child, View dependency) {
        if (isLandscape(parent.getContext())) {
            child.setVisibility(View.GONE);
        } else {
            child.setVisibility(View.VISIBLE);
            // The ratio is 0 when the control is at the top and reaches 1 once it is half its own
            // height down. With a 56px bar, y=0 gives a translation of 56, so the bar is pushed
            // fully below its slot. Any y of at least height/2 gives 0 or less, which the clamp
            // below turns into 0, so the bar is fully shown.
            float transpY = dependency.getY() * 2 / dependency.getHeight();
            transpY = child.getHeight() - child.getHeight() * transpY;
            if (transpY > child.getHeight())
                transpY = child.getHeight();
            else if (transpY < 0)
                transpY = 0;
            child.setTranslationY(transpY);
        }
        return true;
    }

    private boolean isLandscape(Context context) {
        return (context.getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE);
    }
}
