/*
 * Runnable that, when run, flips the held web ad view to showable.
 */
package com.galrovel.android.sdk.zplayad.web;

/**
 * 网内广告-将广告设为可显示状态的任务
 * 
 */
final class DelayedShowTask implements Runnable {
	// 所关联的网内广告
	private WebAdView host;

	/**
	 * A null host is accepted here and only fails when run.
	 */
	DelayedShowTask(WebAdView host) {
		this.host = host;
	}

	@Override
	public final void run() {
		host.setShowable(true);
	}

}
