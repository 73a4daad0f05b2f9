// Stand-in for the BLE library's BleWriteCallback: a write's result.
package cn.com.heaton.blelibrary.ble.callback;

import android.bluetooth.BluetoothGattCharacteristic;

public abstract class BleWriteCallback<T> {
    public abstract void onWriteSuccess(T device, BluetoothGattCharacteristic c);

    public void onWriteFailed(T device, int code) {}
}
