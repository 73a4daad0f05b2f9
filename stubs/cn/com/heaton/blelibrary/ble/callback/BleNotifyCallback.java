// Stand-in for the BLE library's BleNotifyCallback: set-up and each notified value.
package cn.com.heaton.blelibrary.ble.callback;

import android.bluetooth.BluetoothGattCharacteristic;

public abstract class BleNotifyCallback<T> {
    public abstract void onChanged(T device, BluetoothGattCharacteristic c);

    public void onNotifySuccess(T device) {}
    public void onNotifyFailed(T device, int code) {}
    public void onNotifyCanceled(T device) {}
}
