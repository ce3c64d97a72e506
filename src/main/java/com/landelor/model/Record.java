/*
 * Holds one vision test result and turns it into a ContentValues row with the columns eye, level
 * and time. The eye is kept as an enum but is exposed and stored only as its ordinal.
 */
package com.landelor.model;

import android.content.ContentValues;

/** One vision test result: the eye tested, the level reached and when. */
public class Record {

	/** The ordinals are stored in the records table and index the eyes array. */
	public enum Eyes {
		/**
		 * Reordering or inserting constants changes the ordinals, so rows already stored would map
		 * to a different eye.
		 */
		LEFT_EYE, RIGHT_EYE, BOTH_EYE
	}

	/**
	 * A new record counts as both eyes until setEye is called.
	 */
	private Eyes eye = Eyes.BOTH_EYE;
	private int level;
	private long time;

	public int getEye() {
		return eye.ordinal();
	}

	public void setEye(Eyes eye) {
		this.eye = eye;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put("eye", eye.ordinal());
		values.put("level", level);
		values.put("time", time);
		return values;
	}
}
