/*
 * Shows related videos for the current video below two header rows. Position 0 is the video title,
 * and position 1 is its author with a thumbnail, both read from VideoInfoRepo. Later positions are
 * SearchResult rows offset by two. getItemViewType picks the row type from the position, and
 * onCreateViewHolder inflates a matching layout. Clicked rows report their list index, not the
 * adapter position, to the item click listener.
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

import at.huber.youtubeExtractor.VideoMeta;

import com.zenbenia.listentube.R;
import com.zenbenia.listentube.base.Holder;
import com.zenbenia.listentube.base.TitleHolder;
import com.zenbenia.listentube.profile.OnItemClickListener;
import com.zenbenia.listentube.videoplayer.VideoInfoRepo;
import com.google.api.services.youtube.model.SearchResult;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class YTRelatedVideoModelAdapter extends RecyclerView.Adapter<Holder> implements View.OnClickListener {
    private List<SearchResult> mVideoModels = new ArrayList<>();
    private OnItemClickListener<SearchResult> mItemClickListener;

    /**
     * View type codes; getItemViewType maps position 0, position 1 and everything after to these
     * three.
     */
    private static final int TYPE_HEADER_TITLE = 0;
    private static final int TYPE_HEADER_AUTHOR = 1;
    private static final int TYPE_REGULAR_ITEM = 2;

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        Holder holder;
        View rootView;
        switch (type) {
            case YTRelatedVideoModelAdapter.TYPE_HEADER_TITLE: {
                rootView = inflater.inflate(R.layout.item_title, viewGroup, false);
                holder = new TitleHolder(rootView, type);
                break;
            }
            case YTRelatedVideoModelAdapter.TYPE_HEADER_AUTHOR: {
                rootView = inflater.inflate(R.layout.header_item_video, viewGroup, false);
                holder = new ItemHolder(rootView, type);
                break;
            }
            // Any unknown type code falls through to the regular video row layout.
            default:
            case YTRelatedVideoModelAdapter.TYPE_REGULAR_ITEM: {
                rootView = inflater.inflate(R.layout.item_video, viewGroup, false);
                holder = new ItemHolder(rootView, TYPE_REGULAR_ITEM);
                break;
            }
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // Headers read the video meta from VideoInfoRepo, which must be set before binding.
        // Regular rows come after the two headers, so their index into mVideoModels is two less.
        if (holder.type == TYPE_HEADER_TITLE){
            ((TitleHolder) holder).bind(VideoInfoRepo.getInstance().getVideoMeta().getTitle());
        } else if (holder.type == TYPE_HEADER_AUTHOR){
            ((ItemHolder) holder).bindHeader(VideoInfoRepo.getInstance().getVideoMeta());
        }else {
            ((ItemHolder) holder).bindItem(mVideoModels.get(position - 2), false, position - 2);
        }
    }

    @Override
    public int getItemCount() {
        // The two headers are always counted, so an empty result list still shows the title and
        // author rows.
        return mVideoModels.size() + 2;
    }

    public void updateContent(List<SearchResult> videoModels) {
        mVideoModels.clear();
        mVideoModels.addAll(videoModels);
        notifyDataSetChanged();
    }

    public void setItemClickListener(OnItemClickListener<SearchResult> listener) {
        mItemClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        // The tag holds the list index set in bindItem, already reduced by two, so it indexes
        // mVideoModels directly. Clicks are dropped when no listener is set.
        int position = (int) v.getTag();
        if (mItemClickListener != null) {
            mItemClickListener.onItemClick(mVideoModels.get(position), position);
        }
    }

    class ItemHolder extends Holder {
        protected View mRoot;
        protected TextView mTitle;
        protected TextView mDescription;
        protected ImageView mThumbnail;

        public ItemHolder(View itemView, int type) {
            super(itemView, type);
            mRoot = itemView;
            mTitle = itemView.findViewById(R.id.tv_title);
            mDescription = itemView.findViewById(R.id.tv_description);
            mThumbnail = itemView.findViewById(R.id.iv_thumbnail);
        }

        public void bindItem(SearchResult model, boolean isSelected, int position) {
            // Given position - 2 by onBindViewHolder, so adapter position 5 stores index 3.
            mRoot.setTag(position);
            mRoot.setOnClickListener(YTRelatedVideoModelAdapter.this);

            mTitle.setText(model.getSnippet().getTitle());
            // The title colour depends on isSelected: the primary dark colour when selected, black
            // otherwise.
            mTitle.setTextColor(isSelected ? mRoot.getResources().getColor(R.color.colorPrimaryDark) : Color.BLACK);
            mDescription.setText(String.format(mRoot.getContext().getString(R.string.youtube_video_description), model.getSnippet().getChannelTitle(), 123));

            // Picasso loads the medium-size thumbnail URL from the result snippet into the row
            // image.
            Picasso.with(mRoot.getContext())
                    .load(model.getSnippet().getThumbnails().getMedium().getUrl())
                    .into(mThumbnail);
        }

        public void bindHeader(VideoMeta videoMeta){
            // The header row reuses ItemHolder views but leaves the root without a tag or click
            // listener, so tapping it does nothing.
            mTitle.setText(videoMeta.getAuthor());
            mDescription.setText(String.format(mRoot.getContext().getString(R.string.yt_video_subscribers_description), 14798));

            Picasso.with(mRoot.getContext())
                    .load(videoMeta.getThumbUrl())
                    .into(mThumbnail);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 gives the title header, position 1 the author header, and every later
        // position a regular row.
        int type;
        switch (position){
            case 0: {
                type = TYPE_HEADER_TITLE;
                break;
            }
            case 1: {
                type = TYPE_HEADER_AUTHOR;
                break;
            }
            default: {
                type = TYPE_REGULAR_ITEM;
                break;
            }
        }

        return type;
    }
}
