/*
 * Shows a list of local videos in a RecyclerView and lets the user refresh it with a swipe.
 * newInstance puts a VideoModel in the arguments, and onCreate reads it back before onCreateView
 * hands it to the adapter. A tap on an item does not open the video here; it posts a NewVideoModel
 * of TYPE_LOCAL_STORAGE on the default EventBus. The swipe calls update on a StorageVideoViewModel
 * that belongs to the activity, and each list the view model emits replaces the adapter content
 * and stops the refresh spinner.
 */
package com.zenbenia.listentube;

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

import com.zenbenia.listentube.base.BaseFragment;
import com.zenbenia.listentube.videoplayer.NewVideoModel;
import com.zenbenia.listentube.videoplayer.StorageVideoViewModel;
import com.zenbenia.listentube.videoplayer.VideoModel;
import com.zenbenia.listentube.videoplayer.VideoModelAdapter;

import org.greenrobot.eventbus.EventBus;

public class LocalVideoContentFragment extends BaseFragment {
    private static final String KEY = "key_bundle";
    private StorageVideoViewModel mViewModel;
    private VideoModel mCurModel;
    private VideoModelAdapter mVideoAdapter;

    public LocalVideoContentFragment() {
    }

    /**
     * The model goes into the arguments Bundle, not a field, so Android restores it when it
     * recreates the fragment.
     */
    public static LocalVideoContentFragment newInstance(VideoModel model){
        Bundle args = new Bundle();
        args.putParcelable(KEY, model);
        LocalVideoContentFragment itemFragment = new LocalVideoContentFragment();
        itemFragment.setArguments(args);
        return itemFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        // When the fragment is built with the no-argument constructor, as MainActivity does,
        // getArguments returns null and mCurModel stays null.
        if (args != null){
            mCurModel = args.getParcelable(KEY);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_storage_media, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.rv_storage_video);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.VERTICAL, false));
        // The adapter has to exist before onViewCreated runs, because the observer registered
        // there calls mVideoAdapter.updateContent.
        mVideoAdapter = new VideoModelAdapter(mCurModel);
        recyclerView.setAdapter(mVideoAdapter);
        mVideoAdapter.setItemClickListener((model, position) -> {
            EventBus.getDefault().post(new NewVideoModel(model, NewVideoModel.TYPE_LOCAL_STORAGE));
        });

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The view model is scoped to the activity, so it survives this fragment being replaced,
        // and it is the same instance any other fragment of the activity gets.
        mViewModel = ViewModelProviders.of(getActivity()).get(StorageVideoViewModel.class);
        SwipeRefreshLayout refreshLayout = view.findViewById(R.id.swipe_refresh);
        refreshLayout.setOnRefreshListener(() -> mViewModel.update());
        // The observer runs both for a refresh started by the swipe and for any other update, so
        // setRefreshing(false) also clears a spinner that was never shown.
        mViewModel.getVideoModels().observe(this, videoModel -> {
            mVideoAdapter.updateContent(videoModel);
            refreshLayout.setRefreshing(false);
        });
    }

}
