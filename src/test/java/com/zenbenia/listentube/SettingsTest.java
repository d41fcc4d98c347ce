/*
 * Tests the settings tab and the Petralex link: versions and the install prompt without the other
 * app, the profile request with its unpaid and paid answers, choosing a current profile and its
 * effect on NativeBridge, the hearing panel under the player, stored ProfileSettings, and the add
 * tile. Profiles reach the app as a broadcast to ProfilesBroadcastReceiver. NativeBridge.process
 * shows whether the current profile is applied.
 */
package com.zenbenia.listentube;

import android.content.ComponentName;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.design.widget.BottomNavigationView;
import android.view.MotionEvent;
import android.view.View;

import com.zenbenia.listentube.custom_view.LinearSeekBar;
import com.zenbenia.listentube.host.PetralexApp;
import com.zenbenia.listentube.profile.Profile;
import com.zenbenia.listentube.profile.ProfileManager;
import com.zenbenia.listentube.profile.ProfileModel;
import com.zenbenia.listentube.profile.ProfileSettings;
import com.zenbenia.listentube.profile.ProfilesBroadcastReceiver;
import com.zenbenia.listentube.settings.PetralexSettingsFragment;
import com.zenbenia.listentube.videoplayer.NativeBridge;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Constructor;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTest {

    @After
    public void clearProfile() {
        // The current profile is static, so it is cleared after each test to keep the next test
        // from starting with its gain.
        ProfileManager.setCurrent(null);
    }

    /**
     * Test code alone may send a paid answer: the other app's stand-in always answers unpaid.
     */
    private void sendPaidAnswerWithTwoProfiles() {
        ProfileModel[] models = {PlayerTest.profileModel("u1", "Home", 20, 20), PlayerTest.profileModel("u2", "Office", 40, 40)};
        Intent answer = new Intent();
        // An explicit component sends the answer straight to the app's receiver.
        answer.setComponent(new ComponentName(RuntimeEnvironment.getApplication(), ProfilesBroadcastReceiver.class));
        answer.putExtra("Key Subscription", true);
        // The profiles travel under this key as a JSON array of ProfileModel.
        answer.putExtra("Key List Profiles", new Gson().toJson(models));
        PetralexApp.deliver(answer);
        mDevice.settle();
    }

    private static short gainedSample() {
        // Sends one stereo frame with 100 on each ear, and the left output sample shows the gain.
        // It is 1000 with the Office profile (threshold 40, ten times) and 100 with no profile.
        ByteBuffer in = ByteBuffer.allocate(4).order(ByteOrder.nativeOrder()).putShort((short) 100).putShort((short) 100);
        in.flip();
        ByteBuffer out = ByteBuffer.allocate(4).order(ByteOrder.nativeOrder());
        NativeBridge.getInstance().process(in, out, 2);
        return out.getShort(0);
    }

    @Test
    public void settingsShowVersionsAndPetralexAsksToInstallWithoutTheApp() {
        // Without the Petralex app installed, the Petralex screen shows Get Petralex, which opens
        // the app's store page.
        PetralexApp.uninstall();
        tap("Settings");
        assertTrue(mDevice.texts().containsAll(Arrays.asList("Version 1.1.2", "App version 1.1.2")));
        tap("Petralex");
        tap("Get Petralex");
        Intent store = mDevice.otherApps().get(mDevice.otherApps().size() - 1);
        assertEquals("market://details?id=com.it4you.petralex", store.getDataString());
        // Going back from the store lands on the settings screen again.
        mDevice.back();
        assertTrue(mDevice.texts().contains("Version 1.1.2"));
    }

    @Test
    public void unpaidAnswerOnResumeLeavesNoProfilesAndManageOpensTheApp() {
        // This counts the broadcasts sent so far; coming back to the screen must send a new
        // profile request.
        int requests = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();
        Object profiles = ProfileManager.getInstance().getProfiles().getValue();
        tap("Settings");
        tap("Petralex");
        mDevice.leaveAndReturn();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size() > requests);
        assertTrue(mDevice.texts().contains("Manage profiles"));
        // The unpaid answer leaves the profile list value untouched, as the very same object.
        assertSame(profiles, ProfileManager.getInstance().getProfiles().getValue());
        tap("Manage profiles");
        // Manage profiles launches the Petralex app's own package.
        assertEquals(PetralexApp.PACKAGE, mDevice.otherApps().get(mDevice.otherApps().size() - 1).getComponent().getPackageName());
    }

    @Test
    public void paidProfilesAreListedAndTappingTogglesTheCurrentOne() {
        tap("Settings");
        tap("Petralex");
        sendPaidAnswerWithTwoProfiles();
        assertTrue(mDevice.texts().containsAll(Arrays.asList("Home", "Office")));

        // Tapping a profile makes it current, and tapping it again clears it.
        tap("Office");
        assertEquals("u2", ProfileManager.CURRENT.getUuid());
        assertEquals(1000, gainedSample());
        tap("Office");
        assertNull(ProfileManager.CURRENT);
        assertEquals(100, gainedSample());
    }

    @Test
    public void hearingPanelWarnsOnceAndPassesSettingsOn() {
        sendPaidAnswerWithTwoProfiles();
        openYouTubeVideo("Morning session 1");
        tap("tv_player_petralex_settings");
        // No profile is current yet, so the panel has no amplification controls.
        assertNull(mDevice.find("rg_amplification"));

        tap("Home");
        // The first choice of a profile shows a warning dialog, and the controls appear only after
        // OK.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        tap("OK");
        assertNotNull(mDevice.find("rg_amplification"));
        assertEquals("u1", ProfileManager.CURRENT.getUuid());

        tap("NAL");
        // NAL maps to formula type 1 in NativeBridge.
        assertEquals(1, NativeBridge.getInstance().getFormulaType());
        mDevice.top().<LinearSeekBar>findViewById(R.id.lsb_bass).setProgress(3);
        mDevice.top().<LinearSeekBar>findViewById(R.id.lsb_treb).setProgress(7);
        // Progress values 3 and 7 reach NativeBridge as 0.3 and 0.7 once the looper has run.
        mDevice.settle();
        assertEquals(0.3f, NativeBridge.getInstance().getBass(), 1e-6);
        assertEquals(0.7f, NativeBridge.getInstance().getTreb(), 1e-6);
        View gain = mDevice.find("seek_volume_gain");
        long time = SystemClock.uptimeMillis();
        // A press at the middle of the gain bar sets the output gain to about half.
        gain.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, gain.getWidth() / 2f, 5, 0));
        assertEquals(0.5, ProfileSettings.getInstance().getOutputGain(), 0.05);
        // Pressing where the bar already stands shows the touch circle too.
        LinearSeekBar bass = mDevice.top().findViewById(R.id.lsb_bass);
        // The track runs 10 dp inside each end of the view. The press lands 35% along that track,
        // a spot where the bass bar stays at 3, and the view must still redraw.
        float radius = 10 * bass.getResources().getDisplayMetrics().density;
        shadowOf(bass).clearWasInvalidated();
        bass.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, radius + (bass.getWidth() - 2 * radius) * 0.35f, 5, 0));
        assertEquals(3, bass.getProgress());
        assertTrue(shadowOf(bass).wasInvalidated());

        // Tapping the current profile clears it and hides the controls again.
        tap("Home");
        assertNull(mDevice.find("rg_amplification"));
        ShadowDialog.reset();
        tap("Home");
        // The warning shows only once: choosing the profile again after the dialog record is reset
        // shows no dialog.
        assertNull(ShadowDialog.getLatestDialog());
        assertNotNull(mDevice.find("rg_amplification"));
    }

    @Test
    public void storedSettingsShowAtOnceAndSwitchedOffOnesStayOff() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt(ProfileSettings.SP_FORMULA_TYPE, 1).putFloat(ProfileSettings.SP_BASS, 0.2f).commit();
        // Built as on the first use in a new process.
        Constructor<ProfileSettings> create = ProfileSettings.class.getDeclaredConstructor();
        // The private constructor is opened by reflection to get an instance apart from the shared
        // one.
        create.setAccessible(true);
        ProfileSettings settings = create.newInstance();
        assertEquals(1, settings.getFormulaType());
        assertEquals(0.2, settings.getBass(), 1e-6);

        settings.setOVS(true);
        assertTrue(settings.getOVS());
        // A second new instance still reads OVS as on, so setOVS stores the value.
        assertTrue(create.newInstance().getOVS());

        settings.setDenoiserFlag(false);
        settings.setDenoiser(Profile.DENOISER_2);
        // With the denoiser switched off, the native value is 0 whatever denoiser is chosen.
        assertEquals(0, settings.getDenoiserNDK());
        settings.setCompressionAuto(true);
        settings.setCompressionType(Profile.HARD);
        // With automatic compression on, HARD is expected to give 4 on the native side.
        assertEquals(4, settings.getCompressionTypeNDK());
    }

    @Test
    public void addTileOpensPetralexScreenInMainActivity() {
        openYouTubeVideo("Morning session 1");
        tap("tv_player_petralex_settings");
        tap("New profile");
        // The New profile tile leaves the player for the main screen, with the settings tab
        // selected and the Petralex screen shown.
        assertTrue(mDevice.top() instanceof MainActivity);
        BottomNavigationView navigation = mDevice.top().findViewById(R.id.navigation);
        assertEquals(R.id.navigation_settings, navigation.getSelectedItemId());
        assertTrue(fragmentIn(R.id.base_activity_container) instanceof PetralexSettingsFragment);
    }
}
