/*
 * Plain data holder for one hearing profile. It keeps per-ear number arrays and their Dectone
 * variants, which ears were tested, an identifier, a display name, an icon index, a creation time
 * and a device name. Its fields are public and are filled directly, for example by Gson when the
 * broadcast receiver parses a JSON array of these models.
 */
package com.zenbenia.listentube.profile;

import java.util.Arrays;

public class ProfileModel {

    public double left[];
    public double right[];
    public double leftDectone[];
    public double rightDectone[];

    public Profile.TestedEars testedEars;
    public boolean isFlagDectone;

    public String uuid;

    public String name;
    public int imageNumber;

    public long dateCreate;
    public String deviceName;

    private static final String NAME_HEADSET = "HeadSet Name";
    private static final String NAME_BLUETOOTH = "Bluetooth Name";
    private static final String NAME_PARTNER = "Partner Name";

    public enum TestedEars {
        ONLY_LEFT,
        ONLY_RIGHT,
        BOTH,
    }

    @Override
    public String toString() {
        // Arrays.toString prints "null" for an array that was never set, so this is safe to log
        // from a partly filled model.
        return "ProfileModel{" +
                "left=" + Arrays.toString(left) +
                ", right=" + Arrays.toString(right) +
                ", leftDectone=" + Arrays.toString(leftDectone) +
                ", rightDectone=" + Arrays.toString(rightDectone) +
                ", testedEars=" + testedEars +
                ", isFlagDectone=" + isFlagDectone +
                ", uuid='" + uuid + '\'' +
                ", name='" + name + '\'' +
                ", imageNumber=" + imageNumber +
                ", dateCreate=" + dateCreate +
                ", deviceName='" + deviceName + '\'' +
                '}';
    }
}
