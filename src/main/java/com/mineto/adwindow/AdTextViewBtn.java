/*
 * Binds one advertising slot to a button and optional text view, loading the ad from a semicolon
 * preset or from Controller by position key, and remembering in the "user_info" preferences which
 * ad ids were shown, clicked and completed. Each constructor loads the ad, wires the tap listener
 * and, if the small image is missing from DataBaseHandler, downloads it on a worker thread that
 * reports back through the static curhandler. A tap runs click(), which checks the network,
 * records the click, then either shows an ImageAdDialog or calls complete() to start a download,
 * store page or browser. updateVisibility() applies the Behavior and, when this slot ends up
 * hidden, chains a follow-up slot in next.
 */
package com.mineto.adwindow;

import android.app.AlertDialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.mineto.activity.MyWebViewActivity;
import com.mineto.database.Controller;
import com.mineto.database.DataBaseHandler;
import com.mineto.network.NetworkState;
import com.mineto.util.DeviceInfo;
import com.mineto.util.PacketData;
import com.notification.progress.NotificationDownloadService;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AdTextViewBtn {
	/**
	 * Sent as the "id" extra of each download service start and incremented after each use, so
	 * every download started here gets a distinct value.
	 */
	public static int notifyId = 11;
	/**
	 * Chosen per slot and read only in updateVisibility(); the default is ALWAYS_SHOW.
	 */
	public enum Behavior {
		SHOW_ONCE, DONT_SHOW_AFTER_CLICKED, DONT_SHOW_AFTER_COMPLETED, ALWAYS_SHOW, DONT_SHOW_TEXT_AFTER_COMPLETED
	}

	TextView textView;
	Context ctx;
	public PacketData adinfo;
	View btn;
	String paraKey;
	SharedPreferences userInfo;
	DataBaseHandler dataBaseHandler;
	private Handler handler;
	private ImageAdDialog imageDialog;
	public AdTextViewBtn next;
	private Controller ctrl;
	/**
	 * Static, so only one instance's handler receives download-finished messages at a time;
	 * showImageDialog() points it at the instance whose dialog is opening.
	 */
	static Handler curhandler;
	boolean hasBeenShown = false;
	boolean hasBeenClicked = false;
	boolean completed = false;
	/**
	 * Comma-framed id lists read from preferences, e.g. ",12,34,"; searching for ",34," keeps id 3
	 * or 4 from matching inside 34.
	 */
	String tmpBeenShown = "";
	String tmpBeenClickedAdIds = "";
	String tmpCompletedIds = "";
	Behavior behavior = Behavior.ALWAYS_SHOW;
	private boolean hasImage = false;
	int iconResId = R.drawable.new_icon;
	private boolean hasLoadImage = false;
	/**
	 * Shared by all instances and keyed by ad title plus "_small"; true while that image's
	 * download thread is running, so another instance does not start the same download.
	 */
	static Map<String, Boolean> isDownloadings;
	int btnResId;
	View parentView;

	public AdTextViewBtn() {
		super();
	}

	boolean isFirstShow = false;
	public String stringPreset = null;
	public String countryPreset = null;
	private boolean isDefaultVisible = false;

	public void setDefaultVisible(boolean isDefaultVisible) {
		this.isDefaultVisible = isDefaultVisible;
	}

	/**
	 * Only this constructor takes a text view and a default visibility, and it listens for raw
	 * touches, so click(int) sees every touch action and acts only on ACTION_UP; returning false
	 * leaves the event for the view's own handling.
	 */
	public AdTextViewBtn(final String paraKey, int btnResId, TextView textView,
			Behavior behavior, View parentView, Context ctx, int iconResId, boolean isDefaultVisible) {
		super();
		ctrl = Controller.getinstance(ctx);
		this.textView = textView;
		this.ctx = ctx;
		this.paraKey = paraKey;
		this.iconResId = iconResId;
		if (isDownloadings == null) {
			isDownloadings = new ConcurrentHashMap<String, Boolean>();
		}
		this.parentView = parentView;
		this.btnResId = btnResId;
		this.btn = parentView.findViewById(btnResId);
		this.isDefaultVisible = isDefaultVisible;
		if (!isDefaultVisible) {
			this.btn.setVisibility(View.GONE);
		}
		this.userInfo = ctx.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		this.behavior = behavior;
		// Must come after userInfo is set, because getAdInfoFromServ() reads the stored id lists
		// from it and skips them when it is null.
		getAdInfoFromServ();
		hasLoadImage = false;
		ImageAdDialog.IMAGE_CLICKABLE = false;
		if (adinfo != null) {
			btn.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					click(event.getAction());
					return false;
				}
			});

			// Created on the constructing thread; it only receives messages once showImageDialog()
			// has copied it into curhandler. It acts only when the message carries this ad's title
			// and then refreshes an open dialog from the database.
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (adinfo != null && adinfo.getTitle().equals(msg.obj)) {
						hasLoadImage = true;
						if (imageDialog != null) {
							imageDialog.hasLoadImage = true;
							if (imageDialog.isShowing()) {
								try {
									imageDialog.showImageFromDB();
								} catch (Exception e) {

								}
							}
						}
					}
				}
			};
			// Another instance is already fetching this image, so construction stops here with
			// hasLoadImage false and dataBaseHandler unset; showImageDialog() fetches the handler
			// itself and rechecks the database.
			if (isDownloadings
					.containsKey(adinfo.getTitle() + "_small")
					&& isDownloadings.get(adinfo.getTitle()
							+ "_small")) {
				return;
			}
			dataBaseHandler = DataBaseHandler.getInstance(ctx);
			if (!dataBaseHandler.isExisted(adinfo.getTitle()
					+ "_small")) {
				// A missing URL, including the literal text "null", means there is no image, so
				// nothing is downloaded.
				if (adinfo.getImgUrl() == null
						|| "null".equals(adinfo.getImgUrl())) {
					return;
				}
				new Thread(new Runnable() {

					@Override
					public void run() {
						Log.d("AdTextViewBtn", "downloading picture");
						// The flag is set inside the thread, so two constructors running before
						// either thread starts can both pass the check above.
						isDownloadings.put(adinfo.getTitle()
								+ "_small", true);
						dataBaseHandler.saveImage(adinfo.getTitle()
								+ "_small", adinfo.getImgUrl());
						isDownloadings.put(adinfo.getTitle()
								+ "_small", false);
						if (curhandler != null) {
							Message msg = new Message();
							msg.obj = adinfo.getTitle();
							curhandler.sendMessage(msg);
						}
						Log.d("AdTextViewBtn", "downloading picture endddddd");
					}
				}).start();
			} else {
				hasLoadImage = true;
			}
		}
	}

	/**
	 * isDefaultVisible still holds its field default of false here, so the button always starts
	 * hidden; plain click listeners are used instead of touch listeners.
	 */
	public AdTextViewBtn(final String paraKey, int btnResId,
			Behavior behavior, View parentView, Context context, int iconResId) {
		super();
		ctrl = Controller.getinstance(context);
		this.ctx = context;
		this.paraKey = paraKey;
		this.iconResId = iconResId;
		if (isDownloadings == null) {
			isDownloadings = new ConcurrentHashMap<String, Boolean>();
		}
		this.parentView = parentView;
		this.btnResId = btnResId;
		this.btn = parentView.findViewById(btnResId);
		if (!isDefaultVisible) {
			this.btn.setVisibility(View.GONE);
		}
		this.userInfo = ctx.getSharedPreferences("user_info",
				Context.MODE_PRIVATE);
		this.behavior = behavior;
		getAdInfoFromServ();
		hasLoadImage = false;
		if (adinfo != null) {
			btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					click();
				}
			});

			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (adinfo != null && adinfo.getTitle().equals(msg.obj)) {
						hasLoadImage = true;
						if (imageDialog != null) {
							imageDialog.hasLoadImage = true;
							if (imageDialog.isShowing()) {
								try {
									imageDialog.showImageFromDB();
								} catch (Exception e) {

								}
							}
						}
					}
				}
			};
			if (isDownloadings
					.containsKey(adinfo.getTitle() + "_small")
					&& isDownloadings.get(adinfo.getTitle()
							+ "_small")) {
				return;
			}
			dataBaseHandler = DataBaseHandler.getInstance(ctx);
			if (!dataBaseHandler.isExisted(adinfo.getTitle()
					+ "_small")) {
				if (adinfo.getImgUrl() == null
						|| "null".equals(adinfo.getImgUrl())) {
					return;
				}
				new Thread(new Runnable() {

					@Override
					public void run() {
						Log.d("AdTextViewBtn", "downloading picture");
						isDownloadings.put(adinfo.getTitle()
								+ "_small", true);
						dataBaseHandler.saveImage(adinfo.getTitle()
								+ "_small", adinfo.getImgUrl());
						isDownloadings.put(adinfo.getTitle()
								+ "_small", false);
						if (curhandler != null) {
							Message msg = new Message();
							msg.obj = adinfo.getTitle();
							curhandler.sendMessage(msg);
						}
						Log.d("AdTextViewBtn", "downloading picture endddddd");
					}
				}).start();
			} else {
				hasLoadImage = true;
			}
		}
	}

	/**
	 * Storing stringPreset before getAdInfoFromServ() is what makes the ad come from the preset
	 * string rather than from Controller.
	 */
	public AdTextViewBtn(final String paraKey, int btnResId,
			Behavior behavior, View parentView, Context ctx, int iconResId,
			String stringPreset, String countryPreset) {
		super();
		ctrl = Controller.getinstance(ctx);
		this.stringPreset = stringPreset;
		this.countryPreset = countryPreset;
		this.ctx = ctx;
		this.paraKey = paraKey;
		this.iconResId = iconResId;
		if (isDownloadings == null) {
			isDownloadings = new ConcurrentHashMap<String, Boolean>();
		}
		this.parentView = parentView;
		this.btnResId = btnResId;
		// The cast requires the view to be a Button, which getAdInfoFromServ() relies on because
		// this constructor has no text view.
		this.btn = (Button) parentView.findViewById(btnResId);
		if (!isDefaultVisible) {
			this.btn.setVisibility(View.GONE);
		}
		this.userInfo = ctx.getSharedPreferences("user_info",
				Context.MODE_PRIVATE);
		this.behavior = behavior;
		getAdInfoFromServ();
		hasLoadImage = false;
		if (adinfo != null) {
			btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					click();
				}
			});

			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (adinfo != null && adinfo.getTitle().equals(msg.obj)) {
						hasLoadImage = true;
						if (imageDialog != null) {
							imageDialog.hasLoadImage = true;
							if (imageDialog.isShowing()) {
								try {
									imageDialog.showImageFromDB();
								} catch (Exception e) {

								}
							}
						}
					}
				}
			};
			if (isDownloadings
					.containsKey(adinfo.getTitle() + "_small")
					&& isDownloadings.get(adinfo.getTitle()
							+ "_small")) {
				return;
			}
			dataBaseHandler = DataBaseHandler.getInstance(ctx);
			if (!dataBaseHandler.isExisted(adinfo.getTitle()
					+ "_small")) {
				if (adinfo.getImgUrl() == null
						|| "null".equals(adinfo.getImgUrl())) {
					return;
				}
				new Thread(new Runnable() {

					@Override
					public void run() {
						Log.d("AdTextViewBtn", "downloading picture");
						isDownloadings.put(adinfo.getTitle()
								+ "_small", true);
						dataBaseHandler.saveImage(adinfo.getTitle()
								+ "_small", adinfo.getImgUrl());
						isDownloadings.put(adinfo.getTitle()
								+ "_small", false);
						if (curhandler != null) {
							Message msg = new Message();
							msg.obj = adinfo.getTitle();
							curhandler.sendMessage(msg);
						}
						Log.d("AdTextViewBtn", "downloading picture endddddd");
					}
				}).start();
			} else {
				hasLoadImage = true;
			}
		}
	}

	/**
	 * Leaves adinfo null when the ad-free channel check passes, when a preset has fewer than seven
	 * fields, or when Controller has nothing for paraKey; every constructor then skips all
	 * listener and image setup.
	 */
	private void getAdInfoFromServ() {
		if (Constants.allwAdFree4AdFreeChannel(ctx)) {
			return;
		}
		if (stringPreset != null) {
			// Fields 0 to 6 go into PacketData in order; an eighth field, as in
			// "a;b;c;d;e;f;g;pos", becomes the next position used for chaining.
			String[] data = stringPreset.split(";");
			if (data.length >= 7) {
				adinfo = new PacketData(data[0], data[1], data[2], data[3],
						data[4], data[5], data[6]);
				if (data.length > 7) {
					adinfo.setNextPos(data[7]);
				}
			}
		} else {
			adinfo = ctrl.getPacketByPosition(paraKey);
		}
		if (adinfo == null) {
			return;
		}
		if (textView != null) {
			// The title goes on the text view when there is one, otherwise on the button, which
			// must then be a Button.
			textView.setText(adinfo.getEntryTitle());
		} else {
			((Button) btn).setText(adinfo.getEntryTitle());
		}
		if (adinfo.getImgUrl() != null && !"null".equals(adinfo.getImgUrl())) {
			hasImage = true;
		} else {
			hasImage = false;
		}
		if (userInfo == null) {
			return;
		}
		// Each list defaults to "," so the ",id," search always works, and appending "id," keeps
		// the framing, e.g. "," becomes ",12,".
		tmpBeenShown = userInfo.getString("beenShownAdIds", ",");
		tmpCompletedIds = userInfo.getString("completedAdIds", ",");
		tmpBeenClickedAdIds = userInfo.getString("beenClickedAdIds",
				",");
		if (tmpBeenShown.contains("," + adinfo.getId() + ",")) {
			hasBeenShown = true;
		}
		if (tmpCompletedIds.contains("," + adinfo.getId() + ",")) {
			// three-digit ids starting with "9" are never marked completed
			if (adinfo.getId().length() == 3 && adinfo.getId().startsWith("9")) {
			} else {
				completed = true;
			}
		}
		if (tmpBeenClickedAdIds.contains("," + adinfo.getId() + ",")) {
			hasBeenClicked = true;
		}
	}

	/**
	 * Only finger-up counts as a tap; every other action returns false.
	 */
	protected boolean click(int action) {
		if (action == MotionEvent.ACTION_UP) {
			return click();
		} else {
			return false;
		}
	}

	/**
	 * Returns false without recording anything when the ad is completed or there is no network,
	 * the second case having shown a warning. Otherwise it returns true whether the image dialog
	 * opened or complete() ran.
	 */
	protected boolean click() {
		if (completed || !checkNetworkState()) {
			return false;
		}
		// Only the first click is written to preferences; later clicks re-evaluate visibility only
		// for SHOW_ONCE.
		if (adinfo != null && !hasBeenClicked) {
			hasBeenClicked = true;
			if (userInfo != null) {
				// Re-reads the stored list before appending, so ids written by other instances
				// since construction are kept.
				tmpBeenClickedAdIds = userInfo.getString("beenClickedAdIds", ",");
				userInfo.edit()
						.putString("beenClickedAdIds",
								tmpBeenClickedAdIds + adinfo.getId() + ",")
						.commit();
			}
			updateVisibility();
		} else if (adinfo != null && behavior == Behavior.SHOW_ONCE) {
			updateVisibility();
		}
		Log.d("AdTextViewBtn", "click() hasImage" + hasImage);
		// With an image, the dialog is shown and complete() is not called here; if showing it
		// throws, the code falls through to complete().
		if (hasImage) {
			try {
				showImageDialog();
				return true;
			} catch (Exception e) {

			}
		}
		complete();
		return true;
	}

	public void complete() {
		// Marking completed and hiding happen only once per instance, but the link handling below
		// runs on every call.
		if (adinfo != null && !completed) {
			// three-digit ids starting with "9" are never marked completed
			if (adinfo.getId().length() == 3 && adinfo.getId().startsWith("9")) {
			} else {
				completed = true;
			}
			if (userInfo != null) {
				tmpCompletedIds = userInfo.getString("completedAdIds",
						",");
				if (!tmpCompletedIds.contains("," + adinfo.getId() + ",")) {
					userInfo.edit()
							.putString("completedAdIds",
									tmpCompletedIds + adinfo.getId() + ",")
							.commit();
				}
			}
			updateVisibility();
		}
		// A download link longer than four characters takes priority over the browser URL; shorter
		// values count as empty.
		if (adinfo.getDlLink().length() > 4) {
			if (adinfo.getDlLink().contains("market://details")) {
				Intent gpintent = new Intent(Intent.ACTION_VIEW);
				// A store link is handed to whatever app handles ACTION_VIEW; if none does, the
				// exception is ignored.
				gpintent.setData(Uri.parse("" + adinfo.getDlLink().trim()));
				gpintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					ctx.startActivity(gpintent);
				} catch (Exception e) {
				}
			} else {
				// Any other download link goes to NotificationDownloadService together with a new
				// notification id, the stat_sys_download_done icon and the ad title.
				Intent downIntent = new Intent(ctx,
						NotificationDownloadService.class);
				downIntent.putExtra("id", notifyId++);
				downIntent.putExtra("iconId",
						android.R.drawable.stat_sys_download_done);
				downIntent.putExtra("appName", adinfo.getTitle());
				String url = adinfo.getDlLink().trim();

				downIntent.putExtra("url", url);
				ctx.startService(downIntent);
				ctrl.hasDownloaded(adinfo.getId());
				Toast.makeText(ctx, R.string.downloading, Toast.LENGTH_SHORT)
						.show();
			}
		} else {
			if (adinfo.getBrowserUrl().length() > 4) {
				if (adinfo.getBrowserUrl().contains("market://details")) {
					Intent gpintent = new Intent(Intent.ACTION_VIEW);
					gpintent.setData(Uri.parse("" + adinfo.getBrowserUrl().trim()));
					gpintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					try {
						ctx.startActivity(gpintent);
					} catch (Exception e) {
					}
				} else if (adinfo.getBrowserUrl().contains("mywebview")) {
					try {
						ctx.startActivity(new Intent(ctx, MyWebViewActivity.class).putExtra("myUrl", adinfo.getBrowserUrl().trim()));
					} catch (Exception e) {
					}
				} else {
					String url = adinfo.getBrowserUrl().trim();
					// The device's ic value from DeviceInfo is appended directly, so this expects
					// a URL that ends with "imei=".
					if (url.contains("imei=")) {
						url += DeviceInfo.getInstance(ctx).ic;
					}
					
					Intent intentWeb = new Intent();
					intentWeb.setAction(Intent.ACTION_VIEW);
					intentWeb.setData(Uri.parse(url));
					intentWeb.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					try {
						ctx.startActivity(intentWeb);
					} catch (Exception e) {
					}
				}
			}
		}
		// Logged with the analytics SDK on every call as paraKey_id, e.g. "home_12".
		MobclickAgent.onEvent(ctx, paraKey + "_" + adinfo.getId());
	}


	/**
	 * Applies the Behavior to the views. For SHOW_ONCE, the first call that finds the ad neither
	 * shown nor completed makes it visible and records it as shown, and any later call hides it.
	 * DONT_SHOW_TEXT_AFTER_COMPLETED changes only the text view.
	 */
	public void updateVisibility() {
		if (adinfo != null) {
			switch (behavior) {
			case SHOW_ONCE:
				if (!hasBeenShown && !completed) {
					setVisibility(View.VISIBLE);
					hasBeenShown = true;
					if (userInfo != null) {
						tmpBeenShown = userInfo.getString("beenShownAdIds", ",");
						userInfo.edit()
								.putString("beenShownAdIds",
										tmpBeenShown + adinfo.getId() + ",")
								.commit();
					}
				} else {
					setVisibility(View.GONE);
				}
				break;
			case DONT_SHOW_AFTER_CLICKED:
				if (!hasBeenClicked) {
					setVisibility(View.VISIBLE);
				} else {
					setVisibility(View.GONE);
				}
				break;
			case DONT_SHOW_AFTER_COMPLETED:
				if (!completed) {
					setVisibility(View.VISIBLE);
				} else {
					setVisibility(View.GONE);
				}
				break;
			case ALWAYS_SHOW:
				setVisibility(View.VISIBLE);
				break;
			case DONT_SHOW_TEXT_AFTER_COMPLETED:
				if (!completed) {
					if (textView != null) {
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				break;
			}
			// When this slot is hidden and the ad names a next position (more than one character),
			// a follow-up slot on the same views takes over; next is built once and then reused.
			if (getVisibility() == View.GONE && adinfo.getNextPos().length() > 1) {
				if (next == null) {
					if (textView != null) {
						// The next slot puts its own touch listener on the same button, replacing
						// this one's, so its click(int) first gives the tap to this outer slot
						// while the outer one has been neither shown nor clicked.
						next = new AdTextViewBtn(adinfo.getNextPos(), btnResId,
								textView, behavior, parentView, ctx, iconResId, isDefaultVisible) {
							protected boolean click(int action) {
								// a first ad hidden once shown or clicked leaves the tap to this one
								if (!AdTextViewBtn.this.hasBeenShown && !AdTextViewBtn.this.hasBeenClicked
										&& AdTextViewBtn.this.click(action)) {
									return true;
								}
								return super.click(action);
							};
						};
					} else {
						next = new AdTextViewBtn(adinfo.getNextPos(), btnResId,
								behavior, parentView, ctx, iconResId);
					}
				} 
				next.updateVisibility();
				
			}
		}
	}

	/**
	 * The button and text view are always set together, so a chained slot can hide or show both.
	 */
	public void setVisibility(int visibility) {
		if (btn != null) {
			btn.setVisibility(visibility);
		}
		if (textView != null) {
			textView.setVisibility(visibility);
		}
	}
	
	/**
	 * The text view's state wins when there is one, and with neither view this reports GONE, which
	 * lets updateVisibility() chain to the next slot.
	 */
	public int getVisibility() {
		if (textView != null) {
			return textView.getVisibility();
		} else if (btn != null) {
			return btn.getVisibility();
		}
		return View.GONE;
	}

	/**
	 * Connected means an active connected network, or, inside a Service, the shared NetworkState
	 * flag. When offline, a Service context gets only a toast, because a plain dialog needs an
	 * activity window, while any other context gets a dialog offering to open settings.
	 */
	public boolean checkNetworkState() {
		ConnectivityManager cm = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
		if (activeNetInfo != null && activeNetInfo.isConnected() ||
				(ctx instanceof Service && NetworkState.isConnected)) {
			return true;
		}
		if (ctx instanceof Service) {
			Toast.makeText(ctx, R.string.net_text,
					Toast.LENGTH_SHORT).show();
			return false;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(ctx.getResources().getString(R.string.warm_tip));
		builder.setMessage(ctx.getText(R.string.net_text));
		builder.setPositiveButton(
				ctx.getResources().getString(R.string.go2set),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							Intent intent;
							// Build.VERSION.SDK is the API level as a string; above 10 the Wi-Fi
							// settings screen is opened, otherwise the settings app's
							// WirelessSettings component.
							String sdkVersion = Build.VERSION.SDK;
							if (Integer.valueOf(sdkVersion) > 10) {
								intent = new Intent(
										Settings.ACTION_WIFI_SETTINGS);
							} else {
								intent = new Intent();
								try {
									ComponentName comp = new ComponentName(
											"com.android.settings",
											"com.android.settings.WirelessSettings");
									intent.setComponent(comp);
									intent.setAction("android.intent.action.VIEW");
								} catch (Exception e) {
									return;
								}
							}
							ctx.startActivity(intent);
							dialog.dismiss();
						} catch (Exception e) {
						}
					}
				});
		builder.create().show();
		return false;
	}

	/**
	 * Makes the dialog lazily once per instance and re-reads from the database whether the small
	 * image exists, since construction may have skipped that step.
	 */
	private void showImageDialog() {
		if (null == imageDialog) {
			imageDialog = new ImageAdDialog(ctx, android.R.style.Theme_Holo_Dialog, this);
		}
		// A Service has no activity window, so the dialog is raised as a system alert window.
		if (ctx instanceof Service) {
			imageDialog.getWindow().setType(
					WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		}
		if (dataBaseHandler == null) {
			dataBaseHandler = DataBaseHandler.getInstance(ctx);
		}
		hasLoadImage = dataBaseHandler.isExisted(adinfo.getTitle() + "_small");
		// Pointing the shared handler here lets a download still running deliver its message to
		// the slot now showing its dialog.
		curhandler = handler;
		imageDialog.hasLoadImage = hasLoadImage;

		imageDialog.show();
		ImageAdDialog.IMAGE_CLICKABLE = true;
	}
}
