/*
 * Immutable wrapper around one Profile, posted sticky by ProfileManager.setCurrent; the profile is
 * null when the current one is cleared.
 */
package com.zenbenia.listentube.ebmodels;

import com.zenbenia.listentube.profile.Profile;

public class UpdatedProfile {

    private final Profile mProfile;

    public UpdatedProfile(Profile profile) {
        this.mProfile = profile;
    }

    public Profile getProfile() {
        return mProfile;
    }
}
