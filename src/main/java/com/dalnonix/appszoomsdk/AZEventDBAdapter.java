/*
 * Stores each tracking URL as one row of a single SQLite table and hands the URLs back as a list,
 * ordered by their autoincrement id, which is the order they were inserted. A caller runs open()
 * or openRead() before any other call, because createEvent, getAllEvents and deleteEvent all go
 * through the db field that those two set. close() closes the helper.
 */
package com.dalnonix.appszoomsdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the tracking URLs that could not be sent, so they are sent at a later start.
 */
class AZEventDBAdapter {
	private static final String DATABASE_NAME = "az_events.db";
	private static final String TABLE = "events";
	private static final String KEY_URL = "url";

	private final DatabaseHelper helper;
	private SQLiteDatabase db;

	AZEventDBAdapter(Context context) {
		helper = new DatabaseHelper(context);
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// _id only orders the rows; the URL is what getAllEvents returns and what deleteEvent
			// matches.
			db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_URL + " TEXT NOT NULL)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	void open() {
		db = helper.getWritableDatabase();
	}

	void openRead() {
		db = helper.getReadableDatabase();
	}

	void close() {
		helper.close();
	}

	void createEvent(String url) {
		ContentValues values = new ContentValues();
		values.put(KEY_URL, url);
		db.insert(TABLE, null, values);
	}

	List<String> getAllEvents() {
		List<String> events = new ArrayList<String>();
		Cursor cursor = db.query(TABLE, new String[] { KEY_URL }, null, null, null, null, "_id");
		try {
			while (cursor.moveToNext()) {
				events.add(cursor.getString(0));
			}
		} finally {
			cursor.close();
		}
		return events;
	}

	void deleteEvent(String url) {
		// Removes every row holding this exact URL, so a URL saved twice goes in one call.
		db.delete(TABLE, KEY_URL + " = ?", new String[] { url });
	}
}
