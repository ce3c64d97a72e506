/*
 * A started service that asks Controller to refresh the online config and then stops itself.
 * Launch it through startService.
 */
package com.mineto.adwindow;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.mineto.database.Controller;
import com.mineto.util.Utils;

public class UpdateWindowService extends Service {

	public static void startService(Context ctx) {
		ctx.startService(new Intent(ctx, UpdateWindowService.class));
	}

	public static boolean isMiuiInstalled(Context ctx) {
		return !TextUtils.isEmpty(Utils.getSystemProperty("ro.miui.ui.version.name"));
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 更新在线参数，完成后再更新广告
		Controller.getinstance(this).updateOnlineConfig(this);
		// The service stops as soon as updateOnlineConfig returns. START_NOT_STICKY keeps the
		// system from restarting it if it is killed.
		stopSelf();
		return START_NOT_STICKY;
	}
}
