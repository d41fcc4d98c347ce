/*
 * Shows the Dropbox sign-in screen, whose button starts the OAuth flow, and checks for a token on
 * every resume. Once the user is logged in, it calls DropboxRepo.getInstance and posts
 * DropBoxLoggedIn on the EventBus.
 */
package com.zenbenia.listentube.dropbox;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zenbenia.listentube.R;
import com.zenbenia.listentube.base.BaseFragment;
import com.zenbenia.listentube.ebmodels.DropBoxLoggedIn;
import com.zenbenia.listentube.ebmodels.ToolbarTitle;
import com.zenbenia.listentube.videoplayer.DropboxRepo;

import org.greenrobot.eventbus.EventBus;

public class DropboxFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dropbox_block, container, false);
        Button auth = view.findViewById(R.id.btn_auth_dropbox);
        auth.setOnClickListener(v -> DropboxAuthManager.getInstance().login(getActivity()));
        EventBus.getDefault().post(new ToolbarTitle(getResources().getString(R.string.title_dropbox)));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs when the user returns from the Dropbox authorization screen, and that
        // is when getToken first picks up and stores the new token.
        if (DropboxAuthManager.getInstance().isLoggedIn()) {
            DropboxRepo.getInstance();
            EventBus.getDefault().post(new DropBoxLoggedIn());
        }
    }
}
