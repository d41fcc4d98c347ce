/*
 * Click callback that receives the clicked model, which may be null, and its position.
 */
package com.zenbenia.listentube.profile;

import android.support.annotation.Nullable;

public interface OnItemClickListener<T> {
    void onItemClick(@Nullable T model, int position);
}
