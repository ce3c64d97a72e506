/*
 * Gathers the package, version, channel, device id, network type, country and build values into
 * public string fields, which other code reads directly. The values are collected on the first
 * getInstance call. The instance is a lazy synchronized singleton, so the values, network type
 * included, reflect that moment and are never refreshed. Each lookup that can fail is caught and
 * leaves its field at its previous value.
 */
package com.mineto.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

/**
 * What the stats and ad requests tell about the app and the device. Read once per process.
 */
public class DeviceInfo {

	private static DeviceInfo instance;

	// package name
	public String an = "";
	// version name
	public String av = "";
	// channel, the manifest's UMENG_CHANNEL meta-data
	public String c = "";
	// device id: the IMEI, or ANDROID_ID where it cannot be read
	public String ic = "";
	// network type, "disconnection" without a network
	public String cln = "";
	// location: the country code first, comma-separated
	public String clp = "";
	// Android release
	public String clv = "";
	// manufacturer
	public String clm = "";
	// model
	public String clmd = "";

	private DeviceInfo(Context context) {
		PackageManager pm = context.getPackageManager();
		an = context.getPackageName();
		try {
			av = pm.getPackageInfo(an, 0).versionName;
		} catch (Exception e) {
		}
		try {
			// The call throws, and the error is ignored, when the app has no meta-data bundle. A
			// bundle without the key leaves c null rather than "".
			c = pm.getApplicationInfo(an, PackageManager.GET_META_DATA).metaData
					.getString("UMENG_CHANNEL");
		} catch (Exception e) {
		}

		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			// getDeviceId can throw, for example without the phone-state permission. Both the
			// catch and an empty result fall back to ANDROID_ID.
			ic = tm.getDeviceId();
		} catch (Exception e) {
			ic = null;
		}
		if (TextUtils.isEmpty(ic)) {
			ic = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		}

		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			// Every connected type other than Wi-Fi is reported as "mobile".
			cln = info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
		} else {
			cln = "disconnection";
		}

		String country = null;
		try {
			country = tm.getNetworkCountryIso();
		} catch (Exception e) {
		}
		if (TextUtils.isEmpty(country)) {
			// The default locale's country can also be empty, in which case clp becomes "".
			country = getCountry();
		}
		clp = country.toUpperCase(Locale.US);

		clv = Build.VERSION.RELEASE;
		clm = Build.MANUFACTURER;
		clmd = Build.MODEL;
	}

	public static synchronized DeviceInfo getInstance(Context context) {
		if (instance == null) {
			// Only the first caller's context is used. Contexts passed later are ignored.
			instance = new DeviceInfo(context);
		}
		return instance;
	}

	/**
	 * The locale's country code, e.g. "CN" or "US".
	 */
	public String getCountry() {
		return Locale.getDefault().getCountry();
	}
}
