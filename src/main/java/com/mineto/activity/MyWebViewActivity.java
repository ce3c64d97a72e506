/*
 * Shows the page named by the "myUrl" intent extra in an in-app WebView. The screen has a title
 * bar, a loading spinner, a button that reopens the current page in another app, and a button that
 * shares a bundled picture with the title and URL. onCreate calls InitView, which normalises the
 * URL, picks the title, configures the WebView and wires the click handlers. After that,
 * MyWebViewClient decides for every navigation whether to hand the link to another app, start a
 * download notification, or keep it in this WebView. The back key walks WebView history before it
 * leaves the activity.
 */
package com.mineto.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mineto.adwindow.R;
import com.mineto.util.zhongsou.ZhsouWebInterface;
import com.notification.progress.util.NotificationUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.OutputStream;
import java.util.Random;

@SuppressLint("JavascriptInterface")
public class MyWebViewActivity extends Activity implements View.OnClickListener {
	TextView tvTitle;
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_webview);
		InitView();
	}

	private WebView webView;

	private ProgressBar progressBar;

	public void InitView() {
		tvTitle = (TextView) findViewById(R.id.textViewWebTitle);
		TextPaint tp = tvTitle.getPaint();
		tp.setFakeBoldText(true);
		// Without a "myUrl" extra the activity finishes. Otherwise the "&go=mywebview" marker is
		// removed from the URL before the URL is shown or loaded.
		if (getIntent() != null && getIntent().getStringExtra("myUrl") != null) {
			url = getIntent().getStringExtra("myUrl").replace("&go=mywebview",
					"");
			if (url.contains("taobao")) {
				tvTitle.setText("护眼宝官方旗舰店");
			} else {
				tvTitle.setText(R.string.recommend_good_produce);
			}
			// A "myTitle" extra, when present, overrides the default title chosen from the URL
			// above.
			String title = getIntent().getStringExtra("myTitle");
			if (title != null) {
				tvTitle.setText(title);
			}
			if (!url.contains("://")) {
				url = "http://" + url;
			}
		} else {
			this.finish();
		}
		progressBar = (ProgressBar) findViewById(R.id.progressBarWebview);
		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new MyWebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {
			// Keeps the spinner from being hidden again on every later progress step of the same
			// load. A new load that reports progress 0 resets it.
			boolean almostFinished = false;

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The spinner shows at 0 and hides once progress reaches 50. For example 0 shows
				// it, 30 leaves it visible, 50 hides it, and 80 changes nothing.
				if (newProgress == 0) {
					almostFinished = false;
					progressBar.setVisibility(View.VISIBLE);
				} else if (newProgress >= 50) {
					if (!almostFinished) {
						almostFinished = true;
						progressBar.setVisibility(View.GONE);
					}
				}
				super.onProgressChanged(view, newProgress);
			}
		});
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setLoadsImagesAutomatically(true);
		// Page scripts can call a ZhsouWebInterface bound to this activity under the JavaScript
		// name "yunmall". This needs the JavaScript setting enabled above.
		webView.addJavascriptInterface(new ZhsouWebInterface(this), "yunmall");
		webView.loadUrl(url);
		btnBroswer = (ImageView) findViewById(R.id.btnBrowser);
		btnBroswer.setOnClickListener(this);
		share = (ImageView) findViewById(R.id.imageViewShare);
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(MyWebViewActivity.this,
						"eventid_shares_pic");
				// Inserts a new MediaStore image entry and writes the bundled hyb drawable into it
				// as JPEG, then sends that URI with the title and URL joined as text. If the
				// insert or the write throws, the error is printed and the chooser still opens,
				// possibly with a null stream extra.
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("image/jpeg");
				Uri picUri = null;
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.Media.TITLE, "title");
				values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
				try {
					picUri = getContentResolver().insert(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					OutputStream outstream = getContentResolver()
							.openOutputStream(picUri);
					Bitmap picBitmap = BitmapFactory.decodeResource(
							getResources(), R.drawable.hyb);
					picBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outstream);
					outstream.close();
				} catch (Exception e) {
					System.err.println(e.toString());
				}
				share.putExtra(Intent.EXTRA_STREAM, picUri);
				share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
				share.putExtra(Intent.EXTRA_TEXT, tvTitle.getText() + url);
				share.putExtra("Kdescription", tvTitle.getText() + url);
				startActivity(Intent.createChooser(share,
						"" + getString(R.string.share_string) + getTitle()));
			}
		});
	}

	private ImageView btnBroswer;
	private ImageView share;

	@Override
	public void onClick(View v) {
		// Opens webView.getUrl(), the page shown now rather than the starting url. Nothing happens
		// before any page has a URL.
		if (v.getId() == R.id.btnBrowser) {
			if (!TextUtils.isEmpty(webView.getUrl())) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(webView.getUrl()));
				startActivity(intent);
			}
		}
	}

	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.startsWith("taobao://") || url.contains("wpa.qq.com")) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					MyWebViewActivity.this.startActivity(intent);
				} catch (Exception e) {
				}
				System.out.println(url);
			} else if (url.contains(".apk")) {
				Toast.makeText(MyWebViewActivity.this, R.string.downloading,
						Toast.LENGTH_SHORT).show();

				// nextInt(100) + 1 gives a notification id from 1 to 100, so two downloads can
				// draw the same id.
				int notifyId = new Random().nextInt(100) + 1;
				NotificationUtil.notifyPtogressNotification(
						MyWebViewActivity.this, notifyId, 0, "New!", url);
			} else {
				System.out.println("加载：" + url);
				view.loadUrl(url);
			}
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			System.out.println("加载出问题：" + description);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through WebView history first. Only when no earlier page exists does the
		// default key handling run.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
