/*
 * Stand-in for the device and its user: Robolectric hosts the app as Android would. It binds the
 * app's PlayerService, registers the stand-in media store, keeps the activity stack (starting,
 * finishing and resuming activities as the system does), hands intents for other apps to their
 * stand-ins, answers permission requests, and reads, taps and photographs the screen. It holds no
 * app logic: the start and the tests drive the app only through it.
 */
package com.zenbenia.listentube.host;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbenia.listentube.MainActivity;
import com.zenbenia.listentube.videoplayer.PlayerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

public class Device {
    /**
     * The system's permission dialog, which answerPermission plays.
     */
    private static final String PERMISSION_REQUEST = "android.content.pm.action.REQUEST_PERMISSIONS";

    private final Application mApp = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> mStack = new ArrayList<>();
    private final List<Intent> mOtherApps = new ArrayList<>();
    private final ServiceController<PlayerService> mService;
    private ShadowActivity.PermissionsRequest mAnswered;
    private int mBroadcastsSeen;
    private int mScreens;
    private Bitmap mFrame;

    /**
     * Starts the stand-ins, then the app at its launcher activity.
     */
    public Device() {
        StandIns.start();
        mService = Robolectric.buildService(PlayerService.class).create();
        shadowOf(mApp).setComponentNameAndServiceForBindService(
                new ComponentName(mApp, PlayerService.class), mService.get().onBind(null));
        signApp();
        MediaStoreProvider.register();
        PetralexApp.install();
        launch(new Intent(mApp, MainActivity.class));
    }

    /**
     * An installed app always has a signing certificate; Robolectric's package manager lacks one.
     */
    private void signApp() {
        shadowOf(mApp.getPackageManager()).getInternalMutablePackageInfo(mApp.getPackageName()).signatures =
                new Signature[]{new Signature("30820122300d06092a864886f70d01010105000382010f00")};
    }

    public Activity top() {
        return mStack.get(mStack.size() - 1).get();
    }

    public PlayerService service() {
        return mService.get();
    }

    /**
     * Intents that the app sent to other apps, oldest first.
     */
    public List<Intent> otherApps() {
        return mOtherApps;
    }

    /**
     * Lets the main looper and the background work run until the app is still.
     */
    public void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            handleSystemWork();
            drawFrame();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
        handleSystemWork();
    }

    /**
     * Draws the screen as the device does on each frame, at the frame's time, so that animations
     * move on; scrolling views move only when drawn.
     */
    private void drawFrame() {
        if (mStack.isEmpty()) {
            return;
        }
        View decor = top().getWindow().getDecorView();
        if (decor.getWidth() > 0 && decor.getHeight() > 0) {
            if (mFrame == null || mFrame.getWidth() != decor.getWidth() || mFrame.getHeight() != decor.getHeight()) {
                mFrame = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            }
            ReflectionHelpers.setField(ReflectionHelpers.getField(decor, "mAttachInfo"), "mDrawingTime",
                    SystemClock.uptimeMillis());
            decor.draw(new Canvas(mFrame));
        }
    }

    public void settle() {
        settle(300);
    }

    /**
     * Waits until the condition holds, for at most ten seconds.
     */
    public boolean waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            settle(100);
        }
        return condition.getAsBoolean();
    }

    /**
     * The user leaves the app for another and comes back to it.
     */
    public void leaveAndReturn() {
        mStack.get(mStack.size() - 1).pause().stop().restart().resume();
        settle();
    }

    public void back() {
        top().onBackPressed();
        settle();
    }

    public void rotate() {
        boolean land = mApp.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        RuntimeEnvironment.setQualifiers(land ? "+port" : "+land");
        // Both activities handle rotation themselves, so the system calls onConfigurationChanged.
        top().onConfigurationChanged(new Configuration(mApp.getResources().getConfiguration()));
        top().getWindow().getDecorView().requestLayout();
        settle();
    }

    /**
     * Answers the activity's pending permission request as the user would; false if none is pending.
     */
    public boolean answerPermission(boolean allow) {
        ShadowActivity.PermissionsRequest request = shadowOf(top()).getLastRequestedPermission();
        if (request == null || request == mAnswered) {
            return false;
        }
        mAnswered = request;
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allow) {
            shadowOf(mApp).grantPermissions(request.requestedPermissions);
        }
        top().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        settle();
        return true;
    }

    /**
     * Taps the visible view that shows this text, or else the visible view of this id name.
     */
    public boolean tap(String target) {
        View view = find(target);
        if (view == null) {
            return false;
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        settle();
        return true;
    }

    public View find(String target) {
        for (View root : roots()) {
            View found = findIn(root, target);
            if (found != null) {
                return found;
            }
        }
        int id = mApp.getResources().getIdentifier(target, "id", mApp.getPackageName());
        for (View root : roots()) {
            View found = id == 0 ? null : root.findViewById(id);
            if (found != null && found.isShown()) {
                return found;
            }
        }
        return null;
    }

    /**
     * The visible texts of the screen, top to bottom; images show their description in brackets.
     */
    public List<String> texts() {
        List<Object[]> found = new ArrayList<>();
        for (View root : roots()) {
            collect(root, found);
        }
        found.sort(Comparator.comparingInt((Object[] text) -> (int) text[0]).thenComparingInt(text -> (int) text[1]));
        List<String> texts = new ArrayList<>();
        for (Object[] text : found) {
            texts.add((String) text[2]);
        }
        return texts;
    }

    /**
     * Draws the top activity into a PNG file and returns it.
     */
    public File screenshot(File dir) throws IOException {
        drawFrame();
        dir.mkdirs();
        File file = new File(dir, "screen-" + (++mScreens) + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            mFrame.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Closes every activity and the service, as the system does when the app goes away.
     */
    public void close() {
        while (!mStack.isEmpty()) {
            finishTop();
        }
        mService.destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            roots.add(dialog.getWindow().getDecorView());
        }
        roots.add(top().getWindow().getDecorView());
        return roots;
    }

    private static View findIn(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())
                || text.contentEquals(String.valueOf(view.getContentDescription()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findIn(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void collect(View view, List<Object[]> found) {
        Rect rect = new Rect();
        if (!view.isShown() || !view.getGlobalVisibleRect(rect)) {
            return;
        }
        String text = null;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text = ((TextView) view).getText().toString();
        } else if (view instanceof ImageView && view.getContentDescription() != null) {
            text = "[" + view.getContentDescription() + "]";
        }
        if (text != null) {
            found.add(new Object[]{rect.top, rect.left, text});
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), found);
            }
        }
    }

    private void launch(Intent intent) {
        if (!mStack.isEmpty()) {
            mStack.get(mStack.size() - 1).pause().stop();
        }
        ActivityController<? extends Activity> controller;
        try {
            controller = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        mStack.add(controller);
        controller.create();
        if (controller.get().isFinishing()) {
            // As on the device, an activity that finishes in onCreate is destroyed without starting.
            mStack.remove(controller);
            controller.destroy();
            if (!mStack.isEmpty()) {
                mStack.get(mStack.size() - 1).restart().resume();
            }
        } else {
            controller.start().postCreate(null).resume().visible();
        }
    }

    private void finishTop() {
        ActivityController<? extends Activity> controller = mStack.remove(mStack.size() - 1);
        controller.pause().stop().destroy();
        if (!mStack.isEmpty()) {
            mStack.get(mStack.size() - 1).restart().resume();
        }
    }

    /**
     * The system's part: starts what the app started, ends what it finished, delivers broadcasts
     * meant for other apps to their stand-ins.
     */
    private void handleSystemWork() {
        Intent started;
        while ((started = shadowOf(mApp).getNextStartedActivity()) != null) {
            ComponentName component = started.getComponent();
            if (PERMISSION_REQUEST.equals(started.getAction())) {
                continue;
            }
            if (component != null && component.getPackageName().equals(mApp.getPackageName())) {
                openOwn(started);
            } else if (!DropboxSignIn.answer(started, mStack.get(mStack.size() - 1))) {
                mOtherApps.add(started);
            }
        }
        while (!mStack.isEmpty() && top().isFinishing()) {
            finishTop();
        }
        List<Intent> broadcasts = shadowOf(mApp).getBroadcastIntents();
        while (mBroadcastsSeen < broadcasts.size()) {
            PetralexApp.receive(broadcasts.get(mBroadcastsSeen++));
        }
    }

    /**
     * MainActivity is singleTask: starting it again clears what stands above it.
     */
    private void openOwn(Intent intent) {
        for (int i = 0; i < mStack.size(); i++) {
            ActivityController<? extends Activity> controller = mStack.get(i);
            if (controller.get() instanceof MainActivity
                    && intent.getComponent().getClassName().equals(MainActivity.class.getName())) {
                boolean covered = mStack.size() > i + 1;
                while (mStack.size() > i + 1) {
                    mStack.remove(mStack.size() - 1).pause().stop().destroy();
                }
                controller.newIntent(intent);
                if (covered) {
                    controller.restart().resume();
                }
                return;
            }
        }
        launch(intent);
    }
}
