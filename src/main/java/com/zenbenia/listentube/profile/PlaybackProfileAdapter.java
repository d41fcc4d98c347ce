/*
 * Shows profiles in a RecyclerView, followed by one extra trailing slot that offers a new profile.
 * Every row uses the adapter as its click listener. Each bind stores the row position as the view
 * tag, and onClick maps that position back to a profile, or to null for the trailing slot, before
 * calling the item listener. setOnItemClickListener must be called before any row is clicked.
 */
package com.zenbenia.listentube.profile;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbenia.listentube.R;

import java.util.ArrayList;
import java.util.List;

public class PlaybackProfileAdapter extends RecyclerView.Adapter<PlaybackProfileAdapter.Holder>
        implements
        View.OnClickListener {

    private final Context mContext;
    private List<Profile> mProfiles;
    private OnItemClickListener<Profile> mItemClickListener;

    public PlaybackProfileAdapter(Context context) {
        this.mContext = context;
        mProfiles = new ArrayList<>();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.circle_item_profile, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // The last position is always the new-profile slot. With 3 profiles the count is 4, so
        // positions 0 to 2 bind profiles and 3 binds empty; with no profiles, position 0 binds
        // empty.
        if (mProfiles.isEmpty() || position >= getItemCount() - 1) {
            holder.bindEmpty(position);
        } else {
            Profile profile = mProfiles.get(position);
            holder.bind(profile, ProfileManager.isCurrent(profile), position);
        }
    }

    @Override
    public int getItemCount() {
        return mProfiles.size() + 1;
    }

    public void newProfiles(List<Profile> profiles) {
        mProfiles.clear();
        mProfiles.addAll(profiles);
        notifyDataSetChanged();
    }

    public void addProfiles(List<Profile> profiles) {
        mProfiles.addAll(profiles);
        // The range starts at the old size: 3 profiles plus 2 added gives a range of length 2
        // starting at 3.
        notifyItemRangeInserted(mProfiles.size() - profiles.size(), profiles.size());
    }

    public void setOnItemClickListener(OnItemClickListener<Profile> listener) {
        this.mItemClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        // The tag is the Integer stored by bind or bindEmpty.
        int position = (int) v.getTag();
        mItemClickListener.onItemClick(position < getItemCount() - 1 ? mProfiles.get(position) : null, position);
    }

    public class Holder extends RecyclerView.ViewHolder {

        private final ImageView mImage;
        private View mRoot;
        private TextView mTitle;

        public Holder(View root) {
            super(root);
            this.mRoot = root;

            mTitle = mRoot.findViewById(R.id.tv_title);
            mImage = mRoot.findViewById(R.id.iv_image);

            // One listener serves all rows; the position comes from the tag, not from the holder.
            mRoot.setOnClickListener(PlaybackProfileAdapter.this);
        }

        public void bind(Profile profile, boolean isCurrent, int position) {
            mTitle.setText(profile.getName());
            // imageNumber must index sIconRes, which has 15 entries, so 0 to 14; any other value
            // throws.
            mImage.setImageResource(ProfileManager.sIconRes[profile.getImageNumber()]);

            // Selection is set for the current profile and cleared otherwise, because recycled
            // views keep their old state.
            mImage.setSelected(isCurrent);
            mTitle.setSelected(isCurrent);

            mRoot.setTag(position);
        }

        public void bindEmpty(int position) {
            mTitle.setText(mRoot.getResources().getString(R.string.new_profile));
            mImage.setImageResource(R.drawable.ic_plus);

            mImage.setSelected(false);
            mTitle.setSelected(false);

            mRoot.setTag(position);
        }
    }
}
