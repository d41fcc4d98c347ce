/*
 * Tests the storage tab: a refused permission, the list of device videos with durations and its
 * reload on pull, and playing a video in the bottom player. Setting the mediastore.folder system
 * property points the media store at a chosen folder. Without it, the default folder with Concert
 * and Beach walk is used.
 */
package com.zenbenia.listentube;

import android.support.design.widget.BottomNavigationView;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StorageTest extends AppTest {

    @After
    public void restoreStorage() {
        // The property is cleared so later tests see the default folder again.
        System.clearProperty("mediastore.folder");
    }

    @Test
    public void refusedPermissionLeavesTabUnselectedWithoutList() {
        tap("Storage");
        assertTrue(mDevice.answerPermission(false));
        BottomNavigationView navigation = mDevice.top().findViewById(R.id.navigation);
        // A refused permission keeps the YouTube tab selected and shows no storage list.
        assertEquals(R.id.navigation_youtube, navigation.getSelectedItemId());
        assertNull(mDevice.find("rv_storage_video"));
    }

    @Test
    public void listsDeviceVideosWithDurationsAndReloadsOnPull() throws Exception {
        File folder = Files.createTempDirectory("storage").toFile();
        Files.copy(new File("stubs/media/storage/Concert.mp4").toPath(), new File(folder, "Concert.mp4").toPath());
        // Only Concert is in the folder at first, so Beach walk must be absent until the reload.
        System.setProperty("mediastore.folder", folder.getPath());
        tap("Storage");
        assertTrue(mDevice.answerPermission(true));
        waitForText("Concert");
        assertTrue(mDevice.texts().contains("00:03"));
        assertFalse(mDevice.texts().contains("Beach walk"));

        Files.copy(new File("stubs/media/storage/Beach walk.mp4").toPath(), new File(folder, "Beach walk.mp4").toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        // The pull reruns the query, which now finds the second file with its 00:02 duration.
        pullToRefresh(mDevice.find("swipe_refresh"));
        waitForText("Beach walk");
        assertTrue(mDevice.texts().contains("00:02"));
    }

    @Test
    public void tappedVideoPlaysInBottomPlayerWithListUnderIt() {
        playStorageVideo("Concert");
        assertTrue(mDevice.service().getPlayer().getPlayWhenReady());
        assertTrue(mDevice.service().getPlayer().getCurrentMediaItem().localConfiguration.uri.getPath().endsWith("Concert.mp4"));
        assertNotNull(mDevice.find("player_view"));
        assertTrue(((android.widget.TextView) mDevice.find("tv_song_title")).getText().toString().equals("Concert"));
        assertTrue(fragmentIn(R.id.player_list_container) instanceof LocalVideoContentFragment);
        // The list under the player has the playing video's title over every video.
        View list = mDevice.find("player_list_container").findViewById(R.id.rv_storage_video);
        // The first title is the header for the playing video; the other two are the whole list.
        assertEquals(Arrays.asList("Concert", "Concert", "Beach walk"), titles(list));

        // The next video goes to the same notification.
        tap("Beach walk");
        assertTrue(mDevice.waitFor(() -> mDevice.service().getPlayer().getCurrentMediaItem().localConfiguration.uri.getPath().endsWith("Beach walk.mp4")));
        // Switching videos must keep a single receiver for the notification's play action rather
        // than register another one.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(receiver -> receiver.intentFilter.hasAction("com.google.android.exoplayer.play")).count());
    }
}
