// Stand-in for the BLE library's ByteUtils: hex strings to bytes and back.
package cn.com.heaton.blelibrary.ble.utils;

import java.util.HexFormat;

public class ByteUtils {
    public static byte[] hexStr2Bytes(String hex) {
        return HexFormat.of().parseHex(hex);
    }

    public static String bytes2HexStr(byte[] bytes) {
        return bytes == null ? "" : HexFormat.of().withUpperCase().formatHex(bytes);
    }
}
