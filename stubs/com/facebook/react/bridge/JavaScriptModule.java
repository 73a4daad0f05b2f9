// Stand-in for React Native's JavaScriptModule: a module whose calls go to the JS side.
package com.facebook.react.bridge;

public interface JavaScriptModule {
}
