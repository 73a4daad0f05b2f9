/*
 * Keeps one ReactNativeHost for the application's life and hands it out through ReactApplication.
 * Host's module function and its view command search that host's native modules and view managers,
 * which come from the packages listed here.
 */
package com.cydalin.hugeroad;

import android.app.Application;

import com.cydalin.hugeroad.natives.AppReactPackage;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;

import org.devio.rn.splashscreen.SplashScreenReactPackage;

import java.util.Arrays;
import java.util.List;

/**
 * The app's start: its React Native host lists the splash screen package and AppReactPackage.
 */
public class MainApplication extends Application implements ReactApplication {

    /**
     * Created once with the Application and returned by every getReactNativeHost call.
     */
    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        protected List<ReactPackage> getPackages() {
            // Builds new package objects on each call; the list Arrays.asList returns has a fixed
            // size.
            return Arrays.asList(new SplashScreenReactPackage(), new AppReactPackage());
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }
}
