/*
 * Shows Dropbox metadata as folder and video rows, optionally preceded by a header row with the
 * current video's title. When a current model is set, position 0 is the header and every later
 * position p maps to mFiles index p − 1. getItemCount, getItemViewType and onBindViewHolder all
 * apply that same offset. Row clicks pass through MetadataViewHolder to the Callback as folder or
 * file clicks.
 */
package com.zenbenia.listentube.dropbox;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbenia.listentube.R;
import com.zenbenia.listentube.base.Holder;
import com.zenbenia.listentube.base.TitleHolder;
import com.zenbenia.listentube.videoplayer.VideoModel;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.Metadata;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DropboxFilesAdapter extends RecyclerView.Adapter<Holder> {
    /**
     * View types from getItemViewType are stored as each holder's type, which onBindViewHolder
     * checks to tell the header from metadata rows.
     */
    private static final int ITEM_FOLDER = 0;
    private static final int ITEM_VIDEO = 1;
    private static final int ITEM_HEADER = 2;

    /**
     * Item Click listener subject.
     */
    private final Callback mCallback;
    private final Picasso mPicasso;
    /**
     * setFiles copies the given elements into this list, so later changes to the caller's list do
     * not alter the rows.
     */
    private List<Metadata> mFiles = new ArrayList<>();
    private VideoModel mCurModel;

    public DropboxFilesAdapter(Picasso picasso, Callback callback) {
        this.mPicasso = picasso;
        this.mCallback = callback;
    }

    public void setFiles(List<Metadata> mFiles) {
        this.mFiles.clear();
        this.mFiles.addAll(mFiles);
        notifyDataSetChanged();
    }

    /**
     * A non-null model adds a header at position 0 and shifts every file one place down; this
     * method does not notify the RecyclerView itself.
     */
    public void setCurrentModel(VideoModel curModel) {
        mCurModel = curModel;
    }

    @Override
    @NonNull
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        Holder holder;
        View layout;
        switch (viewType) {
            case ITEM_FOLDER: {
                LayoutInflater inflater = LayoutInflater.from(context);
                layout = inflater.inflate(R.layout.item_folder, parent, false);
                holder = new MetadataViewHolder(layout, ITEM_FOLDER);
                break;
            }
            case ITEM_VIDEO: {
                LayoutInflater inflater = LayoutInflater.from(context);
                layout = inflater.inflate(R.layout.item_video, parent, false);
                holder = new MetadataViewHolder(layout, ITEM_VIDEO);
                break;
            }
            default: {
                layout = LayoutInflater.from(context).inflate(R.layout.item_title, parent, false);
                holder = new TitleHolder(layout, ITEM_HEADER);
            }
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        if (holder.type == ITEM_HEADER) {
            TitleHolder header = (TitleHolder) holder;
            header.bind(mCurModel != null ? mCurModel.getTitle() : "");
        } else {
            MetadataViewHolder metadataViewHolder = (MetadataViewHolder) holder;
            // Rows after the header are one place further down than their files.
            Metadata metadata = mFiles.get(mCurModel != null ? position - 1 : position);
            metadataViewHolder.bind(metadata);
        }
    }

    @Override
    public long getItemId(int position) {
        return mFiles.get(position).getPathLower().hashCode();
    }

    @Override
    public int getItemCount() {
        // Example: 3 files plus a current model give 4 rows, the header included.
        return ((mFiles == null) ? 0 : mFiles.size()) + (mCurModel != null ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0 && mCurModel != null) {
            return ITEM_HEADER;
        }
        Metadata file = mFiles.get(mCurModel != null ? position - 1 : position);
        if (file instanceof FileMetadata) {
            // The MIME type comes from the text after the last dot, so "clip.mp4" gives "mp4" and
            // then video/mp4, which is ITEM_VIDEO. A name without a dot gets lastIndexOf −1, so
            // the whole name is looked up.
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.getName().substring(file.getName().lastIndexOf(".") + 1));
            if (type != null && type.startsWith("video/")) {
                return ITEM_VIDEO;
            }
        } else if (file instanceof FolderMetadata) {
            return ITEM_FOLDER;
        }
        // Non-video files and any other Metadata subtype end up here, so lists given to setFiles
        // must hold only folders and video files.
        throw new IllegalStateException("Unknown Dropbox Metadata type");
    }

    /**
     * mItem remembers the metadata bound last, so after a view is recycled onClick reports the
     * item the row now shows.
     */
    public class MetadataViewHolder extends Holder implements View.OnClickListener {
        private final View mRoot;
        private final TextView mTitle;
        private final TextView mSize;
        private final TextView mDescription;
        private final ImageView mThumbnail;
        private Metadata mItem;

        public MetadataViewHolder(View itemView, int type) {
            super(itemView, type);
            mRoot = itemView;
            mTitle = itemView.findViewById(R.id.tv_title);
            mSize = itemView.findViewById(R.id.tv_size);
            mDescription = itemView.findViewById(R.id.tv_description);
            mThumbnail = itemView.findViewById(R.id.iv_thumbnail);
            mRoot.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mItem instanceof FolderMetadata) {
                mCallback.onFolderClicked((FolderMetadata) mItem);
            } else if (mItem instanceof FileMetadata) {
                mCallback.onFileClicked((FileMetadata) mItem);
            }
        }

        public void bind(Metadata item) {
            mItem = item;
            mTitle.setText(mItem.getName());
            if (item instanceof FileMetadata) {
                // This is the same extension check as in getItemViewType; files that fail it only
                // get their title set.
                String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(item.getName().substring(item.getName().lastIndexOf(".") + 1));
                if (type != null && type.startsWith("video/")) {
                    FileMetadata fileMetadata = (FileMetadata) item;
                    // The size is shown in mebibytes with one decimal: 5,242,880 bytes / 1,048,576
                    // gives "5.0 MB". The decimal separator follows the default locale.
                    mSize.setText(String.format(Locale.getDefault(), "%.1f MB", fileMetadata.getSize()/(1024 * 1024.0)));
                    Uri path = FileThumbnailRequestHandler.buildPicassoUri(fileMetadata);
                    // The grey placeholder shows until the thumbnail request from
                    // FileThumbnailRequestHandler completes. NetworkPolicy.OFFLINE tells Picasso
                    // not to go to the network for it.
                    mPicasso.load(path)
                            .networkPolicy(NetworkPolicy.OFFLINE)
                            .placeholder(new ColorDrawable(mRoot.getResources().getColor(R.color.colorBgGray)))
                            .into(mThumbnail);
                    mDescription.setText(item.getPathLower());
                }
            } else if (item instanceof FolderMetadata) {
                mTitle.setText(item.getName());
                mThumbnail.setImageResource(R.drawable.folder_24);
            }
        }
    }

    public interface Callback {
        void onFolderClicked(FolderMetadata folder);

        void onFileClicked(FileMetadata file);
    }
}
