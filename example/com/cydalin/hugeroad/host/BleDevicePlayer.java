// The BLE device for the host program: advertises, takes or refuses GATT connections, serves FFB0/1/2, notifies.
package com.cydalin.hugeroad.host;

import static android.bluetooth.BluetoothGattCharacteristic.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.*;
import android.bluetooth.le.*;
import android.os.*;

import java.util.*;

public class BleDevicePlayer {
    /**
     * Bytes written to the FFB1 characteristic, keyed by device address in the order the addresses
     * were advertised. "advertise" starts an empty list for its address, and the setValue override
     * below adds to that list. The lookup there finds a list because the connection interceptor is
     * only set on advertised devices.
     */
    private static final Map<String, List<byte[]>> received = new LinkedHashMap<>();
    /**
     * Each address added here gets status 133 and a disconnect on its next connection. Within this
     * class entries are never removed, so an address stays refused.
     */
    private static final Set<String> refused = new HashSet<>();
    /**
     * The last accepted connection and its FFB2 characteristic. "notify" uses both, so it needs an
     * accepted connection first; a later accepted connection replaces them.
     */
    private static BluetoothGatt gatt;
    private static BluetoothGattCharacteristic notify;

    public static void command(String[] w) {
        // w[0] is "ble" and w[1] is the subcommand; a bare "ble" falls through to the usage line.
        switch (w.length > 1 ? w[1] : "") {
            case "advertise":
                BluetoothAdapter adapter = Host.app().getSystemService(BluetoothManager.class).getAdapter();
                // w[2] is the device name and w[3] its address, as in "ble advertise NAME
                // ADDRESS".
                BluetoothDevice device = adapter.getRemoteDevice(w[3]);
                received.put(w[3], new ArrayList<>());
                shadowOf(device).setName(w[2]);
                shadowOf(device).setGattConnectionInterceptor(BleDevicePlayer::connecting);
                // Every scan callback the app has registered gets the device as a match with RSSI
                // -60, as though it had just been heard.
                for (ScanCallback scan : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
                    scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(device, null, -60, 0));
                }
                break;
            case "refuse":
                refused.add(w[2]);
                break;
            case "notify":
                // "notify 0A1B" parses to the bytes 0x0A, 0x1B; the characteristic holds them and
                // onCharacteristicChanged gets the same array.
                byte[] value = HexFormat.of().parseHex(w[2]);
                notify.setValue(value);
                shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify, value);
                break;
            case "received":
                received.forEach((address, list) -> list.forEach(bytes ->
                        Host.out("ble: " + address + " received " + HexFormat.of().withUpperCase().formatHex(bytes))));
                break;
            default:
                Host.out("ble: advertise NAME ADDRESS | refuse ADDRESS | notify HEX | received");
        }
    }

    /**
     * Puts a 16-bit id into the Bluetooth base UUID: uuid(0xFFB0) gives
     * 0000FFB0-0000-1000-8000-00805F9B34FB.
     */
    private static UUID uuid(int id) {
        return UUID.fromString(String.format("0000%04X-0000-1000-8000-00805F9B34FB", id));
    }

    // The phone opened a connection: the device answers a moment later.
    private static void connecting(BluetoothGatt g) {
        String address = g.getDevice().getAddress();
        // Posted to the main looper instead of run inline, so the answer comes when Host.settle
        // idles the looper, after the app's connect call has returned.
        new Handler(Looper.getMainLooper()).post(() -> {
            boolean refuse = refused.contains(address);
            // A connection the app closed before the post ran gets no answer at all.
            if (shadowOf(g).isClosed()) return;
            Host.out("ble: " + address + (refuse ? " refuses" : " accepts") + " the connection");
            if (refuse) {
                shadowOf(g).getGattCallback().onConnectionStateChange(g, 133, BluetoothProfile.STATE_DISCONNECTED);
                return;
            }
            BluetoothGattService service = new BluetoothGattService(uuid(0xFFB0), BluetoothGattService.SERVICE_TYPE_PRIMARY);
            // The anonymous subclass records every value written to FFB1; it stores a clone, so a
            // later change to the caller's array leaves the record as it was.
            service.addCharacteristic(new BluetoothGattCharacteristic(uuid(0xFFB1), PROPERTY_WRITE | PROPERTY_READ, 0) {
                @Override
                public boolean setValue(byte[] value) {
                    received.get(address).add(value.clone());
                    return super.setValue(value);
                }
            });
            notify = new BluetoothGattCharacteristic(uuid(0xFFB2), PROPERTY_NOTIFY, 0);
            // 0x2902 is the standard Client Characteristic Configuration descriptor, which a
            // client writes to turn on notifications.
            notify.addDescriptor(new BluetoothGattDescriptor(uuid(0x2902), 0));
            service.addCharacteristic(notify);
            gatt = g;
            // The service becomes discoverable, FFB2 may notify, and only then is the connection
            // reported.
            shadowOf(g).addDiscoverableService(service);
            shadowOf(g).allowCharacteristicNotification(notify);
            shadowOf(g).notifyConnection(address);
        });
    }
}
