/*
 * Bound service that owns two ExoPlayer instances, one for local files and one for YouTube
 * streams, and hands out whichever was prepared last through getPlayer. Clients bind, call a
 * prepare method with a VideoModel, then play or playWithoutNotification; preparing one player
 * pauses the other. Both players send audio through a single PetralexAudioProcessor, whose profile
 * follows UpdatedProfile events from EventBus. The local player is shown in a media notification
 * that puts the service in the foreground, and cancelling that notification posts a shutdown event
 * and clears the current model. onDestroy detaches the notification and releases both players.
 */
package com.zenbenia.listentube.videoplayer;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.zenbenia.listentube.Constants;
import com.zenbenia.listentube.R;
import com.zenbenia.listentube.base.App;
import com.zenbenia.listentube.ebmodels.UpdatedProfile;
import com.zenbenia.listentube.profile.ProfileManager;
import com.zenbenia.listentube.utils.Logger;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerNotificationManager;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PlayerService extends Service {

    /**
     * Passed to the notification manager, which hands it back to startForeground in
     * onNotificationPosted.
     */
    private static final int NOTIF_ID = 123;

    /**
     * Player for local files; created lazily by preparePlayerOnNewUrl.
     */
    private ExoPlayer mPlayer;
    /**
     * Player for YouTube streams; created lazily by preparePlayerOnNewYouTubeUrl.
     */
    private ExoPlayer mYtPlayer;
    /**
     * Points at whichever of the two players the latest prepare call chose; null until one has
     * run.
     */
    private ExoPlayer mCurPlayer;
    /**
     * The one processor shared by both players through CustomRendersFactory, so a profile update
     * affects both.
     */
    private PetralexAudioProcessor mProcessor;
    private PlayerNotificationManager mPlayerNotificationManager;

    private PlayerBinder mBinder;

    /**
     * Last prepared model of either player; gives the notification title and lets a repeated path
     * skip preparation.
     */
    private VideoModel mVideoModel;

    @Subscribe
    public void onMessageEvent(UpdatedProfile profile) {
        mProcessor.updateProfile(profile.getProfile());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.d("PlayerService:onCreate");
        EventBus.getDefault().register(this);
        mBinder = new PlayerBinder();
        mProcessor = new PetralexAudioProcessor();
        // Starts from ProfileManager.CURRENT so audio is processed before any UpdatedProfile event
        // arrives.
        mProcessor.updateProfile(ProfileManager.CURRENT);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.d("PlayerService:onStartCommand");
        // START_NOT_STICKY: if the system kills the service it is not restarted on its own.
        return START_NOT_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Logger.d("PlayerService:onBind");
        return mBinder;
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    /**
     * Null until preparePlayerOnNewUrl or preparePlayerOnNewYouTubeUrl has been called.
     */
    public Player getPlayer() {
        return mCurPlayer;
    }

    @Override
    public void onDestroy() {
        Logger.d("PlayerService:onDestroy");
        if (mPlayerNotificationManager != null) {
            // Detaching first means the notification no longer refers to a player that is about to
            // be released.
            mPlayerNotificationManager.setPlayer(null);
        }
        if (mPlayer != null) {
            mPlayer.release();
        }
        if (mYtPlayer != null) {
            mYtPlayer.release();
        }
        // Matches the register call in onCreate so EventBus stops holding and calling this
        // service.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    /**
     * Starts the local-file player and hands it to the notification manager, created on the first
     * call. Its notification listener promotes the service to foreground.
     */
    public void play() {
        if (mPlayer == null) {
            throw new IllegalStateException("Player is not prepared");
        }
        mPlayer.setPlayWhenReady(true);
        if (mPlayerNotificationManager == null) createNotificationManager();
        mPlayerNotificationManager.setPlayer(mPlayer);
    }

    public void playWithoutNotification() {
        // YouTube playback runs without a notification, so foreground state and the notification
        // left by play() are removed.
        stopForeground(true);
        // preparePlayerOnNewYouTubeUrl must have run first.
        if (mYtPlayer == null) {
            throw new IllegalStateException("Player is not prepared");
        }
        mYtPlayer.setPlayWhenReady(true);
    }

    public void preparePlayerOnNewUrl(VideoModel videoModel) {
        Logger.d("PlayerService:preparePlayerOnNewUrl");
        if (mYtPlayer != null) {
            Logger.d("PlayerService:1");
            // Pauses the other player so only one plays at a time.
            mYtPlayer.setPlayWhenReady(false);
        }
        if (mPlayer == null) {
            Logger.d("PlayerService:2");
            mPlayer = createExoPlayer();
        }
        // mCurPlayer switches even when the early return below is taken, so getPlayer returns the
        // local player after this call.
        mCurPlayer = mPlayer;
        if (mVideoModel != null) {
            Logger.d("PlayerService:3");
            // mVideoModel is shared with preparePlayerOnNewYouTubeUrl, so the path is compared
            // against whichever player was prepared last; a match keeps the current source and
            // position.
            if (videoModel.getPath().equals(mVideoModel.getPath())) {
                Logger.d("PlayerService:4");
                return;
            }
        }
        mVideoModel = videoModel;

        Context context = App.getAppContext();

        // The data source factory uses a user agent built from the app's package name.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(
                context,
                Util.getUserAgent(context, App.getAppContext().getPackageName()));

        ProgressiveMediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(Uri.parse(videoModel.getPath())));
        mPlayer.prepare(videoSource);
    }

    public void preparePlayerOnNewYouTubeUrl(VideoModel videoModel) {
        if (mPlayer != null) {
            mPlayer.setPlayWhenReady(false);
        }
        if (mYtPlayer == null) {
            mYtPlayer = createExoPlayer();
        }
        mCurPlayer = mYtPlayer;
        // Same rule as the local path: an unchanged path keeps the prepared source.
        if (mVideoModel != null && videoModel.getPath().equals(mVideoModel.getPath())) {
            return;
        }
        mVideoModel = videoModel;

        Context context = App.getAppContext();

        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(
                context,
                Util.getUserAgent(context, App.getAppContext().getPackageName()));

        ProgressiveMediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(Uri.parse(videoModel.getPath())));
        mYtPlayer.prepare(videoSource);
    }

    private void createNotificationManager() {
        // Builder is given this service, NOTIF_ID and the app's media channel; the channel name
        // comes from service_name.
        mPlayerNotificationManager = new PlayerNotificationManager.Builder(this, NOTIF_ID, Constants.NOTIFICATION_MEDIA_CHANNEL_ID)
                .setChannelNameResourceId(R.string.service_name)
                .setMediaDescriptionAdapter(new PlayerNotificationManager.MediaDescriptionAdapter() {
                    @Override
                    public String getCurrentContentTitle(Player player) {
                        // Reads mVideoModel, which a prepare call sets before play() builds this
                        // adapter.
                        return mVideoModel.getTitle();
                    }

                    @Nullable
                    @Override
                    public PendingIntent createCurrentContentIntent(Player player) {
                        // No content intent, so tapping the notification body opens nothing.
                        return null;
                    }

                    @Nullable
                    @Override
                    public String getCurrentContentText(Player player) {
                        return "";
                    }

                    @Nullable
                    @Override
                    public Bitmap getCurrentLargeIcon(Player player, PlayerNotificationManager.BitmapCallback callback) {
                        return null;
                    }
                })
                .setNotificationListener(new PlayerNotificationManager.NotificationListener() {
            @Override
            public void onNotificationPosted(int notificationId, Notification notification, boolean ongoing) {
                // Going foreground with the posted notification keeps the service running while no
                // activity is visible.
                startForeground(notificationId, notification);
            }

            @Override
            public void onNotificationCancelled(int notificationId, boolean dismissedByUser) {
                // Cancellation ends foreground state, tells other components through
                // SHUTDOWN_PLAYER and clears mVideoModel so preparing the same path again builds a
                // new source.
                stopForeground(true);
                EventBus.getDefault().post(Constants.SHUTDOWN_PLAYER);
                mVideoModel = null;
            }
        }).build();
        mPlayerNotificationManager.setColor(getResources().getColor(R.color.colorPrimaryDark));
        mPlayerNotificationManager.setUseChronometer(true);
        mPlayerNotificationManager.setBadgeIconType(NotificationCompat.BADGE_ICON_NONE);
        // VISIBILITY_PRIVATE hides the notification details on a secure lock screen.
        mPlayerNotificationManager.setVisibility(NotificationCompat.VISIBILITY_PRIVATE);
        mPlayerNotificationManager.setUsePlayPauseActions(true);
    }

    private ExoPlayer createExoPlayer() {
        // CustomRendersFactory gets mProcessor, so onCreate must have created it before any player
        // is built.
        SimpleExoPlayer player = new SimpleExoPlayer.Builder(
                App.getAppContext(),
                new CustomRendersFactory(App.getAppContext(), mProcessor))
                .setTrackSelector(new DefaultTrackSelector(App.getAppContext())).build();
        // The true flag makes ExoPlayer request audio focus itself and pause when focus is lost.
        player.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(C.USAGE_MEDIA)
                .setContentType(C.CONTENT_TYPE_MOVIE)
                .build(), true);
        return player;
    }

    /**
     * Returned by onBind; a client in the same process calls getService to reach the service's
     * methods directly.
     */
    public class PlayerBinder extends Binder {
        public PlayerService getService() {
            return PlayerService.this;
        }
    }

}
