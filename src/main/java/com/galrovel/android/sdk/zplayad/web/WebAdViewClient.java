package com.galrovel.android.sdk.zplayad.web;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 网内广告-网页请求客户端，用来控制和监听广告网页的加载行为
 * 
 */
final class WebAdViewClient extends WebViewClient {
	// 所关联的网内广告
	private WebAdView host;
	// 网内广告传入的回调对象（此类中只保存，不使用）
	private final WebAdView.Callback callback;

	/**
	 * host must be non-null, since every page event dereferences it.
	 */
	WebAdViewClient(WebAdView host, WebAdView.Callback callback) {
		this.host = host;
		this.callback = callback;
	}

	// an internal
	// <code>WebViewCore.EventHub.FORM_RESUBMISSION<code> message was received.
	@Override
	public final void onFormResubmission(WebView view, Message dontResend, Message resend) {
		super.onFormResubmission(view, dontResend, resend);
	}

	// tell the client that an application resource is being loaded.
	@Override
	public final void onLoadResource(WebView view, String url) {
		super.onLoadResource(view, url);
	}

	// notify the host application that a page has finished loading.
	@Override
	public final void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// 网页加载完毕，将加载状态设为[加载完毕]
		host.loadState = WebAdView.LoadState.FINISH;
		// 重载
		host.controlButton.setImageDrawable(ResourceLoader.getDrawable("zplayad_btn_web_reflush", host.context));
		// a callback when the page load finish
		host.onPageLoaded();
		// refresh the web ad state
		host.refreshState();
	}

	// notify the host application that a page has started loading
	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		// 网页正在加载，将加载状态设为[正在加载]
		host.loadState = WebAdView.LoadState.LOADING;
		// 停止
		host.controlButton.setImageDrawable(ResourceLoader.getDrawable("zplayad_btn_web_pause", host.context));
		// a callback when the page begin load
		host.onPageLoading();
	}

	// report an error to the host application.
	@Override
	public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		// Marks loading done so the button offers reload, but unlike onPageFinished it does not
		// call onPageLoaded or refreshState.
		host.loadState = WebAdView.LoadState.FINISH;
		// 重载
		host.controlButton.setImageDrawable(ResourceLoader.getDrawable("zplayad_btn_web_reflush", host.context));
	}

	// request HTTP authentication.
	@Override
	public final void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
		super.onReceivedHttpAuthRequest(view, handler, host, realm);
	}

	// report an SSL error to the host application.
	@Override
	public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		// Defers to the default handling, which cancels the load on an SSL error.
		super.onReceivedSslError(view, handler, error);
	}

	// notify the host application that the scale applied to the WebView
	// has changed.
	@Override
	public final void onScaleChanged(WebView view, float oldScale, float newScale) {
		super.onScaleChanged(view, oldScale, newScale);
	}

	// give the host application a chance to take over the control when a new
	// url is about to be loaded in the current WebView
	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Every link opens inside this same ad view; returning true stops the system from also
		// handling the URL.
		view.loadUrl(url);
		return true;
	}

}
