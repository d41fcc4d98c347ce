/*
 * Shows YouTube Video models as RecyclerView rows and reports a tapped row to one optional
 * listener. updateContent replaces the whole list and redraws every row. Each bind stores the
 * row's position in the row view's tag and sets this adapter as the click handler, so onClick
 * reads that tag back to find the tapped video. Each row holds the title, the duration converted
 * by stringForTime, a channel and view-count line, and a thumbnail loaded by Picasso.
 */
package com.zenbenia.listentube.youtube;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbenia.listentube.R;
import com.zenbenia.listentube.profile.OnItemClickListener;
import com.google.api.services.youtube.model.Video;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class YTVideoModelAdapter extends RecyclerView.Adapter<YTVideoModelAdapter.VideoHolder> implements View.OnClickListener {
    private OnItemClickListener<Video> mItemClickListener;
    /**
     * Owned by the adapter: updateContent copies the caller's items into this list instead of
     * keeping the caller's list.
     */
    private List<Video> mVideoModels = new ArrayList<>();

    @NonNull
    @Override
    public VideoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.youtube_item_video, parent, false);

        return new VideoHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull VideoHolder holder, int position) {
        // The selected flag is passed as false here, so titles are always drawn in black.
        holder.bind(mVideoModels.get(position), false, position);
    }

    @Override
    public int getItemCount() {
        return mVideoModels.size();
    }

    /**
     * Clears before copying, so the new list fully replaces the old one, with no merging or
     * removal of duplicates; notifyDataSetChanged then rebinds every visible row.
     */
    public void updateContent(List<Video> newModels) {
        mVideoModels.clear();
        mVideoModels.addAll(newModels);
        notifyDataSetChanged();
    }

    public void setItemClickListener(OnItemClickListener<Video> itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    @Override
    public void onClick(View v) {
        // The tag is the Integer set in bind, so the position is the one from the row's latest
        // bind; with no listener set, the tap is ignored.
        int position = (int) v.getTag();
        if (mItemClickListener != null) {
            mItemClickListener.onItemClick(mVideoModels.get(position), position);
        }
    }

    class VideoHolder extends RecyclerView.ViewHolder {
        private View mRoot;

        private TextView mTitle;
        private TextView mDescription;
        private TextView mSize;

        private ImageView mThumbnail;

        public VideoHolder(View itemView) {
            super(itemView);
            mRoot = itemView;
            mTitle = itemView.findViewById(R.id.tv_title);
            mSize = itemView.findViewById(R.id.tv_size);
            mDescription = itemView.findViewById(R.id.tv_description);
            mThumbnail = itemView.findViewById(R.id.iv_thumbnail);
        }

        public void bind(Video model, boolean selected, int position) {
            // The position is stored here so that the single shared onClick can tell which row was
            // tapped.
            mRoot.setTag(position);
            mRoot.setOnClickListener(YTVideoModelAdapter.this);
            mTitle.setText(model.getSnippet().getTitle());
            mTitle.setTextColor(selected ? mRoot.getResources().getColor(R.color.colorPrimaryDark)
                    : Color.BLACK);

            mSize.setText(stringForTime(model.getContentDetails().getDuration()));
            // The format string receives two arguments in this order: the channel title, then the
            // view count.
            mDescription.setText(String.format(mRoot.getContext()
                    .getString(R.string.youtube_video_description),
                    model.getSnippet().getChannelTitle(),
                    model.getStatistics().getViewCount()));

            // Picasso loads the medium-size thumbnail URL into the image view in the background.
            Picasso.with(mRoot.getContext()).load(
                    model.getSnippet().getThumbnails().getMedium().getUrl())
                    .into(mThumbnail);
        }

        // Turns an ISO 8601 duration such as "PT1H2M3S" into "1:2:3"
        private String stringForTime(String durationText) {
            // Strips the letters, without zero padding; minutes or seconds missing after a larger
            // unit count as 0: "PT4M5S" gives "4:5", "PT4M" gives "4:0" and "PT45S" gives "45".
            return durationText.replace("PT", "")
                    .replaceAll("H(?=\\d+S|$)", "H0M")
                    .replaceAll("M$", "M0S")
                    .replace("H", ":")
                    .replace("M", ":")
                    .replace("S", "");
        }
    }
}
