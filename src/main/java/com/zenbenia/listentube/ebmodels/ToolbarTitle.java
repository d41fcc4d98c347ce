/*
 * Immutable wrapper carrying one title string, fixed at construction.
 */
package com.zenbenia.listentube.ebmodels;

public class ToolbarTitle {
    private final String mTitle;

    public ToolbarTitle(String title) {
        this.mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }
}
