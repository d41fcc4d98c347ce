/*
 * Holds per-ear values for the left and right ears, one per entry of FREQUENCIES, plus a second
 * pair of Dectone arrays, which ears were tested, and display metadata. Instances come only from
 * createOn, which copies a ProfileModel, or from clone. addDectoneValues and validateLowLimits
 * accept arrays only for the tested ears and only at length 8, and throw IllegalArgumentException
 * otherwise. compareTo orders profiles newest first.
 */
package com.zenbenia.listentube.profile;

import android.support.annotation.IntDef;
import android.support.annotation.NonNull;

import com.zenbenia.listentube.utils.Logger;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Arrays;

@SuppressWarnings("WeakerAccess")
public class Profile implements Comparable<Profile> {

    /**
     * Source-retained IntDef groups let lint check int arguments against these constants; they
     * have no effect at run time.
     */
    @IntDef({DENOISER_0, DENOISER_1, DENOISER_2, DENOISER_3, DENOISER_4})
    @Retention(RetentionPolicy.SOURCE)
    public @interface DenoiserValues {
    }

    @IntDef({NO, NAL, BERGER, POGO, PETRALEX, AUTO, DECTONE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface FormulaType {
    }

    @IntDef({NORMAL, SOFT, HARD})
    @Retention(RetentionPolicy.SOURCE)
    public @interface CompressionType {
    }

    private static final int NUM_FREQUENCIES = 8;
    /**
     * Every per-ear array lines up with this table index for index, so a valid array has length 8.
     */
    public static final double[] FREQUENCIES = {125, 250, 500, 1000, 2000, 3000, 4000, 8000};
    public static final int DENOISER_0 = 0;
    public static final int DENOISER_1 = 1;
    public static final int DENOISER_2 = 2;
    public static final int DENOISER_3 = 3;
    public static final int DENOISER_4 = 4;
    public static final int NO = 0;
    public static final int NAL = 1;
    public static final int BERGER = 2;
    public static final int POGO = 3;
    public static final int PETRALEX = 4;
    public static final int AUTO = 4;
    public static final int DECTONE = 5;
    public static final int NORMAL = 2;
    public static final int SOFT = 1;
    public static final int HARD = 3;

    public static final String NAME_BLUETOOTH = "Bluetooth Name";
    public static final String NAME_HEADSET = "HeadSet Name";
    public static final String NAME_PARTNER = "Partner Name";

    public static final String SP_OUTPUT_GAIN_TEMP = "Shared Preference Temp Output Gain";

    /**
     * mLeft or mRight can be null after validateLowLimits for a single tested ear, or after
     * cloning such a profile.
     */
    private double[] mLeft;
    private double[] mRight;
    private double[] mLeftDectone;
    private double[] mRightDectone;
    /**
     * Selects which arrays addDectoneValues and validateLowLimits fill; both switch on it.
     */
    private TestedEars mTestedEars;
    private boolean mFlagDectone;
    private String mUuid;
    private String mName;
    private int mImageNumber;
    private long mDateCreate;

    private String mDeviceName;

    public enum TestedEars {
        ONLY_LEFT, ONLY_RIGHT, BOTH
    }


    /**
     * Null model arrays become zero-filled arrays of length 8. Non-null arrays are stored as the
     * same objects, not copies, so later writes to the model's arrays show in the profile. Other
     * fields are copied without checks.
     */
    public static Profile createOn(ProfileModel model) {
        Profile profile = new Profile();

        // data
        profile.mLeft    = model.left  != null ? model.left  : new double[Profile.FREQUENCIES.length];
        profile.mRight   = model.right != null ? model.right : new double[Profile.FREQUENCIES.length];
        profile.mLeftDectone  = model.leftDectone  != null ? model.leftDectone  : new double[Profile.FREQUENCIES.length];
        profile.mRightDectone = model.rightDectone != null ? model.rightDectone : new double[Profile.FREQUENCIES.length];
        profile.mTestedEars   = model.testedEars;
        profile.mFlagDectone  = model.isFlagDectone;

        // meta
        profile.mUuid = model.uuid;
        profile.mImageNumber = model.imageNumber;
        profile.mName = model.name;
        profile.mDateCreate = model.dateCreate;

        // bt
        profile.mDeviceName = model.deviceName;


        return profile;
    }

    /**
     * Private, so every instance is built by createOn or clone.
     */
    private Profile() {
    }

    /**
     * ONLY_LEFT clones a left array of length 8 and sets mRight to null; ONLY_RIGHT mirrors this;
     * BOTH needs both arrays to be valid. A null array or a wrong length throws, and a null
     * testedEars makes the enum switch throw NullPointerException.
     */
    private void validateLowLimits(ModelNew model) {
        boolean valid = true;
        switch (model.testedEars) {
            case ONLY_LEFT:
                if (model.left != null && model.left.length == FREQUENCIES.length) {
                    mLeft = model.left.clone();
                    mRight = null;
                } else valid = false;
                break;
            case ONLY_RIGHT:
                if (model.right != null && model.right.length == FREQUENCIES.length) {
                    mLeft = null;
                    mRight = model.right.clone();
                } else valid = false;
                break;
            case BOTH:
                if (model.left != null && model.left.length == FREQUENCIES.length
                        && model.right != null && model.right.length == FREQUENCIES.length) {
                    mLeft = model.left.clone();
                    mRight = model.right.clone();
                } else valid = false;
                break;
        }

        if (!valid) {
            throw new IllegalArgumentException("Filed to create Low Limits arrays");
        }
    }


    /**
     * The getters return the internal arrays themselves, so callers' writes change this profile.
     */
    public double[] getLeft() {
        return mLeft;
    }

    public double[] getRight() {
        return mRight;
    }

    public double[] getLeftDectone() {
        return mLeftDectone;
    }

    public double[] getRightDectone() {
        return mRightDectone;
    }

    public TestedEars getTestEar() {
        return mTestedEars;
    }

    public boolean getFlagDectone() {
        return mFlagDectone;
    }

    public String getUuid() {
        return mUuid;
    }

    public String getName() {
        return mName;
    }

    public int getImageNumber() {
        return mImageNumber;
    }

    public long getDateCreate() {
        return mDateCreate;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setIconNumber(int iconNumber) {
        mImageNumber = iconNumber;
    }

    /**
     * The flag is cleared first and set only when the arrays for the tested ears pass the checks,
     * so it doubles as the success marker. For example, with BOTH, a right array of length 7
     * copies nothing, leaves the flag false and throws. Arrays for an untested ear are ignored.
     */
    public void addDectoneValues(double[] left, double[] right) {
        mFlagDectone = false;
        switch (mTestedEars) {
            case ONLY_LEFT:
                if (left != null && left.length == FREQUENCIES.length ) {
                    mLeftDectone = left.clone();
                    mFlagDectone = true;
                }
                break;
            case ONLY_RIGHT:
                if (right != null && right.length == FREQUENCIES.length ) {
                    mRightDectone = right.clone();
                    mFlagDectone = true;
                }
                break;
            case BOTH:
                if (left != null && left.length == FREQUENCIES.length
                        && right != null && right.length == FREQUENCIES.length) {
                    mLeftDectone  = left.clone();
                    mRightDectone = right.clone();
                    mFlagDectone = true;
                }
                break;
        }

        if (!mFlagDectone) {
            throw new IllegalArgumentException("Filed to create Dectone arrays");
        }
    }

    /**
     * Public input model whose arrays start as 8 zeros.
     */
    public static class ModelNew {
        public double[] left = new double[FREQUENCIES.length];
        public double[] right = new double[FREQUENCIES.length];
        public TestedEars testedEars;
        public String name;
        public int imageNumber;
    }

    /**
     * Package-private extension with the stored fields; its Dectone arrays also start as 8 zeros.
     */
    static class ModelLoaded extends ModelNew {
        double[] leftDectone = new double[FREQUENCIES.length];
        double[] rightDectone = new double[FREQUENCIES.length];
        boolean flagDectone = false;
        String uuid;
        long dateCreate;
        String deviceName;
    }
    
    /**
     * A larger dateCreate sorts first, so 200 against 100 gives -1. Comparing instead of
     * subtracting avoids overflow from narrowing a long difference to int.
     */
    @Override
    public int compareTo(@NonNull Profile o) {
        if (mDateCreate > o.mDateCreate) return -1;
        if (mDateCreate < o.mDateCreate) return 1;
        return 0;
    }

    /**
     * Builds through the private constructor rather than super.clone, so Profile need not
     * implement Cloneable. Arrays are copied, nulls stay null, and strings and the enum are shared
     * because they are immutable.
     */
    @NonNull
    @Override
    public Profile clone() {
        Profile copy = new Profile();

        copy.mLeft = mLeft != null ? mLeft.clone() : null;
        copy.mRight = mRight != null ? mRight.clone() : null;
        copy.mLeftDectone = mLeftDectone != null ? mLeftDectone.clone() : null;
        copy.mRightDectone = mRightDectone != null ? mRightDectone.clone() : null;
        copy.mTestedEars = mTestedEars;
        copy.mFlagDectone = mFlagDectone;
        copy.mUuid = mUuid;
        copy.mName = mName;
        copy.mImageNumber = mImageNumber;
        copy.mDateCreate = mDateCreate;
        copy.mDeviceName = mDeviceName;

        return copy;
    }

    /**
     * Arrays.toString prints a null array as "null", but a null tested-ears value throws on
     * name().
     */
    public static void printProfile(@NonNull Profile model) {
        Logger.d("============================ printProfile ===============================");
        Logger.d("left[]         = " + Arrays.toString(model.getLeft()));
        Logger.d("right[]        = " + Arrays.toString(model.getRight()));
        Logger.d("leftDectone[]  = " + Arrays.toString(model.getLeftDectone()));
        Logger.d("rightDectone[] = " + Arrays.toString(model.getRightDectone()));
        Logger.d("mTestedEars    = " + model.getTestEar().name());
        Logger.d("flagDectone    = " + model.getFlagDectone());
        Logger.d("name           = " + model.getName());
        Logger.d("uuid           = " + model.getUuid());
        Logger.d("mImageNumber   = " + model.getImageNumber());
        Logger.d("dateCreate     = " + model.getDateCreate());
        Logger.d("deviceName     = " + model.getDeviceName() );
    }

    @Override
    public String toString() {
        return "Profile{" +
                "mUuid='" + mUuid + '\'' +
                '}';
    }
}
