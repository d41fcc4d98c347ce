/*
 * Plays the YouTube stream chosen in VideoInfoRepo with ExoPlayer, routing its audio through a
 * PetralexAudioProcessor whose profile follows UpdatedProfile events. onCreate builds the player
 * once and picks the URL and position from saved state or from the repo. onStart prepares the
 * player at the saved position, and onStop records that position and pauses it. EventBus events
 * arriving between those two calls can swap in another stream file, apply a profile, open profiles
 * in MainActivity or close settings. In portrait a fixed-height player sits above buttons that
 * show playback or Petralex settings in a settings container, and related videos load into their
 * own container.
 */
package com.zenbenia.listentube.youtube;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import at.huber.youtubeExtractor.YtFile;

import com.zenbenia.listentube.Constants;
import com.zenbenia.listentube.MainActivity;
import com.zenbenia.listentube.R;
import com.zenbenia.listentube.base.App;
import com.zenbenia.listentube.base.BaseFragment;
import com.zenbenia.listentube.ebmodels.ClosePlaybackSettingsCommand;
import com.zenbenia.listentube.ebmodels.LoadProfilesCommand;
import com.zenbenia.listentube.ebmodels.UpdateYtFile;
import com.zenbenia.listentube.ebmodels.UpdatedProfile;
import com.zenbenia.listentube.profile.ProfileManager;
import com.zenbenia.listentube.settings.PetralexControlFragment;
import com.zenbenia.listentube.utils.AUtils;
import com.zenbenia.listentube.utils.Logger;
import com.zenbenia.listentube.videoplayer.APlayerActivity;
import com.zenbenia.listentube.videoplayer.CustomRendersFactory;
import com.zenbenia.listentube.videoplayer.ExtractorResultCallback;
import com.zenbenia.listentube.videoplayer.PetralexAudioProcessor;
import com.zenbenia.listentube.videoplayer.PlaybackSettingsFragment;
import com.zenbenia.listentube.videoplayer.VideoInfoRepo;
import com.zenbenia.listentube.youtube.fragment.YTRelatedVideosFragment;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoPlayerActivity extends APlayerActivity implements View.OnClickListener {
    private static final String CURRENT_URL = "sp_key_current_playing_url";
    /**
     * Bundle keys that carry the URL and position across recreation; onCreate and
     * onRestoreInstanceState both read them.
     */
    private static final String SAVED_URL = "KEY_BUNDLE_VIDEO_URL";
    private static final String SAVED_POSITION = "KEY_BUNDLE_POSITION";
    private static final String SAVED_TAG = "KEY_BUNDLE_TAG";
    /**
     * Tags given to the fragments placed in the settings and videos containers; closeSettings
     * finds the settings fragment by this tag.
     */
    private static final String TAG_SETTINGS = "settings";
    private static final String TAG_RELATED = "related";

    private PlayerView mPlayerView;
    /**
     * Built once in onCreate and reused across every start and stop, so later URLs are loaded into
     * the same player.
     */
    private ExoPlayer mPlayer;
    /**
     * URL currently loaded; playNewFile compares against it to avoid reloading the same stream.
     */
    private String mVideoUrl;
    /**
     * Position in milliseconds. It is captured on stop, on save and before a stream switch, and
     * reapplied each time a source is prepared.
     */
    private long mPlaybackPosition;
    private PetralexAudioProcessor mProcessor;

    private ExtractorResultCallback mCallback;
    private ProgressBar mProgressBar;
    private ImageView mSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d("VideoPlayerActivity::onCreate");
        setContentView(R.layout.video_player_activity);

        // A saved state wins over the repo, so rotation resumes the same URL and position instead
        // of starting again at zero.
        if (savedInstanceState != null) {
            mVideoUrl = savedInstanceState.getString(SAVED_URL);
            mPlaybackPosition = savedInstanceState.getLong(SAVED_POSITION);
        } else {
            handleIntent(getIntent());
        }

        // These views exist only in the portrait layout, so in landscape the progress bar stays
        // null.
        if (!isLandscape()) {
            mCallback = (requestedQuality, ytFilesSparseArray, videoMeta) -> {
                // Picks the file for whatever tag the repo currently holds, then plays it only if
                // its URL differs.
                YtFile ytFile = ytFilesSparseArray.get(VideoInfoRepo.getInstance().getCurrentYtag());
                playNewFile(ytFile);
            };
            mProgressBar = findViewById(R.id.progress_dialog);
        }
        initPlayerView();

        mProcessor = new PetralexAudioProcessor();
        // The processor is handed to the renderers factory, so the audio renderer can pass samples
        // through it; updateProfile below sets its first profile from ProfileManager.CURRENT.
        mPlayer = new SimpleExoPlayer.Builder(App.getAppContext(),
                new CustomRendersFactory(App.getAppContext(), mProcessor))
                .setTrackSelector(new DefaultTrackSelector(App.getAppContext())).build();

        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(C.USAGE_MEDIA)
                .setContentType(C.CONTENT_TYPE_MOVIE)
                .build();
        // Passing true lets ExoPlayer manage audio focus for these media and movie attributes.
        mPlayer.setAudioAttributes(audioAttributes, true);
        mProcessor.updateProfile(ProfileManager.CURRENT);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private void showVideoMenu() {
        mProgressBar.setVisibility(View.GONE);
    }

    /**
     * Reads the file for the repo's current tag rather than anything in the intent; without one
     * there is nothing to play, so the activity finishes.
     */
    private void handleIntent(Intent intent) {
        YtFile ytFile = VideoInfoRepo.getInstance().get(VideoInfoRepo.getInstance().getCurrentYtag());
        if (ytFile != null) {
            mVideoUrl = ytFile.getUrl();
            mPlaybackPosition = 0;
        } else
            finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_player_settings:
                showPlaybackSettings();
                break;
            case R.id.tv_player_petralex_settings:
                showPetralexSettings();
                break;
            case R.id.tv_close:
                closeSettings();
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Settings are closed and the player view re-found because the layout changes between
        // portrait and landscape, and the landscape branch hides the button bar.
        super.onConfigurationChanged(newConfig);
        closeSettings();
        initializeScreenHandlers();
        initPlayerView();
        updateSystemUi();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.d("VideoPlayerActivity::onStop");
        // The position is read before pausing so onStart can seek back to it. Unregistering here
        // pairs with the register in onStart, so events only arrive while the activity is visible.
        mPlaybackPosition = mPlayer.getCurrentPosition();
        mPlayer.setPlayWhenReady(false);
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.d("VideoPlayerActivity::onStart");
        // Registering first lets stream or profile events arriving during preparation reach this
        // activity. The seek after prepare repeats the one inside preparePlayerOnNewUrl.
        EventBus.getDefault().register(this);
        mPlayerView.setPlayer(mPlayer);
        preparePlayerOnNewUrl(mVideoUrl);
        mPlayer.seekTo(mPlaybackPosition);
        mPlayer.setPlayWhenReady(true);

        // Requires the repo's VideoMeta to be set; the related list is rebuilt on every start for
        // that video id.
        showRelatedFragment(YTRelatedVideosFragment.newInstance(VideoInfoRepo.getInstance().getVideoMeta().getVideoId()));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Logger.d("VideoPlayerActivity::onSaveInstanceState");
        // Refreshed from the player so the bundle holds where playback actually is, not the value
        // from the last stop.
        mPlaybackPosition = mPlayer.getCurrentPosition();
        outState.putString(SAVED_URL, mVideoUrl);
        outState.putLong(SAVED_POSITION, mPlaybackPosition);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Logger.d("VideoPlayerActivity::onRestoreInstanceState 1");
        // Same keys as in onCreate, so either path restores the URL and position.
        mVideoUrl = savedInstanceState.getString(SAVED_URL);
        mPlaybackPosition = savedInstanceState.getLong(SAVED_POSITION);
    }

    /**
     * Each handler runs on the main thread because the player and fragments must be touched there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UpdateYtFile ytFile) {
        playNewFile(ytFile.getYtFile());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UpdatedProfile updatedProfile) {
        if (mProcessor != null) {
            mProcessor.updateProfile(updatedProfile.getProfile());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoadProfilesCommand command) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setAction(Constants.SHOW_PETRALEX_SETTINGS);
        startActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ClosePlaybackSettingsCommand command) {
        closeSettings();
    }

    /**
     * Builds a progressive (non-adaptive) source over a default HTTP data source whose user agent
     * names this package. It then prepares the shared player, which drops the previous source.
     */
    public void preparePlayerOnNewUrl(String url) {
        Logger.d("VideoPlayerActivity::preparePlayerOnNewUrl");
        Context context = App.getAppContext();
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(context,
                Util.getUserAgent(context, App.getAppContext().getPackageName()));
        MediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(MediaItem.fromUri(Uri.parse(url)));

        mPlayer.prepare(videoSource);
        // Seeking right after prepare keeps the current position when the stream changes, for
        // example switching from 360p to 720p at 42 seconds resumes at 42 seconds.
        mPlayer.seekTo(mPlaybackPosition);
    }

    private void showPetralexSettings() {
        showSettingsFragment(new PetralexControlFragment());
    }

    private void closeSettings() {
        // Removes every fragment tagged as settings. Since showSettingsFragment replaces the
        // container's content, there is normally one at most.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();

        if (fragments != null && fragments.size() > 0) {
            for (int i = 0; i < fragments.size(); i++) {
                Fragment fragment = fragments.get(i);
                String tag = fragment.getTag();
                if (tag != null && tag.equals(TAG_SETTINGS)) {
                    getSupportFragmentManager().beginTransaction().remove(fragment).commit();
                }
            }
        }
    }

    private void initPlayerView() {
        mPlayerView = findViewById(R.id.player_view);
        // Zoom fills the view and crops the video, and the black shutter covers the view until the
        // first frame appears.
        mPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
        mPlayerView.setShowBuffering(PlayerView.SHOW_BUFFERING_ALWAYS);
        mPlayerView.setShutterBackgroundColor(Color.BLACK);

        if (!isLandscape()) {
            findViewById(R.id.navigation_container).setVisibility(View.VISIBLE);
            // In portrait the player is 250dp tall with the button bar visible, and only this
            // branch attaches the click listeners. In landscape the player fills the screen and
            // the bar is hidden.
            mPlayerView.setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, (int) AUtils.dp(this, 250)));
            mSettings = findViewById(R.id.tv_player_settings);
            mSettings.setOnClickListener(this);
            findViewById(R.id.tv_player_petralex_settings).setOnClickListener(this);
        } else {
            findViewById(R.id.navigation_container).setVisibility(View.GONE);
            mPlayerView.setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * replace swaps out any settings fragment already shown, so opening Petralex settings after
     * playback settings leaves just one.
     */
    private void showSettingsFragment(BaseFragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        transaction.replace(R.id.settings_container, fragment, TAG_SETTINGS);
        transaction.commit();
    }

    private void showPlaybackSettings() {
        // The current format tag is passed in, letting the fragment show the present quality.
        PlaybackSettingsFragment settingsFragment = PlaybackSettingsFragment.newInstance(VideoInfoRepo.getInstance().getCurrentYtag());
        showSettingsFragment(settingsFragment);
    }

    private void showRelatedFragment(BaseFragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        // Uses its own container and tag, so closeSettings never removes the related list.
        transaction.replace(R.id.videos_container, fragment, TAG_RELATED);
        transaction.commit();
    }

    /**
     * Does nothing when the URL matches the loaded one, so repeated events for the same file do
     * not restart playback. Otherwise it keeps the current position, then prepares the new URL
     * from there.
     */
    private void playNewFile(YtFile ytFile) {
        String newYtFileUrl = ytFile.getUrl();
        if (!mVideoUrl.equals(newYtFileUrl)) {
            mVideoUrl = newYtFileUrl;
            mPlaybackPosition = mPlayer.getCurrentPosition();
            preparePlayerOnNewUrl(mVideoUrl);
        }
    }
}
