/*
 * PlayerControlView subclass that also exposes a song title text view and a close button. Both are
 * found by ID in the controller layout, which the superclass inflates in its constructor.
 */
package com.zenbenia.listentube.custom_view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenbenia.listentube.R;
import com.google.android.exoplayer2.ui.PlayerControlView;

public class MiniPlayerControllerView extends PlayerControlView {

    private TextView mTvTitle;
    private ImageButton mBtnClose;

    public MiniPlayerControllerView(Context context) {
        super(context);
        init(context, null);
    }

    public MiniPlayerControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MiniPlayerControllerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * The lookups run after super, so the inflated layout must contain tv_song_title and
     * exo_close. Otherwise the fields stay null and setTitle or setCloseListener throws
     * NullPointerException.
     */
    private void init(Context context, AttributeSet attrs) {
        mTvTitle = findViewById(R.id.tv_song_title);
        mBtnClose = findViewById(R.id.exo_close);
    }

    public void setTitle(String title) {
        mTvTitle.setText(title);
    }

    public void setCloseListener(View.OnClickListener click) {
        mBtnClose.setOnClickListener(click);
    }

}
