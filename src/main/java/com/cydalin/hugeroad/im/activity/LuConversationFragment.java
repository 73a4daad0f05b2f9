/*
 * Extends the RongIM kit's conversation fragment so that each tap on the send control also sends a
 * type "7" dzEvent to the React Native side.
 */
package com.cydalin.hugeroad.im.activity;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.cydalin.hugeroad.natives.AndroidModule;

import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imkit.plugin.IPluginModule;

public class LuConversationFragment extends ConversationFragment {

    @Override
    public void onSendToggleClick(View v, String message) {
        // The kit's own send handling runs first, and the event is emitted afterwards.
        // RongChatActivity emits the same type "7" event when it is destroyed.
        super.onSendToggleClick(v, message);
        WritableMap writableMap = Arguments.createMap();
        writableMap.putString("type", "7");
        AndroidModule.context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("dzEvent", writableMap);
    }

    /**
     * This override and the two below only delegate to the base fragment and change nothing.
     */
    @Override
    public void onPluginToggleClick(View v, ViewGroup pluginBoard) {
        super.onPluginToggleClick(v, pluginBoard);
    }

    @Override
    public void onPluginClicked(IPluginModule plugin, int position) {
        super.onPluginClicked(plugin, position);
    }

    @Override
    public void onLocationResult(double lat, double lng, String imgUri, Uri locationUri) {
        super.onLocationResult(lat, lng, imgUri, locationUri);

    }

}
