package com.zenbenia.listentube;

import android.arch.core.internal.SafeIterableMap;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenbenia.listentube.host.Device;
import com.zenbenia.listentube.youtube.VideoPlayerActivity;
import com.google.android.exoplayer2.Player;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;

/**
 * Starts the app on the Robolectric device as its launcher does, and closes it after each test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
    protected Device mDevice;

    @Before
    public void startApp() {
        mDevice = new Device();
        mDevice.settle(500);
    }

    @After
    public void closeApp() {
        mDevice.close();
    }

    protected void tap(String target) {
        assertTrue("nothing to tap: " + target + " on " + mDevice.texts(), mDevice.tap(target));
    }

    /**
     * Starts the refresh that a pull on the list starts. The drag itself runs SwipeRefreshLayout's
     * animations, which the paused looper does not finish, so its listener is called directly.
     */
    protected void pullToRefresh(android.view.View refreshLayout) throws ReflectiveOperationException {
        java.lang.reflect.Field listener = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((android.support.v4.widget.SwipeRefreshLayout) refreshLayout).setRefreshing(true);
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(refreshLayout)).onRefresh();
        mDevice.settle();
    }

    /**
     * Opens the storage tab, allows it to read the videos and plays one in the bottom player.
     */
    protected void playStorageVideo(String title) {
        tap("Storage");
        mDevice.answerPermission(true);
        waitForText(title);
        tap(title);
        assertTrue(mDevice.waitFor(() -> mDevice.service().getPlayer() != null
                && mDevice.service().getPlayer().getPlaybackState() != Player.STATE_IDLE));
    }

    /**
     * Taps a video of the YouTube list and waits for its player.
     */
    protected void openYouTubeVideo(String title) {
        waitForText(title);
        tap(title);
        assertTrue(mDevice.waitFor(() -> mDevice.top() instanceof VideoPlayerActivity));
    }

    /**
     * The titles that a list shows, top to bottom.
     */
    protected static List<String> titles(View list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
            titles.add(((TextView) ((ViewGroup) list).getChildAt(i).findViewById(R.id.tv_title)).getText().toString());
        }
        return titles;
    }

    /**
     * The observers that the data holds, active or not.
     */
    protected static int observers(Object liveData) {
        return ReflectionHelpers.<SafeIterableMap<?, ?>>getField(liveData, "mObservers").size();
    }

    /**
     * The fragment that the main screen shows in the container, or null on another screen.
     */
    protected Fragment fragmentIn(int containerId) {
        return mDevice.top() instanceof MainActivity
                ? ((MainActivity) mDevice.top()).getSupportFragmentManager().findFragmentById(containerId) : null;
    }

    protected void waitForText(String text) {
        assertTrue(text + " never showed on " + mDevice.texts(), mDevice.waitFor(() -> mDevice.texts().contains(text)));
    }
}
