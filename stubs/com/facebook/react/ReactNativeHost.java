// Stand-in for React Native's ReactNativeHost: builds the packages' native modules and view
// managers once, on one ReactApplicationContext, as the RN instance would.
package com.facebook.react;

import android.app.Application;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

public abstract class ReactNativeHost {
    private final Application application;
    private ReactApplicationContext reactContext;
    private final List<NativeModule> nativeModules = new ArrayList<>();
    private final List<ViewManager> viewManagers = new ArrayList<>();

    protected ReactNativeHost(Application application) {
        this.application = application;
    }

    protected abstract List<ReactPackage> getPackages();

    /**
     * Modules are built here on the first call. In React Native, the host's ReactInstanceManager
     * makes the context and the packages' modules instead.
     */
    public ReactApplicationContext getReactContext() {
        if (reactContext == null) {
            reactContext = new ReactApplicationContext(application);
            for (ReactPackage reactPackage : getPackages()) {
                nativeModules.addAll(reactPackage.createNativeModules(reactContext));
                viewManagers.addAll(reactPackage.createViewManagers(reactContext));
            }
        }
        return reactContext;
    }

    public List<NativeModule> getNativeModules() {
        getReactContext();
        return nativeModules;
    }

    public List<ViewManager> getViewManagers() {
        getReactContext();
        return viewManagers;
    }
}
