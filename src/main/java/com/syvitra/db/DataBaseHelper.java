/*
 * Keeps one shared SQLiteOpenHelper for the Sma database. getDataHelperInstance builds it on first
 * use, and onCreate runs each table's create statement from Sma's nested classes. onUpgrade drops
 * those same eight tables and runs onCreate again, so any version change discards all stored rows.
 */
package com.syvitra.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import com.syvitra.db.Sma.Aim;
import com.syvitra.db.Sma.Clock;
import com.syvitra.db.Sma.Friend;
import com.syvitra.db.Sma.Sleep;
import com.syvitra.db.Sma.Sport;
import com.syvitra.db.Sma.Swatch;
import com.syvitra.db.Sma.Track;
import com.syvitra.db.Sma.Users;

public class DataBaseHelper extends SQLiteOpenHelper {

	/**
	 * Shared instance, null until the first getDataHelperInstance call.
	 */
	public static DataBaseHelper dbHelper;

	/**
	 * The name, factory and version arguments are not used: the file name and version always come
	 * from Sma, and no cursor factory is set.
	 */
	public DataBaseHelper(Context context, String name,
			CursorFactory factory, int version) {
		super(context, Sma.DATABASE_NAME, null, Sma.DATABASE_VERSION);
	}
	/**
	 * Later calls return the cached helper and ignore their context argument.
	 */
	public static DataBaseHelper getDataHelperInstance(Context context){
		if (dbHelper== null) {
			 dbHelper = new DataBaseHelper(context,Sma.DATABASE_NAME,null,Sma.DATABASE_VERSION);
		} 
			return dbHelper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(Users.createUserTBSQL);
		db.execSQL(Swatch.createSWatchTBSQL);
		db.execSQL(Friend.createFriendTBSQL);
		db.execSQL(Sleep.createSleepTBSQL);
		db.execSQL(Sport.createSportTBSQL);
		db.execSQL(Aim.createAIMTBSQL);
		db.execSQL(Clock.createCLOCKTBSQL);
		db.execSQL(Track.createTrackTBSQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Dropping must come first: the create statements have no "if not exists", so running them
		// over existing tables would throw.
		deleteDB(db);
		onCreate(db);
	}

	private void deleteDB(SQLiteDatabase db) {
		String drop_User_TB = "drop table if exists " + Users.USER_TABLE_NAME;
		db.execSQL(drop_User_TB);
		String drop_SWatch_TB = "drop table if exists "
				+ Swatch.SWATCH_TABLE_NAME;
		db.execSQL(drop_SWatch_TB);
		String drop_Friend_TB = "drop table if exists "
				+ Friend.FRIEND_TABLE_NAME;
		db.execSQL(drop_Friend_TB);
		String drop_Sleep_TB = "drop table if exists "
				+ Sleep.SLEEP_TABLE_NAME;
		db.execSQL(drop_Sleep_TB);
		String drop_Sport_TB = "drop table if exists "
				+ Sport.SPORT_TABLE_NAME;
		db.execSQL(drop_Sport_TB);
		String drop_Aim_TB = "drop table if exists "
				+ Aim.AIM_TABLE_NAME;
		db.execSQL(drop_Aim_TB);
		String drop_Clock_TB = "drop table if exists "
				+ Clock.CLOCK_TABLE_NAME;
		db.execSQL(drop_Clock_TB);
		String drop_Track_TB = "drop table if exists "
				+ Track.TRACK_TABLE_NAME;
		db.execSQL(drop_Track_TB);
	}
}
