/*
 * Checks the bottom navigation of the main screen. The app opens on YouTube, and each tab swaps
 * its own fragment into the base container. Storage first asks for a permission, which is answered
 * here with yes.
 */
package com.zenbenia.listentube;

import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;

import com.zenbenia.listentube.dropbox.DropboxFragment;
import com.zenbenia.listentube.settings.SettingsFragment;
import com.zenbenia.listentube.utils.ConnectionState;
import com.zenbenia.listentube.youtube.fragment.YTEntryFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NavigationTest extends AppTest {

    /**
     * Returns null when the main screen is not on top.
     */
    private Class<?> shownFragment() {
        Fragment shown = fragmentIn(R.id.base_activity_container);
        return shown != null ? shown.getClass() : null;
    }

    @Test
    public void startsOnYouTubeAndEachTabOpensItsScreen() {
        BottomNavigationView navigation = mDevice.top().findViewById(R.id.navigation);
        assertEquals(R.id.navigation_youtube, navigation.getSelectedItemId());
        assertTrue(mDevice.texts().containsAll(java.util.Arrays.asList("YouTube", "Storage", "Dropbox", "Settings", "Popular", "Categories")));
        assertEquals(YTEntryFragment.class, shownFragment());
        // This is the observer count on the connection LiveData before leaving YouTube. It must be
        // the same after coming back, so switching tabs leaves no extra observers behind.
        int watching = observers(ConnectionState.getInstance().connection());

        tap("Dropbox");
        assertEquals(DropboxFragment.class, shownFragment());
        tap("Settings");
        assertEquals(SettingsFragment.class, shownFragment());
        tap("Storage");
        // Storage asks for the permission before showing its screen.
        assertTrue(shadowOf(mDevice.top()).getLastRequestedPermission() != null);
        mDevice.answerPermission(true);
        assertEquals(LocalVideoContentFragment.class, shownFragment());
        tap("YouTube");
        assertEquals(YTEntryFragment.class, shownFragment());
        assertEquals(watching, observers(ConnectionState.getInstance().connection()));
    }
}
