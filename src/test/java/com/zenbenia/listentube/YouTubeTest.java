package com.zenbenia.listentube;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;

import com.zenbenia.listentube.host.YouTubeServer;
import com.zenbenia.listentube.videoplayer.APlayerActivity;
import com.zenbenia.listentube.videoplayer.VideoInfoRepo;
import com.zenbenia.listentube.youtube.VideoPlayerActivity;
import com.zenbenia.listentube.youtube.repo.YTCategoriesRepo;
import com.zenbenia.listentube.youtube.repo.YTVideosRepo;
import com.google.api.services.youtube.model.Video;

import at.huber.youtubeExtractor.Format;
import at.huber.youtubeExtractor.VideoMeta;
import at.huber.youtubeExtractor.YtFile;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class YouTubeTest extends AppTest {

    private RecyclerView visibleList() {
        return (RecyclerView) mDevice.find("files_list");
    }

    /**
     * Scrolls the list down to its last row, as a fling to the end does.
     */
    private void scrollToEnd(RecyclerView list) {
        // Jumping near the end first lets the list lay out rows there; the settle draws frames,
        // and scrolling views move only when drawn. The large scrollBy then runs past the last
        // row, and RecyclerView stops at the end. With 25 rows it jumps to row 19, then to the
        // bottom. Callers settle or wait afterwards so the end-of-list load can run.
        list.scrollToPosition(list.getAdapter().getItemCount() - 6);
        mDevice.settle();
        list.scrollBy(0, 10000);
    }

    @Test
    public void popularListShowsVideosAndLoadsNextPageAtEnd() {
        waitForText("Morning session 1");
        // The first video's row shows its channel and view count joined by a dot, plus its
        // duration text.
        assertTrue(mDevice.texts().containsAll(Arrays.asList("Blue Note Live · 97000 views", "1:0")));
        RecyclerView list = visibleList();
        // Counting before the first page has fully arrived would make the later "more rows" check
        // meaningless.
        assertTrue(mDevice.waitFor(() -> list.getAdapter().getItemCount() >= 25));
        int firstPage = list.getAdapter().getItemCount();
        scrollToEnd(list);
        // Asked for again while the last page loads, it loads nothing more.
        YTVideosRepo.getInstance().loadNextPage();
        assertTrue(mDevice.waitFor(() -> list.getAdapter().getItemCount() > firstPage));
        // Gives a second, duplicate page load time to land before the check.
        mDevice.settle(1000);
        List<Video> videos = YTVideosRepo.getInstance().getTopVideos().getValue();
        // A page loaded twice would add repeated ids: 50 videos with 50 distinct ids pass, while
        // 75 with only 50 distinct ids fail.
        assertEquals(videos.size(), videos.stream().map(Video::getId).distinct().count());
    }

    @Test
    public void categoryOpensItsVideosUnderItsTitleAndUpGoesBack() {
        tap("Categories");
        waitForText("Sports");
        tap("Sports");
        waitForText("Harbour match 1");
        // The category screen shows its title and only that category's videos, not the popular
        // ones.
        assertTrue(mDevice.texts().contains("Sports"));
        assertFalse(mDevice.texts().contains("Morning session 1"));
        tap("Navigate up");
        assertTrue(mDevice.texts().contains("Popular"));
    }

    @Test
    public void categoriesThatFailedToLoadAreAskedForAgain() {
        // The flag is static, so the finally block must clear it even when an assertion fails.
        YouTubeServer.failing = true;
        try {
            // As in a new process, the first ask for the categories builds the repo.
            ReflectionHelpers.setStaticField(YTCategoriesRepo.class, "sInstance", null);
            tap("Settings");
            tap("YouTube");
            tap("Categories");
            // Waits for the failing request to finish, so the missing "Sports" is a real failure
            // and not a load still in progress.
            mDevice.settle(1000);
            assertFalse(mDevice.texts().contains("Sports"));
        } finally {
            YouTubeServer.failing = false;
        }
        // With the server working again, opening Categories must ask the server again rather than
        // keep the failed, empty result.
        tap("Settings");
        tap("YouTube");
        tap("Categories");
        waitForText("Sports");
    }

    @Test
    public void videoWithoutSupportedStreamDoesNotOpen() {
        SparseArray<YtFile> files = new SparseArray<>();
        // The only stream offered is keyed 137; the test expects the player to find nothing it can
        // play, finish, and leave MainActivity on top.
        files.put(137, new YtFile(new Format(1080), "none"));
        ((APlayerActivity) mDevice.top()).onNewUrlData(files, new VideoMeta("none", "None", "Nobody", ""));
        // Device ends finishing activities during settle, so the top activity is checked only
        // afterwards.
        mDevice.settle();
        assertTrue(mDevice.top() instanceof MainActivity);
    }

    @Test
    public void tappedVideoOpensPlayerWithRelatedVideos() {
        openYouTubeVideo("Harbour match 1");
        waitForText("Field Days");
        waitForText("Forest match 1");
        assertTrue(mDevice.texts().contains("Harbour match 1"));

        // Kept so the check below can prove that a new player activity started for the related
        // video.
        android.app.Activity first = mDevice.top();
        tap("Forest match 1");
        assertTrue(mDevice.waitFor(() -> mDevice.top() != first && mDevice.top() instanceof VideoPlayerActivity));
        // The shared video info now describes the tapped related video.
        assertEquals("Forest match 1", VideoInfoRepo.getInstance().getVideoMeta().getTitle());
    }

    @Test
    public void lostNetworkBlocksTabsUntilItIsBack() {
        waitForText("Popular");
        sendConnectivity(NetworkInfo.State.DISCONNECTED);
        assertTrue(mDevice.texts().contains("No connection"));
        assertFalse(mDevice.texts().contains("Popular"));
        sendConnectivity(NetworkInfo.State.CONNECTED);
        assertTrue(mDevice.texts().contains("Popular"));
        assertFalse(mDevice.texts().contains("No connection"));
    }

    @Test
    public void serverErrorLeavesAppRunning() {
        waitForText("Morning session 1");
        YouTubeServer.failing = true;
        try {
            // Both the tap and the end-of-list load hit the failing server; the app must stay on
            // MainActivity without crashing.
            tap("Morning session 1");
            scrollToEnd(visibleList());
            mDevice.settle(1000);
            assertEquals(MainActivity.class, mDevice.top().getClass());
        } finally {
            YouTubeServer.failing = false;
        }
    }

    private void sendConnectivity(NetworkInfo.State state) {
        Intent intent = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // A Wi-Fi NetworkInfo in the given state goes under "networkInfo", the key of
        // ConnectivityManager.EXTRA_NETWORK_INFO. The settle lets the app's receiver redraw the
        // tabs before the caller checks texts.
        intent.putExtra("networkInfo", ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, state));
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        mDevice.settle();
    }
}
