/*
 * Browses Dropbox folders in a pull-to-refresh list backed by the activity-scoped
 * DropboxViewModel. Folder clicks ask the view model to load that folder. File clicks resolve a
 * playback link on a worker thread, and swiping down calls refresh. Observers of the view model's
 * metadata and load state fill the adapter and keep the refresh spinner in step with loading.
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

import com.zenbenia.listentube.R;
import com.zenbenia.listentube.base.BaseFragment;
import com.zenbenia.listentube.utils.Logger;
import com.zenbenia.listentube.utils.WorkerThreadPool;
import com.zenbenia.listentube.videoplayer.DropboxViewModel;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.FolderMetadata;

public class DropboxFilesFragment extends BaseFragment {
    private static final String KEY_PATH = "key_path";
    private DropboxFilesAdapter mFilesAdapter;
    private DropboxViewModel mViewModel;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dropbox_list, container, false);
        RecyclerView filesRecyclerView = view.findViewById(R.id.files_list);
        // These callbacks read mViewModel, which onViewCreated assigns right after this method
        // returns, so it is set before any row can be clicked.
        mFilesAdapter = new DropboxFilesAdapter(PicassoClient.getPicasso(), new DropboxFilesAdapter.Callback() {
            @Override
            public void onFolderClicked(FolderMetadata folder) {
                mViewModel.load(folder.getPathLower(), false);
            }

            @Override
            public void onFileClicked(FileMetadata file) {
                // The current folder becomes the video's key, which DropboxMenuVideoFragment later
                // passes to findCacheFor to list the videos of that same folder.
                WorkerThreadPool.getInstance().submit(new DropboxFileClickedRunnable(file, mViewModel.getCurFolder()));
            }
        });
        filesRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        filesRecyclerView.setAdapter(mFilesAdapter);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Logger.d("onViewCreated");
        // The view model is scoped to the activity, so this fragment, DropboxPagerFragment and
        // DropboxMenuVideoFragment share one instance and its current folder.
        mViewModel = ViewModelProviders.of(getActivity()).get(DropboxViewModel.class);
        final SwipeRefreshLayout refreshLayout = view.findViewById(R.id.swipe_refresh);
        refreshLayout.setOnRefreshListener(() -> mViewModel.refresh());
        mViewModel.getMeta().observe(this, metadataList -> {
            // A null list keeps the previous rows. Any delivery stops the spinner, even when no
            // load-state change follows.
            if (metadataList != null) {
                mFilesAdapter.setFiles(metadataList);
            }
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
        });
        mViewModel.getLoadState().observe(this, loadStateModel -> {
            if (loadStateModel != null) {
                // Only STATE_LOADING shows the refresh indicator.
                switch (loadStateModel.getCurState()) {
                    case LoadState.STATE_IDLE: {
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }
                        break;
                    }
                    case LoadState.STATE_LOADING: {
                        if(!refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(true);
                        }
                        break;
                    }
                    case LoadState.STATE_FINISH: {
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }
                        break;
                    }
                    case LoadState.STATE_ERROR: {
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }
                        break;
                    }
                    // Unknown states leave the indicator as it is.
                    default:
                        break;
                }
            }
        });
    }

    private void showStub(View view, boolean isStubVisible) {
        view.findViewById(R.id.tv_not_found).setVisibility(isStubVisible ? View.VISIBLE : View.INVISIBLE);
    }
}
