/*
 * Shows the stream formats of the current video as a list and reports the user's choice over
 * EventBus instead of calling back into a host. newInstance stores the selected tag in the
 * arguments and onCreate reads it back. onCreateView builds the list and wires the close button
 * and row clicks to events. onViewCreated then fills the adapter from the shared VideoInfoRepo,
 * which depends on onCreateView having created mFormatsAdapter first.
 */
package com.zenbenia.listentube.videoplayer;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import at.huber.youtubeExtractor.YtFile;

import com.zenbenia.listentube.R;
import com.zenbenia.listentube.base.BaseFragment;
import com.zenbenia.listentube.ebmodels.ClosePlaybackSettingsCommand;
import com.zenbenia.listentube.ebmodels.UpdateYtFile;

import org.greenrobot.eventbus.EventBus;

public class PlaybackSettingsFragment extends BaseFragment {

    /**
     * Argument key for the selected format tag, which decides the row that starts with the check
     * icon.
     */
    private static final String SAVED_CUR_YTAG = "key_bundle_cur_ytag";

    private int mCurYtag;
    private VideoFormatsAdapter mFormatsAdapter;

    public static PlaybackSettingsFragment newInstance(int curYtag) {
        Bundle args = new Bundle();
        args.putInt(SAVED_CUR_YTAG, curYtag);
        PlaybackSettingsFragment fragment = new PlaybackSettingsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Without arguments mCurYtag keeps its default of 0.
            mCurYtag = args.getInt(SAVED_CUR_YTAG);
        }
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View parentView =
                inflater.inflate(R.layout.playback_settings, container, false);
        // The fragment does not remove itself; closing is left to whichever subscriber handles
        // ClosePlaybackSettingsCommand.
        parentView.findViewById(R.id.tv_close).setOnClickListener(v -> EventBus.getDefault().post(new ClosePlaybackSettingsCommand()));

        RecyclerView rvVideoFormats = parentView.findViewById(R.id.rv_video_formats);
        rvVideoFormats.setLayoutManager(new LinearLayoutManager(parentView.getContext(), RecyclerView.VERTICAL, false));
        mFormatsAdapter = new VideoFormatsAdapter();
        rvVideoFormats.setAdapter(mFormatsAdapter);
        // The adapter only calls back when a row other than the selected one is tapped, so each
        // UpdateYtFile event carries a newly chosen format.
        mFormatsAdapter.setOnItemClickListener((format, position) -> {
            EventBus.getDefault().post(new UpdateYtFile(format));
        });
        return parentView;
    }

    @Override
    public void onViewCreated(
            @NonNull View view,
            @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SparseArray<YtFile> ytFiles = VideoInfoRepo.getInstance().getYtFiles();
        // The adapter keeps the repository's own SparseArray and maps mCurYtag to a row index in
        // it.
        mFormatsAdapter.setFormats(ytFiles, mCurYtag);
    }
}
