/*
 * BottomSheetBehavior that refuses every nested scroll, so scrolling content inside the sheet
 * cannot move it. Returning false means no further nested-scroll callbacks arrive for that
 * gesture, while direct touch handling is inherited unchanged.
 */
package com.zenbenia.listentube.custom_view;

import android.content.Context;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

public class UserLockBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {

    public UserLockBottomSheetBehavior() {
    }

    public UserLockBottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout,
                                       V child, View directTargetChild, View target, int nestedScrollAxes) {
        return false;
    }
}
