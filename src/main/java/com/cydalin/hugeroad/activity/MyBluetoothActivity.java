/*
 * Drives a single BLE device through the Ble singleton whose options MainActivity.initBle sets.
 * onCreate asks for Bluetooth to be turned on, scans, and keeps a device whose name contains "YX_"
 * in mBleDevice. Five buttons then enable notify, connect, read, write or send on that device, and
 * each does nothing while it is null. A connection change schedules an automatic send two seconds
 * later. onDestroy drops the status callback, stops scanning and disconnects.
 */
package com.cydalin.hugeroad.activity;

import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import cn.com.heaton.blelibrary.ble.Ble;
import cn.com.heaton.blelibrary.ble.BleLog;
import cn.com.heaton.blelibrary.ble.callback.BleConnectCallback;
import cn.com.heaton.blelibrary.ble.callback.BleNotifyCallback;
import cn.com.heaton.blelibrary.ble.callback.BleReadCallback;
import cn.com.heaton.blelibrary.ble.callback.BleScanCallback;
import cn.com.heaton.blelibrary.ble.callback.BleStatusCallback;
import cn.com.heaton.blelibrary.ble.callback.BleWriteCallback;
import cn.com.heaton.blelibrary.ble.model.BleDevice;
import cn.com.heaton.blelibrary.ble.utils.ByteUtils;

import com.cydalin.hugeroad.R;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class MyBluetoothActivity extends AppCompatActivity {
    private static String TAG = "MyBluetoothActivity";
    /**
     * Collects each matching scan result; the buttons act on mBleDevice, not on this list.
     */
    private List<BleDevice> foundDevices;
    /**
     * Set from scan results; every action button and onDestroy check it for null before use.
     */
    private BleDevice mBleDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_bluetooth);
        BleLog.i(TAG, "isBleEnable1=====" + Ble.getInstance().isBleEnable());
        // Asks for Bluetooth to be turned on; the status callback below only logs changes and is
        // cleared in onDestroy.
        Ble.getInstance().turnOnBlueTooth(this);
        Ble.getInstance().setBleStatusCallback(new BleStatusCallback() {
            @Override
            public void onBluetoothStatusChanged(boolean isOn) {
                BleLog.i(TAG, "isBleEnable2=====" + Ble.getInstance().isBleEnable());
            }
        });

        foundDevices = new ArrayList<>();
        Ble.getInstance().startScan(new BleScanCallback<BleDevice>() {
            @Override
            public void onLeScan(BleDevice device, int rssi, byte[] scanRecord) {
                if (device != null) {
                    // Each match is added to foundDevices and becomes mBleDevice, then the scan is
                    // stopped. Results that arrive after the stop can still replace mBleDevice.
                    if (device.getBleName() != null&&device.getBleName().contains("YX_")){
                        foundDevices.add(device);
                        mBleDevice = device;
                        Ble.getInstance().stopScan();
                    }
                    // Every non-null result is logged, whether or not it matched.
                    BleLog.i(TAG, device.getBleAddress() + "====" + device.getBleName());
                }
            }

            @Override
            public void onStop() {
                super.onStop();
                BleLog.i(TAG, "=====onStop");
            }

            @Override
            public void onScanFailed(int errorCode) {
                super.onScanFailed(errorCode);
                BleLog.e(TAG, "onScanFailed: " + errorCode);
            }
        });
        findViewById(R.id.enable_notify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBleDevice != null){
                    enableNotify(mBleDevice);
                }
            }
        });
        findViewById(R.id.connect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBleDevice != null){
                    connect(mBleDevice);
                }
            }
        });
        findViewById(R.id.read).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBleDevice != null){
                    read(mBleDevice);
                }
            }
        });
        findViewById(R.id.write).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBleDevice != null){
                    write(mBleDevice);
                }
            }
        });
        findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBleDevice != null){
                    send(mBleDevice);
                }
            }
        });
    }

    private void connect(BleDevice bleDevice) {
        try {
            // Disconnecting first means a second tap on connect starts a fresh connection to the
            // same device; any Throwable from either call is swallowed.
            Ble.getInstance().disconnect(bleDevice);
            Ble.getInstance().connect(bleDevice, new BleConnectCallback<BleDevice>() {
                @Override
                public void onConnectionChanged(BleDevice device) {
                    // Logged as success on any connection change. The send runs 2000 ms later and
                    // uses the mBleDevice field, not the device passed in here.
                    BleLog.e(TAG, "连接成功");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            //延迟2秒
                            send(mBleDevice);
                        }
                    }, 2000);
                }

                @Override
                public void onConnectCancel(BleDevice device) {
                    super.onConnectCancel(device);
                    BleLog.e(TAG, "连接取消");
                }

                @Override
                public void onConnectFailed(BleDevice device, int errorCode) {
                    super.onConnectFailed(device, errorCode);
                    BleLog.e(TAG, "连接失败: " + errorCode);
                }
            });
        } catch (Throwable throwable) {
        }
    }

    private void enableNotify(BleDevice bleDevice) {
        Ble.getInstance().enableNotify(bleDevice, true, new BleNotifyCallback<BleDevice>() {
            @Override
            public void onChanged(BleDevice device, BluetoothGattCharacteristic characteristic) {
                // Logs the characteristic's UUID and its value as hex for each notification.
                UUID uuid = characteristic.getUuid();
                BleLog.e(TAG, "监听==uuid:" + uuid.toString());
                BleLog.e(TAG, "监听==data:" + ByteUtils.bytes2HexStr(characteristic.getValue()));
            }

            @Override
            public void onNotifySuccess(BleDevice device) {
                super.onNotifySuccess(device);
                BleLog.e(TAG, "监听成功: " + device.getBleName());
            }

            @Override
            public void onNotifyFailed(BleDevice device, int errorCode) {
                super.onNotifyFailed(device, errorCode);
                BleLog.e(TAG, "监听失败: " + errorCode);
            }

            @Override
            public void onNotifyCanceled(BleDevice device) {
                super.onNotifyCanceled(device);
                BleLog.e(TAG, "监听取消: ");
            }
        });
    }
    private void read(BleDevice bleDevice) {
        Ble.getInstance().read(bleDevice, new BleReadCallback<BleDevice>() {
            @Override
            public void onReadSuccess(BleDevice device, BluetoothGattCharacteristic characteristic) {
                super.onReadSuccess(device, characteristic);
                // Success is logged without the characteristic's value.
                BleLog.e(TAG, "读取成功: ");
            }

            @Override
            public void onReadFailed(BleDevice device, int errorCode) {
                super.onReadFailed(device, errorCode);
                BleLog.e(TAG, "读取失败: " + errorCode);
            }
        });
    }

    private void write(BleDevice bleDevice) {
        // The 8-character hex string becomes 4 bytes.
        byte[] data = ByteUtils.hexStr2Bytes("A902FCCF");
        Ble.getInstance().write(bleDevice, data, new BleWriteCallback<BleDevice>() {
            @Override
            public void onWriteSuccess(BleDevice bleDevice, BluetoothGattCharacteristic characteristic) {
                // Logs the characteristic's current value as hex after the write.
                BleLog.e(TAG, "写入成功: " + ByteUtils.bytes2HexStr(characteristic.getValue()));
            }

            @Override
            public void onWriteFailed(BleDevice device, int errorCode) {
                super.onWriteFailed(device, errorCode);
                BleLog.e(TAG, "写入失败: " + errorCode);
            }
        });
    }

    private void send(BleDevice bleDevice) {
        // 18 hex characters become 9 bytes; connect also sends this payload automatically 2
        // seconds after a connection change.
        byte[] data = ByteUtils.hexStr2Bytes("A70701020304050603");
        Ble.getInstance().write(bleDevice, data, new BleWriteCallback<BleDevice>() {
            @Override
            public void onWriteSuccess(BleDevice bleDevice, BluetoothGattCharacteristic characteristic) {
                BleLog.e(TAG, "发送成功: " + ByteUtils.bytes2HexStr(characteristic.getValue()));
            }

            @Override
            public void onWriteFailed(BleDevice device, int errorCode) {
                super.onWriteFailed(device, errorCode);
                BleLog.e(TAG, "发送失败: " + errorCode);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 单例不再持有本页面的回调，扫描和连接随页面结束
        Ble.getInstance().setBleStatusCallback(null);
        Ble.getInstance().stopScan();
        if (mBleDevice != null){
            Ble.getInstance().disconnect(mBleDevice);
        }
    }




}
