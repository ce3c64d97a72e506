/*
 * Builds the request body for one of three ad types. getParam gathers screen size, telephony,
 * Wi-Fi and network state, plus fields from DeviceInfo, into a data= form string holding a JSON
 * object, and getAdId maps the same type strings to fixed ids. The type also picks the lid, which
 * is hashed with appid, key and the current time into the MD5 token sent in the body.
 */
package com.mineto.util.shenmi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.mineto.util.DeviceInfo;
import com.notification.progress.util.MD5Util;

import java.util.Date;
import java.util.HashMap;

public class ShenmiUtils {

    public static String TYPE_BANNER = "banner";
    public static String TYPE_INFOFLOW = "infoflow";
    public static String TYPE_SCREEN = "screen";

    public static String SPKEY_SCREEN = "shenmi_screen_ad";

    public static String getParam(Context context, String type) {
        TelephonyManager tm = null;
        WifiManager wifim = null;
        NetworkInfo networkInfo = null;
        DisplayMetrics dm = new DisplayMetrics();
        String imsi = "";
        String wifiMac = "";
        // Any failure here is only logged; values not yet reached keep their defaults, so imsi
        // stays "", networkInfo stays null and the screen size stays 0 by 0.
        try {

            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(dm);

            tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            wifim = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            networkInfo = cm.getActiveNetworkInfo();
            imsi = tm.getSimOperator();
        } catch (Exception e) {
            e.printStackTrace();
        }

        DeviceInfo deviceInfo = DeviceInfo.getInstance(context);

        String network = deviceInfo.cln;
        String appid = "YOUR_APP_ID";
        String key = "YOUR_APP_KEY";
        String lid = "YOUR_INFOFLOW_LID";

        // Any type other than banner or screen, null included, uses the infoflow lid.
        if (TYPE_BANNER.equals(type)) {
            lid = "YOUR_BANNER_LID";
        } else if (TYPE_SCREEN.equals(type)) {
            lid = "YOUR_SCREEN_LID";
        }
        // The same millisecond time goes into the token and into the time field, so both describe
        // one moment.
        long time = new Date().getTime();
        String token = MD5Util.getMD5Str(appid + key + lid + time);

        // Sends an empty network value instead of the disconnection marker.
        if ("disconnection".equals(deviceInfo.cln)) {
            network = "";
        }

        // networkInfo is non-null only if the try block ran past the point where wifim was set, so
        // wifim is usable here; the MAC is read only on an active connection with Wi-Fi enabled.
        if (networkInfo != null) {
            boolean isConnected = networkInfo.isConnected();
            if (isConnected) {
                if (wifim.isWifiEnabled()) {
                    WifiInfo wfinfo = wifim.getConnectionInfo();
                    wifiMac = wfinfo.getMacAddress();
                }
            }
        }

        // Values are concatenated without escaping; ver comes out as 1.7.2 from the double 1.7, a
        // dot and 2, and the requested size is fixed at 500 by 200.
        final String param = "data={\"ver\": " + "\"" + 1.7 + "." + 2 + "\"" + ","
                + "\"appid\": \"" + appid + "\"," + "\"lid\": \"" + lid + "\"," + "\"os\": \"1\", "
                + "\"osversion\": \"" + deviceInfo.clv + "\"," + "\"appversion\": \""
                + deviceInfo.av + "\", " + "\"androidid\": \""
                + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) + "\","
                + "\"imei\": \"" + deviceInfo.ic + "\", " + "\"mac\": \"" + wifiMac + "\"," + "\"appname\": \""
                + context.getApplicationInfo().loadLabel(context.getPackageManager()).toString()
                + "\", " + "\"apppackagename\": \"" + deviceInfo.an + "\"," + "\"imsi\": \"" + imsi + "\", "
                + "\"network\": \"" + network + "\"," + "\"time\": \"" + time + "\", "
                + "\"screenwidth\": \"" + dm.widthPixels + "\"," + "\"screenheight\": \""
                + dm.heightPixels + "\", " + "\"width\": \"" + "500" + "\"," + "\"height\": "
                + "\"" + "200" + "\", " + "\"manufacturer\": \"" + deviceInfo.clm + "\"," + "\"brand\": \""
                + Build.BRAND + "\", " + "\"model\": \"" + deviceInfo.clmd + "\"," + "\"language\": \""
                + context.getResources().getConfiguration().locale.toString() + "\", "
                + "\"token\": \"" + token + "\"}";

        return param;
    }

    /**
     * Returns null for any type outside the three constants.
     */
    public static String getAdId(String type) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(TYPE_BANNER, "99997");
        map.put(TYPE_INFOFLOW, "99998");
        map.put(TYPE_SCREEN, "99999");

        return map.get(type);
    }
}
