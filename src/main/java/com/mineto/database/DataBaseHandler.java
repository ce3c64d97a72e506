/*
 * Keeps one shared SQLite database for the app: images stored by name in contacts, key/value
 * settings in config, a replaceable packet list, a small tmp queue and an articles list. Each data
 * method pairs openDatabase with closeDatabase. These share a counter, so nested calls reuse one
 * writable connection, which really closes only when the outermost call finishes. The methods are
 * synchronized on the single instance, so a method can call another one here while holding the
 * connection. getPacketData also reads and writes the "user_info" preferences. Schema changes go
 * through onUpgrade, which adds columns and then reruns onCreate.
 */
package com.mineto.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.mineto.util.Article;
import com.mineto.util.BaseData;
import com.mineto.util.ConfigData;
import com.mineto.util.PacketData;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class DataBaseHandler extends SQLiteOpenHelper {

	/**
	 * Passed to SQLiteOpenHelper; raising it makes existing installs run onUpgrade on the next
	 * open, and it is the default for oldDbVersion.
	 */
	private static final int DATABASE_VERSION = 6;

    // Database Name
    private static final String DATABASE_NAME = "imagedb";

    // Contacts table name
    private static final String TABLE_CONTACTS = "contacts";
    /**
     * Protected so callers can pass it to insertData, which clears and refills the table when
     * given TABLE_PACKET.
     */
    protected static final String TABLE_CONFIG = "config";
    protected static final String TABLE_PACKET = "packet";
    private static final String TABLE_TMP = "tmp";
    private static final String TABLE_ARTICLES = "articles";

    // Contacts Table Columns names
    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";
    /**
     * KEY_TMP names the "url" column of the tmp table, not a table name.
     */
    private static final String KEY_TMP = "url";
    private static final String KEY_IMAGE = "image";
    
    private static DataBaseHandler instance;
    private SQLiteDatabase mDatabase;
    /**
     * Equals DATABASE_VERSION on a fresh install, so onCreate builds the contacts table; onUpgrade
     * overwrites it with the old version first, so onCreate then skips contacts.
     */
    private int oldDbVersion = DATABASE_VERSION;
    
    /**
     * Holds "completedAdIds", read by getPacketData to filter packets, and "isAdAvailable", which
     * getPacketData sets.
     */
    private SharedPreferences userInfo;
    
    /**
     * Depth of nested opens; for example insertData opens (1), updateParamValue opens (2) and
     * closes (1), then insertData closes (0), and only that last close shuts the connection.
     */
    private AtomicInteger mOpenCounter = new AtomicInteger();
    
    
    /**
     * Synchronized so two threads cannot build two helpers; only the context from the first call
     * is used, because later calls return the existing instance.
     */
    public static synchronized DataBaseHandler getInstance(Context context){
    	if(instance == null){
    		instance = new DataBaseHandler(context);
    	}
    	return instance;
    }
 
    // opens the database for writing
    public synchronized SQLiteDatabase openDatabase()
    {
        // Only the call that moves the count from 0 to 1 fetches the connection; deeper calls
        // return the same mDatabase.
        if(mOpenCounter.incrementAndGet() == 1) {
        	mDatabase = instance.getWritableDatabase();
        }
        return mDatabase;
    }

    // closes the database
    public synchronized void closeDatabase()
    {
        // Each openDatabase must be matched by exactly one closeDatabase, because the connection
        // closes only when the count comes back to zero.
        if(mOpenCounter.decrementAndGet() == 0) {
        	mDatabase.close();
        }
    }
	
    private DataBaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        userInfo = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
    }
 
    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // An INTEGER PRIMARY KEY id takes the rowid, so addContact inserts without an id and
        // SQLite assigns one.
        String CREATE_CONTACTS_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_CONTACTS + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + KEY_NAME + " TEXT,"
                + KEY_IMAGE + " BLOB)";
        
        // key_string is the primary key, so a second insert of the same key would conflict;
        // insertData checks isParamExisted and updates the row instead.
        String CREATE_CONFIG_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_CONFIG + "(key_string TEXT PRIMARY KEY,value_string TEXT)";
        
        // id is a local counter, while _id is the text key that updatePacketData and dlPacket
        // match on; isdownloaded starts at 0 and is read by ad_type queries.
        String CREATE_PACKET_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_PACKET + "( " +
											"id INTEGER PRIMARY KEY AUTOINCREMENT," +
											"desc TEXT," +
											"title TEXT," +
											"_id TEXT," +
											"cover_preview TEXT," +
											"download_link TEXT," +
											"size TEXT," +
											"image_url TEXT," +
											"browser_url TEXT," +
											"ad_type TEXT," +
											"ad_position TEXT," +
											"next_pos TEXT," +
											"entry_title TEXT," +
											"full_img TEXT," +
											"city TEXT," +
											"isdownloaded INTEGER DEFAULT 0," +
											"isFix INTEGER DEFAULT 0)";
        // The tmp table has no key; getTmpData reads its rows ordered by create_time.
        String CREATE_TMP_TABLE = "CREATE TABLE IF NOT EXISTS " +TABLE_TMP+"(type TEXT, "+KEY_TMP+" TEXT, create_time TEXT )";
        // _id is INTEGER here, so MAX(_id) and "_id>?" in the article queries compare numbers
        // rather than text.
        String CREATE_ARTICLES_TABLE = "CREATE TABLE IF NOT EXISTS "+TABLE_ARTICLES+"( "+
							        	"id INTEGER PRIMARY KEY AUTOINCREMENT, "+
							        	"_id INTEGER, "+
							        	"title TEXT, "+
							        	"desc TEXT, "+
							        	"download_link TEXT, "+
							        	"cover_preview TEXT, "+
							        	"size TEXT, "+
							        	"image_url TEXT, "+
							        	"browser_url TEXT, "+
							        	"ad_type TEXT, "+
							        	"ad_position TEXT, "+
							        	"next_pos TEXT, "+
							        	"entry_title TEXT, "+
							        	"full_img TEXT, "+
							        	"city TEXT, "+
							        	"isFix INTEGER DEFAULT 0, "+
							        	"isRead INTEGER DEFAULT 0)";
        
        // True on a fresh install; during an upgrade oldDbVersion holds the older version, so
        // contacts is skipped and only tables missing from the old schema are created.
        if (oldDbVersion == DATABASE_VERSION) {
        	db.execSQL(CREATE_CONTACTS_TABLE);
		}
        db.execSQL(CREATE_CONFIG_TABLE);
        db.execSQL(CREATE_PACKET_TABLE);
        db.execSQL(CREATE_TMP_TABLE);
        db.execSQL(CREATE_ARTICLES_TABLE);
    }
 
    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // SQLite raises an error when a column already exists; it is caught and logged so the
        // upgrade continues, and the packet and tmp blocks fail separately.
        try {
			db.execSQL("ALTER TABLE packet ADD COLUMN city TEXT");
			db.execSQL("ALTER TABLE packet ADD COLUMN isFix INTEGER DEFAULT 0");
		} catch (Exception e) {
			Log.d("dbHandler", "column has already added");
		}
		
		try {
			db.execSQL("ALTER TABLE tmp ADD COLUMN type TEXT");
			db.execSQL("ALTER TABLE tmp ADD COLUMN create_time TEXT");
		} catch (Exception e) {
			Log.d("dbHandler", "column has already added");
		}
        // Create tables again
		oldDbVersion = oldVersion;
        // Every table is created with IF NOT EXISTS, so this adds only tables the old schema
        // lacked, such as articles, and leaves existing data alone.
        onCreate(db);
    }
    
     
    /**
     * All CRUD(Create, Read, Update, Delete) Operations
     */
 
    // Adding new contact
    public synchronized void addContact(Contact contact) {
    	// Insert errors are printed and swallowed, so the caller gets no signal that the row was
    	// not stored.
    	openDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_NAME, contact._name); // Contact Name
        values.put(KEY_IMAGE, contact._image);
 
        // Inserting Row
        try {
        	mDatabase.insert(TABLE_CONTACTS, null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
        closeDatabase();
    }
 
    // Getting single contact
    Contact getContact(int id) {
    	openDatabase();
        Cursor cursor = mDatabase.query(TABLE_CONTACTS, new String[] { KEY_ID,
                KEY_NAME, KEY_IMAGE},  KEY_ID + "=?",
                new String[] { String.valueOf(id) }, null, null, null, null);
        Contact contact;
        try {
        	 if (cursor != null)
	            cursor.moveToFirst();
	        
		        contact = new Contact(Integer.parseInt(cursor.getString(0)),cursor.getString(1),cursor.getBlob(2));
        } finally{
        	 if (cursor != null)
	         cursor.close();
        	 closeDatabase();
        }
        // return contact
        return contact;
    }
     
    // Getting All Contacts
    public synchronized List<Contact> getAllContacts() {
        List<Contact> contactList = new ArrayList<Contact>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_CONTACTS +" ORDER BY name";
 
        openDatabase();
        Cursor cursor = mDatabase.rawQuery(selectQuery, null);
        try {
	            // looping through all rows and adding to list
	            if (cursor.moveToFirst()) {
	                do {
	                    Contact contact = new Contact();
	                    contact.setID(Integer.parseInt(cursor.getString(0)));
	                    contact.setName(cursor.getString(1));
	                    contact.setImage(cursor.getBlob(2));
	                 // writing contact to list
	                    contactList.add(contact);
	                } while (cursor.moveToNext());
	            }
        } finally {
        	if (cursor != null)
				cursor.close();
        }
        closeDatabase();
     
        // return contact list
        return contactList;
    }
    
    
    /**
     * Returns only the first row with that name, or null if there is none.
     */
    public synchronized Contact getContact(String name) {
    	 
        Contact result = null;
    	String selectQuery = "SELECT * FROM "+TABLE_CONTACTS+" WHERE name=?";
        openDatabase();
        Cursor cursor = mDatabase.rawQuery(selectQuery, new String[] { String.valueOf(name) });
        try {
        	if (cursor.moveToFirst()) {
                      Contact contact = new Contact();
                      contact.setID(Integer.parseInt(cursor.getString(0)));
                      contact.setName(cursor.getString(1));
                      contact.setImage(cursor.getBlob(2));
                      result = contact;
            }
        } finally {
        	if (cursor != null)
				cursor.close();
        }
        closeDatabase();
        return result;
    }
 
    // Updating single contact
    public synchronized int updateContact(Contact contact) {
    	// Returns the number of rows changed: 0 if no row has the contact's id or if the update
    	// threw.
    	int result = 0;
    	openDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_NAME, contact.getName());
        values.put(KEY_IMAGE, contact.getImage());
 
        // updating row
        try {
        	result = mDatabase.update(TABLE_CONTACTS, values, KEY_ID + " = ?",new String[] { String.valueOf(contact.getID()) });
		} catch (Exception e) {
			e.printStackTrace();
		}
        closeDatabase();
        return result;
    }
 
    // Deleting single contact
    public synchronized void deleteContact(Contact contact) {
    	openDatabase();
    	 try {
             mDatabase.delete(TABLE_CONTACTS, KEY_ID + " = ?",
                     new String[] { String.valueOf(contact.getID()) });
		} catch (Exception e) {
			e.printStackTrace();
		}
        closeDatabase();
    }

    /**
     * True as soon as any contacts row has this name; the cursor and connection are released on
     * both branches.
     */
    public synchronized boolean isExisted(String name){
    	openDatabase();
    	boolean result = false;
    	Cursor cursor =  mDatabase.query(TABLE_CONTACTS, new String[] { KEY_ID, KEY_NAME, KEY_IMAGE},  KEY_NAME + "=?",
                new String[] { String.valueOf(name) }, null, null, null, null);
    	if (cursor != null) {
			if (cursor.moveToFirst()) {
				cursor.close();
				closeDatabase();
				return true;
			}else {
				cursor.close();
				closeDatabase();
				return false;
			}
		}
    	closeDatabase();
        return result; 
    }
    
    /**
     * Packet data is replaced as a whole; config rows are inserted or updated by key; other tables
     * are plain inserts. The result is from the last row only (a rowid, -1 if that insert failed,
     * or an update count), and 0 for an empty list. An exception stops the loop, leaving earlier
     * rows stored.
     */
    protected synchronized long insertData(String tableName, ArrayList<BaseData> dataList) {
    	openDatabase();

    	long result = 0;
    	if (tableName.equals(TABLE_PACKET)) {
			mDatabase.execSQL("DELETE FROM "+TABLE_PACKET);
		}
    	
    	try {
	    	for (BaseData data : dataList) {
	    		ContentValues values = data.toContentValues();

	    		// isParamExisted uses mDatabase without opening it, so it depends on the
	    		// openDatabase call at the top of this method.
	    		if (tableName.equals(TABLE_CONFIG) && isParamExisted(values.getAsString("key_string"))) {
					result = updateParamValue(values);
				}
				else{
					result = mDatabase.insert(tableName, null, values);
				}
			}
    	} catch (Exception e) {
			e.printStackTrace();
		}
    	closeDatabase();
    	return result;
    }

    /**
     * Updates the value for the key in values and returns the number of rows changed, 0 or 1
     * because key_string is unique.
     */
    protected synchronized int updateParamValue(ContentValues values) {
    	openDatabase();
    	
    	int result = 0;
    	result += mDatabase.update(TABLE_CONFIG, values, "key_string=?",new String[] { values.getAsString("key_string")});

    	closeDatabase();
    	return result;
    }

    /**
     * Precondition: the caller must already hold an open connection, because this method never
     * calls openDatabase.
     */
    private synchronized boolean isParamExisted(String key_string) {
    	boolean result = false;
        String selectQuery = "SELECT * FROM "+TABLE_CONFIG+" WHERE key_string = ?";
        Cursor cursor = mDatabase.rawQuery(selectQuery, new String[] { String.valueOf(key_string) });

        if (cursor != null) {
			if (cursor.moveToFirst()) {
				result = true;
				cursor.close();
			}else {
				cursor.close();
			}	
		}

        return result;
    }

    /**
     * With no arguments it returns every config row; otherwise only the first key is used, so
     * getParamValue("a", "b") returns just the rows for "a".
     */
    protected synchronized ArrayList<ConfigData> getParamValue(String ... key_string) {
        ArrayList<ConfigData> paramList = new ArrayList<ConfigData>();
        String selectAllQuery = "SELECT * FROM "+TABLE_CONFIG; 
        String[] selectionArgs = null;

        if (key_string.length > 0) {
			selectAllQuery += " WHERE key_string=?";
			selectionArgs = new String[] { String.valueOf(key_string[0]) };
		}
        openDatabase(); 
        Cursor cursor = mDatabase.rawQuery(selectAllQuery, selectionArgs);
 
        try {
        	while (cursor.moveToNext()) {
				ConfigData config = new ConfigData(cursor.getString(cursor.getColumnIndex("key_string")),cursor.getString(cursor.getColumnIndex("value_string")));
				paramList.add(config);
			}
        } finally{
        	if (cursor != null) {
				cursor.close();
			}
        }
        closeDatabase();

        return paramList;
    }

    public synchronized int updatePacketData(PacketData packet) {
    	int result = 0;
        openDatabase(); 
        ContentValues values = packet.toContentValues();
 
        try {
        	// Matches on the _id inside the packet's own values, so a packet whose _id is not
        	// stored changes nothing and returns 0.
        	result += mDatabase.update(TABLE_PACKET, values, "_id=?",new String[] { values.getAsString("_id")});
		} catch (Exception e) {
			e.printStackTrace();
		}
        closeDatabase();
        return result;
    }
    
    
    /**
     * execSQL reports no row count, so the returned value stays 0 whether or not a packet matched.
     */
    public synchronized int dlPacket(String id){
    	int result = 0;
        openDatabase(); 
        
        String updateQuery = "UPDATE packet SET isdownloaded=1  WHERE _id=?";
        try {
        	
        	mDatabase.execSQL(updateQuery, new Object[] { String.valueOf(id) });
        	
        } catch (Exception e) {
			e.printStackTrace();
		}
        closeDatabase();
        return result;
    }
    
    protected synchronized ArrayList<PacketData> getPacketData(String column, String param) {
        ArrayList<PacketData> packetList = new ArrayList<PacketData>();
        String selectAllQuery = "SELECT * FROM "+TABLE_PACKET;
        String[] selectionArgs = null;
        
        boolean getDownloaded = false;
        if (column != null) {
			// "_id" is an exact match; "ad_position" is a substring match that also keeps
			// completed packets; "ad_type" is a substring match limited to packets not yet
			// downloaded. A null or other column returns every row.
			if (column.equals("_id") ) {
				selectAllQuery += " WHERE "+column+"=?";
				selectionArgs = new String[] { String.valueOf(param) };
			}
			else if (column.equals("ad_position")) {
				getDownloaded = true;
				selectAllQuery += " WHERE "+column+" LIKE ?";
				selectionArgs = new String[] { "%"+param+"%" };
			}
			else if (column.equals("ad_type")) {
				selectAllQuery += " WHERE "+column+" LIKE ? AND isdownloaded=0";
				selectionArgs = new String[] { "%"+param+"%" };
			}
		}
        openDatabase(); 
        Cursor cursor = mDatabase.rawQuery(selectAllQuery, selectionArgs);
        
        // The completed ids are kept as a comma-wrapped list, and the default "," means nothing is
        // completed.
        String tmpCompletedIds = userInfo.getString("completedAdIds", ",");
 
        try {
			while (cursor.moveToNext()) {
				PacketData packet = new PacketData(cursor.getString(cursor.getColumnIndex("desc")),
												   cursor.getString(cursor.getColumnIndex("title")),
												   cursor.getString(cursor.getColumnIndex("_id")),
												   cursor.getString(cursor.getColumnIndex("cover_preview")),
												   cursor.getString(cursor.getColumnIndex("download_link")),
												   cursor.getString(cursor.getColumnIndex("size")),
												   cursor.getString(cursor.getColumnIndex("image_url")),
												   cursor.getString(cursor.getColumnIndex("browser_url")),
												   cursor.getString(cursor.getColumnIndex("ad_type")),
												   cursor.getString(cursor.getColumnIndex("ad_position")),
												   cursor.getString(cursor.getColumnIndex("next_pos")),
												   cursor.getString(cursor.getColumnIndex("entry_title")),
												   cursor.getString(cursor.getColumnIndex("full_img")),
												   cursor.getString(cursor.getColumnIndex("city")),
												   cursor.getInt(cursor.getColumnIndex("isdownloaded")),
												   cursor.getInt(cursor.getColumnIndex("isFix")));
				// Wrapping the id in commas avoids partial matches: with ",12,34," the id "3"
				// checks ",3," and is not treated as completed.
				if (getDownloaded || !tmpCompletedIds.contains(","+packet.getId()+",")) {
					packetList.add(packet);
				}
				else if (packet.getId().length() == 3 && packet.getId().startsWith("9")) {
					packetList.add(packet);
				}
			}
		} catch (Exception e2) {
			Log.d("dbHandler", "getPacketData failed");
			// Any read error returns null instead of a partial list; the finally block still
			// closes the cursor and the connection.
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			closeDatabase();
		}
        
        // The flag is only ever set to true here, once any packet is returned; nothing in this
        // method clears it.
        if (packetList.size()>0 && !userInfo.getBoolean("isAdAvailable", false)) {
        	userInfo.edit().putBoolean("isAdAvailable", true).commit();
		}

        return packetList;
    }

    /**
     * Returns the new rowid, -1 if SQLite rejects the row, or 0 if the insert threw.
     */
    protected synchronized long insertTmpData(ContentValues values) {

       	long result = 0;
    	openDatabase();
    	try {
	        result = mDatabase.insert(TABLE_TMP, null, values);
    	} catch (Exception e) {
    		Log.e("dbHelper", "Exception insertTmpData ---------- ");
			e.printStackTrace();
		}
		closeDatabase();

        return result;
    }

    /**
     * Takes up to 5 of the oldest rows of the requested type, clears the table, then writes the
     * others back. For example, with 7 rows of type "a" and a request for "a", 5 rows are returned
     * and 2 are reinserted.
     */
    public synchronized ArrayList<ContentValues> getTmpData(String type) {
    	ArrayList<ContentValues> list = new ArrayList<ContentValues>();
    	ArrayList<ContentValues> vList = new ArrayList<ContentValues>();

    	openDatabase();
    	
     	// A null or blank type means no filter, so the first 5 rows of any type are taken.
     	if(type== null || type.trim().equals("")){
    		type = null;
    	}
        String selectAllQuery = "SELECT * FROM "+TABLE_TMP+" ORDER BY create_time ASC";
        Cursor cursor = mDatabase.rawQuery(selectAllQuery, null);
        int count = 0;
        try {
			while (cursor.moveToNext()) {

				String typeval = cursor.getString(cursor.getColumnIndex("type"));
				
				ContentValues value = new ContentValues();
				value.put(KEY_TMP, cursor.getString(cursor.getColumnIndex("url")));
				value.put("type", typeval);
				value.put("create_time", cursor.getString(cursor.getColumnIndex("create_time")));
				
				
				// typeval+"" turns a NULL type column into the text "null", so equals never sees a
				// null argument.
				if(count < 5  && (type==null || type.equals(typeval+""))) {
					list.add(value);
					count++;
				}else{
					vList.add(value);
				}
			}
		} finally {
			if(cursor != null){
				cursor.close();
			}
		}
        
        
        try {
	        // The whole table is cleared and then the leftovers are reinserted with their original
	        // create_time, which keeps their order for the next call.
	        mDatabase.execSQL("DELETE FROM "+TABLE_TMP);
		} catch (Exception e) {
			Log.e("dbHelper", "Exception getTmpData ---------- ");
			e.printStackTrace();
		}

        // put back the rows that were not handed out
        for (ContentValues cv : vList) {
			// Each insertTmpData opens a nested connection on top of this method's open one, so
			// the counter keeps it alive.
			insertTmpData(cv);
		}
        closeDatabase();
        return list;
    }
    
    /**
     * Only articles newer than the stored maximum are kept: with a max of 10 and incoming ids 9,
     * 11 and 12, only 11 and 12 are inserted.
     */
    protected synchronized long insertArticlesData(ArrayList<Article> dataList){
    	ArrayList<BaseData> list = new ArrayList<BaseData>();
    	int maxid = getArticlesMaxId();
    	for (Article article : dataList) {
    		if(maxid < article.get_id()){
    			list.add(article);
    		}
		}
    	
    	long result = 0;
    	openDatabase();
    	try {
    		// insertData opens and closes its own nested connection; the result is its last-row
    		// value.
    		result = insertData(TABLE_ARTICLES, list);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	closeDatabase();
    	
    	return result;
    }
    
    /**
     * Marks every article row with this _id as read; the int is joined directly into the SQL.
     */
    protected synchronized void setAlreadyRead(int id){
    	openDatabase();
    	try {
    		mDatabase.execSQL("UPDATE articles SET isRead=1 WHERE _id="+id);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	closeDatabase();
    }
    
    protected synchronized int getArticlesMaxId(){
    	int maxid = 0;
    	openDatabase();
    	Cursor cursor = mDatabase.rawQuery("SELECT MAX(_id) FROM "+TABLE_ARTICLES, null);
    	try {
    	try {
			// MAX over an empty table returns NULL, getString gives null, and maxid stays 0, so
			// every article with a positive id counts as new.
			if (cursor.moveToNext()&& !TextUtils.isEmpty(cursor.getString(0))) {
				maxid = cursor.getInt(0);
			}
		} catch (Exception e) {
	    	Log.e("dbHelper", "Exception when getMaxId : "+e.getMessage());
		}
    	} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		closeDatabase();
    	return maxid;
    }
    
    /**
     * Returns the unread article with the lowest _id greater than curid, or null if there is none
     * or the read fails.
     */
    protected synchronized Article getNextUnreadArticle(int curid){
    	Article article = null;
    	openDatabase();
    	Cursor cursor = mDatabase.rawQuery("SELECT * FROM "+TABLE_ARTICLES+" WHERE isRead=? AND _id>? ORDER BY _id ASC LIMIT 1", new String[]{"0",curid+""});
    	try {
    	try {
			if(cursor.moveToNext()){
				article = new Article(cursor.getInt(cursor.getColumnIndex("_id")),
	    							  cursor.getString(cursor.getColumnIndex("title")),
	    							  cursor.getString(cursor.getColumnIndex("desc")),
	    							  cursor.getString(cursor.getColumnIndex("download_link")),
	    							  cursor.getString(cursor.getColumnIndex("cover_preview")),
	    							  cursor.getString(cursor.getColumnIndex("size")),
	    							  cursor.getString(cursor.getColumnIndex("image_url")),
	    							  cursor.getString(cursor.getColumnIndex("browser_url")),
	    							  cursor.getString(cursor.getColumnIndex("ad_type")),
	    							  cursor.getString(cursor.getColumnIndex("ad_position")),
	    							  cursor.getString(cursor.getColumnIndex("next_pos")),
	    							  cursor.getString(cursor.getColumnIndex("entry_title")),
	    							  cursor.getString(cursor.getColumnIndex("full_img")),
	    							  cursor.getString(cursor.getColumnIndex("city")),
	    							  cursor.getInt(cursor.getColumnIndex("isFix")),
	    							  cursor.getInt(cursor.getColumnIndex("isRead")));
			}
		} catch (Exception e) {
			Log.e("dbHelper", "Exception when getNextUnreadArticle : "+e.getMessage());
		}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
    	closeDatabase();
    	return article;
    }


    /**
     * Downloads an image, re-encodes it as PNG and stores it under name through addContact.
     * Android throws when the network is used on the main thread, so this must run on a background
     * thread; otherwise the exception is caught and nothing is saved.
     */
    public void saveImage(String name, String url) {
		try {
			URL myFileUrl = new URL(url);

			HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
			// Only the connect step has a 10-second limit; reading the stream has no timeout set
			// here.
			conn.setConnectTimeout(10000);
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			// decodeStream returns null for data it cannot decode; compress then throws, the catch
			// below logs it, and no contact is added.
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			conn.disconnect();
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			byte[] imageInByte = stream.toByteArray();

			if (imageInByte != null) {
				addContact(new Contact(name, imageInByte));
			}

		} catch (Exception e) {
			e.printStackTrace();
		} 
    }

	
}
