/*
 * Bridges a React Native JavaScript layer to Android features. It exposes @ReactMethod entry
 * points that launch activities and external apps through intents, keep strings in
 * SharedPreferences, drive a one-key login SDK, and wrap the RongIM chat client. Results return to
 * JavaScript through Callback or Promise arguments, or as device events emitted through the static
 * context, which the constructor sets so that static helpers and nested listeners can reach it.
 * Some methods do no work themselves and only post an EventMessage on the default EventBus. APK
 * installation moves onto the main thread through mainHandler, then asks for install permission
 * before installing.
 */
package com.cydalin.hugeroad.natives;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.gson.Gson;
import com.cydalin.hugeroad.activity.MainActivity;
import com.cydalin.hugeroad.activity.MyBluetoothActivity;
import com.cydalin.hugeroad.activity.PDFActivity;
import com.cydalin.hugeroad.activity.TaoBaoWebActivity;
import com.cydalin.hugeroad.activity.WebActivity;
import com.cydalin.hugeroad.event.EventMessage;
import com.cydalin.hugeroad.im.message.HouseMessage;
import com.cydalin.hugeroad.im.model.SendTextMessageData;
import com.cydalin.hugeroad.utils.ConfigUtils;
import com.cydalin.hugeroad.utils.LoggerUtils;
import com.maning.updatelibrary.InstallUtils;
import com.xwl.shared.library.Shared;

import io.rong.imkit.RongExtensionManager;
import io.rong.imkit.RongIM;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.FileMessage;
import io.rong.message.GIFMessage;
import io.rong.message.HQVoiceMessage;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;
import io.rong.message.ReferenceMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class AndroidModule extends ReactContextBaseJavaModule {
    /**
     * Static, and each new instance overwrites it, so it holds the most recently constructed
     * module's context. sendEventToRn and the sendMessage success listener read it without a null
     * check, so a module must already exist when they run.
     */
    public static ReactApplicationContext context;
    /**
     * Bound to the main looper, so installAPK's InstallTask runs its permission check and its
     * toasts on the UI thread instead of the thread that calls native module methods.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public AndroidModule(ReactApplicationContext reactContext) {
        super(reactContext); // 通过super引入ReactContext
        // Kept in a static field so that the static sendEventToRn and anonymous SDK listeners can
        // emit events without holding this instance.
        context = reactContext;
    }

    @Override
    public String getName() {
        return "AndroidModule"; // RN代码中通过NativeModules.AndroidModule调用
    }

    /**
     * Emits eventName to JavaScript listeners subscribed through DeviceEventEmitter. params may be
     * null, in which case the event carries no payload.
     */
    public static void sendEventToRn(String eventName, @Nullable WritableMap params) {
        context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }

    @ReactMethod
    public void initSdk() {
        // Posts code 8 with an empty payload on the default EventBus and returns nothing to
        // JavaScript.
        EventMessage message = new EventMessage(8, "");
        EventBus.getDefault().post(message);
    }

    @Nullable
    @Override
    public Map<String, Object> getConstants() {
        // React Native reads this map when it sets up the module and exposes each entry to
        // JavaScript as a property, here NativeModules.AndroidModule.TEL.
        final Map<String, Object> constant = new HashMap<>();
        constant.put("TEL", "10010");
        return constant;
    }

    @ReactMethod
    public void callPhone(final String telNum) {
        // ACTION_DIAL opens the dialer with the number filled in and does not place the call, so
        // no call permission is needed. For example, "123" becomes the URI tel:123.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
                + telNum));
        // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK. Every
        // context.startActivity call in this class sets it for that reason.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @ReactMethod
    public void haveCallback(int first, int second, Callback cb) {
        // Invokes the callback once with the int sum. The addition wraps on overflow:
        // Integer.MAX_VALUE plus 1 arrives as Integer.MIN_VALUE.
        cb.invoke(first + second);
    }

    // 演示Promise调用 统一可以通过catch获取错误并处理，不用再每个回调判断错误，方便处理
    @ReactMethod
    public void rnCallNativeFromPromise(String param, Promise promise) {
        // Always resolves and never rejects. For example, param "a" resolves to "处理结果：a".
        promise.resolve("处理结果：" + param);
    }

    @ReactMethod
    public void startPDFActivity(String url) {
        Intent intent = new Intent(context, PDFActivity.class);
        // The URL travels under the "url" extra key, so the receiving activity has to read that
        // same key.
        intent.putExtra("url", url);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @ReactMethod
    public void startDetailsActivity(String url, String title) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @ReactMethod
    public void startBluetoothActivity() {
        Intent intent = new Intent(context, MyBluetoothActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @ReactMethod
    public void shareFiles(ReadableArray imgArr) {
        try {
            Intent intent = new Intent();
            // Targets one fixed component of an external app's image-share screen. If that app is
            // absent, startActivity throws and the catch-all swallows the error, so JavaScript
            // gets no signal.
            ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
            intent.setComponent(comp);
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("image/*");
            // Each element must be a String file path. A non-string element throws
            // ClassCastException inside the try, and then nothing is shared.
            ArrayList<Object> arrayList = imgArr.toArrayList();
            ArrayList<Uri> imageUris = new ArrayList<>();
            for (Object o : arrayList) {
                imageUris.add(Uri.fromFile(new File((String) o)));
            }
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
            // Kdescription is a key read by the target component. It is not a standard Android
            // extra.
            intent.putExtra("Kdescription", "shareMultiplePictureToTimeLine");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Wraps the intent in a chooser titled "分享到". The chooser needs its own NEW_TASK flag
            // because flags on the inner intent do not carry over to the chooser activity.
            context.startActivity(Intent.createChooser(intent, "分享到").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Throwable ignored) {}
    }

    /**
     * Reached only from startTaoBao. It opens the in-app web activity with a fixed title instead
     * of launching an external app.
     */
    private void startTaoBaoWebActivity(String url) {
        Intent intent = new Intent(context, TaoBaoWebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", "淘宝授权");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @ReactMethod
    public void startPinDuoDuo(String url, String id, Callback callback) {
        // Checks the package first. If it is missing, the callback gets "1" and no intent is sent.
        if (checkHasInstalledApp("com.xunmeng.pinduoduo")) {
            // url fills goods_id and id fills pid, concatenated without encoding. For example, url
            // "123" and id "p1" give ...?goods_id=123&pid=p1.
            String pinduoduo = "pinduoduo://com.xunmeng.pinduoduo/duo_coupon_landing.html?goods_id=" +
                    url +
                    "&pid=" +
                    id;
            Intent detailIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(pinduoduo));
            detailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(detailIntent);
        } else {
            // The callback fires only in the not-installed case, so a successful launch never
            // invokes it and JavaScript must not wait on it.
            if (callback != null) callback.invoke("1");
        }
    }

    @ReactMethod
    public void startJingDong(String url, Callback callback) {}

    @ReactMethod
    public void startWeiPinHui(String url, Callback callback) {
        if (checkHasInstalledApp("com.achievo.vipshop")) {
            // Opens url exactly as given with ACTION_VIEW. As in startPinDuoDuo, "1" is reported
            // only when the package is missing.
            Intent detailIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            detailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(detailIntent);
        } else {
            if (callback != null) callback.invoke("1");
        }
    }

    @ReactMethod
    public void startTaoBao(String url, Callback callback) {
        // The callback is never invoked. Every call opens the in-app web activity, whatever apps
        // are installed.
        startTaoBaoWebActivity(url);
    }

    @ReactMethod
    public void setUserInfo(String userId) {
        // Posts code 1 with userId as the payload on the default EventBus.
        EventMessage message = new EventMessage(1, userId);
        EventBus.getDefault().post(message);
    }

    /**
     * getPackageInfo throws NameNotFoundException for an unknown package, so reaching installed =
     * true means the package was found. Any Throwable maps to false. On Android 11 and later, only
     * packages that the manifest makes visible can be found.
     */
    private boolean checkHasInstalledApp(String packageName) {
        boolean installed = false;
        try {
            context.getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_GIDS);
            installed = true;
        } catch (Throwable ignored) {}
        return installed;
    }

    @ReactMethod
    public void openWanYu(String logoPath, String gatewayUrl) {}

    @ReactMethod
    public void exitApp() {
        // Ends the process at once without finishing activities, so control never returns to the
        // JavaScript caller.
        System.exit(0);
    }

    @ReactMethod
    public void showToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    @ReactMethod
    public void taoBaoLogout() {}

    @ReactMethod
    public void sendEvent(String eventName) {
        if (context != null) {
            WritableMap params = Arguments.createMap();
            // The payload is fixed, and only the event name comes from JavaScript. Before any
            // module has set context, the call does nothing.
            params.putString("name", "Android:小明");
            context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(eventName, params);
        }
    }

    @ReactMethod
    public void isNotificationEnabled() {
        // Posts code 2 with an empty payload on the default EventBus. Nothing is returned to
        // JavaScript from this method.
        EventMessage message = new EventMessage(2, "");
        EventBus.getDefault().post(message);
    }

    @ReactMethod
    public void openAlipay(String alipay) {
        // Posts code 3 with the alipay argument as its payload.
        EventMessage message = new EventMessage(3, alipay);
        EventBus.getDefault().post(message);
    }

    @ReactMethod
    public void openTaobaoDetail() {}

    @ReactMethod
    public void openSettings() {
        if (context != null) {
            Intent intent = new Intent();
            // Android 8.0 and later take the package under the public EXTRA_APP_PACKAGE key,
            // written here as its literal string.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                intent.putExtra("android.provider.extra.APP_PACKAGE", context.getPackageName());
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Android 5.0 to 7.1 use the same action, but the package and uid go under the
                // "app_package" and "app_uid" extras.
                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                intent.putExtra("app_package", context.getPackageName());
                intent.putExtra("app_uid", context.getApplicationInfo().uid);
            } else {
                // Below 5.0 this falls back to the app's details page, selected by a data URI such
                // as package:<this app's package name>.
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.fromParts("package", context.getPackageName(), null));
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @ReactMethod
    public void openTaoBaoApp(Callback callback) {
        if (checkHasInstalledApp("com.taobao.taobao")) {
            Intent intent = new Intent();
            // setClassName below makes the intent explicit, so only the component chooses the
            // target. This action string plays no part in resolution.
            intent.setAction("Android.intent.action.VIEW");
            // started from the application context, so a new task is required
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                // Tries the order-list activity first. If startActivity throws, for example
                // because the class is missing or not exported, it retries the main activity with
                // the same intent.
                intent.setClassName("com.taobao.taobao", "com.taobao.order.list.OrderListActivity");
                context.startActivity(intent);
            } catch (Throwable e1) {
                try {
                    intent.setClassName("com.taobao.taobao", "com.taobao.tao.TBMainActivity");
                    context.startActivity(intent);
                } catch (Throwable e2) {
                    // "err" is sent both when both launches fail and when the app is not
                    // installed. A successful launch never invokes the callback.
                    if (callback != null) callback.invoke("err");
                }
            }
        } else {
            if (callback != null) callback.invoke("err");
        }
    }

    @ReactMethod
    public void openPinDuoDuoApp(Callback callback) {
        if (checkHasInstalledApp("com.xunmeng.pinduoduo")) {
            try {
                // A bare scheme URI opens whatever activity handles that scheme. If nothing
                // resolves, startActivity throws and the callback gets "err".
                String pinduoduo = "pinduoduo://";
                Intent detailIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(pinduoduo));
                detailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(detailIntent);
            } catch (Throwable e2) {
                if (callback != null) callback.invoke("err");
            }
        } else {
            if (callback != null) callback.invoke("err");
        }
    }

    @ReactMethod
    public void openJingDongApp(Callback callback) {
        if (checkHasInstalledApp("com.jingdong.app.mall")) {
            try {
                // Same pattern as openPinDuoDuoApp: a bare scheme URI, with "err" when the app is
                // missing or nothing handles the scheme.
                String jd = "openApp.jdMobile://";
                Intent detailIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(jd));
                detailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(detailIntent);
            } catch (Throwable e2) {
                if (callback != null) callback.invoke("err");
            }
        } else {
            if (callback != null) callback.invoke("err");
        }
    }

    @ReactMethod
    public void openMarket(Callback callback) {
        try {
            Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            // "ok" is sent only after startActivity has returned without throwing.
            callback.invoke("ok");
        } catch (Exception e) {
            callback.invoke("err");
            Toast.makeText(context, "您的手机暂未安装应用市场", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * callback is reachable from both listeners below, and a React Native Callback may be invoked
     * only once. Each outcome must therefore end in a single invoke, with the token, "err",
     * "loginErr" or "cancel".
     */
    @ReactMethod
    public void openLogin(String serviceAgreementName, String protocolAgree, String privacyPolicyAgree, Callback callback) {
        // The theme config is applied before openLoginAuth is called, so the auth page opened
        // below uses these agreement names and texts.
        OneKeyLoginManager.getInstance().setAuthThemeConfig(ConfigUtils.getCJSConfig(
                context,
                serviceAgreementName,
                protocolAgree,
                privacyPolicyAgree
        ), null);

        // For type 2 events only, this stores under "loginBox" whether returnCode equals 1. Other
        // event types are ignored, and this listener never touches callback.
        OneKeyLoginManager.getInstance().setActionListener((type, returnCode, resultMsg) -> {
            if (type == 2) {
                Shared
                        .with(context)
                        .putBoolean("loginBox", returnCode == 1);
            }
        });
        // The first listener reports whether the auth page opened. The second reports the user's
        // login result. Only non-1000 codes in the first listener invoke callback.
        OneKeyLoginManager.getInstance().openLoginAuth(false, (code, result) -> {
            if (1000 == code) {
                LoggerUtils.d("闪验", "拉起授权页成功:=====" + "code:" + code + "=====result:" + result);
            } else {
                LoggerUtils.d("闪验", "拉起授权页失败:=====" + "code:" + code + "=====result:" + result);
                callback.invoke("err");
            }
        }, (code, result) -> {
            if (1000 == code) {
                LoggerUtils.d("闪验","用户点击登录获取token成功:=====" + "code:" + code);
                JSONObject object = null;
                // token starts at "err", and optString also falls back to "err" when the JSON
                // lacks a "token" field. A result that is not valid JSON yields "loginErr". For
                // example, {"token":"abc"} invokes callback with "abc".
                String token = "err";
                try {
                    object = new JSONObject(result);
                    token = object.optString("token", "err");
                } catch (JSONException e) {
                    token = "loginErr";
                }
                callback.invoke(token);
            } else {
                // On any non-1000 result, the auth page is closed before reporting. Code 1011 maps
                // to "cancel" and every other code to "loginErr".
                OneKeyLoginManager.getInstance().finishAuthActivity();
                if (1011 == code) {
                    LoggerUtils.d("闪验", "用户取消登录（点返回)");
                    callback.invoke("cancel");
                } else {
                    LoggerUtils.d("闪验", "用户登录失败:=====" + "code:" + code + "=====result:" + result);
                    callback.invoke("loginErr");
                }
            }
        });
    }

    @ReactMethod
    public void finishAuthControllerCompletion() {
        // The success path in openLogin leaves the auth page open, so JavaScript calls this to
        // close it after it has handled the token.
        OneKeyLoginManager.getInstance().finishAuthActivity();
    }

    @ReactMethod
    public void getOAID(Callback callback) {}

    @ReactMethod
    public void saveString(String key, String value) {
        try {
            // getString reads the same "TXJ_DATA" file, so both methods must use the same name.
            // apply updates the in-memory values at once and writes to disk later, so an immediate
            // getString sees the new value.
            SharedPreferences sp = context.getSharedPreferences("TXJ_DATA", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sp.edit();
            edit.putString(key, value);
            edit.apply();
        } catch (Throwable ignored) {}
    }

    @ReactMethod
    public void getString(String key, Promise promise) {
        try {
            SharedPreferences sp = context.getSharedPreferences("TXJ_DATA", Context.MODE_PRIVATE);
            // A missing key resolves to "" rather than null, and any failure also resolves to "".
            // The promise is never rejected, so JavaScript cannot tell a missing key, an empty
            // value and an error apart.
            String value = sp.getString(key, "");
            if (promise != null) {
                promise.resolve(value);
            }
        } catch (Throwable e) {
            if (promise != null) {
                promise.resolve("");
            }
        }
    }

    @ReactMethod
    public void getChannel(Callback callback) {
        try {
            String channel;
            int channelNumber;
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            // Android stores numeric-looking manifest meta-data values as Integer, so both Integer
            // and String are handled. For example, "1001" arrives as Integer 1001 and is passed on
            // as a number. Any other type, or an absent key, invokes nothing.
            Object obj = appInfo.metaData.get("BUGLY_APP_CHANNEL");
            if (obj instanceof Integer) {
                channelNumber = (int) obj;
                callback.invoke(channelNumber);

                LoggerUtils.e("getChannel", "i==" + channelNumber);
            } else if (obj instanceof String) {
                channel = (String) obj;
                callback.invoke(channel);

                LoggerUtils.e("getChannel", "s==" + channel);
            }
        } catch (Throwable e) {
            LoggerUtils.e("getChannel", "err====" + e.getMessage());
            // The fallback re-reads the value with Bundle.getString, which returns null for a
            // value that is not a String. If this also throws, the error is swallowed and the
            // callback is never invoked.
            try {
                ApplicationInfo appInfo = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(),
                                PackageManager.GET_META_DATA);
                callback.invoke(appInfo.metaData.getString("BUGLY_APP_CHANNEL"));
            } catch (Throwable e1) {}
        }
    }

    @ReactMethod
    public void RCIMConnect(String token, Callback callback) {
        // 连接融云服务器
        RongIM.connect(token, new RongIMClient.ConnectCallback() {
            @Override
            public void onDatabaseOpened(RongIMClient.DatabaseOpenStatus code) {
                LoggerUtils.e("RongIM", "融云=====onDatabaseOpened===========");
            }

            @Override
            public void onSuccess(String userId) {
                callback.invoke(userId);
                LoggerUtils.e("RongIM", "融云=====onSuccess===========" + userId);
            }

            @Override
            public void onError(RongIMClient.ConnectionErrorCode errorCode) {
                LoggerUtils.e("RongIM", "融云=====onError===========" + errorCode);
            }
        });
    }

    @ReactMethod
    public void RCIMDisconnect() {
        RongIM.getInstance().disconnect();
    }

    @ReactMethod
    public void startRCIM(String targetId, String title, String avatar) {
        // Refreshes the cached user info so the conversation screen shows title and avatar for
        // targetId. Uri.parse throws on a null string, so avatar must not be null.
        UserInfo userInfo = new UserInfo(targetId, title, Uri.parse(avatar));
        RongIM.getInstance().refreshUserInfoCache(userInfo);
        Conversation.ConversationType conversationType = Conversation.ConversationType.PRIVATE;
        RongIM.getInstance().startConversation(context, conversationType, targetId, title, null);
    }

    @ReactMethod
    public void getConversationList(Callback callback) {
        // Only private and system conversations are requested.
        Conversation.ConversationType[] conversationTypes =
                new Conversation.ConversationType[] {
                        Conversation.ConversationType.PRIVATE,
                        Conversation.ConversationType.SYSTEM
                };
        RongIMClient
                .getInstance()
                .getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
                    @Override
                    public void onSuccess(List<Conversation> conversationList) {
                        // A null or empty list is reported as "", not as an empty JSON array.
                        if (conversationList != null && conversationList.size() > 0) {
                            Gson gson = new Gson();
                            LoggerUtils.e("RongIM", gson.toJson(conversationList));

                            List<SendTextMessageData> textMessageDataList = new ArrayList<>();
                            for (Conversation conversation : conversationList) {
                                SendTextMessageData data = new SendTextMessageData();
                                try {
                                    // Text shows as is. House messages get a prefix by origin
                                    // type: "shand" or "rent" gives "[房源]", "area" gives "[小区]",
                                    // "new" gives "[新房]", and any other type gives none. For
                                    // example, "rent" with content "两室" gives "[房源]两室". Media
                                    // types map to fixed labels, and everything else to "".
                                    MessageContent mc = conversation.getLatestMessage();
                                    if (mc instanceof TextMessage) {
                                        TextMessage message =
                                                (TextMessage) conversation.getLatestMessage();
                                        if (message != null) {
                                            data.setContent(message.getContent());
                                        }
                                    } else if (mc instanceof HouseMessage) {
                                        HouseMessage message =
                                                (HouseMessage) conversation.getLatestMessage();
                                        if (message != null) {
                                            data.setContent(
                                                    (
                                                            "shand".equals(
                                                                    message.getHouseOriginType()
                                                            ) ||
                                                            "rent".equals(
                                                                    message.getHouseOriginType()
                                                            ) ?
                                                                    "[房源]" :
                                                                    "area".equals(
                                                                            message.getHouseOriginType()
                                                                    ) ?
                                                                            "[小区]" :
                                                                            "new".equals(
                                                                                    message.getHouseOriginType()
                                                                            ) ?
                                                                                    "[新房]" :
                                                                                    ""
                                                    ) +
                                                            message.getHouseContent()
                                            );
                                        }
                                    } else if (mc instanceof ReferenceMessage) {
                                        ReferenceMessage message =
                                                (ReferenceMessage) conversation.getLatestMessage();
                                        if (message != null) {
                                            data.setContent(
                                                    "[引用]" + message.getEditSendText()
                                            );
                                        }
                                    } else if (mc instanceof FileMessage) {
                                        data.setContent("[文件]");
                                    } else if (mc instanceof ImageMessage || mc instanceof GIFMessage) {
                                        data.setContent("[图片]");
                                    } else if (mc instanceof VoiceMessage || mc instanceof HQVoiceMessage) {
                                        data.setContent("[语音]");
                                    } else if (mc instanceof LocationMessage) {
                                        data.setContent("[位置]");
                                    } else data.setContent("");
                                } catch (Throwable ignored) {}

                                // These fields are set outside the try, so a conversation whose
                                // summary threw still appears in the list, with its content left
                                // unset.
                                data.setSenderUserId(conversation.getSenderUserId());
                                data.setSentTime(conversation.getSentTime());
                                data.setTargetId(conversation.getTargetId());
                                data.setUnreadMessageCount(conversation.getUnreadMessageCount());

                                textMessageDataList.add(data);
                            }

                            // Returns a JSON array string of the compact entries, one for each
                            // conversation received.
                            callback.invoke(gson.toJson(textMessageDataList));
                        } else {
                            callback.invoke("");
                        }
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode e) {}
                }, conversationTypes);
    }

    @ReactMethod
    public void removeConversation(String targetId, Callback callback) {
        RongIMClient
                .getInstance()
                .removeConversation(
                        Conversation.ConversationType.PRIVATE, targetId,
                        new RongIMClient.ResultCallback<Boolean>() {
                            @Override
                            public void onSuccess(Boolean aBoolean) {
                                // Success and error both invoke "", so the callback only signals
                                // that the call has finished.
                                callback.invoke("");
                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode errorCode) {
                                callback.invoke("");
                            }
                        }
                );
    }

    @ReactMethod
    public void sendMessage(String targetId,
                            String houseContent,
                            String houseImage,
                            String houseOriginType,
                            String houseTitle,
                            String pinyin,
                            String houseUrl) {
        // Each argument goes to the HouseMessage.obtain parameter of its name: title, content,
        // money (pinyin), image URL (houseImage), id (houseUrl), origin type.
        Message houseMessage =
                Message.obtain(targetId,
                        Conversation.ConversationType.PRIVATE,
                        HouseMessage.obtain(houseTitle, houseContent, pinyin, houseImage, houseUrl, houseOriginType)
                );
        RongIM
                .getInstance()
                .sendMessage(houseMessage, "", "", new IRongCallback.ISendMessageCallback() {
                    @Override
                    public void onAttached(Message message) {}

                    @Override
                    public void onSuccess(Message message) {
                        // On success, this emits "dzEvent" with type "7" to JavaScript. A failed
                        // send emits nothing.
                        WritableMap params = Arguments.createMap();
                        params.putString("type", "7");
                        AndroidModule.context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                .emit("dzEvent", params);
                    }

                    @Override
                    public void onError(Message message, RongIMClient.ErrorCode errorCode) {}
                });
    }

    @ReactMethod
    public void refreshUserInfoCache(String id, String username, String portraitUri) {
        // Uri.parse throws on a null string, so portraitUri must not be null. The same holds in
        // currentUserInfo.
        UserInfo userInfo =
                new UserInfo(id, username, Uri.parse(portraitUri));
        RongIM.getInstance().refreshUserInfoCache(userInfo);
    }

    @ReactMethod
    public void currentUserInfo(String id, String username, String portraitUri) {
        UserInfo userInfo = new UserInfo(id, username, Uri.parse(portraitUri));
        // Sets the logged-in user's own info, unlike refreshUserInfoCache, which only updates the
        // cache entry for id.
        RongIM.getInstance().setCurrentUserInfo(userInfo);
    }

    @ReactMethod
    public void autoTaoBaoNative(String code) {}

    @ReactMethod
    public void addPhraseList(String message) {
        // Registers a fixed one-item phrase list, "您好", with the chat extension.
        List<String> phrase = new ArrayList<>();
        phrase.add("您好");
        RongExtensionManager.getInstance().addPhraseList(phrase);
    }

    @ReactMethod
    public void autoTaobao(Callback callback) {}

    @ReactMethod
    public void installAPKWithBrower(String apkFilePath) {
        InstallUtils.installAPKWithBrower(context, apkFilePath);
    }

    @ReactMethod
    public void installAPK(String apkFilePath) {
        // Posting makes this asynchronous, so the method returns before the permission check or
        // the install begins.
        mainHandler.post(new InstallTask(apkFilePath));
    }

    /**
     * Inner, non-static class, so run can reach the module's context and its install method.
     */
    class InstallTask implements Runnable {
        private final String path;

        InstallTask(String path) {
            this.path = path;
        }

        @Override
        public void run() {
            // Only onGranted goes on to install. onDenied shows a long toast and stops without
            // telling JavaScript.
            InstallUtils.checkInstallPermission(
                    MainActivity.getActivity(),
                    new InstallUtils.InstallPermissionCallBack() {
                        @Override
                        public void onGranted() {
                            install(path);
                        }

                        @Override
                        public void onDenied() {
                            Toast
                                    .makeText(context, "需要允许安装本应用才能升级版本", Toast.LENGTH_LONG)
                                    .show();
                        }
                    }
            );
        }
    }

    /**
     * Called only from InstallTask after permission is granted. The outcome is reported by toast
     * only and never returned to JavaScript.
     */
    private void install(String apkFilePath) {
        InstallUtils.installAPK(
                MainActivity.getActivity(),
                apkFilePath,
                new InstallUtils.InstallCallBack() {
                    @Override
                    public void onSuccess() {
                        Toast
                                .makeText(context, "正在安装程序", Toast.LENGTH_SHORT)
                                .show();
                    }

                    @Override
                    public void onFail(Exception e) {
                        Toast
                                .makeText(context, "安装失败:" + e.toString(), Toast.LENGTH_SHORT)
                                .show();
                    }
                }
        );
    }
}
