/*
 * Resizes and moves a PlayerView to follow a sibling PlayerControlView inside a CoordinatorLayout,
 * shrinking it into a mini player as the control slides down. layoutDependsOn also caches the full
 * player height from a dimension resource, and onDependentViewChanged relies on that value being
 * set first. In landscape the player fills the parent and uses its own controller.
 */
package com.zenbenia.listentube.custom_view;

import android.content.Context;
import android.content.res.Configuration;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.zenbenia.listentube.R;
import com.zenbenia.listentube.utils.AUtils;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;

public class MiniPlayerViewBehavior extends CoordinatorLayout.Behavior<PlayerView> {

    private static final String TAG = "MiniPlayerViewBehavior";
    private float mHeight;

    public MiniPlayerViewBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, PlayerView child, View dependency) {
        mHeight = parent.getResources().getDimension(R.dimen.player_view_h);
        return (dependency instanceof PlayerControlView);
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, PlayerView child, View dependency) {

        ViewGroup.LayoutParams layout_params = child.getLayoutParams();

        // The factor is 0 with the control at the top and 0.95 once it is a full height down. With
        // mHeight 200, a control height of 600 and y=300, the factor is 0.475 and the player
        // height is 105.
        float alphaFactor = (dependency.getY() * 0.95f) / dependency.getHeight();

        if (isLandscape(parent.getContext())) {

            layout_params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layout_params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            child.setUseController(true);

        } else {

            layout_params.height = (int) (mHeight * (1 - alphaFactor));
            layout_params.width = (int) (dependency.getWidth() * (1 - alphaFactor));

            child.setY(dependency.getY() + AUtils.dp(child.getContext(), 2f));
            // The built-in controller is shown only at full size, which happens when the control
            // is at the top. When shrunk, the player is also inset 4dp from the control's left
            // edge.
            child.setUseController(layout_params.height >= mHeight);
            if (layout_params.height < mHeight)
                child.setX(dependency.getX() + AUtils.dp(child.getContext(), 4f));
            else
                child.setX(dependency.getX() + AUtils.dp(child.getContext(), 0f));
        }
        child.setLayoutParams(layout_params);
        // A z of 1 draws the player above siblings left at the default z of 0.
        child.setZ(1);
        return true;
    }

    private boolean isLandscape(Context context) {
        return (context.getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE);
    }
}
