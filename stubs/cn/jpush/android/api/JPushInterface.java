// Stand-in for the push service's JPushInterface: keeps and logs the launcher badge number.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {
    private static int badgeNumber = -1;

    public static void setBadgeNumber(Context context, int num) {
        badgeNumber = num;
        Log.i("JPush", "badge number set to " + num);
    }

    public static int getBadgeNumber() {
        return badgeNumber;
    }
}
