package com.galrovel.android.sdk.zplayad.web;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Stand-in for the ad SDK's web-ad view (the SDK is not rebuilt): a WebView served by
 * WebAdViewClient, with a control button in the corner; shown once DelayedShowTask has made it
 * showable and its page has loaded.
 */
public class WebAdView extends FrameLayout {

	public interface Callback {
	}

	enum LoadState {
		LOADING, FINISH
	}

	LoadState loadState;
	ImageView controlButton;
	Context context;
	private boolean showable = false;
	private boolean pageLoaded = false;

	public WebAdView(Context context, Callback callback) {
		super(context);
		this.context = context;
		WebView webView = new WebView(context);
		webView.setWebViewClient(new WebAdViewClient(this, callback));
		addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		controlButton = new ImageView(context);
		addView(controlButton, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
		refreshState();
		post(new DelayedShowTask(this));
	}

	void setShowable(boolean showable) {
		this.showable = showable;
		refreshState();
	}

	void onPageLoading() {
		pageLoaded = false;
	}

	void onPageLoaded() {
		pageLoaded = true;
	}

	void refreshState() {
		setVisibility(showable && pageLoaded ? VISIBLE : GONE);
	}
}
