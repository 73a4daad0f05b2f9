/*
 * Shows a chat screen. The launching intent must carry a data URI, whose "title" query parameter
 * becomes the header text, and a LuConversationFragment is placed in the container view. Leaving
 * the screen emits a type "7" dzEvent, the same event the fragment sends on each message send.
 */
package com.cydalin.hugeroad.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.gyf.immersionbar.ImmersionBar;
import com.cydalin.hugeroad.R;
import com.cydalin.hugeroad.natives.AndroidModule;

public class RongChatActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_rong_chat);
        // Sets a white status bar with dark icons and lets the layout adjust when the soft
        // keyboard opens.
        ImmersionBar.with(this)
                .statusBarColor(R.color.white)
                .fitsSystemWindows(true)
                .statusBarDarkFont(true)
                .keyboardEnable(true)
                .init();
        Intent intent = getIntent();
        // Without a data URI there is no title to show, so the screen closes at once.
        if (intent == null || intent.getData() == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.center_title)).setText( intent.getData().getQueryParameter("title"));
        findViewById(R.id.left_image).setOnClickListener(v->{
            this.finish();
        });
        /**
         * 界面初始化
         */
        LuConversationFragment fragment = new LuConversationFragment();

        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        // replace removes any fragment already in the container before adding this one.
        transaction.replace(R.id.container, fragment);
        transaction.commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sent on every destruction, including the early exit for a missing data URI, because
        // finish in onCreate still leads to onDestroy.
        WritableMap writableMap = Arguments.createMap();
        writableMap.putString("type", "7");
        AndroidModule.context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("dzEvent", writableMap);
    }
}
