// Stand-in for the BLE library's Ble: options, LE scan, one GATT connection, write, read and notify via Android's API.
package cn.com.heaton.blelibrary.ble;

import static android.bluetooth.BluetoothGatt.GATT_SUCCESS;

import android.app.Activity;
import android.bluetooth.*;
import android.bluetooth.le.*;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;
import java.util.function.*;

import cn.com.heaton.blelibrary.ble.callback.*;
import cn.com.heaton.blelibrary.ble.model.BleDevice;

public class Ble {
    // Failure codes of this stand-in; GATT statuses pass through as they come.
    public static final int NO_BLUETOOTH = 2001, BLUETOOTH_OFF = 2002, NOT_CONNECTED = 2003, NOT_STARTED = 2004,
            TIMEOUT = 2006;
    private static final Ble instance = new Ble();
    private long connectTimeout = 10000, scanPeriod = 10000;
    private UUID serviceUuid, writeUuid, notifyUuid;
    private Context context;
    private BluetoothAdapter adapter;
    private Handler main;
    private ScanCallback scan;
    private BleScanCallback<BleDevice> scanCallback;
    private BleStatusCallback statusCallback;
    private BluetoothGatt gatt;
    private BleDevice device;
    private BleConnectCallback<BleDevice> connectCallback;
    private boolean ready;
    private Consumer<BluetoothGattCharacteristic> done;
    private IntConsumer failed;
    private BleNotifyCallback<BleDevice> notifier;

    public interface InitCallback {
        void success();

        void failed(int failedCode);
    }

    public static Ble options() {
        return instance;
    }

    public static Ble getInstance() {
        return instance;
    }

    // Options; only the UUIDs, scan period and connect timeout are used.
    public Ble setLogBleEnable(boolean on) { return this; }
    public Ble setThrowBleException(boolean on) { return this; }
    public Ble setAutoConnect(boolean on) { return this; }
    public Ble setIgnoreRepeat(boolean on) { return this; }
    public Ble setMaxConnectNum(int max) { return this; }
    public Ble setConnectTimeout(long ms) { connectTimeout = ms; return this; }
    public Ble setScanPeriod(long ms) { scanPeriod = ms; return this; }
    public Ble setUuidService(UUID uuid) { serviceUuid = uuid; return this; }
    public Ble setUuidWriteCha(UUID uuid) { writeUuid = uuid; return this; }
    public Ble setUuidNotifyCha(UUID uuid) { notifyUuid = uuid; return this; }

    public void create(Context c, InitCallback callback) {
        stopScan();
        drop();
        context = c.getApplicationContext();
        main = new Handler(Looper.getMainLooper());
        BluetoothManager manager = c.getSystemService(BluetoothManager.class);
        adapter = manager == null ? null : manager.getAdapter();
        if (adapter == null) {
            callback.failed(NO_BLUETOOTH);
        } else {
            callback.success();
        }
    }

    public boolean isBleEnable() {
        return adapter != null && adapter.isEnabled();
    }

    public void turnOnBlueTooth(Activity activity) {
        if (adapter != null) {
            adapter.enable();
        }
    }

    public void setBleStatusCallback(BleStatusCallback callback) {
        statusCallback = callback;
    }

    public void startScan(BleScanCallback<BleDevice> callback) {
        stopScan();
        BluetoothLeScanner scanner = isBleEnable() ? adapter.getBluetoothLeScanner() : null;
        if (scanner == null) {
            callback.onScanFailed(BLUETOOTH_OFF);
            return;
        }
        scanCallback = callback;
        ScanCallback s = scan = new ScanCallback() {
            @Override
            public void onScanResult(int type, ScanResult r) {
                ScanRecord record = r.getScanRecord();
                callback.onLeScan(new BleDevice(r.getDevice().getAddress(), r.getDevice().getName()), r.getRssi(),
                        record == null ? null : record.getBytes());
            }
        };
        scanner.startScan(s);
        main.postDelayed(() -> {
            if (scan == s) {
                stopScan();
            }
        }, scanPeriod);
    }

    public void stopScan() {
        if (scan != null) {
            BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
            if (scanner != null) {
                scanner.stopScan(scan);
            }
            scan = null;
            scanCallback.onStop();
        }
    }

    // Drops the connection to any other device; reported once the services are discovered.
    public void connect(BleDevice d, BleConnectCallback<BleDevice> callback) {
        disconnect(device);
        if (!isBleEnable()) {
            callback.onConnectFailed(d, BLUETOOTH_OFF);
            return;
        }
        device = d;
        connectCallback = callback;
        ready = false;
        notifier = null;
        BluetoothGatt g = gatt = adapter.getRemoteDevice(d.getBleAddress())
                .connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
        later(g, () -> {
            if (!ready) {
                fail(TIMEOUT);
            }
        }, connectTimeout);
    }

    // A connection still being made is reported cancelled.
    public void disconnect(BleDevice d) {
        if (linked(d)) {
            drop();
            if (!ready) {
                connectCallback.onConnectCancel(d);
            }
        }
    }

    public void write(BleDevice d, byte[] data, BleWriteCallback<BleDevice> callback) {
        start(d, writeUuid, code -> callback.onWriteFailed(d, code), c -> callback.onWriteSuccess(d, c),
                c -> c.setValue(data) && gatt.writeCharacteristic(c));
    }

    public void read(BleDevice d, BleReadCallback<BleDevice> callback) {
        start(d, writeUuid, code -> callback.onReadFailed(d, code), c -> callback.onReadSuccess(d, c),
                c -> gatt.readCharacteristic(c));
    }

    public void enableNotify(BleDevice d, boolean enable, BleNotifyCallback<BleDevice> callback) {
        start(d, notifyUuid, code -> callback.onNotifyFailed(d, code), c -> {
            notifier = enable ? callback : null;
            if (enable) {
                callback.onNotifySuccess(d);
            } else {
                callback.onNotifyCanceled(d);
            }
        }, c -> {
            BluetoothGattDescriptor ccc = c.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
            return ccc != null && gatt.setCharacteristicNotification(c, enable) && ccc.setValue(enable
                    ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE)
                    && gatt.writeDescriptor(ccc);
        });
    }

    private boolean linked(BleDevice d) {
        return gatt != null && device.getBleAddress().equals(d.getBleAddress());
    }

    // Starts an operation on a characteristic of the connected service; its result goes to ok or bad.
    private void start(BleDevice d, UUID uuid, IntConsumer bad, Consumer<BluetoothGattCharacteristic> ok,
                       Predicate<BluetoothGattCharacteristic> operation) {
        BluetoothGattService service = linked(d) ? gatt.getService(serviceUuid) : null;
        BluetoothGattCharacteristic c = service == null ? null : service.getCharacteristic(uuid);
        done = ok;
        failed = bad;
        if (c == null || !operation.test(c)) {
            bad.accept(linked(d) ? NOT_STARTED : NOT_CONNECTED);
        }
    }

    private void drop() {
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
    }

    private void fail(int code) {
        drop();
        connectCallback.onConnectFailed(device, code);
    }

    // Runs the task on the main thread if g is still the connection then.
    private void later(BluetoothGatt g, Runnable task, long delay) {
        main.postDelayed(() -> {
            if (g == gatt) {
                task.run();
            }
        }, delay);
    }

    private void finish(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
        Consumer<BluetoothGattCharacteristic> ok = done;
        IntConsumer bad = failed;
        later(g, () -> {
            if (status == GATT_SUCCESS) {
                ok.accept(c);
            } else {
                bad.accept(status);
            }
        }, 0);
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        // Any state but connected means refused or lost.
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
            later(g, () -> {
                if (state != BluetoothProfile.STATE_CONNECTED || status != GATT_SUCCESS || !g.discoverServices()) {
                    fail(status == GATT_SUCCESS ? NOT_CONNECTED : status);
                }
            }, 0);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            later(g, () -> {
                if (status != GATT_SUCCESS) {
                    fail(status);
                } else {
                    ready = true;
                    connectCallback.onConnectionChanged(device);
                }
            }, 0);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            finish(g, c, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            finish(g, c, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            finish(g, descriptor.getCharacteristic(), status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            later(g, () -> {
                if (notifier != null) {
                    notifier.onChanged(device, c);
                }
            }, 0);
        }
    };
}
