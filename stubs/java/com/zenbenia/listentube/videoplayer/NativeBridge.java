/*
 * Stand-in for the native sound engine, a library that cannot be had. It keeps the formula type,
 * bass and treble that it is given and the current profile, and processes 16-bit PCM with one plain
 * effect: each channel is amplified by the half-gain rule (half the mean hearing threshold of its
 * ear, in dB; left channel from the profile's left values, the others from the right), clipped to
 * 16 bits.
 */
package com.zenbenia.listentube.videoplayer;

import com.zenbenia.listentube.profile.Profile;

import java.nio.ByteBuffer;

public class NativeBridge {
    private static NativeBridge sInstance;

    private int mFormulaType;
    private float mBass;
    private float mTreb;
    private volatile float[] mGains = {1f, 1f};

    private NativeBridge() {
    }

    public static NativeBridge getInstance() {
        if (sInstance == null) {
            synchronized (NativeBridge.class) {
                sInstance = new NativeBridge();
            }
        }
        return sInstance;
    }

    public void setFormulaType(int formulaType) {
        mFormulaType = formulaType;
    }

    public int getFormulaType() {
        return mFormulaType;
    }

    public void setBass(float bass) {
        mBass = bass;
    }

    public float getBass() {
        return mBass;
    }

    public void setTreb(float treb) {
        mTreb = treb;
    }

    public float getTreb() {
        return mTreb;
    }

    public void setProfile(Profile profile) {
        mGains = profile == null ? new float[]{1f, 1f}
                : new float[]{halfGain(profile.getLeft()), halfGain(profile.getRight())};
    }

    /**
     * Reads 16-bit samples from input and writes the amplified ones to output.
     */
    public void process(ByteBuffer input, ByteBuffer output, int channelCount) {
        float[] gains = mGains;
        int channel = 0;
        while (input.remaining() >= 2) {
            int sample = Math.round(input.getShort() * gains[channel == 0 ? 0 : 1]);
            output.putShort((short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, sample)));
            channel = (channel + 1) % channelCount;
        }
    }

    private static float halfGain(double[] thresholds) {
        if (thresholds == null || thresholds.length == 0) {
            return 1f;
        }
        double sum = 0;
        for (double threshold : thresholds) {
            sum += threshold;
        }
        return (float) Math.pow(10, sum / thresholds.length / 2 / 20);
    }
}
