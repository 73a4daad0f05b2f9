// Stand-in for React Native's ReactApplicationContext: the application context of the RN
// instance. Calls on JavaScript modules go to jsEvents, which plays the JS side.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.function.BiConsumer;

public class ReactApplicationContext extends ContextWrapper {
    /** The JS side: gets each event the app emits (name, payload). The host program sets it. */
    public static BiConsumer<String, Object> jsEvents = (name, data) -> { };
    private Activity currentActivity;

    public ReactApplicationContext(Context base) {
        super(base);
    }

    public <T extends JavaScriptModule> T getJSModule(Class<T> type) {
        DeviceEventManagerModule.RCTDeviceEventEmitter emitter = (name, data) -> jsEvents.accept(name, data);
        return type.cast(emitter);
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }
}
