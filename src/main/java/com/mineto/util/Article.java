/*
 * Maps one articles row between the server's JSON and a ContentValues row, following BaseData's
 * contract. Every field starts at 0 or "", so a row built with the no-arg constructor and then
 * partly parsed writes defaults, never nulls, for missing keys. parse fills the fields in place,
 * and toContentValues writes all sixteen of them, _id included.
 */
package com.mineto.util;

import android.content.ContentValues;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A row of the articles table. The column names are also the JSON keys.
 */
public class Article extends BaseData {

	/**
	 * _id is read from the JSON and also written into the row.
	 */
	private int _id = 0;
	private String title = "";
	private String desc = "";
	private String download_link = "";
	private String cover_preview = "";
	private String size = "";
	private String image_url = "";
	private String browser_url = "";
	private String ad_type = "";
	private String ad_position = "";
	private String next_pos = "";
	private String entry_title = "";
	private String full_img = "";
	private String city = "";
	/**
	 * isFix and isRead are read with getInt, so a JSON boolean in either one makes parse return
	 * false.
	 */
	private int isFix = 0;
	private int isRead = 0;

	/**
	 * Required because JsonHelper creates instances by reflection through
	 * getClass().newInstance().
	 */
	public Article() {

	}

	/**
	 * Takes the values as given. A null string passed here reaches toContentValues as a null
	 * column value.
	 */
	public Article(int _id, String title, String desc, String download_link,
			String cover_preview, String size, String image_url,
			String browser_url, String ad_type, String ad_position,
			String next_pos, String entry_title, String full_img, String city,
			int isFix, int isRead) {
		this._id = _id;
		this.title = title;
		this.desc = desc;
		this.download_link = download_link;
		this.cover_preview = cover_preview;
		this.size = size;
		this.image_url = image_url;
		this.browser_url = browser_url;
		this.ad_type = ad_type;
		this.ad_position = ad_position;
		this.next_pos = next_pos;
		this.entry_title = entry_title;
		this.full_img = full_img;
		this.city = city;
		this.isFix = isFix;
		this.isRead = isRead;
	}

	public int get_id() {
		return _id;
	}

	/**
	 * Absent keys and JSON null keep the old value. A value that cannot be read makes the row
	 * unusable.
	 */
	@Override
	public boolean parse(JSONObject obj) {
		// Fields are assigned one at a time. If a later key fails, the earlier fields keep their
		// new values, so the object is left half-updated when false is returned.
		try {
			if (!obj.isNull("_id")) {
				// getInt also accepts a numeric string such as "12", and it truncates a double, so
				// 12.7 becomes 12.
				_id = obj.getInt("_id");
			}
			if (!obj.isNull("title")) {
				// getString turns any non-null value into text, so 5 becomes "5". Only the getInt
				// fields can make parse fail.
				title = obj.getString("title");
			}
			if (!obj.isNull("desc")) {
				desc = obj.getString("desc");
			}
			if (!obj.isNull("download_link")) {
				download_link = obj.getString("download_link");
			}
			if (!obj.isNull("cover_preview")) {
				cover_preview = obj.getString("cover_preview");
			}
			if (!obj.isNull("size")) {
				size = obj.getString("size");
			}
			if (!obj.isNull("image_url")) {
				image_url = obj.getString("image_url");
			}
			if (!obj.isNull("browser_url")) {
				browser_url = obj.getString("browser_url");
			}
			if (!obj.isNull("ad_type")) {
				ad_type = obj.getString("ad_type");
			}
			if (!obj.isNull("ad_position")) {
				ad_position = obj.getString("ad_position");
			}
			if (!obj.isNull("next_pos")) {
				next_pos = obj.getString("next_pos");
			}
			if (!obj.isNull("entry_title")) {
				entry_title = obj.getString("entry_title");
			}
			if (!obj.isNull("full_img")) {
				full_img = obj.getString("full_img");
			}
			if (!obj.isNull("city")) {
				city = obj.getString("city");
			}
			if (!obj.isNull("isFix")) {
				isFix = obj.getInt("isFix");
			}
			if (!obj.isNull("isRead")) {
				isRead = obj.getInt("isRead");
			}
		} catch (JSONException e) {
			return false;
		}
		return true;
	}

	@Override
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put("_id", _id);
		values.put("title", title);
		values.put("desc", desc);
		values.put("download_link", download_link);
		values.put("cover_preview", cover_preview);
		values.put("size", size);
		values.put("image_url", image_url);
		values.put("browser_url", browser_url);
		values.put("ad_type", ad_type);
		values.put("ad_position", ad_position);
		values.put("next_pos", next_pos);
		values.put("entry_title", entry_title);
		values.put("full_img", full_img);
		values.put("city", city);
		values.put("isFix", isFix);
		values.put("isRead", isRead);
		return values;
	}
}
