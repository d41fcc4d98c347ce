/*
 * Lists the videos from the folder of the current Dropbox video, under a header row with its
 * title. The current VideoModel arrives as a Parcelable argument through newInstance. Its key
 * names the folder, whose cached listing is read from the activity-scoped DropboxViewModel and
 * filtered down to video files. Clicking a video plays it with the same key; clicking a folder
 * posts the FolderMetadata on the EventBus.
 */
package com.zenbenia.listentube.dropbox;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;

import com.zenbenia.listentube.R;
import com.zenbenia.listentube.base.BaseFragment;
import com.zenbenia.listentube.utils.WorkerThreadPool;
import com.zenbenia.listentube.videoplayer.DropboxViewModel;
import com.zenbenia.listentube.videoplayer.VideoModel;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.Metadata;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DropboxMenuVideoFragment extends BaseFragment {
    private static final String KEY = "key";
    protected DropboxViewModel mViewModel;
    private DropboxFilesAdapter mVideoAdapter;
    private VideoModel mCurModel;

    /**
     * Create this fragment only through this factory, because onCreate reads the model from the
     * arguments and both the file click handler and onViewCreated call mCurModel.getKey().
     */
    public static DropboxMenuVideoFragment newInstance(VideoModel model) {
        Bundle args = new Bundle();
        args.putParcelable(KEY, model);
        DropboxMenuVideoFragment fragment = new DropboxMenuVideoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mCurModel = args.getParcelable(KEY);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list, container, false);
        RecyclerView filesRecyclerView = view.findViewById(R.id.files_list);
        View refreshLayout = view.findViewById(R.id.swipe_refresh);
        // Pull-to-refresh is turned off because this list is built once from the cache and never
        // reloaded here.
        refreshLayout.setEnabled(false);
        filesRecyclerView.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.VERTICAL, false));
        mVideoAdapter = new DropboxFilesAdapter(PicassoClient.getPicasso(), new DropboxFilesAdapter.Callback() {
            @Override
            public void onFolderClicked(FolderMetadata folder) {
                EventBus.getDefault().post(folder);
            }

            @Override
            public void onFileClicked(FileMetadata file) {
                WorkerThreadPool.getInstance().submit(new DropboxFileClickedRunnable(file, mCurModel.getKey()));
            }
        });
        filesRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        filesRecyclerView.setAdapter(mVideoAdapter);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        mViewModel = ViewModelProviders.of(getActivity()).get(DropboxViewModel.class);
        // When findCacheFor returns null, no rows are set and the list stays empty.
        List<Metadata> items = mViewModel.findCacheFor(mCurModel.getKey());
        if (items != null) {
            List<Metadata> videos = new ArrayList<>();
            // The adapter throws on files that are not videos, so the same extension check keeps
            // only video files and drops folders.
            for (Metadata item : items) {
                if (item instanceof FileMetadata) {
                    String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(item.getName().substring(item.getName().lastIndexOf(".") + 1));
                    if (type != null && type.startsWith("video/")) {
                        videos.add(item);
                    }
                }
            }
            mVideoAdapter.setFiles(videos);
            // This adds the title header at position 0 above the filtered videos.
            mVideoAdapter.setCurrentModel(mCurModel);
        }
    }
}
