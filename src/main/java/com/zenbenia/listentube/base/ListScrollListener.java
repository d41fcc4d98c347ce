/*
 * Turns RecyclerView scroll events into onLoadMore calls whenever a downward scroll leaves the
 * adapter's last item visible. It expects a LinearLayoutManager.
 */
package com.zenbenia.listentube.base;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Calls onLoadMore when the list is scrolled down to its last item.
 */
public abstract class ListScrollListener extends RecyclerView.OnScrollListener {

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int count = recyclerView.getAdapter() != null ? recyclerView.getAdapter().getItemCount() : 0;
        // With 20 items this fires when the last visible position is 19, and fires again on each
        // further downward scroll event at that point.
        if (dy > 0 && manager != null && count > 0
                && manager.findLastVisibleItemPosition() == count - 1) {
            onLoadMore();
        }
    }

    public abstract void onLoadMore();
}
