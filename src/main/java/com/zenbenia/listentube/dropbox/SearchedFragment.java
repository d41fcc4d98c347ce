/*
 * Lists Dropbox files for one query in a swipe-to-refresh RecyclerView, or every video when the
 * query is "all" or missing. The list and the load state come from an activity-scoped
 * DropboxViewModel, whose LiveData feeds the adapter and the refresh spinner. Tapping a folder
 * posts its FolderMetadata on the EventBus. Tapping a file fetches a temporary link on a worker
 * thread and posts the resulting VideoModel wrapped in NewVideoModel. onCreateView builds the
 * adapter before onViewCreated loads data, so the adapter exists when results arrive.
 */
package com.zenbenia.listentube.dropbox;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zenbenia.listentube.R;
import com.zenbenia.listentube.base.BaseFragment;
import com.zenbenia.listentube.utils.WorkerThreadPool;
import com.zenbenia.listentube.videoplayer.DropboxViewModel;
import com.zenbenia.listentube.videoplayer.NewVideoModel;
import com.zenbenia.listentube.videoplayer.VideoModel;
import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.GetTemporaryLinkResult;

import org.greenrobot.eventbus.EventBus;

public class SearchedFragment extends BaseFragment {

    /**
     * Bundle key shared by newInstance and onCreate.
     */
    private static final String KEY_QUERY = "key_bundle_query";

    /**
     * Starts as "all"; onCreate may set it to null if the arguments lack the key, and loadData
     * treats null like "all".
     */
    String mQuery = "all";
    private DropboxFilesAdapter mVideoAdapter;

    public static SearchedFragment newInstance(@NonNull String query) {
        Bundle args = new Bundle();
        args.putString(KEY_QUERY, query);
        SearchedFragment fragment = new SearchedFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        if (args != null) {
            mQuery = args.getString(KEY_QUERY);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.list, container, false);

        final RecyclerView recycler = root.findViewById(R.id.files_list);

        recycler.setLayoutManager(new LinearLayoutManager(root.getContext(), LinearLayoutManager.VERTICAL, false));

        // The adapter takes the shared Picasso, so PicassoClient.init must already have run or
        // null is passed in.
        mVideoAdapter = new DropboxFilesAdapter(PicassoClient.getPicasso(), new DropboxFilesAdapter.Callback() {
            @Override
            public void onFolderClicked(FolderMetadata folder) {
                EventBus.getDefault().post(folder);
            }

            @Override
            public void onFileClicked(final FileMetadata file) {
                // The Dropbox call is blocking network I/O, so it runs on the worker pool, not the
                // main thread.
                WorkerThreadPool.getInstance().submit(() -> {
                    try {
                        final DbxClientV2 client = DropboxClientFactory.getClient();
                        final GetTemporaryLinkResult link = client.files().getTemporaryLink(file.getPathDisplay());
                        // Built from the current time, the metadata hash code, the file name, the
                        // temporary link, 0, the lower-case path from the link's metadata and this
                        // fragment's query.
                        final VideoModel videoModel = new VideoModel(System.currentTimeMillis(),
                                file.hashCode(),
                                file.getName(),
                                link.getLink(),
                                0,
                                link.getMetadata().getPathLower(), mQuery);

                        // Posted from the worker thread and tagged TYPE_DROP_BOX so subscribers
                        // can tell the source.
                        EventBus.getDefault().post(new NewVideoModel(videoModel, NewVideoModel.TYPE_DROP_BOX));
                    } catch (DbxException e) {
                        e.printStackTrace();
                        // A toast needs the main thread.
                        getActivity().runOnUiThread(() -> Toast.makeText(getActivity(), "Error occurred", Toast.LENGTH_SHORT).show());
                    }
                });
            }
        });

        // Replaces the layout manager set above, so the recycler ends up with a default vertical
        // LinearLayoutManager.
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        recycler.setAdapter(mVideoAdapter);

        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Scoped to the activity, so every fragment of that activity gets the same
        // DropboxViewModel instance.
        final DropboxViewModel viewModel = ViewModelProviders.of(getActivity()).get(DropboxViewModel.class);
        // The first load is not forced; only the swipe gesture below passes true.
        loadData(viewModel, mQuery, false);

        final SwipeRefreshLayout swipeRefreshLayout = view.findViewById(R.id.swipe_refresh);

        swipeRefreshLayout.setOnRefreshListener(() -> loadData(viewModel, mQuery, true));

        // Any emission, even null, stops the spinner.
        viewModel.getSearched().observe(this, files -> {
            if (files != null) {
                mVideoAdapter.setFiles(files);
            }

            swipeRefreshLayout.setRefreshing(false);
        });

        viewModel.getLoadState().observe(this, state -> {
            if (state != null) {
                switch (state.getCurState()) {
                    case LoadState.STATE_IDLE:
                        swipeRefreshLayout.setRefreshing(false);
                        break;
                    case LoadState.STATE_LOADING:
                        // Keeps a spinner the user's swipe already started from being restarted.
                        if (!swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(true);
                        }
                        break;
                    case LoadState.STATE_FINISH:
                        swipeRefreshLayout.setRefreshing(false);
                        break;
                    case LoadState.STATE_ERROR:
                        swipeRefreshLayout.setRefreshing(false);
                        break;
                }
            }
        });
    }

    /**
     * "ALL" or null loads everything; "cats" calls search.
     */
    private void loadData(DropboxViewModel viewModel, String query, boolean isForce) {
        if (query == null || query.equalsIgnoreCase("all")) {
            viewModel.loadAllVideo(isForce);
        } else {
            viewModel.search(query, isForce);
        }
    }
}
