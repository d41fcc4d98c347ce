/*
 * Loads YouTube videos in pages of 25 through AsyncTasks and exposes them as LiveData: one growing
 * most-popular list, one list per category id and one related-video result per video id. Each task
 * reads the stored page token, calls the API off the main thread, stores the returned token and
 * delivers the items in onPostExecute. A null token means the last page was reached, and the load
 * methods check it before starting a task. Category and related-video holders are cached in maps
 * keyed by the id passed in, so repeated calls share one LiveData.
 */
package com.zenbenia.listentube.youtube.repo;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.os.AsyncTask;

import com.zenbenia.listentube.utils.Logger;
import com.zenbenia.listentube.youtube.YTAuthManager;
import com.zenbenia.listentube.youtube.YTCategoryVideo;
import com.zenbenia.listentube.youtube.YTRelatedVideos;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.SearchListResponse;
import com.google.api.services.youtube.model.SearchResult;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoListResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class YTVideosRepo {

    private static final String TAG = "YTVideosRepo";

    private static YTVideosRepo sInstance;
    private MutableLiveData<List<Video>> mVideos = new MutableLiveData<>();
    private Map<String, YTCategoryVideo> mCategoriesVideo = new HashMap<>();
    private Map<String, YTRelatedVideos> mRelatedVideo = new HashMap<>();

    /**
     * Starts non-null so the first top-chart request is made. After each response it holds the
     * API's next-page token, which is null once the last page has been read.
     */
    private String mNextPageToken = "";

    /**
     * Creating the instance immediately queues the first page of the top chart.
     */
    private YTVideosRepo() {
        loadTopFirstAsync();
    }

    public static YTVideosRepo getInstance() {
        if (sInstance == null) {
            synchronized (YTVideosRepo.class) {
                sInstance = new YTVideosRepo();
            }
        }

        return sInstance;
    }

    public LiveData<List<Video>> getTopVideos() {
        return mVideos;
    }

    public void loadNextPage() {
        if (mNextPageToken != null) {
            new MakeRequestTask().execute();
        }
    }

    /**
     * Expects getVideosFor to have been called for this category first, because the holder is only
     * created and put in the map there.
     */
    public void loadNextCategoryPage(String category) {
        YTCategoryVideo categoryVideo = mCategoriesVideo.get(category);
        if(categoryVideo.getNextPageToken() != null) {
            new CategoryVideoRetriever(category, categoryVideo).execute();
        }
    }

    /**
     * Only the first call for a category creates its holder and starts the first page; later calls
     * return the same LiveData without fetching. When this is called on the main thread, the map
     * entry is added before onPostExecute can look it up, because onPostExecute also runs on that
     * thread.
     */
    public LiveData<List<Video>> getVideosFor(String category) {
        YTCategoryVideo videos = mCategoriesVideo.get(category);
        if (videos == null) {
            videos = new YTCategoryVideo();
            new CategoryVideoRetriever(category, videos).execute();

            mCategoriesVideo.put(category, videos);
        }
       return videos.getData();
    }

    public LiveData<List<SearchResult>> findRelatedVideos(String videoId) {
        YTRelatedVideos relatedVideos = mRelatedVideo.get(videoId);
        if (relatedVideos == null) {
            relatedVideos = new YTRelatedVideos();
            new RelatedVideosSearcher(videoId, relatedVideos).execute();
            mRelatedVideo.put(videoId, relatedVideos);
        }
        return relatedVideos.getData();
    }

    private void loadTopFirstAsync() {
        new MakeRequestTask().execute();
    }

    /**
     * Shared base for the top-chart and category tasks. doInBackground runs the subclass's
     * getDataFromApi, and the default onPostExecute appends to the top-chart LiveData.
     */
    abstract class VideoRetriever extends AsyncTask<Void, Void, List<Video>> {

        @Override
        protected List<Video> doInBackground(Void... voids) {
            try {
                return getDataFromApi();
            } catch (Exception e) {
                Logger.e(TAG, "MakeRequestTask::doInBackground::Error:getCause() "
                        + e.getCause() + " getMessage() " + e.getMessage());
                // Cancelling routes AsyncTask to onCancelled rather than onPostExecute, so nothing
                // is posted for a failed page and the null is discarded.
                cancel(true);
            }
            return null;
        }

        protected abstract List<Video> getDataFromApi() throws Exception;

        @Override
        protected void onPostExecute(List<Video> videoList) {
            // Appends in place: after two pages of 25 the same list object holds 50 videos and is
            // posted again. The first page's list becomes the value as it is.
            List<Video> videos = mVideos.getValue();
            if (videos != null) {
                videos.addAll(videoList);
                videoList = videos;
            }
            mVideos.postValue(videoList);
        }
    }

    class RelatedVideosSearcher extends AsyncTask<Void, Void, List<SearchResult>> {

        private final String mVideoId;

        private YTRelatedVideos mRelatedVideos;

        RelatedVideosSearcher(String videoId, YTRelatedVideos relatedVideos) {
            mVideoId = videoId;
            mRelatedVideos = relatedVideos;
        }

        @Override
        protected List<SearchResult> doInBackground(Void... voids) {
            Logger.d(TAG, "RelatedVideosSearcher::doInBg");
            try {
                return getDataFromApi();
            } catch (Exception e) {
                Logger.e(TAG, "MakeRequestTask::doInBackground::Error:getCause() "
                        + e.getCause() + " getMessage() " + e.getMessage());
                cancel(true);
            }
            return null;
        }

        protected List<SearchResult> getDataFromApi() throws IOException {
            YouTube youTube = YTAuthManager.getInstance().getService();
            YouTube.Search.List search = youTube.search().list("snippet");
            final String apiKey = "YOUR_YOUTUBE_API_KEY";

            SearchListResponse searchListResponse = search
                    .setMaxResults(25L)
                    .setRelatedToVideoId(mVideoId)
                    .setType("video")
                    .setKey(apiKey)
                    .setRegionCode(Locale.getDefault().getCountry())
                    .setPageToken(mRelatedVideos.getNextPageToken())
                    .execute();

            mRelatedVideos.setNextPageToken(searchListResponse.getNextPageToken());

            return searchListResponse.getItems();
        }

        @Override
        protected void onPostExecute(List<SearchResult> videoList) {
            // Looks up the holder cached for this video id and passes the page to its add method.
            YTRelatedVideos ytRelatedVideo = mRelatedVideo.get(mVideoId);

            if (ytRelatedVideo == null) {
                ytRelatedVideo = new YTRelatedVideos();
            }

            ytRelatedVideo.add(videoList);
            Logger.d(TAG, "category_video size " + videoList.size());
        }

    }

    /**
     * Fetches the most-popular chart limited to one category id. Its page token is kept on the
     * category's YTCategoryVideo rather than in mNextPageToken, so each category pages on its own.
     */
    private class CategoryVideoRetriever extends VideoRetriever {

        private final String mCategory;
        private YTCategoryVideo mVideos;

        public CategoryVideoRetriever(String category, YTCategoryVideo videos) {
            mCategory = category;
            mVideos = videos;
            Logger.d(TAG, "category " + mCategory);
        }

        @Override
        protected List<Video> getDataFromApi() throws IOException {
            // A task queued behind the last page has no page left to load.
            if (mVideos.getNextPageToken() == null) return new ArrayList<>();
            YouTube youTube = YTAuthManager.getInstance().getService();
            YouTube.Videos.List videos = youTube.videos()
                    .list("id,snippet,contentDetails,statistics");

            final String apiKey = "YOUR_YOUTUBE_API_KEY";
            final String chartId = "mostPopular";

            videos.setChart(chartId);
            videos.setVideoCategoryId(mCategory);
            VideoListResponse videoListResponse = videos
                    .setMaxResults(25L)
                    .setKey(apiKey)
                    .setRegionCode(Locale.getDefault().getCountry())
                    .setHl(Locale.getDefault().getLanguage())
                    .setPageToken(mVideos.getNextPageToken())
                    .execute();

            // Written on the background thread and read by the next queued task for this category,
            // which works because AsyncTask.execute runs tasks one at a time.
            mVideos.setNextPageToken(videoListResponse.getNextPageToken());

            return videoListResponse.getItems();
        }

        @Override
        protected void onPostExecute(List<Video> videoList) {
            // Results go into the holder stored in mCategoriesVideo instead of the top-chart list
            // that the base class would use.
            YTCategoryVideo categoryVideo = mCategoriesVideo.get(mCategory);

            if (categoryVideo == null) {
                categoryVideo = new YTCategoryVideo();
            }

            categoryVideo.add(videoList);
            Logger.d(TAG, "category_video size " + videoList.size());
        }
    }

    /**
     * Pages through the most-popular chart with no category filter and feeds the base class's
     * top-chart LiveData.
     */
    private class MakeRequestTask extends YTVideosRepo.VideoRetriever {

        @Override
        protected List<Video> getDataFromApi() throws IOException {
            // loadNextPage can queue several tasks while the token is still non-null. A task that
            // runs after the last page returns an empty list, which onPostExecute appends with no
            // effect.
            if (mNextPageToken == null) return new ArrayList<>();
            YouTube youTube = YTAuthManager.getInstance().getService();
            YouTube.Videos.List videos = youTube.videos()
                    .list("id,snippet,contentDetails,statistics");

            final String apiKey = "YOUR_YOUTUBE_API_KEY";
            final String chartId = "mostPopular";
            videos.setChart(chartId);

            VideoListResponse videoListResponse = videos
                    .setMaxResults(25L)
                    .setKey(apiKey)
                    .setRegionCode(Locale.getDefault().getCountry())
                    .setHl(Locale.getDefault().getLanguage())
                    .setPageToken(mNextPageToken)
                    .execute();

            mNextPageToken = videoListResponse.getNextPageToken();
            Logger.d(TAG, "<NextPageToken>" + mNextPageToken);

            return videoListResponse.getItems();
        }
    }
}
