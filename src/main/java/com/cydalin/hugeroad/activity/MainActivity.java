/*
 * Hosts the React Native screen and links native services to it through EventBus and the "dzEvent"
 * device event. onCreate sets up the window, registers with EventBus and swaps AsyncTask's pool.
 * The push, one-key login, Rong IM and BLE SDKs start only when a type-8 EventMessage arrives. A
 * type-3 event starts an Alipay payment on a worker thread, and its status comes back through
 * mHandler on the main thread. A type-2 event offers to open notification settings. IM arrivals
 * and house-card clicks are also reported to JS as "dzEvent" maps, all through the static
 * AndroidModule.context.
 */
package com.cydalin.hugeroad.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import androidx.core.app.NotificationManagerCompat;

import cn.com.heaton.blelibrary.ble.Ble;
import cn.com.heaton.blelibrary.ble.BleLog;
import cn.jpush.android.api.JPushInterface;

import com.alipay.sdk.app.PayTask;
import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.facebook.react.ReactActivity;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.MessageDialog;
import com.cydalin.hugeroad.event.EventMessage;
import com.cydalin.hugeroad.im.message.HouseMessage;
import com.cydalin.hugeroad.im.model.MyExtensionModule;
import com.cydalin.hugeroad.im.provider.HouseMessageItemProvider;
import com.cydalin.hugeroad.natives.AndroidModule;
import com.cydalin.hugeroad.utils.LoggerUtils;
import com.xwl.shared.library.Shared;

import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongExtensionManager;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;
import io.rong.push.RongPushClient;
import io.rong.push.pushconfig.PushConfig;

import java.lang.reflect.Field;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import org.devio.rn.splashscreen.SplashScreen;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends ReactActivity {

    /**
     * 声明一个静态的Activity变量
     */
    public static Activity mActivity;

    public void setCallBack(Callback callBack) {
        mCallBack = callBack;
    }

    public Callback mCallBack;

    /**
     * 提供一个对外获取当前activity的方法
     *
     * @return 当前的Activity实例
     */
    public static Activity getActivity() {
        // Null until the first onCreate runs; after that it holds the most recently created
        // instance, because each onCreate overwrites it.
        return mActivity;
    }

    @Override
    protected void onResume() {
        super.onResume();
        LoggerUtils.d("Lifecycle","--------------onResume");
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //初始化我们定义的变量
        mActivity = MainActivity.this;

        ImmersionBar.with(this).statusBarDarkFont(true).init();
        SplashScreen.show(this, true);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Registration here pairs with the unregister in onDestroy; without it onReceiveMsg never
        // gets events, so the SDKs would never start.
        EventBus.getDefault().register(this);
        // Runs early so that AsyncTasks started afterwards can use the cached pool, if the
        // reflection succeeds.
        replaceAsyncTaskExecutor();
    }

    private void initSdk() {
        LoggerUtils.d("巨路", "=======initSdk");
        // Clears the launcher badge count, then starts the SDKs in order: one-key login, then the
        // Rong push config, which is set before initRCIM calls RongIM.init, then IM, then BLE.
        JPushInterface.setBadgeNumber(this, 0);
        initSy();
        RongPushClient.setPushConfig(new PushConfig.Builder()
                .build());
        initRCIM();
        //----------------------------------------------------初始化蓝牙----------------------------------------------------
        initBle();
        //----------------------------------------------------初始化蓝牙----------------------------------------------------
    }

    private void initBle() {
        // MyBluetoothActivity's write and notify calls pass no UUID of their own, so they depend
        // on these three values. The timeouts below work out to 10 * 1000 = 10000 ms per connect
        // and 12 * 1000 = 12000 ms per scan.
        UUID serviceUuid = UUID.fromString("0000FFB0-0000-1000-8000-00805F9B34FB");
        UUID writeUuid = UUID.fromString("0000FFB1-0000-1000-8000-00805F9B34FB");
        UUID notifyUuid = UUID.fromString("0000FFB2-0000-1000-8000-00805F9B34FB");
        //设置option参数
        Ble.options()
                .setLogBleEnable(true)//设置是否输出debug打印
                .setThrowBleException(false)//设置是否抛出蓝牙异常
                .setAutoConnect(false)//设置是否自动连接
                .setIgnoreRepeat(false)//设置是否过滤扫描到的设备(已扫描到的不会再次扫描)
                .setConnectTimeout(10 * 1000)//设置连接超时时长
                .setMaxConnectNum(7)//最大连接数量
                .setScanPeriod(12 * 1000)//设置扫描时长
                .setUuidService(serviceUuid)//设置的服务的uuid
                .setUuidWriteCha(writeUuid)//设置写的特征的uuid
                .setUuidNotifyCha(notifyUuid)//设置通知特征的uuid
                .create(this, new Ble.InitCallback() {
                    @Override
                    public void success() {
                        // Both outcomes are only logged; nothing waits on this callback before
                        // other code calls Ble.getInstance().
                        BleLog.e("MainApplication", "初始化成功");
                    }

                    @Override
                    public void failed(int failedCode) {
                        BleLog.e("MainApplication", "初始化失败：" + failedCode);
                    }
                });
    }

    /**
     * The Shared key, this install's own, is set before one-key login starts. The phone-info
     * request only runs inside the init callback.
     */
    private void initSy() {
        //Shared 保存数据使用的密钥：每次安装随机生成一个，保存在应用私有目录
        SharedPreferences keyPrefs = getSharedPreferences("shared_key", MODE_PRIVATE);
        // A missing entry, as on the first run after install or after app data is cleared,
        // triggers generation; later launches read the stored key back instead.
        String key = keyPrefs.getString("key", null);
        if (key == null) {
            // 24 random bytes encode to exactly 32 Base64 characters (24 / 3 * 4) with no padding,
            // and NO_WRAP keeps them on one line.
            byte[] bytes = new byte[24];
            new SecureRandom().nextBytes(bytes);
            key = Base64.encodeToString(bytes, Base64.NO_WRAP);
            // apply() writes asynchronously; the key is used from memory just below, so the write
            // does not have to finish first.
            keyPrefs.edit().putString("key", key).apply();
        }
        Shared.initEncryptionKey(getApplicationContext(), key);
        OneKeyLoginManager.getInstance().init(getApplicationContext(), "YOUR_SHANYAN_APP_ID", new InitListener() {
            @Override
            public void getInitStatus(int code, String result) {
                LoggerUtils.d("闪验", "=======initWithApp===ok");
                // Requested after every init callback, whatever status code reports.
                OneKeyLoginManager.getInstance().getPhoneInfo(new GetPhoneInfoListener() {
                    @Override
                    public void getPhoneInfoStatus(int code, String result) {
                        // The result is only logged; nothing in this class reads the phone info
                        // back.
                        LoggerUtils.d("闪验", "=======getPhoneInfo===ok" + result);
                    }
                });
            }
        });
    }


    /**
     * 将 AsyncTask 的 THREAD_POOL_EXECUTOR 替换为缓存线程池
     */
    private void replaceAsyncTaskExecutor() {
        try {
            // Searches the declared fields by name and puts an unbounded cached pool into
            // THREAD_POOL_EXECUTOR; if no field matches, nothing changes.
            Field[] fields = AsyncTask.class.getDeclaredFields();
            for (Field field : fields) {
                if ("THREAD_POOL_EXECUTOR".equals(field.getName())) {
                    LoggerUtils.i("tao", "autoTaoBaoNative====THREAD_POOL_EXECUTOR");
                    field.setAccessible(true);
                    // set(null, ...) targets the static field; any Throwable from access or
                    // assignment is swallowed, and AsyncTask keeps its own executor.
                    field.set(null, Executors.newCachedThreadPool());
                }
            }
        } catch (Throwable t) {
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(EventMessage message) {
        // Only types 2, 8 and 3 are handled, and any other type is ignored. Type 2 shows the
        // dialog only when isNotificationEnabled reports false.
        if (message.getType() == 2) {
            if (!isNotificationEnabled(this)) {
                MessageDialog.show(this, "提示", "您的消息推送通知未打开，是否前往设置开启？", "前往", "取消")
                        .setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                            @Override
                            public boolean onClick(BaseDialog baseDialog, View v) {
                                // Only the OK button opens settings; no listener is set for the
                                // cancel button.
                                gotoSet();
                                return false;
                            }
                        });
            }
        } else if (message.getType() == 8) {
            initSdk();
        } else if(message.getType() == 3){
            // The event's message string is passed unchanged to Alipay as the order info.
            payV2(message.getMessage());
        }
    }

    public void payV2(String data) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // PayTask.payV2 blocks until the payment flow ends, which is why it runs on its
                // own thread; the true argument asks the SDK to show its loading UI.
                PayTask alipay = new PayTask(MainActivity.this);
                Map<String, String> result = alipay.payV2(data, true);
                if (result != null) {
                    // Only resultStatus is forwarded, so a map without that key sends a null
                    // status to JS. A null map sends nothing at all.
                    String status = result.get("resultStatus");
                    //将支付宝返回的支付状态保存起来，然后通过android的消息机制与rn通信
                    Message msg = new Message();
                    msg.obj = status;
                    // Posting through mHandler moves the emit onto the main thread that created
                    // the handler.
                    mHandler.sendMessage(msg);
                    Log.i("alipayReslut =", result.toString());
                }


            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }


    private boolean isNotificationEnabled(Context context) {
        boolean isOpened = false;
        try {
            // Any exception counts as disabled, so a type-2 event then shows the dialog.
            isOpened = NotificationManagerCompat.from(context).areNotificationsEnabled();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isOpened;
    }

    private void gotoSet() {
        try {
            Intent intent = new Intent();
            // Example: API 26 and later use EXTRA_APP_PACKAGE, API 23 to 25 pass the app_package
            // and app_uid extras, and older versions open the app details page instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // android 8.0引导
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // android 6.0-7.1
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra("app_package", getPackageName());
                intent.putExtra("app_uid", getApplicationInfo().uid);
            } else {
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", getPackageName(), null));
            }
            // NEW_TASK lets the settings screen start in its own task; any failure to start it is
            // swallowed.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Throwable ignored) {
        }
    }


    /**
     * 处理支付结果消息
     */
    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // The no-argument Handler constructor binds it to the looper of the thread that builds
            // the activity, so this runs on the main thread. The status goes out under
            // alipayResult; a null AndroidModule.context would throw NullPointerException here.
            String payRes = (String) msg.obj;
            //将支付结果返回rn。
            WritableMap params = Arguments.createMap();
            params.putString("alipayResult", payRes);
            AndroidModule.context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("dzEvent", params);
        }
    };



    /**
     * 初始化融云 IM SDK
     */
    private void initRCIM() {
        // Every RongIM call below comes after init; HouseMessage is registered both as a message
        // type and with its item provider.
        RongIM.init(this, "YOUR_RONG_APP_KEY");

        //替换+号按钮的扩展项目
        registerExtensionPlugin();
        //注册自定义消息类型
        RongIM.registerMessageType(HouseMessage.class);
        RongIM.registerMessageTemplate(new HouseMessageItemProvider());
        //设置高音质语音
        RongIM.getInstance().setVoiceMessageType(RongIM.VoiceMessageType.HighQuality);
        initRCIMClick();

        RongIM.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageWrapperListener() {

            @Override
            public boolean onReceived(io.rong.imlib.model.Message message, int left, boolean hasPackage, boolean offline) {
                // Each received message, live or offline, sends JS a bare type "6" event that
                // carries none of the message's content.
                LoggerUtils.i("RongIM", "收到消息");
                //将消息返回rn。
                WritableMap params = Arguments.createMap();
                params.putString("type", "6");
                AndroidModule.context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("dzEvent", params);
                return false;
            }
        });


    }

    private void registerExtensionPlugin() {
        // 获取 Module 列表
        List<IExtensionModule> moduleList = RongExtensionManager.getInstance().getExtensionModules();

        // Only the first DefaultExtensionModule is swapped for MyExtensionModule; with a null list
        // or no default module, the registered modules stay as they are.
        IExtensionModule defaultModule = null;
        if (moduleList != null) {
            for (IExtensionModule module : moduleList) {
                if (module instanceof DefaultExtensionModule) {
                    defaultModule = module;
                    break;
                }
            }
            if (defaultModule != null) {
                //移除默认的扩展模块
                RongExtensionManager.getInstance().unregisterExtensionModule(defaultModule);
                // 注册自定义的扩展模块
                RongExtensionManager.getInstance().registerExtensionModule(new MyExtensionModule());
            }
        }
    }


    private void initRCIMClick() {
        RongIM.setConversationClickListener(new RongIM.ConversationClickListener() {
            @Override
            public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo, String targetId) {
                // Only onMessageClick can return true; every other handler here returns false.
                return false;
            }

            @Override
            public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo, String targetId) {
                return false;
            }

            @Override
            public boolean onMessageClick(Context context, View view, io.rong.imlib.model.Message message) {
                if (message != null) {
                    String objectName = message.getObjectName();
                    // Logs the whole message as JSON on every click, whatever its type.
                    LoggerUtils.e("onMessageClick",new Gson().toJson(message));

                    // The cast relies on content with this object name being a HouseMessage; any
                    // other content class would throw ClassCastException.
                    if ("JL:HousingData".equals(objectName)) {
                        HouseMessage houseMessage = (HouseMessage) message.getContent();
                        WritableMap params = Arguments.createMap();
                        params.putString("type", "8");
                        params.putString("houseId", houseMessage.getHouseId());
                        params.putString("houseOriginType", houseMessage.getHouseOriginType());
                        AndroidModule.context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("dzEvent", params);
                        // After the type "8" event, starting MainActivity from itself brings the
                        // React screen forward; returning true marks the click as handled.
                        Intent intent = new Intent(MainActivity.this, MainActivity.class);
                        startActivity(intent);
                        return true;
                    }
                }
                return false;
            }

            @Override
            public boolean onMessageLinkClick(Context context, String link, io.rong.imlib.model.Message message) {
                return false;
            }

            @Override
            public boolean onMessageLongClick(Context context, View view, io.rong.imlib.model.Message message) {
                return false;
            }
        });

    }

    /**
     * 返回在 JS 中注册的组件名
     */
    @Override
    protected String getMainComponentName() {
        return "JuLu";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so EventBus drops this activity once it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }


}
