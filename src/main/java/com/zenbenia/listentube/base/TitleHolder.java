/*
 * Holder for a title row. The constructor looks up tv_title once and bind sets its text, so the
 * item view must contain that id.
 */
package com.zenbenia.listentube.base;

import android.view.View;
import android.widget.TextView;

import com.zenbenia.listentube.R;

public class TitleHolder extends Holder {
    private TextView mTvTitle;

    public TitleHolder(View itemView, int type) {
        super(itemView, type);
        mTvTitle = itemView.findViewById(R.id.tv_title);
    }

    public void bind(String title) {
        mTvTitle.setText(title);
    }
}
