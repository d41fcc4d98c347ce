/*
 * Fetches the list of YouTube video categories in the background for the device's region and
 * language, and shares it through one process-wide LiveData. The constructor starts a
 * CategoriesRetriever, whose result is appended to any list the LiveData already holds and posted
 * back. A fetch that throws only sets mFailed. The next getCategories call clears the flag and
 * starts a new retriever.
 */
package com.zenbenia.listentube.youtube.repo;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.os.AsyncTask;

import com.zenbenia.listentube.utils.Logger;
import com.zenbenia.listentube.youtube.YTAuthManager;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.VideoCategory;
import com.google.api.services.youtube.model.VideoCategoryListResponse;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class YTCategoriesRepo {

    private static final String TAG = "YTCategoriesRepo";
    private static YTCategoriesRepo sInstance;

    private MutableLiveData<List<VideoCategory>> mCategories = new MutableLiveData<>();
    /**
     * Set by onCancelled when a fetch throws, and read and cleared only in getCategories.
     */
    private boolean mFailed;

    private YTCategoriesRepo() {
        new CategoriesRetriever().execute();
    }

    /**
     * The first call builds the instance, and the constructor starts the category fetch. Later
     * calls reuse the same LiveData.
     */
    public static YTCategoriesRepo getInstance() {
        if (sInstance == null) {
            synchronized (YTCategoriesRepo.class) {
                sInstance = new YTCategoriesRepo();
            }
        }

        return sInstance;
    }

    /**
     * Holds null until the first response arrives. Observers should expect a null value first. A
     * failed fetch is sent again here.
     */
    public LiveData<List<VideoCategory>> getCategories() {
        if (mFailed) {
            mFailed = false;
            new CategoriesRetriever().execute();
        }
        return mCategories;
    }

    class CategoriesRetriever extends AsyncTask<Void, Void, List<VideoCategory>> {

        @Override
        protected List<VideoCategory> doInBackground(Void... voids) {
            try {
                return getDataFromApi();
            } catch (Exception e) {
                Logger.e(TAG, "MakeRequestTask::doInBackground::Error:getCause() "
                        + e.getCause() + " getMessage() " + e.getMessage());
                // Cancelling makes AsyncTask call onCancelled instead of onPostExecute, so the
                // null returned below is never posted.
                cancel(true);
            }
            return null;
        }

        private List<VideoCategory> getDataFromApi() throws IOException {
            YouTube youTube = YTAuthManager.getInstance().getService();
            YouTube.VideoCategories videoCategories = youTube.videoCategories();

            final String apiKey = "YOUR_YOUTUBE_API_KEY";

            YouTube.VideoCategories.List list = videoCategories.list("id,snippet").setKey(apiKey);
            // With a default locale of en_US this sends region "US" and display language "en".
            list.setRegionCode(Locale.getDefault().getCountry());
            list.setHl(Locale.getDefault().getLanguage());

            VideoCategoryListResponse response = list.execute();

            return response.getItems();
        }

        @Override
        protected void onCancelled() {
            mFailed = true;
        }

        @Override
        protected void onPostExecute(List<VideoCategory> videoCategories) {
            // If a list was already posted, the new items are added to that same list object and
            // it is posted again; otherwise the response list itself becomes the value.
            List<VideoCategory> categories = mCategories.getValue();
            if (categories != null) {
                categories.addAll(videoCategories);
                videoCategories = categories;
            }
            mCategories.postValue(videoCategories);
        }
    }
}
