/*
 * Base activity with shared behaviour. showFragment swaps fragments in and out of one container.
 * The storage-permission result is routed to the onPermissionGranted hook that subclasses
 * override. A single progress dialog is created on demand. On each resume a worker thread checks
 * whether the package in PETRALEX_PACKAGE is installed. If it is, the thread sends that package's
 * receiver a broadcast that names this app's package and its ProfilesBroadcastReceiver class.
 */
package com.zenbenia.listentube.base;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

import com.zenbenia.listentube.R;
import com.zenbenia.listentube.profile.ProfileManager;
import com.zenbenia.listentube.profile.ProfilesBroadcastReceiver;
import com.zenbenia.listentube.utils.Logger;
import com.zenbenia.listentube.utils.WorkerThreadPool;

import static com.zenbenia.listentube.Constants.KEY_CLASS_NAME;
import static com.zenbenia.listentube.Constants.PETRALEX_KEY_PACKAGE_NAME;
import static com.zenbenia.listentube.Constants.PETRALEX_PACKAGE;
import static com.zenbenia.listentube.Constants.PETRALEX_RECEIVER;
import static com.zenbenia.listentube.Constants.REQUEST_CODE_PERMISSION_STORAGE;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Null whenever no dialog is held. progressDialogShow creates at most one, and
     * progressDialogDismiss nulls it again after dismissing it.
     */
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
    }

    /**
     * replace removes the fragment currently in base_activity_container. With addToBackStack, Back
     * brings it back. commit is asynchronous, and it throws if called after the activity has saved
     * its state.
     */
    protected void showFragment(BaseFragment fragment, boolean addToBackStack, boolean animated) {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (animated) {
            fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        }

        fragmentTransaction.replace(R.id.base_activity_container, fragment);
        if (addToBackStack) fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CODE_PERMISSION_STORAGE: {
                // grantResults is empty when the request is interrupted. Only index 0 is checked,
                // because the storage request asks for a single permission.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onPermissionGranted(REQUEST_CODE_PERMISSION_STORAGE);
                }
            }
        }
    }

    /**
     * No-op by default. MainActivity overrides it to reselect the storage tab.
     */
    protected void onPermissionGranted(int requestCode) {
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Handed to WorkerThreadPool rather than run inline. It is sent again on every resume.
        WorkerThreadPool.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                syncRequestToPetralex();
            }
        });
    }

    public void progressDialogShow() {
        // Because of this guard, a second call while the dialog is held does nothing. The dialog
        // shows the custom progress_dialog layout, and the transparent window background leaves
        // only that layout visible.
        if(mProgressDialog == null) {
            mProgressDialog = ProgressDialog.show(this, null,null, true);
            mProgressDialog.setContentView(R.layout.progress_dialog);
            Window window = mProgressDialog.getWindow();
            if(window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
    }

    public void progressDialogDismiss() {
        if(mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    private void syncRequestToPetralex(){
        // This runs on a WorkerThreadPool thread, not the main thread.
        if (ProfileManager.getInstance().checkPetralexInstalled(this)) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(PETRALEX_PACKAGE, PETRALEX_RECEIVER));
            // These extras tell the other app which package and receiver class to send its reply
            // to.
            intent.putExtra(PETRALEX_KEY_PACKAGE_NAME, getPackageName());
            intent.putExtra(KEY_CLASS_NAME, ProfilesBroadcastReceiver.class.getName());
            // Without FLAG_INCLUDE_STOPPED_PACKAGES, Android does not deliver broadcasts to an app
            // in the stopped state.
            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

            sendBroadcast(intent);
        }else {
            Logger.e("Petralex is not installed");
        }
    }
}
