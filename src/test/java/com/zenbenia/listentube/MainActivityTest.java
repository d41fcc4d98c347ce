package com.zenbenia.listentube;

import android.support.design.widget.BottomNavigationView;

import com.zenbenia.listentube.host.Device;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Device mDevice = new Device();

    @After
    public void tearDown() {
        mDevice.close();
    }

    @Test
    public void startsOnYouTubeTab() {
        mDevice.settle(2000);
        System.out.println(mDevice.texts());
        BottomNavigationView navigation = mDevice.top().findViewById(R.id.navigation);
        assertEquals(R.id.navigation_youtube, navigation.getSelectedItemId());
        assertTrue(mDevice.texts().contains("Popular"));
    }
}
