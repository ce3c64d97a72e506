/*
 * Turns server text into the app's types. Envelope answers are read through parseJsonMulti, which
 * creates a new instance of the prototype's class for each element of "data", or through parseNews
 * and parseSubmitResult. Shenmi answers have their own shape and their own method. Every method
 * catches all exceptions, so malformed text, a missing key or a failing constructor all give null,
 * or false for parseSubmitResult.
 */
package com.mineto.util;

import android.content.Context;

import com.mineto.util.shenmi.DisplayReport;
import com.mineto.util.shenmi.Shenmi;
import com.mineto.util.shenmi.ShenmiAd;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads the server's answers. They come in the envelope {"result": ..., "message": ..., "data":
 * ...}. Each parse method returns null for text it cannot read.
 */
public class JsonHelper {

	public JsonHelper() {

	}

	/**
	 * The context is not needed for parsing.
	 */
	public JsonHelper(Context context) {

	}

	/**
	 * One new instance of the prototype's class per object of the "data" array. Objects that
	 * parse reports unusable are left out.
	 */
	public ArrayList<BaseData> parseJsonMulti(BaseData prototype, String json) {
		ArrayList<BaseData> list = new ArrayList<BaseData>();
		try {
			JSONArray data = new JSONObject(json).getJSONArray("data");
			for (int i = 0; i < data.length(); i++) {
				// newInstance needs an accessible no-argument constructor. Without one, the whole
				// result becomes null, not just this element.
				BaseData item = prototype.getClass().newInstance();
				// A row whose parse returns false is dropped, so three objects with one unreadable
				// give a list of two. An element that is not an object throws, and then the whole
				// result is null.
				if (item.parse(data.getJSONObject(i))) {
					list.add(item);
				}
			}
		} catch (Exception e) {
			return null;
		}
		return list;
	}

	/**
	 * One new instance of the prototype's class, parsed from the JSON object given (not an
	 * envelope).
	 */
	public BaseData parseJsonSingle(BaseData prototype, String json) {
		try {
			BaseData item = prototype.getClass().newInstance();
			// A parse that returns false falls through to null as well.
			if (item.parse(new JSONObject(json))) {
				return item;
			}
		} catch (Exception e) {
		}
		return null;
	}

	public ArrayList<Article> parseJson2Articles(String json) {
		ArrayList<BaseData> data = parseJsonMulti(new Article(), json);
		if (data == null) {
			return null;
		}
		ArrayList<Article> list = new ArrayList<Article>();
		for (BaseData item : data) {
			// The cast holds because parseJsonMulti creates only instances of the Article
			// prototype's class.
			list.add((Article) item);
		}
		return list;
	}

	public PacketData parseNews(String json) {
		try {
			PacketData packet = new PacketData();
			// The value returned by PacketData's parse is ignored here. Only a missing or
			// non-object "data", or unreadable text, gives null.
			packet.parse(new JSONObject(json).getJSONObject("data"));
			return packet;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The envelope's "result"; false when the text is not such JSON.
	 */
	public boolean parseSubmitResult(String json) {
		try {
			// getBoolean also accepts the strings "true" and "false". A missing "result" counts as
			// false.
			return new JSONObject(json).getBoolean("result");
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * The Shenmi ad API's own answer: {"code", "pvid", "ads": [{"title", "desc", "icon", "src",
	 * "link", "clickreport": [urls], "displayreport": [{"reporturl"}]}]}. An answer without "code"
	 * or "ads" cannot be read; absent texts of an ad read as "" and absent lists as empty.
	 */
	public Shenmi parseJson2Shenmi(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			JSONArray ads = obj.getJSONArray("ads");
			ShenmiAd[] shenmiAds = new ShenmiAd[ads.length()];
			for (int i = 0; i < ads.length(); i++) {
				JSONObject ad = ads.getJSONObject(i);

				JSONArray clicks = ad.optJSONArray("clickreport");
				// A missing clickreport gives an empty array, never null, so callers can loop over
				// it without a check.
				String[] clickreport = new String[clicks == null ? 0 : clicks.length()];
				for (int j = 0; j < clickreport.length; j++) {
					clickreport[j] = clicks.getString(j);
				}

				JSONArray displays = ad.optJSONArray("displayreport");
				DisplayReport[] displayreport = new DisplayReport[displays == null ? 0 : displays.length()];
				for (int j = 0; j < displayreport.length; j++) {
					// optString gives "" when reporturl is absent.
					displayreport[j] = new DisplayReport(displays.getJSONObject(j).optString("reporturl"));
				}

				shenmiAds[i] = new ShenmiAd(ad.optString("title"), ad.optString("desc"),
						ad.optString("icon"), ad.optString("src"), ad.optString("link"),
						clickreport, displayreport);
			}
			// code is read last, so an answer without it fails only after all the ads were built.
			// A missing pvid becomes "".
			return new Shenmi(obj.getInt("code"), obj.optString("pvid"), shenmiAds);
		} catch (Exception e) {
			return null;
		}
	}
}
