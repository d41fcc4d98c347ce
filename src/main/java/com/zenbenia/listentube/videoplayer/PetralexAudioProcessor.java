/*
 * Plugs hearing-profile processing into ExoPlayer's audio chain. updateProfile hands the profile
 * to NativeBridge and sets a flag. queueInput checks that flag for each buffer, then either lets
 * NativeBridge write the output or copies the input across.
 */
package com.zenbenia.listentube.videoplayer;

import com.zenbenia.listentube.profile.Profile;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.audio.BaseAudioProcessor;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Passes 16-bit PCM through NativeBridge while a profile is set, and unchanged otherwise.
 */
public class PetralexAudioProcessor extends BaseAudioProcessor {
    /**
     * Volatile so that a change made in updateProfile is seen by the thread that calls queueInput.
     */
    private volatile boolean mHasProfile;

    /**
     * A null profile lets the audio pass unchanged.
     */
    public void updateProfile(Profile profile) {
        // The native profile is set before the flag, so whenever the flag reads true the profile
        // is already in place.
        NativeBridge.getInstance().setProfile(profile);
        mHasProfile = profile != null;
    }

    @Override
    protected AudioFormat onConfigure(AudioFormat inputAudioFormat) throws UnhandledAudioFormatException {
        if (inputAudioFormat.encoding != C.ENCODING_PCM_16BIT) {
            throw new UnhandledAudioFormatException(inputAudioFormat);
        }
        return inputAudioFormat;
    }

    @Override
    public void queueInput(ByteBuffer inputBuffer) {
        int size = inputBuffer.remaining();
        if (size == 0) {
            return;
        }
        // The output buffer is sized to the input's byte count.
        ByteBuffer output = replaceOutputBuffer(size);
        if (mHasProfile) {
            NativeBridge.getInstance().process(inputBuffer.order(ByteOrder.nativeOrder()), output,
                    inputAudioFormat.channelCount);
        } else {
            output.put(inputBuffer);
        }
        // The flip makes the written bytes readable through getOutput.
        output.flip();
    }
}
