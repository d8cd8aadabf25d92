/*
 * Creates and migrates the game's SQLite schema and fills it with fixed seed rows.
 * SQLiteOpenHelper calls onCreate when the database file does not exist and onUpgrade when the
 * stored version is lower than the one requested. Both run on the first getReadableDatabase or
 * getWritableDatabase call made by DataLayer. onCreate builds an Options table of label/value
 * strings with default settings and a Teams table holding names, shirt colours, five shirt numbers
 * and a cpu flag, seeded with national sides. onUpgrade from version 1 to 2 adds the five number
 * columns and appends the same team rows.
 */
package cat.aat.crowncapssoccer;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper{
	   
    /**
     * The factory argument is accepted, but null is passed to the superclass, so the default
     * cursor factory is always used.
     */
    public DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
            int version) 
    {
            super(context, name, null, version);
    }
   
    /**
     * SQLiteOpenHelper runs this inside a transaction, so if any statement throws, none of the
     * schema or seed rows are kept.
     */
    @Override
    public void onCreate(SQLiteDatabase db) 
    {
	    	// Ids come from AUTOINCREMENT here, so the seven seeded options get ids 1 to 7, and
	    	// DataLayer.setOption's count-based id continues from that.
	    	String sql = "CREATE TABLE IF NOT EXISTS Options (" +
	                "id INTEGER PRIMARY KEY AUTOINCREMENT, label text, value text); ";
	    	db.execSQL(sql);
	    	
	    	// Every setting is stored as text: switches as 'true', numeric settings as strings
	    	// such as '5' and '2'.
	    	sql = 	"INSERT INTO Options (label, value) VALUES ('music', 'true')";
	    	db.execSQL(sql);
	    	
	    	sql = 	"INSERT INTO Options (label, value) VALUES ('notifications', '5')";
	    	db.execSQL(sql);
	    	
	    	sql = 	"INSERT INTO Options (label, value) VALUES ('cpu_level', '2')";
	    	db.execSQL(sql);
	    	
	    	sql = 	"INSERT INTO Options (label, value) VALUES ('sounds', 'true')";
	    	db.execSQL(sql);
	    	
	    	sql = 	"INSERT INTO Options (label, value) VALUES ('turns', 'true')";
	    	db.execSQL(sql);
	    	
	    	sql = 	"INSERT INTO Options (label, value) VALUES ('faults', 'true')";
	    	db.execSQL(sql);
	    	
	    	sql = 	"INSERT INTO Options (label, value) VALUES ('vibration', 'true')";
	    	db.execSQL(sql);
	    	
	    	
	    	
	    	// Because id is an integer primary key, inserts that omit it get the next rowid.
	    	// Because cpu is declared text, it holds both the seeded 'false' and the "1"/"0"
	    	// written by DataLayer.saveTeam.
	    	sql = "CREATE TABLE IF NOT EXISTS Teams (" +
	                "id integer primary key, name text, shirt_style text, shirt_color text, shirt_color2 text, number_color text, number_1 integer, number_2 integer, number_3 integer, number_4 integer, number_5 integer, cpu text); ";
	    	db.execSQL(sql);
	    	
	    	// The seed rows omit shirt_color2, leaving it NULL, and set cpu to 'false'. Insertion
	    	// order fixes their ids from 1 upward, and getTeamByOrder walks them in reverse.
	    	sql = 	"INSERT INTO Teams (name, shirt_style, shirt_color, number_color, number_1, number_2, number_3, number_4, number_5, cpu) VALUES ('CRO','Plain','#FD5357','#FFFFFF',1,5,7,10,22,'false')";
	    	db.execSQL(sql);
	    	
	    	sql = 	"INSERT INTO Teams (name, shirt_style, shirt_color, number_color, number_1, number_2, number_3, number_4, number_5, cpu) VALUES ('ENG','Plain','#FFFFFF','#CC0000',1,6,4,10,9,'false')";
	    	db.execSQL(sql);
	    	
	    	sql = 	"INSERT INTO Teams (name, shirt_style, shirt_color, number_color, number_1, number_2, number_3, number_4, number_5, cpu) VALUES ('DEN','Plain','#FD5357','#FFFFFF',16,4,5,10,11,'false')";
	    	db.execSQL(sql);
	    	
	    	sql = 	"INSERT INTO Teams (name, shirt_style, shirt_color, number_color, number_1, number_2, number_3, number_4, number_5, cpu) VALUES ('FRA','Plain','#006699','#FFFFFF',1,5,3,7,10,'false')";
	    	db.execSQL(sql);
	    	
	    	sql = 	"INSERT INTO Teams (name, shirt_style, shirt_color, number_color, number_1, number_2, number_3, number_4, number_5, cpu) VALUES ('CZE','Plain','#FF0000','#FFFFFF',1,5,17,10,15,'false')";
	    	db.execSQL(sql);
	    	
	    	sql = 	"INSERT INTO Teams (name, shirt_style, shirt_color, number_color, number_1, number_2, number_3, number_4, number_5, cpu) VALUES ('GER','Plain','#FFFFFF','#000000',1,16,17,8,23,'false')";
	    	db.execSQL(sql);
	    	
	    	sql = 	"INSERT INTO Teams (name, shirt_style, shirt_color, number_color, number_1, number_2, number_3, number_4, number_5, cpu) VALUES ('GRE','Plain','#006699','#FFFFFF',1,5,21,10,7,'false')";
	    	db.execSQL(sql);
	    	
	    	sql = 	"INSERT INTO Teams (name, shirt_style, shirt_color, number_color, number_1, number_2, number_3, number_4, number_5, cpu) VALUES ('NED','Plain','#FF9900','#000000',1,3,10,11,16,'false')";
	    	db.execSQL(sql);
	    	
	    	sql = 	"INSERT INTO Teams (name, shirt_style, shirt_color, number_color, number_1, number_2, number_3, number_4, number_5, cpu) VALUES ('POL','Plain','#FFFFFF','#FD5357',1,20,7,10,9,'false')";
	    	db.execSQL(sql);
	    	
	    	sql = 	"INSERT INTO Teams (name, shirt_style, shirt_color, number_color, number_1, number_2, number_3, number_4, number_5, cpu) VALUES ('POR','Plain','#990000','#66CC00',1,3,16,17,7,'false')";
	    	db.execSQL(sql);
	    	
	    	sql = 	"INSERT INTO Teams (name, shirt_style, shirt_color, number_color, number_1, number_2, number_3, number_4, number_5, cpu) VALUES ('IRL','Plain','#66CC00','#FFFFFF',1,4,5,11,10,'false')";
	    	db.execSQL(sql);
	    	
	    	sql = 	"INSERT INTO Teams (name, shirt_style, shirt_color, number_color, number_1, number_2, number_3, number_4, number_5, cpu) VALUES ('SWE','Plain','#FFFF00','#3366CC',1,3,9,21,10,'false')";
	    	db.execSQL(sql);
	    	
	    	sql = 	"INSERT INTO Teams (name, shirt_style, shirt_color, number_color, number_1, number_2, number_3, number_4, number_5, cpu) VALUES ('RUS','Plain','#FF0000','#3366CC',1,2,17,10,14,'false')";
	    	db.execSQL(sql);    	
	    	
	    	
	    	// This is the fourteenth row inserted, so on a new database it gets id 14 and is
	    	// returned by getTeamByOrder(3).
	    	sql = 	"INSERT INTO Teams (name, shirt_style, shirt_color, number_color, number_1, number_2, number_3, number_4, number_5, cpu) VALUES ('UKR','Plain','#FFFF00','#006699',12,13,4,7,10,'false')";
	    	db.execSQL(sql);
	    	
	    	sql = 	"INSERT INTO Teams (name, shirt_style, shirt_color, number_color, number_1, number_2, number_3, number_4, number_5, cpu) VALUES ('ESP','Plain','#CC0000','#FFFF00',1,15,8,6,21,'false')";
	    	db.execSQL(sql);
	    	
	    	// This is the last seed row, so on a new database it gets id 16, getTeamsCount returns
	    	// 16 and this team is getTeamByOrder(1).
	    	sql = 	"INSERT INTO Teams (name, shirt_style, shirt_color, number_color, number_1, number_2, number_3, number_4, number_5, cpu) VALUES ('ITA','Plain','#006699','#FFFFFF',1,3,16,21,9,'false')";
	    	db.execSQL(sql);
	    	
    }
   
    /**
     * Only the step from 1 to 2 is handled. For any other pair of versions nothing changes here,
     * yet SQLiteOpenHelper still records the new version number.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
    {
    	if (oldVersion == 1 && newVersion == 2) {
	    	// Each added column has a DEFAULT, so team rows carried over from version 1 get shirt
	    	// numbers 1 to 5 instead of NULL.
	    	String sql = "ALTER TABLE Teams ADD number_1 integer DEFAULT(1)";
	    	db.execSQL(sql);
	    	
	    	sql = "ALTER TABLE Teams ADD number_2 integer DEFAULT(2)";
	    	db.execSQL(sql);
	    	
	    	sql = "ALTER TABLE Teams ADD number_3 integer DEFAULT(3)";
	    	db.execSQL(sql);
	    	
	    	sql = "ALTER TABLE Teams ADD number_4 integer DEFAULT(4)";
	    	db.execSQL(sql);
	    	
	    	sql = "ALTER TABLE Teams ADD number_5 integer DEFAULT(5)";
	    	db.execSQL(sql);
	    	
	    	
	    	// The seed teams are inserted after the new columns exist, and rows already present
	    	// are kept. If a version 1 file already held a team with one of these names, both rows
	    	// remain, and DataLayer.deleteTeam removes both by name.
	    	sql = 	"INSERT INTO Teams (name, shirt_style, shirt_color, number_color, number_1, number_2, number_3, number_4, number_5, cpu) VALUES ('CRO','Plain','#FD5357','#FFFFFF',1,5,7,10,22,'false')";
	    	db.execSQL(sql);
	    	
	    	sql = 	"INSERT INTO Teams (name, shirt_style, shirt_color, number_color, number_1, number_2, number_3, number_4, number_5, cpu) VALUES ('ENG','Plain','#FFFFFF','#CC0000',1,6,4,10,9,'false')";
	    	db.execSQL(sql);
	    	
	    	sql = 	"INSERT INTO Teams (name, shirt_style, shirt_color, number_color, number_1, number_2, number_3, number_4, number_5, cpu) VALUES ('DEN','Plain','#FD5357','#FFFFFF',16,4,5,10,11,'false')";
	    	db.execSQL(sql);
	    	
	    	sql = 	"INSERT INTO Teams (name, shirt_style, shirt_color, number_color, number_1, number_2, number_3, number_4, number_5, cpu) VALUES ('FRA','Plain','#006699','#FFFFFF',1,5,3,7,10,'false')";
	    	db.execSQL(sql);
	    	
	    	sql = 	"INSERT INTO Teams (name, shirt_style, shirt_color, number_color, number_1, number_2, number_3, number_4, number_5, cpu) VALUES ('CZE','Plain','#FF0000','#FFFFFF',1,5,17,10,15,'false')";
	    	db.execSQL(sql);
	    	
	    	sql = 	"INSERT INTO Teams (name, shirt_style, shirt_color, number_color, number_1, number_2, number_3, number_4, number_5, cpu) VALUES ('GER','Plain','#FFFFFF','#000000',1,16,17,8,23,'false')";
	    	db.execSQL(sql);
	    	
	    	sql = 	"INSERT INTO Teams (name, shirt_style, shirt_color, number_color, number_1, number_2, number_3, number_4, number_5, cpu) VALUES ('GRE','Plain','#006699','#FFFFFF',1,5,21,10,7,'false')";
	    	db.execSQL(sql);
	    	
	    	sql = 	"INSERT INTO Teams (name, shirt_style, shirt_color, number_color, number_1, number_2, number_3, number_4, number_5, cpu) VALUES ('NED','Plain','#FF9900','#000000',1,3,10,11,16,'false')";
	    	db.execSQL(sql);
	    	
	    	sql = 	"INSERT INTO Teams (name, shirt_style, shirt_color, number_color, number_1, number_2, number_3, number_4, number_5, cpu) VALUES ('POL','Plain','#FFFFFF','#FD5357',1,20,7,10,9,'false')";
	    	db.execSQL(sql);
	    	
	    	sql = 	"INSERT INTO Teams (name, shirt_style, shirt_color, number_color, number_1, number_2, number_3, number_4, number_5, cpu) VALUES ('POR','Plain','#990000','#66CC00',1,3,16,17,7,'false')";
	    	db.execSQL(sql);
	    	
	    	sql = 	"INSERT INTO Teams (name, shirt_style, shirt_color, number_color, number_1, number_2, number_3, number_4, number_5, cpu) VALUES ('IRL','Plain','#66CC00','#FFFFFF',1,4,5,11,10,'false')";
	    	db.execSQL(sql);
	    	
	    	sql = 	"INSERT INTO Teams (name, shirt_style, shirt_color, number_color, number_1, number_2, number_3, number_4, number_5, cpu) VALUES ('SWE','Plain','#FFFF00','#3366CC',1,3,9,21,10,'false')";
	    	db.execSQL(sql);
	    	
	    	sql = 	"INSERT INTO Teams (name, shirt_style, shirt_color, number_color, number_1, number_2, number_3, number_4, number_5, cpu) VALUES ('RUS','Plain','#FF0000','#3366CC',1,2,17,10,14,'false')";
	    	db.execSQL(sql);    	
	    	
	    	
	    	// New ids continue after the highest existing rowid, so ordering by id DESC puts these
	    	// appended teams ahead of the version 1 rows in getTeamByOrder.
	    	sql = 	"INSERT INTO Teams (name, shirt_style, shirt_color, number_color, number_1, number_2, number_3, number_4, number_5, cpu) VALUES ('UKR','Plain','#FFFF00','#006699',12,13,4,7,10,'false')";
	    	db.execSQL(sql);
	    	
	    	sql = 	"INSERT INTO Teams (name, shirt_style, shirt_color, number_color, number_1, number_2, number_3, number_4, number_5, cpu) VALUES ('ESP','Plain','#CC0000','#FFFF00',1,15,8,6,21,'false')";
	    	db.execSQL(sql);
	    	
	    	sql = 	"INSERT INTO Teams (name, shirt_style, shirt_color, number_color, number_1, number_2, number_3, number_4, number_5, cpu) VALUES ('ITA','Plain','#006699','#FFFFFF',1,3,16,21,9,'false')";
	    	db.execSQL(sql);
    	}
    }
}
