/*
 * Registers this app's native module and view manager with React Native, which calls each factory
 * with the ReactApplicationContext it is setting up.
 */
package com.cydalin.hugeroad.natives;

import androidx.annotation.NonNull;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 注册本应用的原生模块（AndroidModule）和视图管理器（TextViewManager）。
 */
public class AppReactPackage implements ReactPackage {
    @NonNull
    @Override
    public List<NativeModule> createNativeModules(@NonNull ReactApplicationContext reactContext) {
        List<NativeModule> nativeModules = new ArrayList<>();
        // Each call creates a new AndroidModule, whose constructor overwrites the static
        // AndroidModule.context with reactContext.
        nativeModules.add(new AndroidModule(reactContext));
        return nativeModules;
    }

    @NonNull
    @Override
    public List<ViewManager> createViewManagers(@NonNull ReactApplicationContext reactContext) {
        return Arrays.asList(new TextViewManager());
    }
}
