/*
 * Image view that turns on outline clipping in every constructor, so its content is cut to the
 * view's outline, such as a rounded background shape, rather than to its rectangular bounds.
 */
package com.zenbenia.listentube.custom_view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class ClippedImageView extends AppCompatImageView {

    public ClippedImageView(Context context) {
        super(context);
        init(context, null);
    }

    public ClippedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ClippedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setClipToOutline(true);
    }
}
