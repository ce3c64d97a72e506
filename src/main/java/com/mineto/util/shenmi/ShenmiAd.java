/*
 * A value object built by JsonHelper.parseJson2Shenmi, with "" for any missing text and empty
 * arrays for missing report lists. Only extra can change after construction.
 */
package com.mineto.util.shenmi;

/**
 * One ad of a Shenmi answer, with the addresses to call when it is clicked and when it is shown.
 */
public class ShenmiAd {

	private String title;
	private String desc;
	private String icon;
	private String src;
	private String link;
	private String[] clickreport;
	private DisplayReport[] displayreport;
	// the answer's pvid
	private String extra;

	public ShenmiAd(String title, String desc, String icon, String src, String link,
			String[] clickreport, DisplayReport[] displayreport) {
		this.title = title;
		this.desc = desc;
		this.icon = icon;
		this.src = src;
		this.link = link;
		this.clickreport = clickreport;
		this.displayreport = displayreport;
	}

	public String getTitle() {
		return title;
	}

	public String getDesc() {
		return desc;
	}

	public String getIcon() {
		return icon;
	}

	public String getSrc() {
		return src;
	}

	public String getLink() {
		return link;
	}

	/**
	 * Returns the array itself, not a copy.
	 */
	public String[] getClickreport() {
		return clickreport;
	}

	public DisplayReport[] getDisplayreport() {
		return displayreport;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}
}
