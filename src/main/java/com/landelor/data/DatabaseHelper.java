/*
 * Singleton SQLite helper owning one records table of eye, level and time rows. Each of the four
 * data methods is synchronized on the single instance and brackets its work with openDatabase and
 * closeDatabase, which share a reference counter so nested calls reuse one open connection.
 * Queries sort newest first by time, filtering by the eye ordinal when one is given, and rows
 * become Record objects through initRecord.
 */
package com.landelor.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.landelor.model.Record;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class DatabaseHelper extends SQLiteOpenHelper {

	private final String TAG = getClass().getSimpleName();
	
	private static final String DB_NAME = "tracker";
	private static final int DB_VERSION = 1;

	private final String TB_RECORDS = "records";
	private AtomicInteger mOpenCounter = new AtomicInteger();

	private SQLiteDatabase mDatabase;
	private static DatabaseHelper instance;

	private DatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	protected static synchronized DatabaseHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DatabaseHelper(context);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		String createRecordsTB = "CREATE TABLE IF NOT EXISTS " + TB_RECORDS + 
				" (id INTEGER PRIMARY KEY, eye TEXT,level TEXT, time TEXT)";
		db.execSQL(createRecordsTB);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	private synchronized SQLiteDatabase openDatabase() {
		// Only the first of overlapping opens obtains the database; later ones reuse mDatabase
		// until the count falls back to zero.
		if (mOpenCounter.incrementAndGet() == 1) {
			// Opening new database
			mDatabase = instance.getWritableDatabase();
		}
		return mDatabase;
	}

	private synchronized void closeDatabase() {
		if (mOpenCounter.decrementAndGet() == 0) {
			// Closing database
			mDatabase.close();
		}
	}

	protected synchronized List<Record> getAllRecords(int eye) {
		List<Record> records = new ArrayList<Record>();
		openDatabase();
		Cursor cursor = null;
		try {
			// A negative eye returns every record; otherwise only the seven newest of that eye,
			// matched against its ordinal passed as text.
			if (eye<0) {
				cursor = mDatabase.rawQuery("select * from " + TB_RECORDS
						+ " order by time desc",null);
			} else {
				cursor = mDatabase.rawQuery("select * from " + TB_RECORDS
						+ " where eye=? order by time desc limit 7",new String[]{String.valueOf(eye)});
			}
			while (cursor.moveToNext()) {
				records.add(initRecord(cursor));
			}
		} catch (Exception e) {
			Log.e(TAG, "getAllRecords ---\n" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		closeDatabase();
		return records;
	}

	protected synchronized long saveRecord(ContentValues cv) {
		// Stays 0 if insert throws before returning; SQLiteDatabase.insert itself returns -1 on
		// failure and otherwise the new row id.
		long row = 0;
		openDatabase();
		try {
			mDatabase.beginTransaction();
			row = mDatabase.insert(TB_RECORDS, null, cv);
			mDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e(TAG, "saveRecord ---\n" + e.getMessage());
		} finally {
			mDatabase.endTransaction();
		}
		closeDatabase();
		return row;
	}


	protected synchronized Record getLastRecord(int eye, int num) {
		Record record = null;
		openDatabase();
		Cursor cursor = null;
		try {
			if (eye<0) {
				// limit num,1 skips num rows and returns one, so num 0 gives the newest record and
				// 2 the third newest; with no row at that offset, record stays null.
				cursor = mDatabase.rawQuery("select * from " + TB_RECORDS
						+ " order by time desc limit " + num + ",1",null);
			} else {
				cursor = mDatabase.rawQuery("select * from " + TB_RECORDS
						+ " where eye=? order by time desc limit " + num + ",1",new String[]{String.valueOf(eye)});
			}
			
			if (cursor.moveToFirst()) {
				record = initRecord(cursor);
			}
		} catch (Exception e) {
			Log.e(TAG, "getLastRecord ---\n" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		closeDatabase();
		return record;
	}
	
	
	protected synchronized void deleteUnnecessary(){
		openDatabase();
		Cursor cursor = null;
		List<Record> result = new ArrayList<Record>();
		// Keep the 10 newest records of each eye type, then rewrite the table with them
		for (int i = 0; i < 3; i++) {
			try {
				cursor = mDatabase.rawQuery("select * from " + TB_RECORDS
						+ " where eye=? order by time desc limit 10",new String[]{String.valueOf(i)});
				while (cursor.moveToNext()) {
					result.add(initRecord(cursor));
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		try {
			mDatabase.execSQL("DELETE FROM " + TB_RECORDS);
		} catch (Exception e) {
			Log.e("dbHelper", "Exception deleteUnnecessary ---------- ");
			e.printStackTrace();
		}
		
		// Records are inserted from the end of result, so eye 2's oldest kept record goes in first
		// and eye 0's newest goes in last; each saveRecord call raises the open count to 2 and
		// back to 1, which keeps the connection open until the final close.
		for (int i = result.size() - 1; i >= 0; i--) {
			saveRecord(result.get(i).toContentValues());
		}
		closeDatabase();
	}
	


	private Record initRecord(Cursor cursor) {
		Record record = new Record();
		// The eye column holds an enum ordinal, read back as an int index into
		// Record.Eyes.values().
		record.setEye(Record.Eyes.values()[cursor.getInt(cursor.getColumnIndex("eye"))]);
		record.setLevel(cursor.getInt(cursor.getColumnIndex("level")));
		record.setTime(cursor.getLong(cursor.getColumnIndex("time")));

		return record;
	}



}
