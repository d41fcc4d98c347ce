/*
 * Shows the settings page that lists profiles vertically and lets the user pick or clear the
 * current one, or, when ProfileManager reports the Petralex app missing, a block with a download
 * button instead. The install check runs on every resume, so the page updates after the user comes
 * back from installing. Loading, profile management and exit are handed to the host activity
 * through the callback interface, which the host must implement.
 */
package com.zenbenia.listentube.settings;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zenbenia.listentube.R;
import com.zenbenia.listentube.base.BaseFragment;
import com.zenbenia.listentube.ebmodels.ToolbarTitle;
import com.zenbenia.listentube.profile.ProfileManager;
import com.zenbenia.listentube.profile.ProfilesAdapter;

import org.greenrobot.eventbus.EventBus;

public class PetralexSettingsFragment extends BaseFragment {

    /**
     * Host activity, set by the cast in onAttach and used by the click handlers.
     */
    private PetralexSettingsFragmentCallback mActivity;

    private RecyclerView mRvProfiles;

    private View mSettingsRoot;
    private View mBlockPetralexNotFound;
    private View mManageProfileSettings;

    private ProfilesAdapter mProfilesAdapter;

    public interface PetralexSettingsFragmentCallback {
        void onLoadPetralex();

        void onManagePetralexProfile();

        void onPetralexSettingsExit();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the callback makes this cast throw ClassCastException on
        // attach.
        mActivity = (PetralexSettingsFragmentCallback) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_settings_petralex, container, false);

        Toolbar toolbar = root.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.title_settings);

        mSettingsRoot = root.findViewById(R.id.petralex_settings_root);
        mBlockPetralexNotFound = root.findViewById(R.id.block_petralex_not_found);

        mManageProfileSettings = root.findViewById(R.id.manage_profiles);

        // Opening profile management is left to the host.
        mManageProfileSettings.setOnClickListener((View v) -> {
            mActivity.onManagePetralexProfile();
        });

        mRvProfiles = root.findViewById(R.id.rv_profiles);
        mRvProfiles.setLayoutManager(new LinearLayoutManager(root.getContext(), LinearLayoutManager.VERTICAL, false));
        mProfilesAdapter = new ProfilesAdapter(root.getContext());
        mRvProfiles.setAdapter(mProfilesAdapter);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        /*
         * Set observer on profiles data
         */
        ProfileManager.getInstance().getProfiles().observe(getViewLifecycleOwner(), profiles -> {
            if (profiles != null) {
                mProfilesAdapter.newProfiles(profiles);
            }
        });

        /*
         * Set observer on item click event
         */
        mProfilesAdapter.setOnItemClickListener((profile, position) -> {
            if (ProfileManager.isCurrent(profile)) {
                ProfileManager.setCurrent(null);
            } else {
                ProfileManager.setCurrent(profile);
            }
            mProfilesAdapter.notifyDataSetChanged();
        });

        // The title also goes out on the event bus, besides the toolbar title set in onCreateView.
        EventBus.getDefault().post(new ToolbarTitle(getResources().getString(R.string.petralex)));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Guarded in case the fragment has no view; the check repeats on each resume so installing
        // the app while away switches the page back to settings.
        View root = getView();
        if (root != null) {
            showBlockToLoadPetralex(root, !ProfileManager.getInstance().checkPetralexInstalled(getActivity()));
        }
    }

    /**
     * Determines whether to show or hide block of settings
     *
     * @param root fragment root view
     * @param show if true show message about need to download other
     *             application, else show setting page
     */
    private void showBlockToLoadPetralex(View root, boolean show) {
        // INVISIBLE keeps both blocks' layout space; the button listener is set again each time
        // the block is shown, replacing the previous one.
        if (show) {
            mBlockPetralexNotFound.setVisibility(View.VISIBLE);
            mSettingsRoot.setVisibility(View.INVISIBLE);
            Button btnLoadPetralex = root.findViewById(R.id.btn_load_petralex);
            btnLoadPetralex.setOnClickListener(view -> mActivity.onLoadPetralex());
        } else {
            mBlockPetralexNotFound.setVisibility(View.INVISIBLE);
            mSettingsRoot.setVisibility(View.VISIBLE);
        }
    }


}
