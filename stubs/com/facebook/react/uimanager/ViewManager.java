// Stand-in for React Native's ViewManager: makes a native view for JS and sets the properties
// that its @ReactProp setters name.
package com.facebook.react.uimanager;

import android.view.View;

import com.facebook.react.uimanager.annotations.ReactProp;

import java.lang.reflect.Method;
import java.util.Map;

public abstract class ViewManager<T extends View> {
    public abstract String getName();

    protected abstract T createViewInstance(ThemedReactContext reactContext);

    public T createView(ThemedReactContext reactContext, Map<String, Object> props) throws Exception {
        T view = createViewInstance(reactContext);
        for (Method method : getClass().getMethods()) {
            ReactProp prop = method.getAnnotation(ReactProp.class);
            if (prop != null && props.containsKey(prop.name())) {
                method.invoke(this, view, props.get(prop.name()));
            }
        }
        return view;
    }
}
