/*
 * Shows the main settings screen with the version labels and a Petralex entry whose click is
 * passed to the host activity through the callback interface. The host must implement that
 * interface.
 */
package com.zenbenia.listentube.settings;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenbenia.listentube.R;
import com.zenbenia.listentube.base.BaseFragment;

import java.util.Locale;

public class SettingsFragment extends BaseFragment implements View.OnClickListener {

    private SettingsFragmentCallback mActivity;

    public interface SettingsFragmentCallback {
        void showPetralexDetail();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the callback makes this cast throw ClassCastException on
        // attach.
        mActivity = (SettingsFragmentCallback) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable
            ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        view.findViewById(R.id.petralex).setOnClickListener(this);

        TextView tvPublicVersion = view.findViewById(R.id.tv_info_version);
        // Both labels format the same fixed version string into different resource templates; only
        // the second passes the default locale explicitly.
        tvPublicVersion.setText(String.format(getString(R.string.version), "1.1.2"));

        TextView tvAppVersion = view.findViewById(R.id.app_version);
        tvAppVersion.setText(String.format(Locale.getDefault(),
                getResources().getString(R.string.app_version), "1.1.2"));

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.title_settings));

        return view;
    }


    @Override
    public void onClick(View v) {
        // Only the petralex row registers this listener; the id check ignores any other view.
        if (v.getId() == R.id.petralex)
            mActivity.showPetralexDetail();
    }
}
