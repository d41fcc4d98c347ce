/*
 * Tests playback: a storage video in the bottom player with its notification, shutting it down,
 * YouTube stream choice and quality switching, full screen on rotation, and PetralexAudioProcessor
 * on raw samples. The static profile helpers are also used by SettingsTest to build profiles with
 * one threshold per ear.
 */
package com.zenbenia.listentube;

import android.view.View;

import com.zenbenia.listentube.profile.Profile;
import com.zenbenia.listentube.profile.ProfileModel;
import com.zenbenia.listentube.videoplayer.PetralexAudioProcessor;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.audio.AudioProcessor;
import com.google.android.exoplayer2.ui.PlayerView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlayerTest extends AppTest {

    static Profile profile(String uuid, String name, double leftThreshold, double rightThreshold) {
        return Profile.createOn(profileModel(uuid, name, leftThreshold, rightThreshold));
    }

    /**
     * Every frequency of an ear gets the same threshold, so one number per ear sets the whole
     * profile.
     */
    static ProfileModel profileModel(String uuid, String name, double leftThreshold, double rightThreshold) {
        ProfileModel model = new ProfileModel();
        model.uuid = uuid;
        model.name = name;
        model.testedEars = Profile.TestedEars.BOTH;
        model.left = new double[Profile.FREQUENCIES.length];
        model.right = new double[Profile.FREQUENCIES.length];
        Arrays.fill(model.left, leftThreshold);
        Arrays.fill(model.right, rightThreshold);
        return model;
    }

    @Test
    public void bottomPlayerPostsNotificationAndCloseHidesIt() {
        playStorageVideo("Concert");
        // Playing starts the service in the foreground with a notification.
        assertNotNull(shadowOf(mDevice.service()).getLastForegroundNotification());
        assertEquals(View.VISIBLE, mDevice.top().findViewById(R.id.player_view).getVisibility());

        tap("exo_close");
        assertEquals(View.GONE, mDevice.top().findViewById(R.id.player_view).getVisibility());
        // Closing hides the view and pauses playback; tapping the title again resumes it.
        assertFalse(mDevice.service().getPlayer().getPlayWhenReady());

        tap("Concert");
        assertTrue(mDevice.service().getPlayer().getPlayWhenReady());
        assertEquals(View.VISIBLE, mDevice.top().findViewById(R.id.player_view).getVisibility());
    }

    @Test
    public void dismissedNotificationHidesPlayer() {
        playStorageVideo("Concert");
        // This is the event sent to shut the player down; settle lets EventBus and the looper
        // deliver it.
        EventBus.getDefault().post(Constants.SHUTDOWN_PLAYER);
        mDevice.settle();
        assertEquals(View.GONE, mDevice.top().findViewById(R.id.player_view).getVisibility());
    }

    @Test
    public void youTubeVideoPlaysFirstSupportedStreamAndSwitchesQuality() {
        openYouTubeVideo("Morning session 1");
        PlayerView playerView = mDevice.top().findViewById(R.id.player_view);
        assertTrue(mDevice.waitFor(() -> playerView.getPlayer().getCurrentMediaItem() != null));
        // The first stream played is the one with itag=18. The quality list then offers 360p and
        // 720p, but not 1080p.
        assertTrue(playerView.getPlayer().getCurrentMediaItem().localConfiguration.uri.toString().endsWith("itag=18"));

        tap("tv_player_settings");
        assertTrue(mDevice.texts().containsAll(Arrays.asList("360p", "720p")));
        assertFalse(mDevice.texts().contains("1080p"));
        tap("720p");
        // Choosing 720p swaps the media item to the itag=22 stream.
        assertTrue(playerView.getPlayer().getCurrentMediaItem().localConfiguration.uri.toString().endsWith("itag=22"));

        tap("tv_close");
        assertNull(mDevice.find("rv_video_formats"));
        tap("tv_player_petralex_settings");
        assertTrue(mDevice.texts().contains("New profile"));
        tap("tv_close");
        assertFalse(mDevice.texts().contains("New profile"));
        assertNotNull(mDevice.find("files_list"));
    }

    @Test
    public void rotationMakesYouTubePlayerFullScreen() {
        openYouTubeVideo("Morning session 1");
        mDevice.rotate();
        assertEquals(View.GONE, mDevice.top().findViewById(R.id.navigation_container).getVisibility());
        // Rotating hides the navigation and sets the full-screen flag; rotating back restores
        // both.
        assertTrue((mDevice.top().getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
        mDevice.rotate();
        assertEquals(View.VISIBLE, mDevice.top().findViewById(R.id.navigation_container).getVisibility());
        assertNotNull(mDevice.find("files_list"));
    }

    @Test
    public void processorAppliesProfileGainOnlyWhileProfileIsSet() throws Exception {
        PetralexAudioProcessor processor = new PetralexAudioProcessor();
        processor.configure(new AudioProcessor.AudioFormat(8000, 2, C.ENCODING_PCM_16BIT));
        // configure only stores the format; flush makes it the active one that queueInput reads
        // channelCount from.
        processor.flush();

        processor.updateProfile(profile("u1", "Test", 20, 40));
        // Samples are interleaved left then right. With thresholds 20 and 40, a left 1000 becomes
        // 3162 (about 3.16 times) and a right 1000 becomes 10000 (10 times). A left 12000 would be
        // about 37900 and a right -8000 would be -80000, so both clip to the 16-bit limits 32767
        // and -32768.
        assertTrue(Arrays.equals(new short[]{3162, 10000, 32767, -32768}, process(processor, 1000, 1000, 12000, -8000)));

        processor.updateProfile(null);
        // With no profile the samples pass unchanged.
        assertTrue(Arrays.equals(new short[]{1000, 1000}, process(processor, 1000, 1000)));
    }

    private static short[] process(PetralexAudioProcessor processor, int... samples) {
        // A direct native-order buffer holds two bytes per 16-bit sample; the flip makes it
        // readable before queueing.
        ByteBuffer input = ByteBuffer.allocateDirect(samples.length * 2).order(ByteOrder.nativeOrder());
        for (int sample : samples) {
            input.putShort((short) sample);
        }
        input.flip();
        processor.queueInput(input);
        ByteBuffer output = processor.getOutput().order(ByteOrder.nativeOrder());
        short[] result = new short[output.remaining() / 2];
        output.asShortBuffer().get(result);
        return result;
    }
}
