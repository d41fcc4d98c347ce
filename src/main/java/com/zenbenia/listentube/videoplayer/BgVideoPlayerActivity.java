/*
 * Runs a bottom-sheet player driven by EventBus events. A NewVideoModel event plays through
 * PlayerService, which is bound in onCreate and unbound in onDestroy. An event that arrives before
 * the binding completes is held in mPendingModel and played once the service connects. Playing
 * attaches the service's player to both views, expands the sheet and swaps in the storage or
 * Dropbox list fragment; closing pauses and hides the sheet. Subclasses supply the EventBus
 * registration, done in onStart and undone in onStop, and the profile settings UI.
 */
package com.zenbenia.listentube.videoplayer;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.view.View;

import com.zenbenia.listentube.Constants;
import com.zenbenia.listentube.LocalVideoContentFragment;
import com.zenbenia.listentube.R;
import com.zenbenia.listentube.base.BaseFragment;
import com.zenbenia.listentube.custom_view.MiniPlayerControllerView;
import com.zenbenia.listentube.dropbox.DropboxMenuVideoFragment;
import com.zenbenia.listentube.ebmodels.LoadProfilesCommand;
import com.zenbenia.listentube.ebmodels.ToolbarTitle;
import com.google.android.exoplayer2.ui.PlayerView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Plays storage and Dropbox videos through the bound PlayerService in the bottom-sheet player,
 * with the list of the video's source under it.
 */
public abstract class BgVideoPlayerActivity extends APlayerActivity {
    private PlayerService mService;
    /**
     * Only the latest video chosen before binding is kept; a newer event replaces an older one.
     */
    private NewVideoModel mPendingModel;
    private PlayerView mPlayerView;
    private MiniPlayerControllerView mController;
    private BottomSheetBehavior<MiniPlayerControllerView> mSheetBehavior;

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            mService = ((PlayerService.PlayerBinder) binder).getService();
            // A video chosen before the service was bound plays now.
            if (mPendingModel != null) {
                playModel(mPendingModel);
                mPendingModel = null;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared so later events wait in mPendingModel until the service connects again.
            mService = null;
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These views must already exist when this runs, so the layout has to be set earlier in
        // the onCreate chain.
        mPlayerView = findViewById(R.id.player_view);
        mController = findViewById(R.id.player_controller);
        mController.setCloseListener(v -> closePlayer());
        mSheetBehavior = BottomSheetBehavior.from(mController);
        // The sheet stays hidden until a video plays.
        mSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        // Binding completes later through mConnection, so mService is still null right after this
        // call.
        bindService(new Intent(this, PlayerService.class), mConnection, BIND_AUTO_CREATE);
    }

    /**
     * Runs after the subclass's onCreate, so its views are ready for showLoadProfilesUi.
     */
    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Events are delivered only while the activity is started, so a video chosen while it is
        // stopped is not received.
        registerEventBus();
    }

    @Override
    protected void onStop() {
        unregisterEventBus();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        unbindService(mConnection);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NewVideoModel model) {
        if (mService == null) {
            mPendingModel = model;
        } else {
            playModel(model);
        }
    }

    /**
     * PlayerService posts Constants.SHUTDOWN_PLAYER when its notification goes away.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Integer command) {
        if (command == Constants.SHUTDOWN_PLAYER) {
            closePlayer();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoadProfilesCommand command) {
        showLoadProfilesUi();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ToolbarTitle title) {
        setTitle(title.getTitle());
    }

    private void handleIntent(Intent intent) {
        if (intent != null && Constants.SHOW_PETRALEX_SETTINGS.equals(intent.getAction())) {
            showLoadProfilesUi();
        }
    }

    private void playModel(NewVideoModel newModel) {
        VideoModel model = newModel.getVideoModel();
        mService.preparePlayerOnNewUrl(model);
        mService.play();
        // The same player goes to the full view and the mini controller, so both control one
        // playback.
        mPlayerView.setPlayer(mService.getPlayer());
        mController.setPlayer(mService.getPlayer());
        mController.setTitle(model.getTitle());
        mPlayerView.setVisibility(View.VISIBLE);
        mSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

        // TYPE_LOCAL_STORAGE shows the storage list; any other type shows the Dropbox list.
        BaseFragment list = newModel.getType() == NewVideoModel.TYPE_LOCAL_STORAGE
                ? LocalVideoContentFragment.newInstance(model)
                : DropboxMenuVideoFragment.newInstance(model);
        // replace removes the previous video's list from the container before adding the new one.
        getSupportFragmentManager().beginTransaction().replace(R.id.player_list_container, list).commit();
    }

    /**
     * Pauses rather than stops: PlayerService keeps a path that it has prepared, so the same video
     * chosen again plays on from where it was.
     */
    private void closePlayer() {
        // Both checks let a close arrive before binding, or before the service has a player,
        // without failing.
        if (mService != null && mService.getPlayer() != null) {
            mService.getPlayer().setPlayWhenReady(false);
        }
        mPlayerView.setVisibility(View.GONE);
        mSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    protected abstract void registerEventBus();

    protected abstract void unregisterEventBus();

    protected abstract void showLoadProfilesUi();
}
