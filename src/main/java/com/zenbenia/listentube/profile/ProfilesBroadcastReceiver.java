/*
 * Broadcast handler that moves its work onto a worker pool thread. If the subscription extra is
 * true, it parses the profiles JSON extra into ProfileModel objects with Gson. It converts each
 * one with Profile.createOn and hands the whole list to ProfileManager. Otherwise it marks the
 * subscription as absent.
 */
package com.zenbenia.listentube.profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenbenia.listentube.utils.Logger;
import com.zenbenia.listentube.utils.WorkerThreadPool;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class ProfilesBroadcastReceiver extends BroadcastReceiver {

    private static final String KEY_PROFILES = "Key List Profiles";
    private static final String KEY_SUBSCRIPTION = "Key Subscription";

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Logger.d("ProfilesBroadcastReceiver::onReceive 0");
        // onReceive returns as soon as the task is submitted, so the profile update runs after the
        // receiver has finished.
        WorkerThreadPool.getInstance().submit(
                new Runnable() {
                    @Override
                    public void run() {
                        // A missing subscription extra reads as false and goes to the
                        // no-subscription branch.
                        if (intent.getBooleanExtra(KEY_SUBSCRIPTION, false)) {
                            Logger.d("ProfilesBroadcastReceiver::onReceive 1");
                            String profilesJSON = intent.getStringExtra(KEY_PROFILES);
                            ProfileModel[] models = (new Gson()).fromJson(profilesJSON, ProfileModel[].class);

                            List<Profile> profiles = new ArrayList<>();
                            for (ProfileModel model : models) {
                                Logger.d(profilesJSON);
                                Logger.d(model.toString());
                                profiles.add(Profile.createOn(model));
                            }
                            // The whole converted list is passed in a single call after every
                            // model has been converted.
                            ProfileManager.getInstance().setProfiles(profiles);
                            Logger.d("ProfilesBroadcastReceiver::onReceive 2");
                        } else {
                            ProfileManager.getInstance().setHasSubscription(false);
                            Logger.d("NO SUBSCRIPTION");
                        }
                    }
                }
        );
    }
}
