/*
 * The main screen hosts a bottom navigation bar whose four tabs each replace the single fragment
 * container through BaseActivity.showFragment. Tabs are never added to the back stack. Screens
 * opened from events, or from the settings callbacks, may be added to it, and onBackPressed uses
 * that count to decide whether to pop or to move the app to the back. The storage tab depends on a
 * runtime permission, and the settings tab reads the one-shot mShowPetralex flag. EventBus
 * delivers VideoCategory and DropBoxLoggedIn events to the two onMessageEvent methods on the main
 * thread.
 */
package com.zenbenia.listentube;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.MenuItem;

import com.zenbenia.listentube.base.IActivityResult;
import com.zenbenia.listentube.dropbox.DropboxFragment;
import com.zenbenia.listentube.dropbox.DropboxPagerFragment;
import com.zenbenia.listentube.ebmodels.DropBoxLoggedIn;
import com.zenbenia.listentube.settings.PetralexSettingsFragment;
import com.zenbenia.listentube.settings.SettingsFragment;
import com.zenbenia.listentube.utils.DeviceManager;
import com.zenbenia.listentube.videoplayer.BgVideoPlayerActivity;
import com.zenbenia.listentube.videoplayer.LocalVideoRepo;
import com.zenbenia.listentube.youtube.fragment.YTCategoryVideoFragment;
import com.zenbenia.listentube.youtube.fragment.YTEntryFragment;
import com.google.api.services.youtube.model.VideoCategory;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

public class MainActivity extends BgVideoPlayerActivity implements
        SettingsFragment.SettingsFragmentCallback,
        PetralexSettingsFragment.PetralexSettingsFragmentCallback {

    private BottomNavigationView mNavigation;
    /**
     * One-shot flag. showLoadProfilesUi sets it, and the settings case reads it and clears it at
     * once, so the next tap on settings shows the plain SettingsFragment again.
     */
    private boolean mShowPetralex;

    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener =
            new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            // Returning true marks the tapped item as selected. The storage case can return false
            // while a permission request is pending, which leaves the previous tab highlighted.
            switch (item.getItemId()) {
                case R.id.navigation_youtube:
                    // Tabs replace the container without a back-stack entry, so switching tabs
                    // builds no Back history. Only the YouTube and storage tabs fade.
                    showFragment(new YTEntryFragment(), false, true);
                    return true;
                case R.id.navigation_storage:
                    return showVideoFromStorage(MainActivity.this);
                case R.id.navigation_dropbox:
                    showFragment(new DropboxFragment(), false, false);
                    return true;
                case R.id.navigation_settings:
                    if (mShowPetralex) {
                        mShowPetralex = false;
                        showFragment(new PetralexSettingsFragment(), false, false);
                    } else {
                        showFragment(new SettingsFragment(), false, false);
                    }
                    return true;
            }
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme);
        setContentView(R.layout.activity_main);
        // setContentView runs before super.onCreate, so the inherited onCreate chain runs with the
        // layout already inflated.
        super.onCreate(savedInstanceState);

        mNavigation = findViewById(R.id.navigation);
        mNavigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        // Selecting the item from code fires the navigation listener, and that is how the YouTube
        // tab's fragment appears on start.
        mNavigation.setSelectedItemId(R.id.navigation_youtube);

        LocalVideoRepo.getInstance().update();
        DeviceManager.getInstance();
    }

    @Override
    protected void onDestroy() {
        // The warn-shown flag lives on the DeviceManager singleton, which outlives this activity,
        // so it is reset here when the activity is destroyed.
        DeviceManager.getInstance().setWarnShown(false);
        super.onDestroy();
    }

    @Override
    protected void onPermissionGranted(int code) {
        super.onPermissionGranted(code);
        // Selecting the tab runs the navigation listener, which shows the list and marks the tab.
        mNavigation.setSelectedItemId(R.id.navigation_storage);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every attached fragment that implements IActivityResult receives every result, so each
        // one has to check requestCode itself.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof IActivityResult) {
                ((IActivityResult)fragment).onResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // A screen opened on top of a tab goes back to it; a tab itself sends the app to the back.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
        } else {
            moveTaskToBack(true);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // This calls the superclass onBackPressed directly, which skips this class's
        // moveTaskToBack branch.
        super.onBackPressed();
        return true;
    }

    /**
     * Events arrive on the main thread because the handler commits fragment transactions. A
     * category screen goes on the back stack, so Back returns to the tab underneath it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(VideoCategory category) {
        showFragment(YTCategoryVideoFragment.newInstance(category.getId(), category.getSnippet().getTitle()), true, false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DropBoxLoggedIn bus) {
        // After a Dropbox login the pager replaces the Dropbox tab without a back-stack entry, so
        // Back from it moves the app to the back.
        showFragment(DropboxPagerFragment.newInstance(), false, true);
    }

    @Override
    public void showPetralexDetail() {
        // The detail screen goes on the back stack, so onPetralexSettingsExit pops back to the
        // previous settings screen. When the settings tab shows this same fragment through
        // mShowPetralex, there is no entry to pop, and Back moves the task to the back.
        showFragment(new PetralexSettingsFragment(), true, true);
    }

    @Override
    public void onPetralexSettingsExit() {
        onBackPressed();
    }

    @Override
    public void onManagePetralexProfile() {
        PackageManager manager = getPackageManager();
        // getLaunchIntentForPackage looks up the launcher activity of the package named by
        // PETRALEX_PACKAGE.
        Intent appIntent = manager.getLaunchIntentForPackage(Constants.PETRALEX_PACKAGE);
        startActivity(appIntent);
    }

    @Override
    public void onLoadPetralex() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String targetUri = String.format(Constants.DEFAULT_TARGET_URI, Constants.URI_PETRALEX);
        intent.setData(Uri.parse(targetUri));
        startActivity(intent);
    }

    @Override
    protected void showLoadProfilesUi() {
        // Switching tabs runs the navigation listener above, which reads the flag.
        mShowPetralex = true;
        mNavigation.setSelectedItemId(R.id.navigation_settings);
    }

    @Override
    protected void registerEventBus() {
        // Registers both @Subscribe methods above with the default bus. They receive events only
        // between this call and unregisterEventBus.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Returns true only when the fragment was shown. Otherwise it asks for permission, and
     * onPermissionGranted selects the tab again after a grant, which calls this again.
     */
    private boolean showVideoFromStorage(Activity activity) {
        // The answer to the request arrives in BaseActivity.onRequestPermissionsResult, which
        // calls onPermissionGranted only on a grant. A denial leaves the earlier tab selected.
        int permission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission == PackageManager.PERMISSION_GRANTED) {
            showFragment(new LocalVideoContentFragment(), false, true);
            return true;
        } else {
            ActivityCompat.requestPermissions(
                    activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    Constants.REQUEST_CODE_PERMISSION_STORAGE
            );
            return false;
        }
    }
}
