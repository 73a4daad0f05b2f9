// Stand-in for the BLE library's BleLog: writes to the Android log.
package cn.com.heaton.blelibrary.ble;

import android.util.Log;

public class BleLog {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
