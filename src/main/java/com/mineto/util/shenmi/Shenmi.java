/*
 * A plain value object built by JsonHelper.parseJson2Shenmi. getAds returns the array itself, so
 * changes made through it alter this object.
 */
package com.mineto.util.shenmi;

/**
 * The Shenmi ad API's answer: a code (0 for success), the page view id and the ads.
 */
public class Shenmi {

	private int code;
	private String pvid;
	private ShenmiAd[] ads;

	public Shenmi(int code, String pvid, ShenmiAd[] ads) {
		this.code = code;
		this.pvid = pvid;
		this.ads = ads;
	}

	public int getCode() {
		return code;
	}

	public String getPvid() {
		return pvid;
	}

	public ShenmiAd[] getAds() {
		return ads;
	}
}
