/*
 * RecyclerView view holder that keeps the item's view type, fixed at construction, for adapters to
 * read.
 */
package com.zenbenia.listentube.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class Holder extends RecyclerView.ViewHolder {
    public final int type;

    public Holder(View itemView, int type) {
        super(itemView);
        this.type = type;
    }
}
