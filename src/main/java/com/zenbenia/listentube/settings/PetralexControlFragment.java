/*
 * Builds the in-player panel for choosing a playback profile and tuning amplification formula,
 * bass, treble and output gain. Every control writes into the shared ProfileSettings singleton,
 * and the observers registered in onViewCreated forward formula, bass and treble changes to
 * NativeBridge. A click on a profile toggles ProfileManager's current profile, posts a sticky
 * UpdatedProfile event and shows or hides the tuning controls. onCreateView must run before
 * onViewCreated, because the profile observer there feeds the adapter created in onCreateView.
 */
package com.zenbenia.listentube.settings;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.zenbenia.listentube.R;
import com.zenbenia.listentube.base.BaseFragment;
import com.zenbenia.listentube.custom_view.LinearSeekBar;
import com.zenbenia.listentube.ebmodels.ClosePlaybackSettingsCommand;
import com.zenbenia.listentube.ebmodels.LoadProfilesCommand;
import com.zenbenia.listentube.ebmodels.UpdatedProfile;
import com.zenbenia.listentube.profile.PlaybackProfileAdapter;
import com.zenbenia.listentube.profile.Profile;
import com.zenbenia.listentube.profile.ProfileManager;
import com.zenbenia.listentube.profile.ProfileSettings;
import com.zenbenia.listentube.utils.DeviceManager;
import com.zenbenia.listentube.videoplayer.NativeBridge;

import org.greenrobot.eventbus.EventBus;

public class PetralexControlFragment extends BaseFragment {

    /**
     * Created in onCreateView and filled by the profiles observer in onViewCreated; it is also
     * refreshed after each profile toggle.
     */
    private PlaybackProfileAdapter mProfilesAdapter;
    /**
     * Scale between the gain bar and the stored output gain: progress 0..1000 maps to 0.0..1.0.
     */
    private static final int MAX_VOLUME_GAIN = 1000;

    /**
     * Shared by the bass and treble bars, each change is stored as a fraction of that bar's max,
     * so a progress of 25 with max 100 stores 0.25. It ignores fromUser, so it is attached only
     * after the initial setProgress calls below; otherwise restoring a value would write its
     * truncated copy back.
     */
    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            switch (seekBar.getId()) {
                case R.id.lsb_bass:
                    ProfileSettings.getInstance().setBass(progress * 1.0 / seekBar.getMax());
                    break;
                case R.id.lsb_treb:
                    ProfileSettings.getInstance().setTreb(progress * 1.0 / seekBar.getMax());
                    break;
                // Any other bar that reaches this listener is ignored.
                default:

                    break;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.petralex_formula_controll, container, false);
        root.findViewById(R.id.tv_close).setOnClickListener(v -> EventBus.getDefault().post(new ClosePlaybackSettingsCommand()));

        RecyclerView rvProfiles = root.findViewById(R.id.rv_profiles);


        rvProfiles.setLayoutManager(new LinearLayoutManager(root.getContext(), LinearLayoutManager.HORIZONTAL, false));

        mProfilesAdapter = new PlaybackProfileAdapter(root.getContext());

        /*
         * Set callback action on item click
         */
        mProfilesAdapter.setOnItemClickListener((profile, position) -> handleProfileClick(root, profile));

        rvProfiles.setAdapter(mProfilesAdapter);

        RadioGroup settingsAmplification = root.findViewById(R.id.rg_amplification);
        // The saved selection is restored before the change listener is attached, so this check
        // does not write back. DECTONE has no button here and clears the group; an unknown type
        // keeps the layout's default.
        switch (ProfileSettings.getInstance().getFormulaType()) {
            case Profile.NAL:
                settingsAmplification.check(R.id.rbtn_formula_nal);
                break;
            case Profile.BERGER:
                settingsAmplification.check(R.id.rbtn_formula_berger);
                break;
            case Profile.POGO:
                settingsAmplification.check(R.id.rbtn_formula_pogo);
                break;
            case Profile.PETRALEX:
                settingsAmplification.check(R.id.rbtn_formula_petralex);
                break;
            case Profile.DECTONE:
                settingsAmplification.clearCheck();
                break;
            default:
                break;
        }

        // Only the four formula buttons change the stored type; a cleared group reports -1,
        // matches none and keeps the type.
        settingsAmplification.setOnCheckedChangeListener((RadioGroup group, int checkedId) -> {
            if (checkedId == R.id.rbtn_formula_petralex) {
                ProfileSettings.getInstance().setFormulaType(Profile.PETRALEX);
            }

            if (checkedId == R.id.rbtn_formula_nal) {
                ProfileSettings.getInstance().setFormulaType(Profile.NAL);
            }

            if (checkedId == R.id.rbtn_formula_pogo) {
                ProfileSettings.getInstance().setFormulaType(Profile.POGO);
            }

            if (checkedId == R.id.rbtn_formula_berger) {
                ProfileSettings.getInstance().setFormulaType(Profile.BERGER);
            }
        });

        LinearSeekBar lsbBass = root.findViewById(R.id.lsb_bass);
        // The stored fraction times max is truncated to int, so 0.255 with max 100 restores as 25.
        lsbBass.setProgress((int) (ProfileSettings.getInstance().getBass() * lsbBass.getMax()));
        lsbBass.setOnSeekBarChangeListener(onSeekBarChangeListener);

        LinearSeekBar lsbTreb = root.findViewById(R.id.lsb_treb);
        lsbTreb.setProgress((int) (ProfileSettings.getInstance().getTreb() * lsbTreb.getMax()));
        lsbTreb.setOnSeekBarChangeListener(onSeekBarChangeListener);


        LinearSeekBar sbVolumeGain = root.findViewById(R.id.seek_volume_gain);
        // setMax must come first, since a SeekBar clamps progress to its current max and a stored
        // 0.5 (progress 500) would otherwise be cut to the default maximum.
        sbVolumeGain.setMax(MAX_VOLUME_GAIN);
        sbVolumeGain.setProgress((int) (ProfileSettings.getInstance().getOutputGain() * MAX_VOLUME_GAIN));

        sbVolumeGain.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only the user's own moves are stored, so programmatic progress changes leave the
                // saved gain alone; progress 750 stores 0.75f.
                if (fromUser) {
                    ProfileSettings.getInstance().setOutputGain(progress / (float) MAX_VOLUME_GAIN);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // With no current profile, the formula, bass, treble and gain controls start hidden.
        if (!profileActive()) {
            showAudioControls(root, false);
        }

        return root;
    }

    /**
     * GONE rather than INVISIBLE, so hidden controls take no layout space and the panel shrinks.
     */
    private void showAudioControls(@NonNull View root, boolean show) {
        root.findViewById(R.id.rg_amplification).setVisibility(show ? View.VISIBLE : View.GONE);
        root.findViewById(R.id.settings_bass).setVisibility(show ? View.VISIBLE : View.GONE);
        root.findViewById(R.id.settings_high).setVisibility(show ? View.VISIBLE : View.GONE);

        root.findViewById(R.id.settings_volume_gain).setVisibility(show ? View.VISIBLE : View.GONE);

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Bound to the view lifecycle so the observer goes away with the view; null lists are
        // skipped.
        ProfileManager.getInstance().getProfiles().observe(getViewLifecycleOwner(), profiles -> {
            if (profiles != null) {
                mProfilesAdapter.newProfiles(profiles);
            }
        });

        // The formula type reaches the native side only while a profile is current, whereas bass
        // and treble below are forwarded whenever they are non-null.
        ProfileSettings.getInstance().setFormulaTypeObserver(getActivity(), formulaType -> {
            if (formulaType != null && ProfileManager.CURRENT != null) {
                NativeBridge.getInstance().setFormulaType(formulaType);
            }
        });

        ProfileSettings.getInstance().setBassObserver(getActivity(), bassGain -> {
            if (bassGain != null) {
                NativeBridge.getInstance().setBass(bassGain.floatValue());
            }
        });

        ProfileSettings.getInstance().setTrebObserver(getActivity(), trebGain -> {
            if (trebGain != null) {
                NativeBridge.getInstance().setTreb(trebGain.floatValue());
            }
        });
    }

    /**
     * Toggles the profile: clicking the active one clears it. The sticky post keeps the latest
     * UpdatedProfile, null when cleared, for subscribers that register later, and
     * notifyDataSetChanged redraws the selection marks.
     */
    private void updateProfile(View root, Profile profile) {
        if (ProfileManager.isCurrent(profile)) {
            ProfileManager.setCurrent(null);
            EventBus.getDefault().postSticky(new UpdatedProfile(null));
            showAudioControls(root, false);
        } else {
            ProfileManager.setCurrent(profile);
            showAudioControls(root, true);
            EventBus.getDefault().postSticky(new UpdatedProfile(profile));
        }


        mProfilesAdapter.notifyDataSetChanged();
    }

    /**
     * A null profile asks for profiles to be loaded instead of selecting one. Activating with no
     * output device and no earlier warning waits for the dialog's OK; dismissing it changes
     * nothing and leaves the warning flag unset, so it appears again on the next try. Deactivating
     * never shows the warning.
     */
    private void handleProfileClick(View root, Profile profile) {
        if (profile == null) {
            EventBus.getDefault().post(new LoadProfilesCommand());
            showAudioControls(root, false);
            return;
        }
        if (!profileActive()) {
            // Warn once before enabling a profile with no headset
            if (DeviceManager.getInstance().getCurrentDevice() == DeviceManager.DEVICE_NONE && !DeviceManager.getInstance().isWarnShown()) {
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.warning)
                        .setMessage(R.string.msg_use_headsed)
                        .setCancelable(true)
                        .setPositiveButton(R.string.ok, (dialog, which) -> {
                            DeviceManager.getInstance().setWarnShown(true);
                            updateProfile(root, profile);
                        }).show();
            } else {
                updateProfile(root, profile);
            }
        } else {
            updateProfile(root, profile);
        }

    }

    /**
     * Active means ProfileManager.CURRENT is set; the initial control visibility and the headset
     * warning both depend on it.
     */
    private boolean profileActive() {
        return ProfileManager.CURRENT != null;
    }
}
