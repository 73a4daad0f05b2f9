/*
 * Tests the JS-facing AndroidModule one method at a time under Robolectric. Each call is made
 * directly with a recording Callback or promise, and the results are read from the answers list,
 * the started-activity queue, toasts, dialogs and TestApp's event log.
 */
package com.cydalin.hugeroad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.provider.Settings;
import android.widget.TextView;

import com.cydalin.hugeroad.host.Host;
import com.cydalin.hugeroad.natives.AndroidModule;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.ThemedReactContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    private AndroidModule module;
    private final List<Object> answers = new ArrayList<>();
    /**
     * A single argument is stored bare and several are stored as a list, so haveCallback's one
     * result shows up as 5 rather than [5].
     */
    private final Callback callback = args -> answers.add(args.length == 1 ? args[0] : Arrays.asList(args));

    @Before
    public void start() {
        TestApp.start();
        module = TestApp.module();
    }

    private Intent started() {
        // Pops the oldest activity intent started since the last call, or null if none was
        // started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void startShowsSplashUntilJsHidesIt() {
        // TestApp.start leaves the splash dialog up, and it stays up until JS calls the
        // SplashScreen module's hide.
        Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue(splash.isShowing());
        ((org.devio.rn.splashscreen.SplashScreenModule) Host.module("SplashScreen")).hide();
        TestApp.idle();
        assertFalse(splash.isShowing());
    }

    @Test
    public void constantsAndRoundTrips() {
        assertEquals("10010", module.getConstants().get("TEL"));
        // 2 + 3 arrives as the single answer 5.
        module.haveCallback(2, 3, callback);
        // The promise resolves with the input prefixed by "处理结果：".
        module.rnCallNativeFromPromise("abc", answers::add);
        assertEquals(Arrays.asList(5, "处理结果：abc"), answers);
    }

    @Test
    public void callPhoneOpensDialer() {
        module.callPhone("10010");
        Intent intent = started();
        assertEquals(Intent.ACTION_DIAL, intent.getAction());
        assertEquals(Uri.parse("tel:10010"), intent.getData());
    }

    @Test
    public void sendEventAndToast() {
        module.sendEvent("hello");
        module.showToast("你好");
        // Each recorded event is the event name, a space, then its JSON payload.
        assertEquals(List.of("hello {\"name\":\"Android:小明\"}"), TestApp.events);
        assertEquals("你好", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openSettingsShowsThisAppsNotifications() {
        module.openSettings();
        Intent intent = started();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, intent.getAction());
        assertEquals("com.cydalin.hugeroad", intent.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void savedStringsComeBackAndMissingKeyIsEmpty() {
        module.saveString("city", "上海");
        module.getString("city", answers::add);
        // A key that was never saved reads back as an empty string, not null.
        module.getString("never", answers::add);
        module.getChannel(callback);
        assertEquals(Arrays.asList("上海", "", "official"), answers);
    }

    @Test
    public void storeAppsAnswerWhenNotInstalled() {
        module.startPinDuoDuo("g1", "p1", callback);
        module.startWeiPinHui("vipshop://goods?id=1", callback);
        module.openTaoBaoApp(callback);
        module.openPinDuoDuoApp(callback);
        module.openJingDongApp(callback);
        module.openMarket(callback);
        // With nothing installed, startPinDuoDuo and startWeiPinHui each answer "1" and the four
        // open methods answer "err"; openMarket also shows the toast checked next.
        assertEquals(Arrays.asList("1", "1", "err", "err", "err", "err"), answers);
        assertEquals("您的手机暂未安装应用市场", ShadowToast.getTextOfLatestToast());
        // None of the six calls started an activity.
        assertNull(started());
    }

    @Test
    public void storeAppsOpenWhenInstalled() {
        // Host.systemApp registers an installed package that handles the given action and URI
        // scheme.
        Host.systemApp("com.xunmeng.pinduoduo", Intent.ACTION_VIEW, "pinduoduo");
        Host.systemApp("com.taobao.taobao", Intent.ACTION_MAIN, null);
        ComponentName taobao = new ComponentName("com.taobao.taobao", "com.taobao.tao.TBMainActivity");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(taobao);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addIntentFilterForActivity(taobao, new IntentFilter("Android.intent.action.VIEW"));
        Host.systemApp("com.android.vending", Intent.ACTION_VIEW, "market");
        module.startPinDuoDuo("g1", "p1", callback);
        assertEquals("pinduoduo://com.xunmeng.pinduoduo/duo_coupon_landing.html?goods_id=g1&pid=p1",
                started().getDataString());
        module.openPinDuoDuoApp(callback);
        assertEquals("pinduoduo://", started().getDataString());
        module.openTaoBaoApp(callback);
        assertEquals("com.taobao.tao.TBMainActivity", started().getComponent().getClassName());
        module.openMarket(callback);
        assertEquals("market://details?id=com.cydalin.hugeroad", started().getDataString());
        // Four calls launched apps, yet exactly one "ok" was recorded, so three of them give no
        // callback on success.
        assertEquals(List.of("ok"), answers);
    }

    @Test
    public void shareFilesOffersTheImages() {
        module.shareFiles(new ReadableArray(List.of("/sdcard/a.png", "/sdcard/b.png")));
        // The share intent arrives wrapped in a chooser, so the real one is read from
        // EXTRA_INTENT.
        Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        // Plain paths are turned into file: URIs in the order given.
        assertEquals(Arrays.asList(Uri.parse("file:///sdcard/a.png"), Uri.parse("file:///sdcard/b.png")),
                share.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void textViewManagerShowsText() throws Exception {
        // The host's first view manager builds the view, and the props map applies the text prop
        // during creation.
        TextView view = (TextView) Host.reactHost().getViewManagers().get(0)
                .createView(new ThemedReactContext(RuntimeEnvironment.getApplication()), Map.of("text", "你好"));
        assertEquals("你好", view.getText().toString());
    }
}
