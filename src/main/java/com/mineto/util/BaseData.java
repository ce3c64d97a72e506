/*
 * JsonHelper creates subclasses through getClass().newInstance(), so each one needs a public
 * no-argument constructor. parse fills an instance and toContentValues writes it.
 */
package com.mineto.util;

import android.content.ContentValues;

import org.json.JSONObject;

/**
 * A row that is read from the server's JSON and written to a table of the database. The JSON keys
 * and the column names are the same.
 */
public abstract class BaseData {

	/**
	 * Fills the fields from the JSON object; false when it holds no usable row.
	 */
	public abstract boolean parse(JSONObject obj);

	public abstract ContentValues toContentValues();
}
