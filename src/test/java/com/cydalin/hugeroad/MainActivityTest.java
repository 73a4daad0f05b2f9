/*
 * Tests AndroidModule's system-facing calls under Robolectric: SDK init (push badge reset and
 * per-install storage key), the notification prompt, Alipay payment and APK install. Each is
 * checked through logs, dialogs, toasts and started intents.
 */
package com.cydalin.hugeroad;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.provider.Settings;
import android.widget.Toast;

import com.cydalin.hugeroad.natives.AndroidModule;
import com.xwl.shared.library.Shared;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String APK = "application/vnd.android.package-archive";
    private final Application app = RuntimeEnvironment.getApplication();
    private AndroidModule module;

    @Before
    public void start() {
        TestApp.start();
        module = TestApp.module();
    }

    private Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void initSdkClearsPushBadge() {
        module.initSdk();
        TestApp.idle();
        // Initialising the SDK resets the push badge, which the JPush log shows as ending in "set
        // to 0".
        assertTrue(ShadowLog.getLogsForTag("JPush").stream().anyMatch(l -> l.msg.endsWith("set to 0")));
    }

    @Test
    public void storageKeyIsKeptPerInstallNotShared() throws Exception {
        module.initSdk();
        TestApp.idle();
        // The key is read by reflection from Shared's private static field.
        String key = sharedKey();
        module.initSdk();
        TestApp.idle();
        // A second init keeps the same key.
        assertEquals(key, sharedKey());
        app.deleteSharedPreferences("shared_key"); // a new install
        module.initSdk();
        TestApp.idle();
        // Once the stored preferences are gone, init makes a new key.
        assertNotEquals(key, sharedKey());
    }

    private static String sharedKey() throws Exception {
        Field field = Shared.class.getDeclaredField("encryptionKey");
        field.setAccessible(true);
        return (String) field.get(null);
    }

    @Test
    public void notificationPromptOnlyWhenOffAndOpensSettings() {
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(true);
        module.isNotificationEnabled();
        TestApp.idle();
        // With notifications on, no prompt is shown.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        module.isNotificationEnabled();
        TestApp.idle();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("提示", shadowOf(prompt).getTitle());
        assertEquals("您的消息推送通知未打开，是否前往设置开启？", shadowOf(prompt).getMessage());
        assertEquals("取消", prompt.getButton(BUTTON_NEGATIVE).getText());
        assertEquals("前往", prompt.getButton(BUTTON_POSITIVE).getText());
        // "前往" closes the prompt and opens this package's notification settings.
        prompt.getButton(BUTTON_POSITIVE).performClick();
        TestApp.idle();
        assertFalse(prompt.isShowing());
        Intent settings = started();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(app.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));

        module.isNotificationEnabled();
        TestApp.idle();
        prompt = ShadowAlertDialog.getLatestAlertDialog();
        prompt.getButton(BUTTON_NEGATIVE).performClick();
        TestApp.idle();
        assertFalse(prompt.isShowing());
        // "取消" closes the prompt and opens nothing.
        assertNull(started());
    }

    @Test
    public void paymentEndsUnpaid() throws Exception {
        module.openAlipay("app_id=1&biz_content=a");
        module.openAlipay("app_id=1&biz_content=b");
        // Results arrive from another thread, so this polls up to 200 times 10 ms, about 2 s,
        // idling the looper each time until both events are in.
        for (int i = 0; i < 200 && TestApp.events.size() < 2; i++) {
            Thread.sleep(10);
            TestApp.idle();
        }
        String unpaid = "dzEvent {\"alipayResult\":\"6001\"}";
        // Both payments end with result 6001.
        assertEquals(Arrays.asList(unpaid, unpaid), TestApp.events);
    }

    @Test
    public void installAsksPermissionThenStartsInstaller() throws Exception {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        File apk = new File(app.getCacheDir(), "update.apk");
        // The file only needs to exist, so two bytes are enough.
        Files.write(apk.toPath(), new byte[]{'P', 'K'});

        pm.setCanRequestPackageInstalls(false);
        module.installAPK(apk.getPath());
        TestApp.idle();
        // Without install permission a long toast explains it and no installer starts.
        assertEquals("需要允许安装本应用才能升级版本", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        assertNull(started());

        pm.setCanRequestPackageInstalls(true);
        module.installAPK(apk.getPath());
        TestApp.idle();
        Intent install = started();
        assertEquals(APK, install.getType());
        assertEquals("com.cydalin.hugeroad.fileprovider", install.getData().getAuthority());
        // The APK is passed as a file-provider URI with read permission granted to the installer.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("正在安装程序", ShadowToast.getTextOfLatestToast());

        module.installAPK(apk.getPath() + ".gone");
        TestApp.idle();
        // A missing file shows a toast starting "安装失败:" and starts nothing.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("安装失败:"));
        assertNull(started());
    }

    @Test
    public void browserInstallOpensUrl() {
        module.installAPKWithBrower("http://127.0.0.1/app.apk");
        Intent browser = started();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The URL is opened unchanged with a VIEW intent.
        assertEquals("http://127.0.0.1/app.apk", browser.getDataString());
    }
}
