// Stand-in for React Native's ReactActivity: on create it starts the app's RN instance (its
// packages' native modules) and tracks the current activity for getCurrentActivity().
package com.facebook.react;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public abstract class ReactActivity extends AppCompatActivity {

    protected abstract String getMainComponentName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((ReactApplication) getApplication()).getReactNativeHost().getReactContext().setCurrentActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((ReactApplication) getApplication()).getReactNativeHost().getReactContext().setCurrentActivity(this);
    }
}
