// Stand-in for the BLE library's Ble: options, LE scan, one GATT connection: write, read, notify.
package cn.com.heaton.blelibrary.ble;

import static android.bluetooth.BluetoothGattDescriptor.*;

import android.app.Activity;
import android.bluetooth.*;
import android.bluetooth.le.*;
import android.content.Context;
import android.os.*;

import java.util.UUID;
import java.util.function.*;

import cn.com.heaton.blelibrary.ble.callback.*;
import cn.com.heaton.blelibrary.ble.model.BleDevice;

public class Ble {
    // Own failure codes; GATT statuses (0: success) pass through.
    public static final int BLUETOOTH_OFF = 2002, NOT_CONNECTED = 2003, NOT_STARTED = 2004, TIMEOUT = 2006;
    private static final Ble instance = new Ble();
    long connectTimeout = 10000, scanPeriod = 10000;
    UUID serviceUuid, writeUuid, notifyUuid;
    Context context;
    BluetoothAdapter adapter;
    Handler main;
    ScanCallback scan;
    BleScanCallback<BleDevice> scanCallback;
    BluetoothGatt gatt;
    BleDevice device;
    BleConnectCallback<BleDevice> connectCallback;
    BleNotifyCallback<BleDevice> notifier;
    BleStatusCallback status;
    boolean ready;
    ObjIntConsumer<BluetoothGattCharacteristic> result;

    public interface InitCallback {
        void success();

        void failed(int failedCode);
    }

    public static Ble options() { return instance; }
    public static Ble getInstance() { return instance; }

    // Only UUIDs, scan period and connect timeout are used.
    public Ble setLogBleEnable(boolean b) { return this; }
    public Ble setThrowBleException(boolean b) { return this; }
    public Ble setAutoConnect(boolean b) { return this; }
    public Ble setIgnoreRepeat(boolean b) { return this; }
    public Ble setMaxConnectNum(int n) { return this; }
    public Ble setConnectTimeout(long ms) { connectTimeout = ms; return this; }
    public Ble setScanPeriod(long ms) { scanPeriod = ms; return this; }
    public Ble setUuidService(UUID u) { serviceUuid = u; return this; }
    public Ble setUuidWriteCha(UUID u) { writeUuid = u; return this; }
    public Ble setUuidNotifyCha(UUID u) { notifyUuid = u; return this; }

    public void create(Context c, InitCallback callback) {
        stopScan();
        disconnect(device);
        context = c.getApplicationContext();
        main = new Handler(Looper.getMainLooper());
        adapter = c.getSystemService(BluetoothManager.class).getAdapter();
        if (adapter == null) callback.failed(BLUETOOTH_OFF);
        else callback.success();
    }

    public boolean isBleEnable() {
        return adapter != null && adapter.isEnabled();
    }

    public void turnOnBlueTooth(Activity activity) {
        adapter.enable();
        main.post(() -> {
            if (status != null) status.onBluetoothStatusChanged(adapter.isEnabled());
        });
    }

    public void setBleStatusCallback(BleStatusCallback callback) {
        status = callback;
    }

    public void startScan(BleScanCallback<BleDevice> callback) {
        stopScan();
        if (!isBleEnable()) {
            callback.onScanFailed(BLUETOOTH_OFF);
            return;
        }
        scanCallback = callback;
        ScanCallback s = scan = new ScanCallback() {
            @Override
            public void onScanResult(int type, ScanResult r) {
                callback.onLeScan(new BleDevice(r.getDevice().getAddress(), r.getDevice().getName()), r.getRssi(),
                        r.getScanRecord() == null ? null : r.getScanRecord().getBytes());
            }
        };
        adapter.getBluetoothLeScanner().startScan(s);
        main.postDelayed(() -> {
            if (scan == s) stopScan();
        }, scanPeriod);
    }

    public void stopScan() {
        if (scan == null) return;
        if (isBleEnable()) adapter.getBluetoothLeScanner().stopScan(scan);
        scan = null;
        scanCallback.onStop();
    }

    public void connect(BleDevice d, BleConnectCallback<BleDevice> callback) {
        disconnect(device);
        device = d;
        connectCallback = callback;
        ready = false;
        BluetoothGatt g = gatt = adapter.getRemoteDevice(d.getBleAddress())
                .connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
        main.postDelayed(() -> {
            if (g == gatt && !ready) fail(TIMEOUT);
        }, connectTimeout);
    }

    public void disconnect(BleDevice d) {
        if (gatt == null) return;
        gatt.disconnect();
        gatt.close();
        gatt = null;
    }

    public void write(BleDevice d, byte[] data, BleWriteCallback<BleDevice> callback) {
        start(writeUuid, c -> c.setValue(data) && gatt.writeCharacteristic(c), (c, code) -> {
            if (code == 0) callback.onWriteSuccess(d, c);
            else callback.onWriteFailed(d, code);
        });
    }

    public void read(BleDevice d, BleReadCallback<BleDevice> callback) {
        start(writeUuid, c -> gatt.readCharacteristic(c), (c, code) -> {
            if (code == 0) callback.onReadSuccess(d, c);
            else callback.onReadFailed(d, code);
        });
    }

    public void enableNotify(BleDevice d, boolean enable, BleNotifyCallback<BleDevice> callback) {
        notifier = enable ? callback : null;
        start(notifyUuid, c -> {
            BluetoothGattDescriptor ccc = c.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
            return ccc != null && gatt.setCharacteristicNotification(c, enable)
                    && ccc.setValue(enable ? ENABLE_NOTIFICATION_VALUE : DISABLE_NOTIFICATION_VALUE) && gatt.writeDescriptor(ccc);
        }, (c, code) -> {
            if (code != 0) callback.onNotifyFailed(d, code);
            else if (enable) callback.onNotifySuccess(d);
            else callback.onNotifyCanceled(d);
        });
    }

    // Runs op on the service's characteristic uuid; then gets the result.
    private void start(UUID uuid, Predicate<BluetoothGattCharacteristic> op,
                       ObjIntConsumer<BluetoothGattCharacteristic> then) {
        BluetoothGattService service = gatt == null ? null : gatt.getService(serviceUuid);
        BluetoothGattCharacteristic c = service == null ? null : service.getCharacteristic(uuid);
        result = then;
        if (c == null || !op.test(c)) then.accept(c, gatt == null ? NOT_CONNECTED : NOT_STARTED);
    }

    private void fail(int code) {
        disconnect(device);
        connectCallback.onConnectFailed(device, code);
    }

    private void later(BluetoothGatt g, Runnable task) {
        main.post(() -> {
            if (g == gatt) task.run();
        });
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
            later(g, () -> {
                if (state == BluetoothProfile.STATE_CONNECTED && status == 0) g.discoverServices();
                else fail(status == 0 ? NOT_CONNECTED : status);
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            later(g, () -> {
                ready = status == 0;
                if (ready) connectCallback.onConnectionChanged(device);
                else fail(status);
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            later(g, () -> result.accept(c, status));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            later(g, () -> result.accept(c, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            later(g, () -> result.accept(descriptor.getCharacteristic(), status));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            later(g, () -> {
                if (notifier != null) notifier.onChanged(device, c);
            });
        }
    };
}
