/*
 * Holds one key/value pair of online parameters, read from JSON and written under the same two
 * names, which are also the column names.
 */
package com.mineto.util;

import android.content.ContentValues;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One online parameter, a row of the config table.
 */
public class ConfigData extends BaseData {

	public static final String KEY_STRING = "key_string";
	public static final String VALUE_STRING = "value_string";

	private String keyString = "";
	/**
	 * Stays "" when value_string is absent or JSON null.
	 */
	private String valueString = "";

	public ConfigData() {

	}

	public ConfigData(String keyString, String valueString) {
		this.keyString = keyString;
		this.valueString = valueString;
	}

	public String getValueString() {
		return valueString;
	}

	/**
	 * A row without key_string is not usable. A JSON object or number as value_string is kept as
	 * its text.
	 */
	@Override
	public boolean parse(JSONObject obj) {
		try {
			// Throws only when key_string is absent, which is the one case that makes the row
			// unusable.
			keyString = obj.getString(KEY_STRING);
			if (!obj.isNull(VALUE_STRING)) {
				valueString = obj.getString(VALUE_STRING);
			}
		} catch (JSONException e) {
			return false;
		}
		return true;
	}

	@Override
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put(KEY_STRING, keyString);
		values.put(VALUE_STRING, valueString);
		return values;
	}
}
