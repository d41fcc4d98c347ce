/*
 * Robolectric tests of the Dropbox tab against DropboxServer: signing in, the all-videos list and
 * its refresh, folder browsing, playback with the folder listed under the player, search, and how
 * server failures show. Each test signs in through logIn first and relies on the server's fixed
 * set of files.
 */
package com.zenbenia.listentube;

import android.support.v4.widget.SwipeRefreshLayout;

import com.zenbenia.listentube.dropbox.DropboxMenuVideoFragment;
import com.zenbenia.listentube.dropbox.SearchedFragment;
import com.zenbenia.listentube.host.DropboxServer;
import com.dropbox.core.android.AuthActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DropboxTest extends AppTest {

    /**
     * The SDK keeps the last sign-in for the process; each test starts signed out, as a new
     * process does.
     */
    @Before
    public void signOut() {
        AuthActivity.result = null;
    }

    /**
     * Waiting for the Folders tab makes each test start from the signed-in screen.
     */
    private void logIn() {
        tap("Dropbox");
        tap("Log in to Dropbox");
        waitForText("Folders");
    }

    @Test
    public void loginOpensPagerWithEveryVideoAndRefreshes() throws Exception {
        logIn();
        waitForText("Live.mp4");
        // Paths and sizes show beside the names.
        assertTrue(mDevice.texts().containsAll(Arrays.asList("Sea.mp4", "Intro.mp4", "/music/live.mp4", "0.0 MB")));
        // The text file must stay out of a video list.
        assertFalse(mDevice.texts().contains("notes.txt"));
        pullToRefresh(mDevice.find("swipe_refresh"));
        // Refreshing must end with the spinner off.
        assertTrue(mDevice.waitFor(() -> !((SwipeRefreshLayout) mDevice.find("swipe_refresh")).isRefreshing()));
    }

    @Test
    public void foldersOpenAndUpGoesBackToRoot() {
        logIn();
        tap("Folders");
        waitForText("Holiday");
        // The root folder has no Up entry.
        assertFalse(mDevice.texts().contains("Up"));
        // Inside Holiday only its own files show, not the sibling Music folder or the text file.
        tap("Holiday");
        waitForText("Sea.mp4");
        assertFalse(mDevice.texts().contains("Music"));
        assertFalse(mDevice.texts().contains("notes.txt"));
        tap("Up");
        waitForText("Music");
        assertFalse(mDevice.texts().contains("Up"));
    }

    @Test
    public void tappedVideoPlaysWithItsFolderUnderIt() {
        logIn();
        tap("Folders");
        waitForText("Intro.mp4");
        tap("Intro.mp4");
        assertTrue(mDevice.waitFor(() -> mDevice.service().getPlayer() != null
                && mDevice.service().getPlayer().getCurrentMediaItem() != null));
        assertTrue(mDevice.service().getPlayer().getCurrentMediaItem().localConfiguration.uri.getPath().endsWith("/Intro.mp4"));
        // The list under the player is the Dropbox video list.
        assertTrue(fragmentIn(R.id.player_list_container) instanceof DropboxMenuVideoFragment);
        // The list under the player has the video's title over the videos that it was listed with.
        assertEquals(Arrays.asList("Intro.mp4", "Sea.mp4", "Intro.mp4", "Live.mp4"),
                titles(mDevice.find("player_list_container").findViewById(R.id.files_list)));
    }

    @Test
    public void searchListsMatchingVideos() {
        logIn();
        ((MainActivity) mDevice.top()).getSupportFragmentManager().beginTransaction()
                .replace(R.id.base_activity_container, SearchedFragment.newInstance("sea")).commit();
        // The search for "sea" drops Intro.mp4 and keeps Sea.mp4.
        assertTrue(mDevice.waitFor(() -> !mDevice.texts().contains("Intro.mp4")));
        assertTrue(mDevice.texts().contains("Sea.mp4"));

        // failing is static and shared by all tests, so the finally block resets it even when an
        // assertion fails.
        DropboxServer.failing = true;
        try {
            tap("Sea.mp4");
            assertTrue(mDevice.waitFor(() -> "Error occurred".equals(ShadowToast.getTextOfLatestToast())));
        } finally {
            DropboxServer.failing = false;
        }
    }

    @Test
    public void serverErrorStopsSpinner() throws Exception {
        logIn();
        waitForText("Live.mp4");
        DropboxServer.failing = true;
        try {
            pullToRefresh(mDevice.find("swipe_refresh"));
            assertTrue(mDevice.waitFor(() -> !((SwipeRefreshLayout) mDevice.find("swipe_refresh")).isRefreshing()));
            // A failed refresh keeps the list that was loaded before it.
            assertTrue(mDevice.texts().contains("Live.mp4"));
        } finally {
            DropboxServer.failing = false;
        }
    }
}
