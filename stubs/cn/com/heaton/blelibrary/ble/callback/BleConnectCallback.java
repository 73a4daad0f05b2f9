// Stand-in for the BLE library's BleConnectCallback: connected or failed.
package cn.com.heaton.blelibrary.ble.callback;

public abstract class BleConnectCallback<T> {
    public abstract void onConnectionChanged(T device);

    public void onConnectCancel(T device) {}
    public void onConnectFailed(T device, int code) {}
}
