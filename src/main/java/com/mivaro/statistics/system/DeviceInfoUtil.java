/*
 * Static helpers that read device state at call time: CPU jiffies from /proc, network, WiFi and
 * SIM data from Android system services, and MAC and IP from java.net. getConnectType is the hub:
 * States.equals and getConnectDetail call it, getNetworkInfo uses it for its first element, and it
 * relies on activeNetwork, which treats an unconnected network as none. Nothing is cached. The two
 * CPU methods return running totals, so a usage rate needs two readings of each. Every String
 * method returns a non-null value.
 */
package com.mivaro.statistics.system;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.mivaro.statistics.info.network.Carrier;
import com.mivaro.statistics.tools.LocalStore;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.UUID;

/**
 * 设备、网络与 CPU 信息
 */
public final class DeviceInfoUtil {

    /** 连接方式：无网络、WiFi；移动网络取 info.network.NetType 的 2G/3G/4G/OTHER/UNKNOWN */
    public static final class NetType {
        public static final String NONE = "NONE";
        /**
         * Same string as the outer WIFI, so a getConnectType result equals either constant.
         */
        public static final String WIFI = com.mivaro.statistics.info.network.NetType.WIFI;
    }

    /**
     * 网络状态：PRIMARY 为 WiFi 连接；PRIMARY.equals(context) 判断该 context 当前是否连在 WiFi 上
     */
    public static final class States {
        public static final States PRIMARY = new States(NetType.WIFI);
        private final String connectType;

        private States(String connectType) {
            this.connectType = connectType;
        }

        @Override
        public boolean equals(Object o) {
            // Given a Context, compares against that context's connection type at call time, so
            // PRIMARY.equals(ctx) is true only while ctx is on a connected WiFi network; any other
            // object is compared by identity.
            return o instanceof Context ? connectType.equals(getConnectType((Context) o)) : o == this;
        }

        @Override
        public int hashCode() {
            return connectType.hashCode();
        }
    }

    /** 本进程已用的 CPU 时间（jiffies）：/proc/self/stat 的 utime+stime+cutime+cstime */
    public static long getProcessCpuTime() {
        // An unreadable or empty file gives 0; a non-numeric field still throws
        // NumberFormatException to the caller.
        String line = readLine("/proc/self/stat");
        if (line == null) {
            return 0;
        }
        // 进程名在括号中且可能含空格，从右括号之后取字段，第 14 项 utime 为其后的第 12 项
        String[] f = line.substring(line.lastIndexOf(')') + 2).split(" ");
        // f[0] is field 3 (state), so f[12], f[13] and f[14] are fields 15 to 17 (stime, cutime,
        // cstime). The sum counts from process start.
        return Long.parseLong(f[11]) + Long.parseLong(f[12]) + Long.parseLong(f[13]) + Long.parseLong(f[14]);
    }

    /** 系统总 CPU 时间（jiffies）：/proc/stat 首行各项之和 */
    public static long getTotalCpuTime() {
        String line = readLine("/proc/stat");
        long total = 0;
        if (line != null) {
            // The first line reads like "cpu  user nice system idle ...". trim and \\s+ absorb the
            // double space, and f[0] is the label, which the loop skips, so "cpu 10 20 30" sums to
            // 60.
            String[] f = line.trim().split("\\s+");
            for (int i = 1; i < f.length; i++) {
                total += Long.parseLong(f[i]);
            }
        }
        return total;
    }

    private static String readLine(String path) {
        BufferedReader reader = null;
        try {
            // Only the first line is read. A missing file throws FileNotFoundException, an
            // IOException, so it also returns null, and finally closes the reader on every path.
            reader = new BufferedReader(new FileReader(path));
            return reader.readLine();
        } catch (IOException e) {
            return null;
        } finally {
            try {
                if (reader != null) reader.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that exists but is not connected counts as no network, which getConnectType
        // reports as NONE.
        return info != null && info.isConnected() ? info : null;
    }

    private static WifiInfo wifiInfo(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wm == null ? null : wm.getConnectionInfo();
    }

    /** 移动网络制式：2 = CDMA，3 = EVDO，1 = GSM 及其他，0 = 未知 */
    public static int getNetworkType(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        switch (tm == null ? TelephonyManager.NETWORK_TYPE_UNKNOWN : tm.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return 0;
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return 2;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                return 3;
            // Every type not listed, including LTE and UMTS, lands here, so 1 covers far more than
            // GSM.
            default:
                return 1;
        }
    }

    /** 当前连接方式：NetType.NONE、NetType.WIFI 或移动网络的 2G/3G/4G/OTHER/UNKNOWN */
    public static String getConnectType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null) {
            return NetType.NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetType.WIFI;
        }
        // Reached for any connected type that is not WiFi. A subtype of LTE gives "4G", HSPAP
        // gives "3G", and a subtype not listed gives "OTHER".
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return com.mivaro.statistics.info.network.NetType.NET_UNKNOWN;
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return com.mivaro.statistics.info.network.NetType.NET_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return com.mivaro.statistics.info.network.NetType.NET_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return com.mivaro.statistics.info.network.NetType.NET_4G;
            default:
                return com.mivaro.statistics.info.network.NetType.NET_OTHER;
        }
    }

    /** 当前 WiFi 的标识（SSID 与 BSSID），用来判断是否换了网络；非 WiFi 时为空 */
    public static String getConnectDetail(Context context) {
        // A WifiInfo is read only while WiFi is the active connected network. A change of SSID or
        // BSSID changes the "SSID_BSSID" string, and a null part prints as null.
        WifiInfo wifi = NetType.WIFI.equals(getConnectType(context)) ? wifiInfo(context) : null;
        return wifi == null ? "" : wifi.getSSID() + "_" + wifi.getBSSID();
    }

    /** [0] 连接方式，[1] 网络明细：WiFi 为 SSID，移动网络为制式名称 */
    public static String[] getNetworkInfo(Context context) {
        NetworkInfo info = activeNetwork(context);
        String detail = "";
        if (info != null) {
            WifiInfo wifi = info.getType() == ConnectivityManager.TYPE_WIFI ? wifiInfo(context) : null;
            // Uses the SSID on WiFi. On mobile, or when WifiManager is unavailable, it uses the
            // subtype name such as LTE, and a null name becomes empty.
            detail = wifi != null ? wifi.getSSID() : info.getSubtypeName();
        }
        return new String[] {getConnectType(context), detail == null ? "" : detail};
    }

    /** 当前 WiFi 信号强度（dBm），WiFi 下作为 HTTP/Socket 记录的 signalStrength */
    public static String getProcessName(Context context) {
        // Reads the RSSI without checking the connection type; only a missing WifiManager or a
        // null WifiInfo gives an empty string.
        WifiInfo wifi = wifiInfo(context);
        return wifi == null ? "" : String.valueOf(wifi.getRssi());
    }

    /** WLAN 网卡的 MAC 地址，取不到时为空 */
    public static String getMac() {
        try {
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            byte[] mac = wlan == null ? null : wlan.getHardwareAddress();
            if (mac != null) {
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    // Each byte prints as two lowercase hex digits, with negative bytes taken as
                    // unsigned, so -1 gives "ff". Six bytes give 17 characters with five ':'
                    // separators.
                    sb.append(sb.length() == 0 ? "" : ":").append(String.format("%02x", b));
                }
                return sb.toString();
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    /** 设备标识：已保存的 deviceID，否则 ANDROID_ID，都没有时生成一个 */
    public static String getDeviceId(Context context, LocalStore store) {
        String id = store.getValue("deviceID");
        if (TextUtils.isEmpty(id)) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        // The fallback is a random UUID without dashes, 32 hex characters. It is not written to
        // store here, so without a stored id or ANDROID_ID each call returns a different value.
        return TextUtils.isEmpty(id) ? UUID.randomUUID().toString().replace("-", "") : id;
    }

    /** 本机 IPv4 地址（第一个非回环地址），没有时为空 */
    public static String getIp(Context context) {
        try {
            // The first non-loopback IPv4 address in enumeration order wins, and IPv6 addresses
            // are skipped. A null enumeration makes Collections.list throw, which the catch turns
            // into an empty string.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    /** 按 SIM 卡的 MCC+MNC 判断运营商 */
    public static String getProvidersName(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String op = tm == null ? null : tm.getSimOperator();
        if (TextUtils.isEmpty(op)) {
            return Carrier.UNKNOWN;
        }
        // matches tests the whole string, so "46001" gives CUC, "46011" gives CTC and "46020"
        // gives CMC, while a code of any other length falls through to UNKNOWN.
        if (op.matches("4600[0247]|46008|46020")) {
            return Carrier.CMC;
        }
        if (op.matches("4600[169]")) {
            return Carrier.CUC;
        }
        if (op.matches("4600[35]|46011")) {
            return Carrier.CTC;
        }
        return Carrier.UNKNOWN;
    }
}
