/*
 * Immutable description of one playable video: date added, id, title, path, duration, thumbnail
 * path and key. It can be carried in a Parcel. The Parcel constructor reads the fields in exactly
 * the order writeToParcel writes them, so adding or reordering a field means changing both.
 */
package com.zenbenia.listentube.videoplayer;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoModel implements Parcelable {

    /**
     * Android finds a Parcelable's creator by the field name CREATOR, so it must stay public,
     * static and named so.
     */
    public static final Creator<VideoModel> CREATOR = new Creator<VideoModel>() {
        @Override
        public VideoModel createFromParcel(Parcel in) {
            return new VideoModel(in);
        }

        @Override
        public VideoModel[] newArray(int size) {
            return new VideoModel[size];
        }
    };

    private final long mDateAdded;
    private final long mId;
    private final String mTitle;
    /**
     * PlayerService compares paths to decide whether a model is already prepared, and
     * VideoModelAdapter uses them to mark the current row.
     */
    private final String mPath;
    /**
     * VideoModelAdapter.stringForTime reads this as milliseconds.
     */
    private final long mDuration;
    private final String mThumbnailPath;
    private final String mKey;

    public VideoModel(
            long dateAdded,
            long id,
            String title,
            String path,
            long duration,
            String thumbnailPath,
            String key
    ) {
        mDateAdded = dateAdded;
        mId = id;
        mTitle = title;
        mPath = path;
        mDuration = duration;
        mThumbnailPath = thumbnailPath;
        mKey = key;
    }

    public String getKey() {
        return mKey;
    }

    public long getDateAdded() {
        return mDateAdded;
    }

    public long getId() {
        return mId;
    }

    public String getPath() {
        return mPath;
    }

    public long getDuration() {
        return mDuration;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getThumbnailPath() {
        return mThumbnailPath;
    }

    /**
     * Read order must match writeToParcel field by field.
     */
    protected VideoModel(Parcel in) {
        mDateAdded = in.readLong();
        mId = in.readLong();
        mTitle = in.readString();
        mPath = in.readString();
        mDuration = in.readLong();
        mThumbnailPath = in.readString();
        mKey = in.readString();
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mDateAdded);
        dest.writeLong(mId);
        dest.writeString(mTitle);
        dest.writeString(mPath);
        dest.writeLong(mDuration);
        dest.writeString(mThumbnailPath);
        dest.writeString(mKey);
    }

    @Override
    public String toString() {
        // Date added, id and key are left out of this text.
        return "VideoModel{" +
                "mTitle='" + mTitle + '\'' +
                ", mPath='" + mPath + '\'' +
                ", mDuration=" + mDuration +
                ", mThumbnailPath=" + mThumbnailPath +
                '}';
    }
}
