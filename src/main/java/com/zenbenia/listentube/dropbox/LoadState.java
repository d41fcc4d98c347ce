/*
 * Immutable snapshot of one of four int load states, which SearchedFragment reads to show or hide
 * its refresh spinner.
 */
package com.zenbenia.listentube.dropbox;

public class LoadState {

    public static final int STATE_IDLE = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_FINISH = 2;
    public static final int STATE_ERROR = 3;

    private final int mCurState;

    public LoadState(int curState) {
        this.mCurState = curState;
    }

    public int getCurState() {
        return mCurState;
    }
}
