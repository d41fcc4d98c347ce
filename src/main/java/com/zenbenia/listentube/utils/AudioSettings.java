/*
 * Process-wide singleton that tracks and controls the music stream volume. Its constructor
 * registers a receiver for volume-change broadcasts that pushes each new music volume into a
 * LiveData. It then reads the stream maximum and sets the volume to that maximum scaled by
 * SAFE_VOLUME_THRESHOLD. The other methods either read that LiveData or ask the system
 * AudioManager on each call. Audio focus is requested with this object as the listener, and its
 * focus callback does nothing.
 */
package com.zenbenia.listentube.utils;

import android.arch.lifecycle.MutableLiveData;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.zenbenia.listentube.base.App;

import static com.zenbenia.listentube.Constants.SAFE_VOLUME_THRESHOLD;

public class AudioSettings implements AudioManager.OnAudioFocusChangeListener {
    private static AudioSettings INSTANCE;
    private int mVolumeMax;
    private MutableLiveData<Integer> mStreamMusicVolume = new MutableLiveData<>();

    private AudioSettings() {
        IntentFilter filter = new IntentFilter("android.media.VOLUME_CHANGED_ACTION");

        BroadcastReceiver br = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                // The fallback is a stream type other than STREAM_MUSIC, so an intent without this
                // extra is ignored.
                int streamType = i.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", 1);
                if (streamType == AudioManager.STREAM_MUSIC) {
                    int volumeValue = i.getIntExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", 0);
                    // setValue must run on the main thread; a receiver registered without a
                    // handler gets its broadcasts there.
                    mStreamMusicVolume.setValue(volumeValue);
                }
            }
        };

        App.getAppContext().registerReceiver(br, filter);

        AudioManager am = (AudioManager) App.getAppContext().getSystemService(Context.AUDIO_SERVICE);
        if (am != null) {
            mVolumeMax = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // The cast truncates: with a maximum of 15 and a threshold of 0.5, the 7.5 becomes 7.
            setVolume((int) (mVolumeMax * SAFE_VOLUME_THRESHOLD));
        }
    }

    /**
     * The instance is built on the first call, so that call also registers the receiver and resets
     * the volume.
     */
    public static AudioSettings getInstance() {
        if (INSTANCE == null) {
            synchronized (AudioSettings.class) {
                INSTANCE = new AudioSettings();
            }
        }
        return INSTANCE;
    }

    public MutableLiveData<Integer> getStreamMusicVolume() {
        return mStreamMusicVolume;
    }

    public void setVolume(int value) {
        AudioManager am = (AudioManager) App.getAppContext().getSystemService(Context.AUDIO_SERVICE);
        if (am != null) {
            am.setStreamVolume(AudioManager.STREAM_MUSIC, value, 0);
        }
    }

    public int requestAudioFocus() {
        AudioManager am = (AudioManager) App.getAppContext().getSystemService(Context.AUDIO_SERVICE);
        // Returns the AudioManager result code, or -1 when the service is not available.
        if (am != null) return am.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        return -1;
    }

    public void abandonAudioFocus() {
        AudioManager am = (AudioManager) App.getAppContext().getSystemService(Context.AUDIO_SERVICE);
        if (am != null) am.abandonAudioFocus(this);
    }

    public int getMusicStreamVolumeMax() {
        AudioManager am = (AudioManager) App.getAppContext().getSystemService(Context.AUDIO_SERVICE);
        // Asks the service each time instead of using the cached mVolumeMax, and falls back to 15
        // when no AudioManager is available.
        if (am != null) return am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        return 15;
    }

    /**
     * Compares the last broadcast value, not a fresh query, so it is false until a volume-change
     * broadcast has set a value.
     */
    public boolean isVolumeMax() {
        Integer currentVolume = mStreamMusicVolume.getValue();
        return (currentVolume != null && currentVolume == mVolumeMax);
    }

    public void setVolumeMax() {
        setVolume(mVolumeMax);
    }

    public int getVolumeCurrent() {
        Integer streamVolume = mStreamMusicVolume.getValue();
        return streamVolume == null ? 0 : streamVolume;
    }

    /**
     * Only raises the volume, never lowers it, and does nothing before a broadcast has supplied
     * the current value.
     */
    public void increaseVolumeToSafeMax() {
        Integer streamVolumeCurrent = mStreamMusicVolume.getValue();
        if (streamVolumeCurrent != null) {
            int safeMax = (int) (mVolumeMax * SAFE_VOLUME_THRESHOLD);
            if (safeMax > streamVolumeCurrent) {
                setVolume(safeMax);
            }
        }
    }

    @Override
    public void onAudioFocusChange(int i) {

    }
}
