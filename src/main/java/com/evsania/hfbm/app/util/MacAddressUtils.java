package com.evsania.hfbm.app.util;

import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.NetworkInterface;
import java.net.SocketException;

/**
 * Reads this device's Wi-Fi MAC address.
 */
public class MacAddressUtils {

    /** Android 6 and later give this address to apps in place of the real one. */
    private static final String HIDDEN_MAC_ADDRESS = "02:00:00:00:00:00";

    /**
     * Returns the address as "aa:bb:cc:dd:ee:ff", or null when the device has none. Where Android
     * hides it from WifiInfo, it is read from the wlan0 interface.
     */
    public static String recupAdresseMAC(WifiManager wifiManager) {
        WifiInfo wifiInfo = wifiManager == null ? null : wifiManager.getConnectionInfo();
        String macAddress = wifiInfo == null ? null : wifiInfo.getMacAddress();
        if (macAddress != null && !HIDDEN_MAC_ADDRESS.equals(macAddress)) {
            return macAddress;
        }
        try {
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            byte[] bytes = wlan == null ? null : wlan.getHardwareAddress();
            if (bytes == null || bytes.length == 0) {
                return null;
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(sb.length() == 0 ? "" : ":").append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (SocketException e) {
            return null;
        }
    }
}
