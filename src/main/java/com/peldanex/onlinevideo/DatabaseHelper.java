/*
 * Stores search keywords and site domains in one History table and tells them apart by Type: 2 for
 * keywords and 1 for domains. Each insert opens the writable database and adds a row; each reader
 * returns at most the newest 100 entries of its type. Any version change drops the table and
 * recreates it, so all stored history is lost on upgrade.
 */
package com.peldanex.onlinevideo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class DatabaseHelper extends SQLiteOpenHelper {
	static final String dbName="onlinevideo";
	static final String historyTable="History";
	static final int DATABASE_VERSION = 4;
	
	public DatabaseHelper(Context context) {
		super(context, dbName, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "CREATE TABLE " + historyTable + 
				" (ID INTEGER PRIMARY KEY AUTOINCREMENT, Keyword TEXT, Type INTEGER)";
		db.execSQL(sql);
	}
	
	void InsertSearchHistory(String keyword) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("Keyword", keyword);
		// Type 2 marks a search keyword, and getSearchHistory filters on this value.
		cv.put("Type", 2);
		
		// The table does not reject duplicates; MainActivity.performSearch checks its cached list
		// before it calls this.
		db.insert(historyTable,"Keyword", cv);
	}
	void InsertDomainHistory(String domain) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("Keyword", domain);
		cv.put("Type", 1);
		
		db.insert(historyTable,"Keyword", cv);
	}
	void clearHistory() {
		SQLiteDatabase db = this.getWritableDatabase();
		// A null where-clause deletes every row, both keywords and domains.
		db.delete(historyTable, null, null);
	}

	@Override	
	public void onUpgrade(SQLiteDatabase db, int vOld, int vNew) {
		String sql = "DROP TABLE IF EXISTS " + historyTable;
		db.execSQL(sql);
		onCreate(db);
	}
	
	public ArrayList<String> getSearchHistory(){
		SQLiteDatabase db = this.getReadableDatabase();
		// AUTOINCREMENT IDs only grow, so ORDER BY ID DESC puts the most recent entries first.
		String query = "SELECT Keyword FROM " + historyTable  + " WHERE Type = 2 ORDER BY ID DESC LIMIT 100";
		Cursor cur = db.rawQuery(query, new String[] {});
		
		ArrayList<String> arr = new ArrayList<String>();
		while(cur.moveToNext()){
			// Column 0 is Keyword, the only selected column.
			arr.add(cur.getString(0));
		}
		cur.close();
		return arr;
	}
	public ArrayList<String> getDomainHistory(){
		SQLiteDatabase db = this.getReadableDatabase();
		String query = "SELECT Keyword FROM " + historyTable  + " WHERE Type = 1 ORDER BY ID DESC LIMIT 100";
		Cursor cur = db.rawQuery(query, new String[] {});
		
		ArrayList<String> arr = new ArrayList<String>();
		while(cur.moveToNext()){
			arr.add(cur.getString(0));
		}
		cur.close();
		return arr;
	}
}
