// Stand-in for React Native's NativeModule (the RN Android runtime is not served here).
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();
}
