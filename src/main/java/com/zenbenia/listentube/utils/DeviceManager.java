/*
 * Singleton that tracks the connected audio output and publishes it as a LiveData of DEVICE_*
 * codes. On API 27 and above it registers an AudioDeviceCallback that keeps output and input
 * devices in maps keyed by an internal rank. The highest rank becomes current and is translated to
 * a DEVICE_* code. On older versions it listens to Bluetooth A2DP and wired-headset broadcasts and
 * keeps a bit mask of connected devices. The device-ID getters can return real IDs only from the
 * callback path and otherwise return 0.
 */
package com.zenbenia.listentube.utils;

import android.annotation.TargetApi;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.bluetooth.BluetoothA2dp;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.SparseIntArray;

import com.zenbenia.listentube.base.App;

public class DeviceManager {

    private static final String TAG = "com.zenbenia.listentube.utils.DeviceManager";
    /**
     * Each DEVICE_* code is a separate bit, so mAllDevices can hold several at once on the
     * broadcast path while the LiveData holds one code.
     */
    public static final int DEVICE_NONE = 0;
    public static final int DEVICE_PHONE = 1;
    public static final int DEVICE_HEADSET = 2;
    public static final int DEVICE_BLUETOOTH_PHONE = 4;
    public static final int DEVICE_BLUETOOTH_HEADSET = 8;

    /**
     * Internal ranks for the callback path, where a higher number wins the current slot: Bluetooth
     * A2DP (5) beats wired headset (4), headphones (3), USB headset (2) and the built-in speaker
     * or mic (1). Both built-ins share 1 because they go into separate output and input maps.
     */
    private static final int BUILTIN_SPEAKER = 1;
    private static final int BUILTIN_MIC = 1;
    private static final int USB_HEADSET = 2;
    private static final int WIRED_HEADPHONES = 3;
    private static final int WIRED_HEADSET = 4;
    private static final int BLUETOOTH_A2DP = 5;
    private static final int BLUETOOTH_SCO = 6;
    /**
     * 0 means no device chosen. It is also what SparseIntArray.get returns for a type missing from
     * the table, which is why the callbacks skip a translated value equal to DEVICE_NONE, also 0.
     */
    private static final int AUTO_SELECT_DEVICE_ID = 0;

    /**
     * Values of the "state" extra in the headset plug broadcast.
     */
    private static final int HEADSET_UNPLUG = 0;
    private static final int HEADSET_PLUG = 1;

    /**
     * Highest rank searchNewConnectedDevice scans from; the maps are sized one larger so ranks 0
     * to 6 fit.
     */
    private static final int NUMBER_OF_DEVICES = 6;

    private static DeviceManager sInstance;
    /**
     * Bit mask of DEVICE_* codes currently connected, kept only by the broadcast receivers.
     */
    private int mAllDevices = 0;
    private MutableLiveData<Integer> mCurrentDevice = new MutableLiveData<>();
    //Audio devices lists, filled only by the new API
    // key - device type, value - device info
    private ArrayMap<Integer, AudioDeviceInfo> mPlayDevices = new ArrayMap<>(NUMBER_OF_DEVICES + 1);
    private ArrayMap<Integer, AudioDeviceInfo> mRecordDevices = new ArrayMap<>(NUMBER_OF_DEVICES + 1);
    private AudioManager mAudioManager = (AudioManager) App.getAppContext().getSystemService(Context.AUDIO_SERVICE);
    /**
     * Ranks of the chosen output and input on the callback path, AUTO_SELECT_DEVICE_ID when none
     * has been chosen, or -1 after every device of that kind is removed.
     */
    private int mCurrentPlayDevice;
    private int mCurrentRecordDevice;
    private boolean mWarnShown;

    /**
     * Maps AudioDeviceInfo types to ranks; it is built only on API 27 and above and stays null on
     * the broadcast path, which never reads it.
     */
    private SparseIntArray TRANSLATE_TABLE;


    private DeviceManager() {
        // Set before setup so observers and getCurrentDevice see DEVICE_NONE unless setup finds a
        // device.
        mCurrentDevice.setValue(DEVICE_NONE);
        mCurrentPlayDevice = AUTO_SELECT_DEVICE_ID;
        mCurrentRecordDevice = AUTO_SELECT_DEVICE_ID;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            TRANSLATE_TABLE = new SparseIntArray() {{
                append(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER, BUILTIN_SPEAKER);
                append(AudioDeviceInfo.TYPE_USB_HEADSET, USB_HEADSET);
                append(AudioDeviceInfo.TYPE_WIRED_HEADPHONES, WIRED_HEADPHONES);
                append(AudioDeviceInfo.TYPE_WIRED_HEADSET, WIRED_HEADSET);
                append(AudioDeviceInfo.TYPE_BLUETOOTH_A2DP, BLUETOOTH_A2DP);
                append(AudioDeviceInfo.TYPE_BUILTIN_MIC, BUILTIN_MIC);
            }};
            setupNewAPI();
        } else {
            setupOldAPI();
        }

    }

    /**
     * The instance is built on the first call, which registers the receivers or callback; that
     * call must be on the main thread because the constructor uses setValue.
     */
    public static DeviceManager getInstance() {
        if (sInstance == null) {
            synchronized (DeviceManager.class) {
                sInstance = new DeviceManager();
            }
        }
        return sInstance;
    }

    /**
     * Counts a network only if it is fully connected, not just connecting, and returns false when
     * no ConnectivityManager is available.
     */
    public boolean isDeviceOnline() {
        boolean result = false;
        ConnectivityManager cm = (ConnectivityManager) App.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            result = activeNetwork != null && activeNetwork.isConnected();
        }
        return result;
    }

    private void setupOldAPI() {
        //Search already connected device
        if (mAudioManager != null) {
            // Only Bluetooth is checked at start-up; an already plugged wired headset arrives
            // through the sticky ACTION_HEADSET_PLUG broadcast sent when that receiver registers.
            if (mAudioManager.isBluetoothA2dpOn()) {
                mAllDevices = mAllDevices | DEVICE_BLUETOOTH_PHONE;
                mCurrentDevice.setValue(DEVICE_BLUETOOTH_PHONE);
            }
        }

        //Listen device states
        BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                if (TextUtils.isEmpty(action)) {
                    return;
                }

                if (action.equals(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)) {
                    // The -1 fallback matches no case, so an intent without a state is ignored.
                    int btdState = intent.getIntExtra(BluetoothA2dp.EXTRA_STATE, -1);
                    switch (btdState) {
                        case BluetoothA2dp.STATE_CONNECTED:
                            mAllDevices = mAllDevices | DEVICE_BLUETOOTH_PHONE;
                            mCurrentDevice.setValue(DEVICE_BLUETOOTH_PHONE);
                            break;
                        case BluetoothA2dp.STATE_DISCONNECTED:
                            mAllDevices = mAllDevices & ~DEVICE_BLUETOOTH_PHONE;
                            //Если текущее устройство BT, выставляем другое значение
                            if (mCurrentDevice.getValue() == DEVICE_BLUETOOTH_PHONE) {
                                if (mAllDevices == DEVICE_NONE)
                                    mCurrentDevice.setValue(DEVICE_NONE);
                                if (mAllDevices == DEVICE_PHONE)
                                    mCurrentDevice.setValue(DEVICE_PHONE);
                                if (mAllDevices == DEVICE_HEADSET)
                                    mCurrentDevice.setValue(DEVICE_HEADSET);
                            }
                            break;
                    }
                }
            }
        };

        IntentFilter filter;
        filter = new IntentFilter(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        App.getAppContext().registerReceiver(bluetoothReceiver, filter);

        BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                if (TextUtils.isEmpty(action)) {
                    return;
                }

                if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
                    int state = intent.getIntExtra("state", -1);
                    int microphone = intent.getIntExtra("microphone", -1);

                    switch (state) {
                        case HEADSET_PLUG:
                            // The microphone extra picks the kind: 1 means a headset with a mic
                            // (DEVICE_HEADSET), and any other value means headphones
                            // (DEVICE_PHONE).
                            mAllDevices |= microphone == 1 ? DEVICE_HEADSET : DEVICE_PHONE;
                            mCurrentDevice.setValue(microphone == 1 ? DEVICE_HEADSET : DEVICE_PHONE);
                            break;

                        case HEADSET_UNPLUG:
                            // Both wired bits are cleared because the unplug intent does not say
                            // which one was set. If the current device was wired, it falls back to
                            // Bluetooth when any bit remains, and to none otherwise.
                            mAllDevices &= ~DEVICE_HEADSET;
                            mAllDevices &= ~DEVICE_PHONE;
                            if (mCurrentDevice.getValue() == DEVICE_PHONE ||
                                    mCurrentDevice.getValue() == DEVICE_HEADSET) {
                                if (mAllDevices == DEVICE_NONE)
                                    mCurrentDevice.setValue(DEVICE_NONE);
                                else
                                    mCurrentDevice.setValue(DEVICE_BLUETOOTH_PHONE);

                            }
                            break;
                    }
                }
            }
        };
        filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        App.getAppContext().registerReceiver(headsetReceiver, filter);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void setupNewAPI() {
        // The system also reports the devices already present through onAudioDevicesAdded right
        // after registration, which fills the maps at start-up.
        mAudioManager.registerAudioDeviceCallback(new AudioDeviceCallback() {
            @Override
            public void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
                // Starts from the current ranks so a newly added lower-ranked device never
                // displaces a better one; with A2DP (5) current, plugging in wired headphones (3)
                // leaves 5.
                int resultCurrentPlayDevice = mCurrentPlayDevice;
                int resultCurrentRecordDevice = mCurrentRecordDevice;

                for (AudioDeviceInfo deviceInfo : addedDevices) {
                    int inTableDeviceType = TRANSLATE_TABLE.get(deviceInfo.getType());
                    if (inTableDeviceType != DEVICE_NONE) {
                        // A device reported as both sink and source is stored in both maps and can
                        // win both slots.
                        if (deviceInfo.isSink()) {
                            mPlayDevices.put(inTableDeviceType, deviceInfo);
                            if (inTableDeviceType > resultCurrentPlayDevice) {
                                resultCurrentPlayDevice = inTableDeviceType;
                            }
                        }
                        if (deviceInfo.isSource()) {
                            mRecordDevices.put(inTableDeviceType, deviceInfo);
                            if (inTableDeviceType > resultCurrentRecordDevice) {
                                resultCurrentRecordDevice = inTableDeviceType;
                            }
                        }
                    }
                }
                mCurrentPlayDevice = resultCurrentPlayDevice;
                mCurrentRecordDevice = resultCurrentRecordDevice;

                // Publishes the output choice only; a current built-in speaker is published as
                // DEVICE_NONE.
                mCurrentDevice.setValue(searchTableForNewAPI(mCurrentPlayDevice));
            }

            @Override
            public void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
                // Removal only drops map entries; the current ranks are then rebuilt from what
                // remains instead of being adjusted.
                for (AudioDeviceInfo deviceInfo : removedDevices) {
                    int inTableDeviceType = TRANSLATE_TABLE.get(deviceInfo.getType());

                    if (inTableDeviceType != DEVICE_NONE) {
                        if (deviceInfo.isSink()) {
                            mPlayDevices.remove(inTableDeviceType);
                        }
                        if (deviceInfo.isSource()) {
                            mRecordDevices.remove(inTableDeviceType);
                        }
                    }
                }
                // Rescans from the highest rank, so the best remaining device becomes current; for
                // example, removing A2DP while a wired headset is in the map moves the current
                // rank from 5 to 4.
                mCurrentPlayDevice = searchNewConnectedDevice(mPlayDevices);
                mCurrentRecordDevice = searchNewConnectedDevice(mRecordDevices);
                mCurrentDevice.setValue(searchTableForNewAPI(mCurrentPlayDevice));
            }

        }, null);
    }

    //Search new connected device from last type
    private int searchNewConnectedDevice(ArrayMap<Integer, AudioDeviceInfo> list) {
        // Scans ranks from NUMBER_OF_DEVICES down to 0 and returns the first one present. When the
        // map is empty, the loop runs past 0 and returns -1, which the ID getters treat as no
        // device because they test for a value at or below 0.
        int i = NUMBER_OF_DEVICES;
        for (; i >= 0; i--) {
            if (list.containsKey(i)) {
                break;
            }
        }
        return i;
    }

    /**
     * A null owner subscribes forever, so the caller must pair it with removeObserver; with an
     * owner, LiveData removes the observer when that lifecycle is destroyed.
     */
    public void setDevicesObserver(LifecycleOwner owner, @NonNull Observer<Integer> observer) {
        if (owner == null) {
            mCurrentDevice.observeForever(observer);
        } else {
            mCurrentDevice.observe(owner, observer);
        }
    }

    public void removeObserver(Observer<Integer> observer) {
        mCurrentDevice.removeObserver(observer);
    }

    public int getCurrentDevice() {
        Integer deviceType = mCurrentDevice.getValue();
        // Falls back to DEVICE_NONE if the LiveData holds null.
        return deviceType != null ? deviceType : DEVICE_NONE;
    }

    //Return device ID, or 0 if no device was selected by the new API
    @TargetApi(Build.VERSION_CODES.M)
    public int getPlayDeviceID() {
        // Any rank at or below 0, including the -1 from an empty scan, gives 0; otherwise the map
        // entry for the current rank supplies the ID.
        if (mCurrentPlayDevice <= AUTO_SELECT_DEVICE_ID)
            return AUTO_SELECT_DEVICE_ID;
        return mPlayDevices.get(mCurrentPlayDevice).getId();
    }

    //Return device ID, or 0 if no device was selected by the new API
    @TargetApi(Build.VERSION_CODES.M)
    public int getRecordDeviceID() {
        // Same rule as getPlayDeviceID, applied to the input map and rank.
        if (mCurrentRecordDevice <= AUTO_SELECT_DEVICE_ID)
            return AUTO_SELECT_DEVICE_ID;
        return mRecordDevices.get(mCurrentRecordDevice).getId();
    }

    @TargetApi(Build.VERSION_CODES.M)
    public int getBuildInMicID() {
        if (mCurrentRecordDevice <= AUTO_SELECT_DEVICE_ID)
            return AUTO_SELECT_DEVICE_ID;
        // Always returns the built-in mic entry, whatever record device is current. The check
        // above only covers the cases where no record device has been chosen yet or none is left.
        return mRecordDevices.get(BUILTIN_MIC).getId();
    }

    public boolean isWarnShown() {
        return mWarnShown;
    }

    public void setWarnShown(boolean warnShown) {
        mWarnShown = warnShown;
    }

    /**
     * Gives a readable name for an AudioDeviceInfo type, or UNDEFINE for any type not listed.
     */
    @SuppressWarnings("unused")
    private String getDeviceTypeString(int deviceType) {
        switch (deviceType) {
            case AudioDeviceInfo.TYPE_BUILTIN_SPEAKER:
                return "BUILTIN_SPEAKER";
            case AudioDeviceInfo.TYPE_WIRED_HEADSET:
                return "WIRED_HEADSET";
            case AudioDeviceInfo.TYPE_WIRED_HEADPHONES:
                return "WIRED_HEADPHONES";
            case AudioDeviceInfo.TYPE_BLUETOOTH_SCO:
                return "BLUETOOTH_SCO";
            case AudioDeviceInfo.TYPE_BLUETOOTH_A2DP:
                return "BLUETOOTH_A2DP";
            case AudioDeviceInfo.TYPE_BUILTIN_MIC:
                return "BUILTIN_MIC";
            case AudioDeviceInfo.TYPE_USB_HEADSET:
                return "USB_HEADSET";
            default:
                return "UNDEFINE";
        }
    }

    /**
     * Turns an internal rank into the published DEVICE_* code: rank 2 (USB headset) gives
     * DEVICE_HEADSET. The built-in speaker, ranks below 1 and unlisted ranks all give DEVICE_NONE.
     */
    private int searchTableForNewAPI(int inTableDeviceType) {
        switch (inTableDeviceType) {
            case WIRED_HEADPHONES:
                return DEVICE_PHONE;
            case WIRED_HEADSET:
            case USB_HEADSET:
                return DEVICE_HEADSET;
            case BLUETOOTH_A2DP:
                return DEVICE_BLUETOOTH_PHONE;
            case BUILTIN_SPEAKER:
            default:
                return DEVICE_NONE;
        }
    }

}
