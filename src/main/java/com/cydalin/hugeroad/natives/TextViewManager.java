/*
 * Registers a React Native view type: the framework calls createViewInstance once for each
 * instance, then calls setText whenever JS passes or changes the text prop.
 */
package com.cydalin.hugeroad.natives;

import android.widget.TextView;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

/**
 * A native TextView for JS; its text property sets the text shown.
 */
public class TextViewManager extends SimpleViewManager<TextView> {

    @Override
    public String getName() {
        // JS looks the component up by this exact string, so renaming it breaks the JS side.
        return "NativeTextView";
    }

    @Override
    protected TextView createViewInstance(ThemedReactContext reactContext) {
        return new TextView(reactContext);
    }

    @ReactProp(name = "text")
    public void setText(TextView view, String text) {
        view.setText(text);
    }
}
