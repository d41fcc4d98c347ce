/*
 * Stand-in for the other app, com.it4you.petralex, that owns the hearing profiles. Installed with a
 * launcher entry; it answers the profile request that the app broadcasts to it, always unpaid, so
 * it sends no profiles.
 */
package com.zenbenia.listentube.host;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import static org.robolectric.Shadows.shadowOf;

public class PetralexApp {
    public static final String PACKAGE = "com.it4you.petralex";
    private static final String RECEIVER = "com.it4you.dectone.service.RequestProfilesBroadcastReceiver";

    public static void install() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        pm.installPackage(info);
        ComponentName launcher = new ComponentName(PACKAGE, PACKAGE + ".MainActivity");
        pm.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(launcher, filter);
    }

    public static void uninstall() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage(PACKAGE);
    }

    /**
     * Answers a profile request that reached this app.
     */
    public static void receive(Intent request) {
        ComponentName target = request.getComponent();
        if (target == null || !target.getPackageName().equals(PACKAGE) || !target.getClassName().equals(RECEIVER)) {
            return;
        }
        Intent answer = new Intent();
        answer.setComponent(new ComponentName(request.getStringExtra("Key Package Name"),
                request.getStringExtra("Key Class Name")));
        answer.putExtra("Key Subscription", false);
        deliver(answer);
    }

    /**
     * The system's part: hands an explicit broadcast to the receiver class that it names.
     */
    public static void deliver(Intent broadcast) {
        try {
            BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(broadcast.getComponent().getClassName())
                    .getDeclaredConstructor().newInstance();
            receiver.onReceive(RuntimeEnvironment.getApplication(), broadcast);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
