// Stand-in for React Native's ReactApplication (the RN Android runtime is not served here).
package com.facebook.react;

public interface ReactApplication {
    ReactNativeHost getReactNativeHost();
}
