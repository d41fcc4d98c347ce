/*
 * Process-wide singleton for the audio-processing settings. Each setting is held in a LiveData and
 * persisted to the default SharedPreferences. The constructor runs when the class is initialized
 * and loads every stored value. Each setter first updates the LiveData, which notifies observers,
 * and then saves the value with apply(). Compression and denoiser each keep two values: the one
 * the user picked (GUI) and the one actually published (NDK). The published compression is forced
 * to 4 while auto mode is on, and the published denoiser is forced to 0 while the denoiser is
 * disabled.
 */
package com.zenbenia.listentube.profile;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;

import com.zenbenia.listentube.base.App;
import com.zenbenia.listentube.utils.AudioSettings;

public class ProfileSettings {

    public static final String SP_UUID_LAST_PROFILE = "Shared Preference Uuid Last Profile";

    public static final String SP_FORMULA_TYPE = "Shared Preference Formula Type";

    public static final String SP_COMPRESSION_TYPE = "Shared Preference Compression Type";
    public static final String SP_COMPRESSION_AUTO = "Shared Preference Compression Auto";

    public static final String SP_BASS = "Shared Preference Bass";
    public static final String SP_TREB = "Shared Preference Treb";
    public static final String SP_BALANCE = "Shared Preference Balance";

    public static final String SP_AFS = "Shared Preference AFS";

    public static final String SP_DENOISER_FLAG = "Shared Preference Denoiser Flag";
    public static final String SP_DENOISER_VALUE = "Shared Preference Denoiser Value";

    public static final String SP_OUTPUT_GAIN = "Shared Preference Output Gain";

    public static final String SP_OWN_VOICE = "Shared Preference Own Voice";

    /**
     * Created eagerly in the static initializer, so the preferences are read the first time any
     * member of this class is touched.
     */
    private static ProfileSettings sProfileSettings = new ProfileSettings();

    private SharedPreferences mSP;

    public static ProfileSettings getInstance() {
        return sProfileSettings;
    }

    /**
     * MutableLiveData.setValue must run on the main thread, so the first access to this class, and
     * every setter call, has to happen there.
     */
    private ProfileSettings() {
        //load settings
        mSP = PreferenceManager.getDefaultSharedPreferences(App.getAppContext());

        // An empty string is the stored default and means no last profile has been saved yet.
        mUuidLastProfile = mSP.getString(SP_UUID_LAST_PROFILE, "");
        // The LiveData fields are declared further down, but Java runs instance field initializers
        // before the constructor body, so they are already non-null here.
        mFormulaType.setValue(mSP.getInt(SP_FORMULA_TYPE, Profile.PETRALEX));

        mCompressionTypeGUI = mSP.getInt(SP_COMPRESSION_TYPE, Profile.NORMAL);
        mCompressionTypeAutoGUI = mSP.getBoolean(SP_COMPRESSION_AUTO, false);
        // Example: stored type 2 with auto on publishes 4, while mCompressionTypeGUI keeps 2 so
        // that turning auto off can restore it.
        mCompressionType.setValue(!mCompressionTypeAutoGUI ? mCompressionTypeGUI : 4);

        mAFS.setValue(mSP.getBoolean(SP_AFS, true));

        mOVS.setValue(mSP.getBoolean(SP_OWN_VOICE, false));

        // SharedPreferences holds floats, so values are widened to double on load and narrowed
        // back to float when saved, which can lose precision.
        mBass.setValue((double) mSP.getFloat(SP_BASS, 0.5f));
        mTreb.setValue((double) mSP.getFloat(SP_TREB, 0.5f));
        mBalance.setValue((double) mSP.getFloat(SP_BALANCE, 0.0f));

        mDenoiserValueGUI = mSP.getInt(SP_DENOISER_VALUE, Profile.DENOISER_3);
        mDenoiserFlagGUI = mSP.getBoolean(SP_DENOISER_FLAG, false);
        // Example: stored value 3 with the flag off publishes 0, while the GUI value stays 3.
        mDenoiser.setValue((mDenoiserFlagGUI) ? mDenoiserValueGUI : 0);

        mOutputGain.setValue((double) mSP.getFloat(SP_OUTPUT_GAIN, 0.0f));
    }

    private String mUuidLastProfile;

    public String getUuidLastProfile() {
        return mUuidLastProfile;
    }

    public void setUuidLastProfile(String uuidLastProfile) {
        mUuidLastProfile = uuidLastProfile;
        // apply() writes asynchronously, but the in-memory field is already updated, so
        // getUuidLastProfile sees the new value at once.
        mSP.edit().putString(SP_UUID_LAST_PROFILE, mUuidLastProfile).apply();
    }

    private MutableLiveData<Integer> mFormulaType = new MutableLiveData<>();

    @Profile.FormulaType
    public int getFormulaType() {
        Integer val = mFormulaType.getValue();
        // The constructor always sets a value, so the null fallback only mirrors the stored
        // default.
        return val == null ? Profile.PETRALEX : val;
    }

    public void setFormulaType(@Profile.FormulaType int formulaType) {
        mFormulaType.setValue(formulaType);
        mSP.edit().putInt(SP_FORMULA_TYPE, formulaType).apply();
    }

    /**
     * With a null owner the observer is added with observeForever and stays registered; with an
     * owner, LiveData removes it when that owner is destroyed.
     */
    public void setFormulaTypeObserver(LifecycleOwner lifecycleOwner, @NonNull Observer<Integer> observer) {
        if (lifecycleOwner == null) {
            mFormulaType.observeForever(observer);
        } else {
            mFormulaType.observe(lifecycleOwner, observer);
        }
    }

    private MutableLiveData<Integer> mCompressionType = new MutableLiveData<>();
    private int mCompressionTypeGUI;

    private boolean mCompressionTypeAutoGUI;

    /**
     * This is the type the user chose, which may differ from the published value while auto mode
     * is on.
     */
    public int getCompressionTypeGUI() {
        return mCompressionTypeGUI;
    }

    /**
     * Returns the published value: 4 in auto mode, otherwise the chosen type, and 0 only if
     * nothing was ever set.
     */
    public int getCompressionTypeNDK() {
        Integer val = mCompressionType.getValue();
        return val == null ? 0 : val;
    }

    public void setCompressionType(@Profile.CompressionType int compressionType) {
        mCompressionTypeGUI = compressionType;
        // While auto mode is on, a new choice is stored but the published value stays 4 until auto
        // mode is turned off.
        mCompressionType.setValue(!mCompressionTypeAutoGUI ? compressionType : 4);
        mSP.edit().putInt(SP_COMPRESSION_TYPE, compressionType).apply();
    }

    public boolean getCompressionAuto() {
        return mCompressionTypeAutoGUI;
    }

    /**
     * Turning auto off republishes the last chosen type, so the user's choice survives the toggle.
     */
    public void setCompressionAuto(boolean isCompressionAuto) {
        mCompressionTypeAutoGUI = isCompressionAuto;

        if (isCompressionAuto) {
            mCompressionType.setValue(4);
        } else {
            mCompressionType.setValue(mCompressionTypeGUI);
        }
        mSP.edit().putBoolean(SP_COMPRESSION_AUTO, isCompressionAuto).apply();
    }

    public void setCompressionTypeObserver(LifecycleOwner lifecycleOwner, @NonNull Observer<Integer> observer) {
        if (lifecycleOwner == null) {
            mCompressionType.observeForever(observer);
        } else {
            mCompressionType.observe(lifecycleOwner, observer);
        }
    }

    private MutableLiveData<Double> mBass = new MutableLiveData<>();

    public double getBass() {
        Double val = mBass.getValue();
        return val == null ? 0.5 : val;
    }

    public void setBass(double bass) {
        // Accepts the closed range 0.0 to 1.0; an out-of-range value throws before anything is
        // published or stored.
        if (bass > 1.0 || bass < 0.0) {
            throw new IllegalArgumentException();
        }

        mBass.setValue(bass);
        mSP.edit().putFloat(SP_BASS, (float) bass).apply();
    }

    public void setBassObserver(LifecycleOwner lifecycleOwner, @NonNull Observer<Double> observer) {
        if (lifecycleOwner == null) {
            mBass.observeForever(observer);
        } else {
            mBass.observe(lifecycleOwner, observer);
        }
    }

    private MutableLiveData<Double> mTreb = new MutableLiveData<>();

    public double getTreb() {
        Double val = mTreb.getValue();
        return val == null ? 0.5 : val;
    }

    public void setTreb(double treble) {
        if (treble > 1.0 || treble < 0.0) {
            throw new IllegalArgumentException();
        }

        mTreb.setValue(treble);
        mSP.edit().putFloat(SP_TREB, (float) treble).apply();
    }

    public void setTrebObserver(LifecycleOwner lifecycleOwner, @NonNull Observer<Double> observer) {
        if (lifecycleOwner == null) {
            mTreb.observeForever(observer);
        } else {
            mTreb.observe(lifecycleOwner, observer);
        }
    }

    private MutableLiveData<Double> mBalance = new MutableLiveData<>();

    public double getBalance() {
        Double val = mBalance.getValue();
        return val == null ? 0.0 : val;
    }

    /**
     * Unlike bass and treble, balance is not range-checked here.
     */
    public void setBalance(double balance) {
        mBalance.setValue(balance);
        mSP.edit().putFloat(SP_BALANCE, (float) balance).apply();
    }

    public void setBalanceObserver(LifecycleOwner lifecycleOwner, @NonNull Observer<Double> observer) {
        if (lifecycleOwner == null) {
            mBalance.observeForever(observer);
        } else {
            mBalance.observe(lifecycleOwner, observer);
        }
    }

    private MutableLiveData<Boolean> mAFS = new MutableLiveData<>();

    public boolean getAFS() {
        Boolean afs = mAFS.getValue();
        // A missing value reads as false.
        return afs != null && afs;
    }

    public void setAFS(boolean value) {
        mAFS.setValue(value);
        mSP.edit().putBoolean(SP_AFS, value).apply();
    }

    public void setAFSObserver(LifecycleOwner lifecycleOwner, @NonNull Observer<Boolean> observer) {
        if (lifecycleOwner == null) {
            mAFS.observeForever(observer);
        } else {
            mAFS.observe(lifecycleOwner, observer);
        }
    }

    private MutableLiveData<Integer> mDenoiser = new MutableLiveData<>();
    private int mDenoiserValueGUI;
    private boolean mDenoiserFlagGUI;

    public int getDenoiserGUI() {
        return mDenoiserValueGUI;
    }

    public int getDenoiserNDK() {
        Integer val = mDenoiser.getValue();
        return val == null ? 0 : val;
    }

    /**
     * Sets the denoiser level. A value of 0 means the denoiser is off; 3 is the default.
     */
    public void setDenoiser(@Profile.DenoiserValues int value) {
        // The published value depends on the current flag, but the chosen value is saved either
        // way, so enabling the denoiser later publishes it.
        mDenoiser.setValue(mDenoiserFlagGUI ? value : 0);
        mDenoiserValueGUI = value;
        mSP.edit().putInt(SP_DENOISER_VALUE, value).apply();
    }

    public boolean getDenoiserFlagGUI() {
        return mDenoiserFlagGUI;
    }

    public void setDenoiserFlag(boolean flag) {
        mDenoiserFlagGUI = flag;
        // Disabling publishes 0; enabling republishes the last chosen level without changing it.
        if (!flag) {
            mDenoiser.setValue(0);
        } else {
            mDenoiser.setValue(mDenoiserValueGUI);
        }
        mSP.edit().putBoolean(SP_DENOISER_FLAG, flag).apply();
    }

    public void setDenoiserObserver(LifecycleOwner lifecycleOwner, @NonNull Observer<Integer> observer) {
        if (lifecycleOwner == null) {
            mDenoiser.observeForever(observer);
        } else {
            mDenoiser.observe(lifecycleOwner, observer);
        }
    }

    private MutableLiveData<Double> mOutputGain = new MutableLiveData<>();

    public double getOutputGain() {
        Double val = mOutputGain.getValue();
        return val == null ? 0.0 : val;
    }

    /**
     * Every change calls increaseVolumeToSafeMax on AudioSettings after storing the value, and the
     * argument is returned unchanged.
     */
    public double setOutputGain(double value) {
        mOutputGain.setValue(value);
        mSP.edit().putFloat(SP_OUTPUT_GAIN, (float) value).apply();

        AudioSettings.getInstance().increaseVolumeToSafeMax();
        return value;
    }

    private Handler mHandler = new Handler();
    private volatile Boolean mFlagThreadOutputGainDecrement = false;
    private volatile Boolean mFlagThreadOutputGainIncrement = false;
    private volatile Boolean mFlagSecondThread = false;
    private boolean mFlagDontStartThreadIncrement = false;

    public void setOutputGainObserver(LifecycleOwner lifecycleOwner, @NonNull Observer<Double> observer) {
        if (lifecycleOwner == null) {
            mOutputGain.observeForever(observer);
        } else {
            mOutputGain.observe(lifecycleOwner, observer);
        }
    }

    private MutableLiveData<Boolean> mOVS = new MutableLiveData<>();

    public boolean getOVS() {
        Boolean ovs = mOVS.getValue();
        return ovs != null && ovs;
    }

    public void setOVS(boolean value) {
        mOVS.setValue(value);
        mSP.edit().putBoolean(SP_OWN_VOICE, value).apply();
    }

    public void setOVSObserver(LifecycleOwner lifecycleOwner, @NonNull Observer<Boolean> observer) {
        if (lifecycleOwner == null) {
            mOVS.observeForever(observer);
        } else {
            mOVS.observe(lifecycleOwner, observer);
        }
    }

    /**
     * Held only in memory and never persisted, so it starts as false on each process start.
     */
    private boolean mMicSwitcher = false;

    public boolean getMicSwitch() {
        return mMicSwitcher;
    }

    public void setMicSwitch(boolean value) {
        mMicSwitcher = value;
    }
}
