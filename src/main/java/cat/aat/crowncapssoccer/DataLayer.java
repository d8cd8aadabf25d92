/*
 * Stores the game's options and teams in SQLite through a DbHelper. Each public method opens its
 * own connection, runs its queries and closes the database in a finally block, so no connection
 * lasts beyond one call and the methods can be called in any order. Options are read and written
 * by label. Teams are read by id or by position in descending-id order, added by plain insert and
 * deleted by name. Each team row is copied column by column into a Team object, and the cpu column
 * is read as text.
 */
package cat.aat.crowncapssoccer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DataLayer {

	private DbHelper dbHelper;
	
	public DataLayer (Context c) {
		// Version 2 makes SQLiteOpenHelper call DbHelper.onCreate when no file exists and
		// DbHelper.onUpgrade when it opens a file created at version 1.
		dbHelper = new DbHelper(c, "crowncapssoccer.db", null, 2);
	}
	
	
	/**
	 * Inserts the option when no row has this label; otherwise it changes the value of every row
	 * with that label.
	 */
	public void setOption( String label, String value ) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try 
		{
		  // The count of all options gives the id for a new row: with the seven seeded options,
		  // the next insert gets id 8.
		  Cursor c = db.rawQuery(
		      " SELECT * FROM Options", null);
		  
		  String[] args = new String[] { label };
		  Cursor c2 = db.rawQuery(
			      " SELECT * FROM Options WHERE label = ?", args);
		  
		  
		  
		  ContentValues values = new ContentValues();
		  if (c2.getCount() == 0) {
			  // If a row already holds count + 1 as its id, insertOrThrow throws, the catch below
			  // discards the exception and the value is not stored.
			  values.put("id", c.getCount() + 1);
			  values.put("label", label);
			  values.put("value", value);
			  try {
				  db.insertOrThrow("Options", "", values);	  
			  } catch (Exception e) {
				  
			  }
		  } else {
			  // Only the value column is written, so the ids and labels of existing rows stay as
			  // they are.
			  values.put("value", value);
			  try {
				  db.update("Options", values, "label = ?", args);	  
			  } catch (Exception e) {
				  
			  }
		  }
		  
		  
		  c.close();
		  c2.close();
		}
		  finally {
		    if (db != null) {
		      db.close();
		    }
		}
	}
	
	/**
	 * Returns the empty string when no option has this label.
	 */
	public String getOption(String label) {
		return getOption(label, "");
	}
	
	public String getOption(String label, String default_value) {
		return getOption(label, default_value, "value");
	}
	
	/**
	 * Reads the named column (field) of the row with the highest id for this label, or returns
	 * default_value when no row matches.
	 */
	public String getOption(String label, String default_value, String field) {
		String result = default_value;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		try 
		{
			String[] args = new String[] { label };
			Cursor c = db.rawQuery(
			      " SELECT * FROM Options WHERE label = ? ORDER BY id DESC", args);
	    	    
	    	if (c.getCount() > 0) {
	    		
	    		// A new cursor sits before the first row, so move(1) lands on row 0, which holds
	    		// the highest id because of ORDER BY id DESC.
	    		c.move(1);
	    		result = c.getString(c.getColumnIndex(field));
	    	} 
			c.close();
		}
		  finally {
		    if (db != null) {
		      db.close();
		    }
		}
		
		return result;
	}
	
	
	/**
	 * Counts the teams by loading every row into a cursor and taking its size; an empty table
	 * gives 0.
	 */
	public int getTeamsCount() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		int count = 0;
		try 
		{
			Cursor c = db.rawQuery(
			      " SELECT * FROM Teams", null);
	    	    
	    	if (c.getCount() > 0) {
	    		count = c.getCount();
	    	} 
			c.close();
		}
		  finally {
		    if (db != null) {
		      db.close();
		    }
		}

		return count;
	}
	
	/**
	 * Returns the id-th team counting down from the highest id, starting at 1. From the
	 * before-first position, move(id) lands on index id-1, so with ids 1..16, id 1 gives team 16
	 * and id 16 gives team 1. Returns null when id exceeds the number of teams.
	 */
	public Team getTeamByOrder(Integer id) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Team t = null;
		try 
		{
			Cursor c = db.rawQuery(
			      " SELECT * FROM Teams ORDER BY id DESC", null);
	    	    
	    	if (c.getCount() >= id) {
	    		c.move(id);
	    		// The constructor's cpu flag compares the column with "true", as in the seeded
	    		// rows. The check below then replaces t.cpu by comparing with "1", the form
	    		// saveTeam writes.
	    		t = new Team( Integer.parseInt(c.getString (c.getColumnIndex("id"))), c.getString (c.getColumnIndex("name")), (c.getString (c.getColumnIndex("cpu")).equals("true"))?true:false, false);
	    		t.shirtStyle = c.getString (c.getColumnIndex("shirt_style"));
	    		t.shirtColor = c.getString (c.getColumnIndex("shirt_color"));
	    		t.shirtColor2 = c.getString (c.getColumnIndex("shirt_color2"));
	    		t.numberColor = c.getString (c.getColumnIndex("number_color"));
	    		t.number_1 = c.getInt (c.getColumnIndex("number_1"));
	    		t.number_2 = c.getInt (c.getColumnIndex("number_2"));
	    		t.number_3 = c.getInt (c.getColumnIndex("number_3"));
	    		t.number_4 = c.getInt (c.getColumnIndex("number_4"));
	    		t.number_5 = c.getInt (c.getColumnIndex("number_5"));
	    		if (c.getString (c.getColumnIndex("cpu")).equals("1")) {
	    			t.cpu = true;
	    		} else {
	    			t.cpu = false;
	    		}
	    	} 
			c.close();
		}
		  finally {
		    if (db != null) {
		      db.close();
		    }
		}
		
		return t;
	}
	
	/**
	 * Maps the row the same way as getTeamByOrder but selects it by primary key; returns null when
	 * no team has that id.
	 */
	public Team getTeam(Integer id) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Team t = null;
		try 
		{
	    	String[] args = new String[] { id.toString() };
			Cursor c = db.rawQuery(
			      " SELECT * FROM Teams WHERE id = ? ORDER BY id DESC", args);
	    	
	    	if (c.getCount() > 0) {
	    		c.move(1);
	    		t = new Team(id, c.getString (c.getColumnIndex("name")), (c.getString (c.getColumnIndex("cpu")).equals("true"))?true:false, false);
	    		t.shirtStyle = c.getString (c.getColumnIndex("shirt_style"));
	    		t.shirtColor = c.getString (c.getColumnIndex("shirt_color"));
	    		t.shirtColor2 = c.getString (c.getColumnIndex("shirt_color2"));
	    		t.numberColor = c.getString (c.getColumnIndex("number_color"));
	    		t.number_1 = c.getInt (c.getColumnIndex("number_1"));
	    		t.number_2 = c.getInt (c.getColumnIndex("number_2"));
	    		t.number_3 = c.getInt (c.getColumnIndex("number_3"));
	    		t.number_4 = c.getInt (c.getColumnIndex("number_4"));
	    		t.number_5 = c.getInt (c.getColumnIndex("number_5"));
	    		if (c.getString (c.getColumnIndex("cpu")).equals("1")) {
	    			t.cpu = true;
	    		} else {
	    			t.cpu = false;
	    		}
	    	} 
			c.close();
		}
		  finally {
		    if (db != null) {
		      db.close();
		    }
		}
		
		return t;
	}
	
	/**
	 * Inserts a new row without an id, so SQLite assigns the next rowid. Any insert error is
	 * discarded and the table is left unchanged; existing teams are never updated here.
	 */
	public void saveTeam (Team t) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try 
		{
			ContentValues values = new ContentValues();
			values.put("name", t.name);
			values.put("shirt_style", t.shirtStyle);
			values.put("shirt_color", t.shirtColor);
			values.put("shirt_color2", t.shirtColor2);
			values.put("number_color", t.numberColor);
			values.put("number_1", t.number_1);
			values.put("number_2", t.number_2);
			values.put("number_3", t.number_3);
			values.put("number_4", t.number_4);
			values.put("number_5", t.number_5);
			// The boolean is stored as 1 or 0, which the text cpu column keeps as "1" or "0", the
			// value the read methods compare against.
			values.put("cpu", t.cpu);
			try {
			  db.insertOrThrow("Teams", "", values);
			} catch (Exception e) {
				  
			}
		} 
		finally {
		    if (db != null) {
		      db.close();
		    }
		}
	}
	
	/**
	 * Matches by name, not by id, so every team row with that name is removed.
	 */
	public void deleteTeam (Team t) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try 
		{
			String[] args = new String[] { t.name };
			db.delete("Teams", "name = ?", args);
		} 
		finally {
		    if (db != null) {
		      db.close();
		    }
		}
	}
	
	/**
	 * Empties only Options and leaves Teams as they are. Afterwards getOption returns its defaults
	 * and setOption numbers new rows from 1 again.
	 */
	public void clearDB () {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try 
		{
			db.delete("Options", null, null);
		} 
		finally {
		    if (db != null) {
		      db.close();
		    }
		}
	}
	
}
