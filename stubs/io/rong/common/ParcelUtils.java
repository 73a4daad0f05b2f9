// Stand-in for the IM SDK's ParcelUtils: writes and reads nullable strings in a Parcel.
package io.rong.common;

import android.os.Parcel;

public class ParcelUtils {
    public static void writeToParcel(Parcel dest, String value) {
        dest.writeString(value);
    }

    public static String readFromParcel(Parcel in) {
        return in.readString();
    }
}
