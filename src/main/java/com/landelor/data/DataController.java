/*
 * Thin facade over the shared database helper: it turns eye enums into their ordinals for queries,
 * maps empty result lists to null and returns -1 for a null record instead of saving it.
 */
package com.landelor.data;

import android.content.Context;

import com.landelor.model.Record;

import java.util.List;

public class DataController {

	private static DataController instance;
	private DatabaseHelper dbHandler;
	
	private DataController(Context ctx) {
		dbHandler = DatabaseHelper.getInstance(ctx);
	}
	
	public static DataController getInstance(Context ctx) {
		if(instance == null) {
			instance = new DataController(ctx);
		}
		
		return instance;
	}
	
	public List<Record> getAllRecords() {
		
		List<Record> records = dbHandler.getAllRecords(-1);
		
		// Callers get null, not an empty list, when nothing matches, so every caller must check
		// for null.
		if(records.size() <= 0) {
			records = null;
		}
		
		return records;
	}
	
	public List<Record> getRecordsByEye(Record.Eyes eye) {
		
		List<Record> records = dbHandler.getAllRecords(eye.ordinal());
		
		if(records.size() <= 0) {
			records = null;
		}
		
		return records;
	}
	
	public long saveRecord(Record r) {
		
		if(r != null) {
			return dbHandler.saveRecord(r.toContentValues());
		}
		else {
			return -1;
		}
	}
	
	public Record getLastRecord() {
		return dbHandler.getLastRecord(-1, 0);
	}
	
	/**
	 * num is an offset into the newest-first list of that eye: 0 gives its latest record, 1 the
	 * one before it.
	 */
	public Record getLastRecord(Record.Eyes eye, int num) {
		return dbHandler.getLastRecord(eye.ordinal(), num);
	}

	public void deleteUnnecessary(){
		dbHandler.deleteUnnecessary();
	}
	
	
}
