/*
 * RecyclerView adapter for the profile list. Each row shows the profile name and an icon chosen by
 * the profile's image number. A check mark and an accent-tinted icon appear when ProfileManager
 * reports the profile as current. The adapter itself is the click listener for every row: bind
 * stores the row position in the view tag, and onClick reads it back to pass the profile and
 * position to the registered listener.
 */
package com.zenbenia.listentube.profile;

import android.content.Context;
import android.content.res.ColorStateList;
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

public class ProfilesAdapter extends RecyclerView.Adapter<ProfilesAdapter.ProfilesViewHolder>
        implements View.OnClickListener {

    private List<Profile> mProfiles;
    private final Context mContext;
    private OnItemClickListener<Profile> mItemClickListener;

    public ProfilesAdapter(Context context) {
        mContext = context;
        mProfiles = new ArrayList<>();
    }

    @NonNull
    @Override
    public ProfilesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_profile, parent, false);
        return new ProfilesViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ProfilesViewHolder holder, int position) {
        // Skips binding when the list is empty, so a bind request during a list replacement cannot
        // index past the end.
        if (!mProfiles.isEmpty()) {
            Profile profile = mProfiles.get(position);
            boolean isSelected = ProfileManager.isCurrent(profile);
            holder.bind(profile, isSelected, position);
        }
    }

    @Override
    public int getItemCount() {
        return mProfiles.size();
    }

    public void newProfiles(List<Profile> profiles) {
        mProfiles.clear();
        mProfiles.addAll(profiles);
        // Replaces the whole list, so a full refresh is signalled instead of item-level changes.
        notifyDataSetChanged();
    }

    public void addProfiles(List<Profile> profiles) {
        mProfiles.addAll(profiles);
        // New items sit at the end. Example: 3 existing plus 2 added gives size 5, so the insert
        // starts at 5 - 2 = 3 and covers 2 items.
        notifyItemRangeInserted(mProfiles.size() - profiles.size(), profiles.size());
    }

    public void setOnItemClickListener(OnItemClickListener<Profile> itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    @Override
    public void onClick(View view) {
        int position = (int) view.getTag();
        // The listener must be set before any row is clicked, because it is called without a null
        // check.
        mItemClickListener.onItemClick(mProfiles.get(position), position);
    }

    class ProfilesViewHolder extends RecyclerView.ViewHolder {
        /**
         * A negated attribute matches the not-selected state. ColorStateList uses the first
         * matching spec, so selected icons get the accent color and all others get gray.
         */
        private int[] SELECTED = {android.R.attr.state_selected};
        private int[] UNSELECTED = {-android.R.attr.state_selected};

        private View mRoot;
        private TextView mTitle;
        private ImageView mProfileSelected;
        private ImageView mIcon;

        ProfilesViewHolder(View itemView) {
            super(itemView);
            mRoot = itemView;
            mTitle = itemView.findViewById(R.id.tv_profile_name);
            mProfileSelected = itemView.findViewById(R.id.checkbox_profile);
            mIcon = itemView.findViewById(R.id.iv_profile);

            mIcon.setImageTintList(new ColorStateList(
                    new int[][]{SELECTED, UNSELECTED},
                    new int[]{
                            mContext.getResources().getColor(R.color.colorAccent),
                            mContext.getResources().getColor(android.R.color.darker_gray)
                    }
            ));
        }

        void bind(Profile profile, boolean isSelected, int position) {
            mTitle.setText(profile.getName());
            // The position is cached in the tag at bind time and is the index onClick uses.
            mRoot.setTag(position);
            mProfileSelected.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
            mRoot.setOnClickListener(ProfilesAdapter.this);
            // The image number must be a valid index into ProfileManager.sIconRes.
            mIcon.setImageResource(ProfileManager.sIconRes[profile.getImageNumber()]);
            mIcon.setSelected(isSelected);
        }
    }
}
