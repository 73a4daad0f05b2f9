/*
 * Builds the one-key login screen configuration for the Shanyan SDK. A custom layout holding an
 * other-login button is inflated, anchored to the bottom and lifted by a margin that puts it near
 * the screen middle, then added to the builder. The number, slogan and login button offsets are
 * measured from the bottom relative to half the screen height. Tapping the custom button closes
 * the auth screen and emits a dzEvent to JavaScript through AndroidModule.context, which must be
 * non-null by then.
 */
package com.cydalin.hugeroad.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.cydalin.hugeroad.R;
import com.cydalin.hugeroad.natives.AndroidModule;
import com.xwl.shared.library.Shared;

public class ConfigUtils {

    public static ShanYanUIConfig getCJSConfig(Context context, String serviceAgreementName, String protocolAgree, String privacyPolicyAgree) {

        LayoutInflater inflater = LayoutInflater.from(context);
        RelativeLayout relativeLayout = (RelativeLayout) inflater.inflate(R.layout.shanyan_demo_phobackground, null);
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //中间位置偏移
        int centerY = AbScreenUtils.getScreenHeight(context, false) / 2 - AbScreenUtils.dp2px(context, 75);
        // A screen shorter than 150dp gives a negative centerY, so the view is shrunk to zero size
        // instead of getting a negative margin. For example, a height of 1920 px with 75dp at 225
        // px gives 960 − 225 = 735 px of bottom margin.
        if (centerY >= 0) {
            relativeParams.setMargins(0, 0, 0, centerY);
        } else {
            relativeParams.width = 0;
            relativeParams.height = 0;
        }
        relativeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        relativeLayout.setLayoutParams(relativeParams);
        relativeLayout.findViewById(R.id.other_login).setOnClickListener(v -> {
            OneKeyLoginManager.getInstance().finishAuthActivity();
            WritableMap params = Arguments.createMap();
            params.putString("type", "5");
            AndroidModule.context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("dzEvent", params);
        });
        // The checkbox default comes from the saved loginBox flag, and is false if nothing was
        // stored.
        boolean loginBox = Shared.with(context).getBoolean("loginBox", false);
        // Offsets are summed in pixels, then turned into dp by px2Dp. The number sits at the
        // middle plus 75dp, the slogan at plus 55dp and the button at minus 15dp.
        return new ShanYanUIConfig.Builder()
                .setNumberSize(32)//设置手机号码字体大小
                .setNumFieldOffsetBottomY(AbScreenUtils.px2Dp(context, (float) (AbScreenUtils.getScreenHeight(context, false) * 0.5 + AbScreenUtils.dp2px(context, 75))))//距离屏幕下边的偏移
                .setSloganTextSize(13)//设置slogan字体大小
                .setSloganOffsetBottomY(AbScreenUtils.px2Dp(context, (float) (AbScreenUtils.getScreenHeight(context, false) * 0.5 + AbScreenUtils.dp2px(context, 55))))//距离屏幕下边的偏移
                .setLogBtnHeight(45)
                .setLogBtnOffsetBottomY(AbScreenUtils.px2Dp(context, (float) (AbScreenUtils.getScreenHeight(context, false) * 0.5 - AbScreenUtils.dp2px(context, 15))))
                .setShanYanSloganHidden(true)//隐藏闪验slogan
                .addCustomView(relativeLayout, false, false, null)
                .setCheckBoxHidden(false)//显示复选框
                .setPrivacyState(loginBox)//设置隐私条款复选框默认状态
                .setPrivacyText("同意", "以及", "和", "", "")
                .setAppPrivacyOne(serviceAgreementName + "用户协议", protocolAgree)
                .setAppPrivacyTwo("隐私政策", privacyPolicyAgree)
                .build();
    }

    private static void otherLogin(Context context, RelativeLayout relativeLayout) {
    }

}
