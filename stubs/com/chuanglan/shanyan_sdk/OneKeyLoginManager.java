// Stand-in for the one-key login SDK's manager (sign-in service): answers init and phone-info requests, keeps
// the auth page config and listeners, and opens / closes the auth page (AuthActivity).
package com.chuanglan.shanyan_sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.telephony.TelephonyManager;

import com.chuanglan.shanyan_sdk.listener.ActionListener;
import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;

public class OneKeyLoginManager {
    private static final OneKeyLoginManager INSTANCE = new OneKeyLoginManager();
    private Context context;
    ShanYanUIConfig config;
    ActionListener actionListener;
    private OpenLoginAuthListener openListener;
    /** The login listener of the last openLoginAuth: the page answers it (a test may too). */
    public OneKeyLoginListener loginListener;
    boolean finishOnLogin;
    String maskedNumber = "***********";
    AuthActivity page;

    public static OneKeyLoginManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId, InitListener listener) {
        this.context = context.getApplicationContext();
        Log.i("OneKeyLogin", "init " + appId);
        post(() -> listener.getInitStatus(1022, "{\"appId\":\"" + appId + "\"}"));
    }

    /** The SIM's number, masked: 1022 with it, 1023 when there is none (or no permission). */
    public void getPhoneInfo(GetPhoneInfoListener listener) {
        String n = null;
        try {
            n = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
        } catch (SecurityException ignored) {
        }
        n = n == null ? "" : n.replaceAll("\\D", "");
        Log.i("OneKeyLogin", "phone info " + (n.length() < 11 ? "1023 no phone number" : "1022"));
        if (n.length() < 11) {
            post(() -> listener.getPhoneInfoStatus(1023, "no phone number"));
            return;
        }
        maskedNumber = n.substring(n.length() - 11, n.length() - 8) + "****" + n.substring(n.length() - 4);
        post(() -> listener.getPhoneInfoStatus(1022, "{\"number\":\"" + maskedNumber + "\"}"));
    }

    /** landscape: this page has no landscape layout, so it is not used. */
    public void setAuthThemeConfig(ShanYanUIConfig portrait, ShanYanUIConfig landscape) {
        config = portrait;
    }

    public void setActionListener(ActionListener listener) {
        actionListener = listener;
    }

    /** Opens the auth page; finishOnLogin closes it after a login, else finishAuthActivity does. */
    public void openLoginAuth(boolean finishOnLogin, OpenLoginAuthListener openListener, OneKeyLoginListener loginListener) {
        this.finishOnLogin = finishOnLogin;
        this.openListener = openListener;
        this.loginListener = loginListener;
        Context from = config.customView.getContext();
        from.startActivity(new Intent(from, AuthActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    void opened(AuthActivity page) {
        this.page = page;
        openListener.onOpen(1000, "{\"message\":\"auth page open\"}");
    }

    public void finishAuthActivity() {
        if (page != null) {
            page.finish();
            page = null;
        }
    }

    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
