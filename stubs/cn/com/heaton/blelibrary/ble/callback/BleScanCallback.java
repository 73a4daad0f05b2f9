// Stand-in for the BLE library's BleScanCallback: devices found, end or failure.
package cn.com.heaton.blelibrary.ble.callback;

public abstract class BleScanCallback<T> {
    public abstract void onLeScan(T device, int rssi, byte[] scanRecord);

    public void onStop() {}
    public void onScanFailed(int code) {}
}
