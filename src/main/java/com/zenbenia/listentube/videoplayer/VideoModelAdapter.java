/*
 * Lists VideoModels, optionally led by a header row showing the title of the model passed to the
 * constructor. The header appears only when that model is non-null, fixed once in the constructor,
 * and then adapter positions are list indexes plus one. Rows whose path equals the current model's
 * path are drawn in the highlight color. Tapping a row makes it the current model and reports it
 * to the listener, but does not redraw any row.
 */
package com.zenbenia.listentube.videoplayer;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zenbenia.listentube.R;
import com.zenbenia.listentube.base.Holder;
import com.zenbenia.listentube.base.TitleHolder;
import com.zenbenia.listentube.profile.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class VideoModelAdapter extends RecyclerView.Adapter<Holder> implements View.OnClickListener {

    /**
     * View types; Holder.type carries them from onCreateViewHolder to onBindViewHolder.
     */
    private static final int ITEM_VIDEO = 0;
    private static final int ITEM_HEADER = 1;

    /**
     * Fixed at construction, so whether the header exists never changes later.
     */
    private final boolean mShowHeader;
    private VideoModel mCurModel;
    private List<VideoModel> mVideoModels;
    private OnItemClickListener<VideoModel> mItemClickListener;

    public VideoModelAdapter(VideoModel curModel) {
        mCurModel = curModel;
        mVideoModels = new ArrayList<>();
        // The header exists only when the adapter is constructed with a current model.
        mShowHeader = mCurModel != null;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(
            @NonNull ViewGroup parent,
            int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        Holder holder;
        if (viewType == ITEM_HEADER) {
            View root = inflater.inflate(R.layout.item_title, parent, false);
            holder = new TitleHolder(root, ITEM_HEADER);
        } else {
            View root = inflater.inflate(R.layout.item_video, parent, false);
            holder = new VideoModelAdapter.VideoHolder(root, ITEM_VIDEO);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(
            @NonNull Holder holder,
            int position) {
        // Only reached when mShowHeader is true, so mCurModel is then a model.
        if (holder.type == ITEM_HEADER) {
            ((TitleHolder) holder).bind(mCurModel.getTitle());
        } else {
            // Rows after the header are one place further down than their videos.
            int index = mShowHeader ? position - 1 : position;
            VideoModel model = mVideoModels.get(index);
            ((VideoModelAdapter.VideoHolder) holder)
                    .bind(model, mCurModel != null && model.getPath().equals(mCurModel.getPath()), index);
        }
    }

    @Override
    public int getItemCount() {
        // For example, 5 videos with a header give 6 rows.
        return mVideoModels.size() + (mShowHeader ? 1 : 0);
    }

    public void updateContent(List<VideoModel> videoModels) {
        // The items are copied into this adapter's own list, so later changes to the caller's list
        // don't reach it.
        mVideoModels.clear();
        mVideoModels.addAll(videoModels);
        notifyDataSetChanged();
    }

    public void setItemClickListener(OnItemClickListener<VideoModel> listener) {
        mItemClickListener = listener;
    }

    /**
     * The tag holds the list index set in bind. mItemClickListener must be set before rows are
     * clicked.
     */
    @Override
    public void onClick(View v) {
        int index = (int) v.getTag();
        // mCurModel changes without a notify call, so the highlight and header text update only
        // when rows are next bound.
        mCurModel = mVideoModels.get(index);
        mItemClickListener.onItemClick(mCurModel, index);
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 can be the header, and only when mShowHeader is set.
        return position == 0 && mShowHeader ? ITEM_HEADER : ITEM_VIDEO;
    }

    class VideoHolder extends Holder {

        private View mRoot;
        private TextView mTitle;
        private TextView mSize;
        private TextView mDescription;
        private ImageView mThumbnail;

        public VideoHolder(
                View root,
                int type) {
            super(root, type);
            mRoot = root;
            mTitle = root.findViewById(R.id.tv_title);
            mSize = root.findViewById(R.id.tv_size);
            mDescription = root.findViewById(R.id.tv_description);
            mThumbnail = root.findViewById(R.id.iv_thumbnail);
        }

        public void bind(VideoModel videoModel, boolean isSelected, int position) {
            mRoot.setTag(position);
            // Set on each bind because holders are reused for other rows.
            mRoot.setOnClickListener(VideoModelAdapter.this);
            mTitle.setText(videoModel.getTitle());
            mTitle.setTextColor(isSelected ? mRoot.getResources().getColor(R.color.colorPrimaryDark) : Color.BLACK);
            // The size text is hidden but keeps its space; its color still follows the selection.
            mSize.setVisibility(View.INVISIBLE);
            mSize.setTextColor(isSelected ? mRoot.getResources().getColor(R.color.colorPrimaryDark) : Color.BLACK);
            mDescription.setText(stringForTime(videoModel.getDuration()));
            // A gray placeholder fills the image until Glide finishes loading; centerCrop fills
            // the view without distortion.
            RequestOptions options = new RequestOptions()
                    .placeholder(new ColorDrawable(mRoot.getResources().getColor(R.color.colorBgGray)))
                    .centerCrop();
            // The image is loaded from the video's path.
            Glide.with(mRoot.getContext())
                    .load(videoModel.getPath())
                    .apply(options)
                    .into(mThumbnail);
        }


        /**
         * Splits milliseconds into h:mm:ss or mm:ss. For example, 3,725,000 ms is 3725 s, giving 1
         * hour, 2 minutes and 5 seconds, so "1:02:05"; 65,000 ms gives "01:05".
         */
        private String stringForTime(long millis) {
            long totalSeconds = millis / 1000;
            long seconds = totalSeconds % 60;
            long minutes = (totalSeconds / 60) % 60;
            long hours = totalSeconds / 3600;
            // Hours are not capped, so 100 hours shows as "100:00:00".
            if (hours > 0) {
                return String.format(Locale.getDefault(), "%d:%02d:%02d", hours, minutes, seconds);
            } else {
                return String.format(Locale.getDefault(),"%02d:%02d", minutes, seconds);
            }
        }
    }
}
