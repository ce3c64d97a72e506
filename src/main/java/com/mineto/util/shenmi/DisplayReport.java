/*
 * Holds one report URL, read from the "reporturl" key by JsonHelper, with no setter.
 */
package com.mineto.util.shenmi;

/**
 * An address of a Shenmi ad to call when the ad is shown.
 */
public class DisplayReport {

	private String reporturl;

	public DisplayReport(String reporturl) {
		this.reporturl = reporturl;
	}

	public String getReporturl() {
		return reporturl;
	}
}
