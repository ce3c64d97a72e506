/*
 * Shows a single guide screen with an ad button, then opens the app's main screen on tap. On the
 * first launch, the tap also asks the launcher to create a home-screen shortcut. The screen
 * records that it has been started in the "log" preferences, so later launches skip the shortcut.
 * Subclasses supply the main intent, the guide backgrounds and the icon.
 */
package com.mineto.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.LinearLayout;

import com.mineto.adwindow.AdTextViewBtn;
import com.mineto.adwindow.R;
import com.mineto.database.Controller;

public class StartActivitySingle extends Activity {

	/**
	 * True when an earlier launch had already stored STARTED_KEY; the tap handler then skips
	 * shortcut creation.
	 */
	private boolean shouldNotCreateShortCut = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Controller.getinstance(this).updateOnlineConfig(this);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_act_single);
		LinearLayout ll = (LinearLayout) findViewById(R.id.layout_single);
		if (getGuideRess() != null) {
			ll.setBackgroundResource(getGuideRess()[0]);
		}

		AdTextViewBtn adBtGuide = new AdTextViewBtn("ad_guide",
				R.id.btnAdGuide, AdTextViewBtn.Behavior.ALWAYS_SHOW, ll, this, getAppIcon(),
				"16;app;更多护眼好办法;" + "https://apks.example/qingting_small.jpg;"
						+ "https://apks.example/qingting.fm.4.8.1.apk;"
						+ "null;" + "蜻蜓电台", "CN");
		adBtGuide.updateVisibility();
		SharedPreferences pref = getSharedPreferences("log",
				Context.MODE_PRIVATE);
		// The key is read before it is written, so the flag reflects only earlier launches;
		// reversing these steps would always skip the shortcut.
		shouldNotCreateShortCut = pref.contains(ShareActivity.STARTED_KEY);
		if (pref != null) {
			pref.edit().putBoolean(ShareActivity.STARTED_KEY, true).commit();
		}

		ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A failed shortcut request is ignored so the main screen still opens.
				try {
					if (!shouldNotCreateShortCut) {
						addShortCut();
					}
				} catch (Exception e) {
				}
				startActivity(getMainIntent());
				StartActivitySingle.this.finish();
			}
		});

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Base returns null; subclasses override it, and the same intent also becomes the shortcut's
	 * launch target.
	 */
	protected Intent getMainIntent() {
		return null;
	}

	/**
	 * Only the first drawable id is used, as the layout background.
	 */
	protected int[] getGuideRess() {
		return null;
	}

	/**
	 * This icon is shared by the ad button and the shortcut.
	 */
	protected int getAppIcon() {
		return R.drawable.new_icon;
	}

	public void addShortCut() {
		Intent shortcutIntent = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getResources()
				.getString(R.string.app_name));
		shortcutIntent.putExtra("duplicate", false); // 不允许重复创建
		Parcelable icon = Intent.ShortcutIconResource.fromContext(this,
				getAppIcon());
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, getMainIntent());
		// The launcher receives the request as a broadcast with the name, icon and launch intent.
		sendBroadcast(shortcutIntent);
	}
}
