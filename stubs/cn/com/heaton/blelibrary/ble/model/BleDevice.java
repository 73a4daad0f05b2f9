// Stand-in for the BLE library's BleDevice: a device's address and name.
package cn.com.heaton.blelibrary.ble.model;

public class BleDevice {
    private final String address, name;

    public BleDevice(String address, String name) {
        this.address = address;
        this.name = name;
    }

    public String getBleAddress() {
        return address;
    }

    public String getBleName() {
        return name;
    }
}
