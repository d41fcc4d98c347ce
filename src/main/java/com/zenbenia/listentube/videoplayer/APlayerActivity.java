/*
 * Base for the player screens. It records at creation whether the screen is in landscape and uses
 * that flag to hide or show the system bars. It handles extracted YouTube files by storing them in
 * VideoInfoRepo and starting VideoPlayerActivity.
 */
package com.zenbenia.listentube.videoplayer;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.SparseArray;
import android.view.View;

import at.huber.youtubeExtractor.VideoMeta;
import at.huber.youtubeExtractor.YtFile;

import com.zenbenia.listentube.base.BaseActivity;
import com.zenbenia.listentube.youtube.UrlCallback;
import com.zenbenia.listentube.youtube.VideoPlayerActivity;

/**
 * Host of the players. Extracted YouTube files go to VideoInfoRepo and open VideoPlayerActivity;
 * the orientation decides whether the screen is full.
 */
public abstract class APlayerActivity extends BaseActivity implements UrlCallback {
    private boolean mIsLandscape;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializeScreenHandlers();
    }

    @Override
    public void onNewUrlData(SparseArray<YtFile> ytFilesSparseArray, VideoMeta videoMeta) {
        // The files travel through the VideoInfoRepo instance rather than the intent, and it is
        // filled before the activity starts.
        VideoInfoRepo.getInstance().setYtFiles(ytFilesSparseArray, videoMeta);
        startActivity(new Intent(this, VideoPlayerActivity.class));
    }

    protected boolean isLandscape() {
        return mIsLandscape;
    }

    protected void initializeScreenHandlers() {
        // Set only here, so isLandscape gives the orientation at the last call, by default the one
        // at onCreate.
        mIsLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Landscape hides the status and navigation bars; portrait shows them again.
     */
    protected void updateSystemUi() {
        View decorView = getWindow().getDecorView();
        // IMMERSIVE_STICKY lets a swipe show the bars briefly before they hide again.
        // SYSTEM_UI_FLAG_VISIBLE clears all these flags.
        decorView.setSystemUiVisibility(isLandscape()
                ? View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                : View.SYSTEM_UI_FLAG_VISIBLE);
    }
}
