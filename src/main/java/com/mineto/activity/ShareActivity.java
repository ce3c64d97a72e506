/*
 * Base activity that subclasses extend by overriding hook methods, which here return null or 0.
 * onCreate either hands over to a guide screen on first launch, or starts UpdateWindowService and
 * records whether the locale country is TW, HK or CN. Each onResume counts visits in the
 * "user_info" preferences under "times". When the count reaches TIMES2SHARE, checkShare either
 * broadcasts "notify.sharepic" or shows ShareConfirmDialog. The dialog's buttons share text, share
 * a picture or open the store page. Those actions, ad-button clicks and dismissing the dialog all
 * rewrite "times", which decides when the prompt can return.
 */
package com.mineto.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mineto.adwindow.AdTextViewBtn;
import com.mineto.adwindow.Constants;
import com.mineto.adwindow.R;
import com.mineto.adwindow.UpdateWindowService;
import com.mineto.network.NetworkState;
import com.umeng.analytics.MobclickAgent;

import java.io.OutputStream;

public class ShareActivity extends Activity {
	public static final String DESCRIPTOR = "cloudway";
	public static final int MAX_ALPHA = 230;
	/**
	 * Number of counted resumes before the share prompt. It is static and mutable, so every
	 * instance and subclass shares one value.
	 */
	public static int TIMES2SHARE = 4;
	public static boolean SUPPORT_SINA = false;
	public static boolean SUPPORT_RENR = false;
	public static boolean SUPPORT_DOUBAN = false;
	public static boolean SUPPORT_QZONE = false;
	public static boolean SUPPORT_TENC = false;
	public static boolean SUPPORT_FACEBOOK = true;
	public static boolean SUPPORT_WETCHAT = true;
	public static boolean SUPPORT_TWITTER = false;
	public static boolean SUPPORT_GOOGLE = false;
	public static String STARTED_KEY = "started";
	/**
	 * A subclass that sets this to false skips checkShare in onResume.
	 */
	protected boolean autoCheckShare = true;
	/**
	 * Cleared on each onResume. Set when the dialog is shown or the share picture is announced by
	 * broadcast.
	 */
	protected boolean showShareConfirmThisRound = false;
	/**
	 * Static flag set to true when checkShare broadcasts "notify.sharepic". The shown code never
	 * clears it.
	 */
	public static boolean canNotifyShare = false;
	/**
	 * True for TW, HK or CN. Together with getPicForShare it chooses between the picture dialog
	 * and the text dialog.
	 */
	protected boolean isZH = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The "log" preferences hold the STARTED_KEY flag. While it is false and a subclass
		// supplies a guide intent, the activity starts that intent and finishes at once, skipping
		// the service start and locale detection.
		SharedPreferences sp = getSharedPreferences("log", MODE_PRIVATE);
		super.onCreate(savedInstanceState);
		NetworkState.isNetworkConnected(this);
		if (!sp.getBoolean(STARTED_KEY, false)) {
			Intent intent = getGuideIntent();
			if (intent != null) {
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				finish();
				return;
			}
		}
		UpdateWindowService.startService(this);
		// If reading the locale throws, country keeps its default "CN".
		try {
			country = getResources().getConfiguration().locale.getCountry();
		} catch (Exception e) {
		}

		// For example, "HK" gives true and "US" gives false.
		if (country.contains("TW") ||country.contains("HK")) {
			isZH = true;
		} else if (country.contains("CN")) {
			isZH = true;
		} else {
			isZH = false;
		} 
		Log.d("ShareActivity", "getAdContainerId()" + getAdContainerId());
	}

	protected Intent getGuideIntent() {
		return null;
	}

	protected int getAdContainerId() {
		return 0;
	}

	protected Intent getXiaoMiIntent() {
		return null;
	}
	
	protected Intent getMXIntent() {
		return null;
	}

	protected int getIcon() {
		return 0;
	}

	/**
	 * Resolves an explicit Meizu safe-center component and reports whether the package manager
	 * found an activity for it.
	 */
	protected boolean isMXwitSafeCenter() {
		Intent meizu = new Intent();
		meizu.setClassName("com.meizu.safe", "com.meizu.safe.powerui.PowerHomeActivity");
		if (getPackageManager().resolveActivity(meizu, 0) == null) {
			return false;
		}
		return true;
	}

	@Override
	protected void onResume() {
		Log.d("ShareActivity", "onResume");
		showShareConfirmThisRound = false;
		SharedPreferences userinfo = getSharedPreferences("user_info", MODE_PRIVATE);
		// On the first resume only, this writes "times" = 0. It then starts a vendor intent: MIUI
		// is checked first, then the Meizu safe center, and the intent starts only if the subclass
		// supplies one.
		if (!userinfo.contains("times")) {
			userinfo.edit().putInt("times", 0).commit();
			Intent intent = null;
			if (UpdateWindowService.isMiuiInstalled(this)) {
				intent = getXiaoMiIntent();
			}else if (isMXwitSafeCenter()){
				intent=getMXIntent();
			}
			if (intent != null) {
				startActivity(intent);
			}
		}
		// The share prompt is skipped when Constants.allwAdFree4AdFreeChannel returns true.
		if (autoCheckShare) {
			if (!Constants.allwAdFree4AdFreeChannel(this))
				checkShare();
		}
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Count last read, incremented or written by checkShare.
	 */
	protected int times;

	/**
	 * Counts resumes in "user_info"/"times" and, once the count reaches
	 * TIMES2SHARE, either announces the share picture or shows the share
	 * confirm dialog.
	 */
	public void checkShare() {
		SharedPreferences userinfo = getSharedPreferences("user_info", MODE_PRIVATE);
		times = 0;
		if (userinfo.contains("times")) {
			times = userinfo.getInt("times", 0);
		}
		// Below the threshold the count is incremented and saved. With TIMES2SHARE 4, a stored 3
		// becomes 4 and the prompt below fires in the same call, while a stored 5 is left
		// unchanged and shows nothing.
		if (times < TIMES2SHARE) {
			times++;
			userinfo.edit().putInt("times", times).commit();
		} else if (getPicForShare() != 0
				&& (times == 7 || (times == 6 && !userinfo.contains("never_auto_share")))) {
			Log.d("ShareActivity", "对于以前没有显示过分享图的都清一遍");
			userinfo.edit().putInt("times", 0).commit();
			userinfo.edit().remove("never_auto_share").commit();
		}
		// The text dialog is used for a non-Chinese locale, for no picture, or once
		// "never_auto_share" is set, and only while a network is connected. The increment is local
		// only, and the stored count is later rewritten by the dialog. Otherwise the picture is
		// announced by broadcast and the stored count stays at the threshold.
		if (times == TIMES2SHARE) {
			if (!isZH || getPicForShare() == 0 || userinfo.contains("never_auto_share")) {
				if (getNetworkState()) {
					times++;
					showShareConfirmDialog();
				}
			} else {
				canNotifyShare = true;
				sendBroadcast(new Intent("notify.sharepic"));
				showShareConfirmThisRound = true;
			}
		}
	}

	/**
	 * Default used when the locale lookup in onCreate fails; replaced by the locale country
	 * otherwise.
	 */
	protected String country = "CN";

	/**
	 * Picks the share text by country: TW or HK gets the FB link, CN gets the WX link, anything
	 * else gets the other link. It then stores TIMES2SHARE + 1. With TIMES2SHARE 4 that stores 5,
	 * which neither increments nor triggers the 6/7 reset, so the prompt stays away.
	 */
	public void easyShare() {
		MobclickAgent.onEvent(this, "eventid_shares");
		Intent i = new Intent(Intent.ACTION_SEND);
		String shareTex = null;
		if (country.contains("TW") || country.contains("HK")) {
			shareTex = Constants.ON_LINE_PARA_FB_CLICK_LINK(this);
		} else if (country.contains("CN")) {
			shareTex = Constants.ON_LINE_PARA_WX_CLICK_LINK(this);
		} else {
			shareTex = Constants.ON_LINE_PARA_OTHER_SHARE_LINK(this);
		}
		i.putExtra(Intent.EXTRA_TEXT, shareTex);
		i.setType("text/plain");
		startActivity(Intent.createChooser(i, this.getString(R.string.share_string) + getTitle()).setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION));
		SharedPreferences userinfo = getSharedPreferences("user_info", MODE_PRIVATE);
		userinfo.edit().putInt("times", TIMES2SHARE + 1).commit();
	}

	public void easySharePic(Bitmap sharePic) {
		MobclickAgent.onEvent(this, "eventid_shares_pic");

		Intent share = new Intent(Intent.ACTION_SEND);
		String shareTex = null;
		if (country.contains("TW") || country.contains("HK")) {
			shareTex = Constants.ON_LINE_PARA_FB_CLICK_LINK(this);
		} else if (country.contains("CN")) {
			shareTex = Constants.ON_LINE_PARA_WX_CLICK_LINK(this);
		} else {
			shareTex = Constants.ON_LINE_PARA_OTHER_SHARE_LINK(this);
		}
		share.setType("image/jpeg");
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, "title");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		// picUri lives on the activity, so one MediaStore entry is created and reused by later
		// shares and by tapping the picture. On failure it is set back to null so the next call
		// tries again.
		if (picUri == null)
			try {
				picUri = getContentResolver().insert(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				OutputStream outstream = getContentResolver().openOutputStream(
						picUri);
				sharePic.compress(Bitmap.CompressFormat.JPEG, 100, outstream);
				outstream.close();
			} catch (Exception e) {
				System.err.println(e.toString());
				picUri = null;
			}
		share.putExtra(Intent.EXTRA_STREAM, picUri);
		share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
		share.putExtra(Intent.EXTRA_TEXT, shareTex);
		share.putExtra("Kdescription", shareTex);
		startActivity(Intent.createChooser(share, this.getString(R.string.share_string) + getTitle()));
		SharedPreferences userinfo = getSharedPreferences("user_info", MODE_PRIVATE);
		userinfo.edit().putInt("times", TIMES2SHARE + 1).commit();
	}

	/**
	 * Stores TIMES2SHARE + 1 only when the store page actually starts. If no activity handles the
	 * market URI, a toast shows and the count is left as it was.
	 */
	public void easyRate() {
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()))
			.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION));
			SharedPreferences userinfo = getSharedPreferences("user_info", MODE_PRIVATE);
			userinfo.edit().putInt("times", TIMES2SHARE + 1).commit();
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, R.string.playstore_not_found, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * True only when an active network exists and reports itself connected.
	 */
	private boolean getNetworkState() {
		ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		if (mNetworkInfo != null && mNetworkInfo.isConnected()) {
			Log.d("service getNetworkState", "getNetworkState true");
			return true;
		}
		Log.d("service getNetworkState", "getNetworkState false");
		return false;
	}

	/**
	 * 0 means no share picture, which makes checkShare and the dialog use the text variant.
	 */
	protected int getPicForShare() {
		return 0;
	};

	protected int getSharePicTipStr() {
		return 0;
	}

	Uri picUri;

	/**
	 * The dialog is created once and reused. If show throws, the exception is logged and
	 * showShareConfirmThisRound stays false.
	 */
	private void showShareConfirmDialog() {
		if (shareConfirmDialog == null) {
			shareConfirmDialog = new ShareConfirmDialog(this, R.style.notitle_dialog);
		}
		try {
			shareConfirmDialog.show();
			showShareConfirmThisRound = true;
		} catch (Exception e) {
			Log.d("ConfigActivity", "e " + e.toString());
		}
	}

	/**
	 * Prompt with two layouts: share-text plus rate plus ad button, or a share picture with tip
	 * text plus ad button. Its onStop decides the next prompt time.
	 */
	class ShareConfirmDialog extends Dialog {
		Context context;

		public ShareConfirmDialog(Context context) {
			super(context);
			this.context = context;
		}

		public ShareConfirmDialog(Context context, int theme) {
			super(context, theme);
			this.context = context;
		}

		@Override
		public void onAttachedToWindow() {
			// Refreshes the ad button's visibility each time the dialog window is attached.
			adBtn.updateVisibility();
			super.onAttachedToWindow();
		}

		AdTextViewBtn adBtn;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Same condition as in checkShare. No picture or a non-Chinese locale gives the share
			// and rate layout, and anything else gives the picture layout.
			if (getPicForShare() == 0 || !isZH) {
				setContentView(R.layout.share_confirm_dialog_layout);
				btn = (Button) findViewById(R.id.dialog_confirm);
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						easyShare();
						ShareConfirmDialog.this.dismiss();
					}
				});
				Button btnRate = (Button) findViewById(R.id.dialog_confirm_rate);
				btnRate.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						easyRate();
						ShareConfirmDialog.this.dismiss();
					}
				});
				icon = (ImageView) findViewById(R.id.dialogICon);
				icon.setImageResource(getIcon());
				adBtn = new AdTextViewBtn("ad_tip", R.id.btnAdTip, AdTextViewBtn.Behavior.DONT_SHOW_AFTER_COMPLETED,
						findViewById(R.id.share_config_dialog_layout), ShareActivity.this, getIcon()) {
					// When the base click reports success, the count is moved past the threshold.
					protected boolean click() {
						boolean ret = super.click();
						if (ret) {
							SharedPreferences userinfo = getSharedPreferences("user_info", MODE_PRIVATE);
							userinfo.edit().putInt("times", TIMES2SHARE + 1).commit();
						}
						return ret;
					};
				};
			} else {
				setContentView(R.layout.share_pic_dialog_layout);
				btn = (Button) findViewById(R.id.dialog_confirm);
				btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							// Shares the ImageView's drawing cache, the picture as rendered on
							// screen. Any exception is swallowed and the dialog then stays open.
							imageViewPic.buildDrawingCache();
							easySharePic(imageViewPic.getDrawingCache());
							ShareConfirmDialog.this.dismiss();
						} catch (Exception e) {
						}
					}
				});
				icon = (ImageView) findViewById(R.id.dialogICon);
				icon.setImageResource(getIcon());
				imageViewPic = (ImageView) findViewById(R.id.share_pic);
				imageViewPic.setImageResource(getPicForShare());
				imageViewPic.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							// Writes the same cached picUri if it is still missing, then opens it
							// in an image viewer. A failed write leaves picUri null, and any
							// failure to start the viewer is swallowed.
							if (picUri == null) {
								try {
									ContentValues values = new ContentValues();
									values.put(MediaStore.Images.Media.TITLE, "title");
									values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
									picUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
									OutputStream outstream = getContentResolver().openOutputStream(picUri);
									imageViewPic.buildDrawingCache();
									Bitmap picBitmap = imageViewPic.getDrawingCache();
									picBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outstream);
									outstream.close();
								} catch (Exception e) {
									System.err.println(e.toString());
									picUri = null;
								}
							}
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_VIEW);
							intent.setDataAndType(picUri, "image/*");
							startActivity(intent);
						} catch (Exception e) {
						}
					}
				});

				TextView shareTipTextView = (TextView) findViewById(R.id.dialog_content);
				shareTipTextView.setText(getSharePicTipStr());
				adBtn = new AdTextViewBtn("ad_tip", R.id.btnAdTip, AdTextViewBtn.Behavior.DONT_SHOW_AFTER_COMPLETED,
						findViewById(R.id.share_config_dialog_layout), ShareActivity.this, getIcon()) {
					// Same rule as the text layout's ad button: a successful click stores
					// TIMES2SHARE + 1.
					protected boolean click() {
						boolean ret = super.click();
						if (ret) {
							SharedPreferences userinfo = getSharedPreferences("user_info", MODE_PRIVATE);
							userinfo.edit().putInt("times", TIMES2SHARE + 1).commit();
						}
						return ret;
					};
				};
			}
		}

		@Override
		protected void onStop() {
			// Runs whenever the dialog is dismissed, including after a button handler, so on the
			// first dismissal its -10 replaces what that handler wrote. With TIMES2SHARE 4, 14
			// more resumes (-10 up to 4) pass before the next prompt, and that prompt uses the
			// text dialog. Later dismissals store 5.
			SharedPreferences userinfo = getSharedPreferences("user_info", MODE_PRIVATE);
			if (!userinfo.getBoolean("never_auto_share", false)) {
				userinfo.edit().putInt("times", -10).commit();
				userinfo.edit().putBoolean("never_auto_share", true).commit();
			} else {
				userinfo.edit().putInt("times", TIMES2SHARE + 1).commit();
			}
			super.onStop();
		}

		private ImageView icon;
		private Button btn;
		ImageView imageViewPic;
	}

	ShareConfirmDialog shareConfirmDialog;
}
