package com.zenbenia.listentube;

import com.zenbenia.listentube.host.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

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

    protected void waitForText(String text) {
        assertTrue(text + " never showed on " + mDevice.texts(), mDevice.waitFor(() -> mDevice.texts().contains(text)));
    }
}
