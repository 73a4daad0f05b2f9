// Stand-in for the BLE library's BleReadCallback: a read's result.
package cn.com.heaton.blelibrary.ble.callback;

import android.bluetooth.BluetoothGattCharacteristic;

public abstract class BleReadCallback<T> {
    public void onReadSuccess(T device, BluetoothGattCharacteristic c) {}
    public void onReadFailed(T device, int code) {}
}
