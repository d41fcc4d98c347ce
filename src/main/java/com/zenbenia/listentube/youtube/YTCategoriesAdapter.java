/*
 * Shows a list of YouTube video categories as rows with the category title and a fixed folder
 * icon. updateContent replaces the whole list. Each bound row stores its position in its view tag
 * and sends clicks to this adapter, which looks up the category at that position and passes it to
 * the item click listener.
 */
package com.zenbenia.listentube.youtube;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbenia.listentube.R;
import com.zenbenia.listentube.profile.OnItemClickListener;
import com.google.api.services.youtube.model.VideoCategory;

import java.util.ArrayList;
import java.util.List;

public class YTCategoriesAdapter extends RecyclerView.Adapter<YTCategoriesAdapter.VideoHolder> implements View.OnClickListener{
    /**
     * Owned by the adapter; updateContent copies into it, so later changes to the caller's list do
     * not show here.
     */
    private List<VideoCategory> mVideoCategoryModels = new ArrayList<>();
    private OnItemClickListener<VideoCategory> mItemClickListener;

    @NonNull
    @Override
    public VideoHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View rootView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_folder, viewGroup, false);
        return new VideoHolder(rootView);
    }

    @Override
    public void onBindViewHolder(@NonNull VideoHolder videoHolder, int position) {
        VideoCategory model = mVideoCategoryModels.get(position);
        videoHolder.bind(model, position);
    }

    @Override
    public int getItemCount() {
        return mVideoCategoryModels.size();
    }

    /**
     * Clears then copies and redraws every row; an empty list shows no rows.
     */
    public void updateContent(List<VideoCategory> videoCategoryModels){
        mVideoCategoryModels.clear();
        mVideoCategoryModels.addAll(videoCategoryModels);
        notifyDataSetChanged();
    }

    public void setItemClickListener(OnItemClickListener<VideoCategory> listener){
        mItemClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        // The tag holds the position written at bind time. A listener must have been set before
        // any row is clicked, as there is no null check here.
        int position = (int) v.getTag();
        mItemClickListener.onItemClick(mVideoCategoryModels.get(position), position);
    }

    class VideoHolder extends RecyclerView.ViewHolder {
        private View mRoot;
        private TextView mTitle;
        private ImageView mThumbnail;
        VideoHolder(View itemView) {
            super(itemView);
            mRoot = itemView;
            mTitle = itemView.findViewById(R.id.tv_title);
            mThumbnail = itemView.findViewById(R.id.iv_thumbnail);
        }

        void bind(VideoCategory model, int position){
            // Storing the position on the view lets one shared listener serve every row.
            mRoot.setTag(position);
            mRoot.setOnClickListener(YTCategoriesAdapter.this);

            mTitle.setText(model.getSnippet().getTitle());
            mThumbnail.setImageResource(R.drawable.folder_24);
        }
    }
}
