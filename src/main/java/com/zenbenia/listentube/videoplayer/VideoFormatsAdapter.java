/*
 * RecyclerView adapter that lists the stream formats held in a SparseArray keyed by tag, one row
 * per entry in ascending key order, with a check icon on the selected row. Row positions are array
 * indexes, and keyAt turns a position back into its tag. Tapping a different row moves the
 * selection, reports that YtFile to the listener and redraws every row.
 */
package com.zenbenia.listentube.videoplayer;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import at.huber.youtubeExtractor.YtFile;

import com.zenbenia.listentube.R;
import com.zenbenia.listentube.profile.OnItemClickListener;

import java.util.Locale;

public class VideoFormatsAdapter extends RecyclerView.Adapter<VideoFormatsAdapter.FormatsHolder> implements View.OnClickListener {

    /**
     * An index into mFormats, not a tag.
     */
    private int mSelected = 0;
    private SparseArray<YtFile> mFormats = new SparseArray<>();
    private OnItemClickListener<YtFile> mItemClickListener;

    @NonNull
    @Override
    public FormatsHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View root = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.item_format, parent, false);
        return new FormatsHolder(root);
    }

    @Override
    public void onBindViewHolder(@NonNull FormatsHolder holder, int position) {
        // position is an index: keyAt gives its tag and get returns that entry, i.e. the
        // position'th file in key order.
        holder.bind(mFormats.get(mFormats.keyAt(position)), position);
    }

    @Override
    public int getItemCount() {
        return mFormats.size();
    }

    public void setFormats(SparseArray<YtFile> formats, int currentYtag) {
        mFormats = formats;
        // indexOfKey gives a negative value when the tag is absent, so then no row shows the icon.
        mSelected = mFormats.indexOfKey(currentYtag);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener<YtFile> listener) {
        mItemClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        // The tag is the row index stored by bind.
        int position = (int) v.getTag();
        // Tapping the row that is already selected does nothing and does not notify the listener.
        if (mSelected == position) {
            return;
        }
        mSelected = position;
        // mItemClickListener must be set before any row can be tapped.
        mItemClickListener.onItemClick(mFormats.get(mFormats.keyAt(position)), position);
        // A full refresh redraws both the old and the new selected row's icon.
        notifyDataSetChanged();
    }

    class FormatsHolder extends RecyclerView.ViewHolder {
        private View mRoot;
        private TextView mFormat;
        private ImageView mIconSelect;

        public FormatsHolder(View root) {
            super(root);
            mRoot = root;
            mFormat = root.findViewById(R.id.tv_format_name);
            mIconSelect = root.findViewById(R.id.iv_select_format);
        }

        public void bind(YtFile ytFile, int position) {
            mRoot.setTag(position);
            // Only the height is shown, so a format 720 pixels high reads "720p".
            mFormat.setText(String.format(Locale.getDefault(),"%dp", ytFile.getFormat().getHeight()));
            // INVISIBLE keeps the icon's space so all rows stay aligned.
            mIconSelect.setVisibility(mSelected != position ? View.INVISIBLE : View.VISIBLE);
            mRoot.setOnClickListener(VideoFormatsAdapter.this);
        }
    }
}
