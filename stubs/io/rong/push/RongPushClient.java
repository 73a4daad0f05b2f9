// Stand-in for the IM push client: keeps the push config the app sets.
package io.rong.push;

import android.util.Log;

import io.rong.push.pushconfig.PushConfig;

public class RongPushClient {
    static PushConfig config;

    public static void setPushConfig(PushConfig pushConfig) {
        config = pushConfig;
        Log.i("RongPush", "push config set");
    }
}
