/*
 * A process-wide singleton that holds the observable profile list, plus static state for the
 * current profile and the icon table used by PlaybackProfileAdapter. setProfiles goes through
 * postValue, so any thread may call it, and observers receive the list later on the main thread.
 * setCurrent updates CURRENT and posts a sticky UpdatedProfile, so subscribers that register later
 * still get the latest current profile.
 */
package com.zenbenia.listentube.profile;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zenbenia.listentube.Constants;
import com.zenbenia.listentube.R;
import com.zenbenia.listentube.ebmodels.UpdatedProfile;
import com.zenbenia.listentube.utils.Logger;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ProfileManager {

    private static volatile ProfileManager sInstance;

    private MutableLiveData<List<Profile>> mProfiles;
    private boolean mHasSubscription;

    public static Profile CURRENT;
    /**
     * Indexed by Profile.getImageNumber; with 15 entries, valid numbers are 0 to 14.
     */
    public static int[] sIconRes = {
            R.drawable.ic_0,
            R.drawable.ic_1,
            R.drawable.ic_2,
            R.drawable.ic_3,
            R.drawable.ic_4,
            R.drawable.ic_5,
            R.drawable.ic_6,
            R.drawable.ic_7,
            R.drawable.ic_8,
            R.drawable.ic_9,
            R.drawable.ic_10,
            R.drawable.ic_11,
            R.drawable.ic_13,
            R.drawable.ic_14,
            R.drawable.ic_15
    };

    private ProfileManager() {
        mProfiles = new MutableLiveData<>();
    }

    public static ProfileManager getInstance() {
        // Double-checked locking; volatile makes the fully built instance visible to other
        // threads.
        if (sInstance == null) {
            synchronized (ProfileManager.class) {
                if (sInstance == null) sInstance = new ProfileManager();
            }
        }
        return sInstance;
    }

    public void setProfiles(List<Profile> profiles) {
        mProfiles.postValue(profiles);
    }

    public LiveData<List<Profile>> getProfiles() {
        return mProfiles;
    }


    public static boolean isCurrent(@NonNull Profile p) {
        // Matches by uuid, not identity, so a cloned profile still counts as current; a null uuid
        // on CURRENT throws.
        return (CURRENT != null && CURRENT.getUuid().equals(p.getUuid()));
    }

    public static void setCurrent(@Nullable Profile current) {
        CURRENT = current;
        EventBus.getDefault().postSticky(new UpdatedProfile(current));
    }

    // ====================== Subscribe ===============================

    public void setHasSubscription(boolean hasSubscription) {
        mHasSubscription = hasSubscription;
    }

    /**
     * True only if the package manager finds Constants.PETRALEX_PACKAGE; a null context or a
     * missing package gives false.
     */
    public boolean checkPetralexInstalled(Context context) {

        boolean isInstalled = false;
        if (context != null) {
            try {
                final ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(Constants.PETRALEX_PACKAGE, 0);
                Logger.d(applicationInfo.toString());
                isInstalled = true;
            } catch (PackageManager.NameNotFoundException e) {
                isInstalled = false;
            }
        }

        return isInstalled;
    }
}
