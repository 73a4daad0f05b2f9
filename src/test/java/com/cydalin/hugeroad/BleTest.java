/*
 * Robolectric tests drive the Bluetooth screen against a simulated BLE device. Each test
 * initialises the SDK, opens MyBluetoothActivity through the JS module, and feeds advertise,
 * refuse or notify commands to BleDevicePlayer. It then clicks buttons and checks the activity's
 * log lines, the bytes written over GATT and the hex helpers.
 */
package com.cydalin.hugeroad;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.os.Looper;

import com.cydalin.hugeroad.activity.MyBluetoothActivity;
import com.cydalin.hugeroad.host.BleDevicePlayer;
import com.cydalin.hugeroad.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import cn.com.heaton.blelibrary.ble.utils.ByteUtils;

@RunWith(RobolectricTestRunner.class)
public class BleTest {
    private static final String YX = "AA:BB:CC:DD:EE:01", OTHER = "11:22:33:44:55:66";
    private Activity screen;

    @Before
    public void open() {
        TestApp.start();
        TestApp.module().initSdk();
        // The looper is drained after SDK init so its queued work finishes before the Bluetooth
        // screen is launched and taken as the next activity.
        TestApp.idle();
        TestApp.module().startBluetoothActivity();
        screen = TestApp.next();
        assertTrue(screen instanceof MyBluetoothActivity);
    }

    private static void ble(String line) {
        // Splits on single spaces, so "ble advertise YX_0001 AA:BB:CC:DD:EE:01" becomes four
        // tokens; the looper is then drained so device callbacks run before any assert.
        BleDevicePlayer.command(line.split(" "));
        TestApp.idle();
    }

    private void click(int... ids) {
        for (int id : ids) {
            screen.findViewById(id).performClick();
            // Idling after each click lets the click's callbacks write their log lines before the
            // next click.
            TestApp.idle();
        }
    }

    private static List<String> log() {
        // Only messages logged under the MyBluetoothActivity tag are returned.
        return ShadowLog.getLogsForTag("MyBluetoothActivity").stream().map(item -> item.msg).collect(Collectors.toList());
    }

    private static List<BluetoothGatt> gatts(String address) {
        // GATT connections the shadow remote device has handed out; an empty list means no connect
        // was attempted.
        return shadowOf(Host.app().getSystemService(BluetoothManager.class).getAdapter().getRemoteDevice(address)).getBluetoothGatts();
    }

    private static void waitMs(long ms) {
        // Advances the main looper's clock, running delayed tasks without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void scanFindsDeviceThenConnectSendsAndWriteReachesIt() {
        ble("ble advertise YX_0001 " + YX);
        click(R.id.connect);
        assertTrue(log().contains("连接成功"));
        // The automatic send after connecting is delayed, so 2 s of simulated time pass before its
        // log line is expected.
        waitMs(2000);
        assertTrue(log().contains("发送成功: A70701020304050603"));
        click(R.id.write);
        BluetoothGatt gatt = gatts(YX).get(0);
        // The write button sends A9 02 FC CF, the same bytes the success log shows in hex.
        assertArrayEquals(new byte[] {(byte) 0xA9, 0x02, (byte) 0xFC, (byte) 0xCF}, shadowOf(gatt).getLatestWrittenBytes());
        assertTrue(log().contains("写入成功: A902FCCF"));
    }

    @Test
    public void otherDeviceIgnoredAndButtonsDoNothingUntilFound() {
        ble("ble advertise Other " + OTHER);
        assertTrue(log().contains(OTHER + "====Other"));
        // Every button is clicked while only a non-matching device has been seen, and none of them
        // may connect or log a result.
        click(R.id.connect, R.id.enable_notify, R.id.read, R.id.write, R.id.send);
        assertTrue(gatts(OTHER).isEmpty());
        assertFalse(log().stream().anyMatch(line -> line.contains("成功") || line.contains("失败")));
        // After 12 s of simulated time the scan has ended, which the activity logs as
        // "=====onStop".
        waitMs(12000);
        assertTrue(log().contains("=====onStop"));
    }

    @Test
    public void refusedConnectFailsAndWritesFail() {
        ble("ble advertise YX_0002 " + YX);
        // A refused device makes connect report status 133 and the later write report 2003.
        ble("ble refuse " + YX);
        click(R.id.connect);
        click(R.id.write);
        assertTrue(log().contains("连接失败: 133"));
        assertTrue(log().contains("写入失败: 2003"));
    }

    @Test
    public void hexBothWays() {
        ble("ble advertise YX_0003 " + YX);
        click(R.id.connect, R.id.enable_notify);
        ble("ble notify 0a1bff");
        assertTrue(log().contains("监听==data:0A1BFF"));
        assertArrayEquals(new byte[] {0x0A, 0x1B, (byte) 0xFF}, ByteUtils.hexStr2Bytes("0a1bFF"));
        assertEquals("", ByteUtils.bytes2HexStr(null));
        // Hex parsing accepts either letter case, null formats as an empty string, and an odd
        // digit count throws.
        assertThrows(IllegalArgumentException.class, () -> ByteUtils.hexStr2Bytes("A90"));
    }
}
