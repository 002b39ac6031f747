/*
 * Serves the Sma tables through Android's ContentProvider interface. The static UriMatcher turns a
 * content URI into a table code. update, insert, delete and query each map that code to a table
 * name and run the call on the writable database of the shared DataBaseHelper fetched in onCreate.
 * A collection URI and its "/#" form reach the same table, and the URI id is never added to the
 * selection, so callers filter rows through selection themselves. getType answers for all nine
 * registered tables, while the four data methods accept seven and throw IllegalArgumentException
 * for friend and message URIs.
 */
package com.syvitra.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.syvitra.db.Sma.Aim;
import com.syvitra.db.Sma.Clock;
import com.syvitra.db.Sma.Friend;
import com.syvitra.db.Sma.Message;
import com.syvitra.db.Sma.Sleep;
import com.syvitra.db.Sma.Sport;
import com.syvitra.db.Sma.Swatch;
import com.syvitra.db.Sma.Track;
import com.syvitra.db.Sma.Users;

public class SmaContentProvider extends ContentProvider {

	/**
	 * Shared helper obtained in onCreate; each data call opens the writable database through it.
	 */
	private DataBaseHelper dbHelper;

	/**
	 * Returns NO_MATCH (-1) for any URI not registered below, which every method then rejects with
	 * IllegalArgumentException.
	 */
	public static final UriMatcher uriMatcher = new UriMatcher(
			UriMatcher.NO_MATCH);

	// uri匹配的初始化
	static {
		uriMatcher.addURI(Sma.AUTHORITY, Users.USER_TABLE_NAME, Sma.USER_ITEM);
		uriMatcher.addURI(Sma.AUTHORITY, Users.USER_TABLE_NAME + "/#",
				Sma.USER_ITEM_ID);
		uriMatcher.addURI(Sma.AUTHORITY, Swatch.SWATCH_TABLE_NAME,
				Sma.SWATCH_ITEM);
		uriMatcher.addURI(Sma.AUTHORITY, Swatch.SWATCH_TABLE_NAME + "/#",
				Sma.SWATCH_ITEM_ID);
		uriMatcher.addURI(Sma.AUTHORITY, Sport.SPORT_TABLE_NAME, Sma.SPORT_ITEM);
		uriMatcher.addURI(Sma.AUTHORITY, Sport.SPORT_TABLE_NAME + "/#",
				Sma.SPORT_ITEM_ID);
		uriMatcher.addURI(Sma.AUTHORITY, Sleep.SLEEP_TABLE_NAME, Sma.SLEEP_ITEM);
		uriMatcher.addURI(Sma.AUTHORITY, Sleep.SLEEP_TABLE_NAME + "/#",
				Sma.SLEEP_ITEM_ID);
		uriMatcher.addURI(Sma.AUTHORITY, Friend.FRIEND_TABLE_NAME,
				Sma.FRIEND_ITEM);
		uriMatcher.addURI(Sma.AUTHORITY, Friend.FRIEND_TABLE_NAME + "/#",
				Sma.FRIEND_ITEM_ID);
		uriMatcher.addURI(Sma.AUTHORITY, Message.MSG_TABLE_NAME,
				Sma.MESSAGE_ITEM);
		uriMatcher.addURI(Sma.AUTHORITY, Message.MSG_TABLE_NAME + "/#",
				Sma.MESSAGE_ITEM_ID);
		uriMatcher.addURI(Sma.AUTHORITY, Aim.AIM_TABLE_NAME,
				Sma.AIM_ITEM);
		uriMatcher.addURI(Sma.AUTHORITY, Aim.AIM_TABLE_NAME + "/#",
				Sma.AIM_ITEM_ID);
		uriMatcher.addURI(Sma.AUTHORITY, Clock.CLOCK_TABLE_NAME,
				Sma.CLOCK_ITEM);
		uriMatcher.addURI(Sma.AUTHORITY, Clock.CLOCK_TABLE_NAME + "/#",
				Sma.CLOCK_ITEM_ID);
		uriMatcher.addURI(Sma.AUTHORITY, Track.TRACK_TABLE_NAME,
				Sma.TRACK_ITEM);
		uriMatcher.addURI(Sma.AUTHORITY, Track.TRACK_TABLE_NAME + "/#",
				Sma.TRACK_ITEM_ID);
	}

	/**
	 * Returns the row count from SQLiteDatabase.update. The id in a "/#" URI is not applied, so a
	 * null selection updates every row of the table, even for .../users/3.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {

		int count = 0;
		String tableName;
		int match = uriMatcher.match(uri);

		// Each flag joins a table's collection and single-row codes, so both URI forms resolve to
		// the same table.
		boolean userURIMatch = (match == Sma.USER_ITEM || match == Sma.USER_ITEM_ID);
		boolean swatchURIMatch = (match == Sma.SWATCH_ITEM || match == Sma.SWATCH_ITEM_ID);
		boolean sportURIMatch = (match == Sma.SPORT_ITEM || match == Sma.SPORT_ITEM_ID);
		boolean sleepURIMatch = (match == Sma.SLEEP_ITEM || match == Sma.SLEEP_ITEM_ID);
		boolean aimURIMatch = (match == Sma.AIM_ITEM || match == Sma.AIM_ITEM_ID);
		boolean clockURIMatch = (match == Sma.CLOCK_ITEM || match == Sma.CLOCK_ITEM_ID);
		boolean trackURIMatch = (match == Sma.TRACK_ITEM || match == Sma.TRACK_ITEM_ID);

		if (userURIMatch) {
			tableName = Users.USER_TABLE_NAME;
		} else if (swatchURIMatch) {
			tableName = Swatch.SWATCH_TABLE_NAME;
		} else if (sportURIMatch) {
			tableName = Sport.SPORT_TABLE_NAME;
		} else if (aimURIMatch) {
			tableName = Aim.AIM_TABLE_NAME;
		} else if (sleepURIMatch) {
			tableName = Sleep.SLEEP_TABLE_NAME;
		}  else if (clockURIMatch) {
			tableName = Clock.CLOCK_TABLE_NAME;
		} else if (trackURIMatch) {
			tableName = Track.TRACK_TABLE_NAME;
		} else {
			throw new IllegalArgumentException("Unknown URI" + uri);
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		count = db.update(tableName, values, selection, selectionArgs);
		// Observers of the URI are notified even when no row changed.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	/**
	 * Collection codes map to the dir type and "/#" codes to the item type, e.g. .../sleep/3 gives
	 * vnd.android.cursor.item/sleep.
	 */
	@Override
	public String getType(Uri uri) {
		String type = null;
		switch (uriMatcher.match(uri)) {
		case Sma.USER_ITEM:
			type = Users.CONTENT_TYPE;
			break;
		case Sma.USER_ITEM_ID:
			type = Users.CONTENT_ITEM_TYPE;
			break;
		case Sma.SWATCH_ITEM:
			type = Swatch.CONTENT_TYPE;
			break;
		case Sma.SWATCH_ITEM_ID:
			type = Swatch.CONTENT_ITEM_TYPE;
			break;
		case Sma.SPORT_ITEM:
			type = Sport.CONTENT_TYPE;
			break;
		case Sma.SPORT_ITEM_ID:
			type = Sport.CONTENT_ITEM_TYPE;
			break;
		case Sma.SLEEP_ITEM:
			type = Sleep.CONTENT_TYPE;
			break;
		case Sma.SLEEP_ITEM_ID:
			type = Sleep.CONTENT_ITEM_TYPE;
			break;
		case Sma.FRIEND_ITEM:
			type = Friend.CONTENT_TYPE;
			break;
		case Sma.FRIEND_ITEM_ID:
			type = Friend.CONTENT_ITEM_TYPE;
			break;
		case Sma.MESSAGE_ITEM:
			type = Message.CONTENT_TYPE;
			break;
		case Sma.MESSAGE_ITEM_ID:
			type = Message.CONTENT_ITEM_TYPE;
			break;
		case Sma.AIM_ITEM:
			type = Aim.CONTENT_TYPE;
			break;
		case Sma.AIM_ITEM_ID:
			type = Aim.CONTENT_ITEM_TYPE;
			break;
		case Sma.CLOCK_ITEM:
			type = Clock.CONTENT_TYPE;
			break;
		case Sma.CLOCK_ITEM_ID:
			type = Clock.CONTENT_ITEM_TYPE;
			break;
		case Sma.TRACK_ITEM:
			type = Track.CONTENT_TYPE;
			break;
		case Sma.TRACK_ITEM_ID:
			type = Track.CONTENT_ITEM_TYPE;
			break;
		default:
			// Reached only by unregistered URIs, since each registered code has its own case.
			throw new IllegalArgumentException("Unknown URI" + uri);
		}
		return type;
	}

	/**
	 * The new row id is appended to the incoming URI, so inserting through .../users returns
	 * .../users/5 when SQLite assigns rowid 5.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {

		Uri insertUri = null;
		String tableName;

		int match = uriMatcher.match(uri);

		boolean userURIMatch = (match == Sma.USER_ITEM || match == Sma.USER_ITEM_ID);
		boolean swatchURIMatch = (match == Sma.SWATCH_ITEM || match == Sma.SWATCH_ITEM_ID);
		boolean sportURIMatch = (match == Sma.SPORT_ITEM || match == Sma.SPORT_ITEM_ID);
		boolean sleepURIMatch = (match == Sma.SLEEP_ITEM || match == Sma.SLEEP_ITEM_ID);
		boolean aimURIMatch = (match == Sma.AIM_ITEM || match == Sma.AIM_ITEM_ID);
		boolean clockURIMatch = (match == Sma.CLOCK_ITEM || match == Sma.CLOCK_ITEM_ID);
		boolean trackURIMatch = (match == Sma.TRACK_ITEM || match == Sma.TRACK_ITEM_ID);

		if (userURIMatch) {
			tableName = Users.USER_TABLE_NAME;
		} else if (swatchURIMatch) {
			tableName = Swatch.SWATCH_TABLE_NAME;
		} else if (sportURIMatch) {
			tableName = Sport.SPORT_TABLE_NAME;
		} else if (aimURIMatch) {
			tableName = Aim.AIM_TABLE_NAME;
		} else if (sleepURIMatch) {
			tableName = Sleep.SLEEP_TABLE_NAME;
		}  else if (clockURIMatch) {
			tableName = Clock.CLOCK_TABLE_NAME;
		} else if (trackURIMatch) {
			tableName = Track.TRACK_TABLE_NAME;
		} else {
			throw new IllegalArgumentException("Unknown URI" + uri);
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		long rowId;
		// nullColumnHack is null, so values must name at least one column. An empty values set, or
		// one that breaks a not-null or key constraint, makes insert return -1, which the else
		// branch turns into an SQLException.
		rowId = db.insert(tableName, null, values);

		if (rowId > 0) {
			insertUri = ContentUris.withAppendedId(uri, rowId);
			// Notifies the new row's URI; observers on the collection URI hear it only if
			// registered with notifyForDescendants true.
			getContext().getContentResolver().notifyChange(insertUri, null);
		} else {
			throw new SQLException("Failed to insert row into" + uri);
		}
		return insertUri;
	}

	/**
	 * Returns true without opening the file; SQLiteOpenHelper creates or upgrades the database on
	 * the first getWritableDatabase call.
	 */
	@Override
	public boolean onCreate() {
		dbHelper = DataBaseHelper.getDataHelperInstance(getContext());
		return true;
	}

	/**
	 * A null selection removes every row of the table; the id in a "/#" URI is ignored here too.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {

		int rt = 0;
		String tableName;
		int match = uriMatcher.match(uri);

		boolean userURIMatch = (match == Sma.USER_ITEM || match == Sma.USER_ITEM_ID);
		boolean swatchURIMatch = (match == Sma.SWATCH_ITEM || match == Sma.SWATCH_ITEM_ID);
		boolean sportURIMatch = (match == Sma.SPORT_ITEM || match == Sma.SPORT_ITEM_ID);
		boolean sleepURIMatch = (match == Sma.SLEEP_ITEM || match == Sma.SLEEP_ITEM_ID);
		boolean aimURIMatch = (match == Sma.AIM_ITEM || match == Sma.AIM_ITEM_ID);
		boolean clockURIMatch = (match == Sma.CLOCK_ITEM || match == Sma.CLOCK_ITEM_ID);
		boolean trackURIMatch = (match == Sma.TRACK_ITEM || match == Sma.TRACK_ITEM_ID);

		if (userURIMatch) {
			tableName = Users.USER_TABLE_NAME;
		} else if (swatchURIMatch) {
			tableName = Swatch.SWATCH_TABLE_NAME;
		} else if (sportURIMatch) {
			tableName = Sport.SPORT_TABLE_NAME;
		} else if (aimURIMatch) {
			tableName = Aim.AIM_TABLE_NAME;
		} else if (sleepURIMatch) {
			tableName = Sleep.SLEEP_TABLE_NAME;
		}  else if (clockURIMatch) {
			tableName = Clock.CLOCK_TABLE_NAME;
		} else if (trackURIMatch) {
			tableName = Track.TRACK_TABLE_NAME;
		} else {
			throw new IllegalArgumentException("Unknown URI" + uri);
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		rt = db.delete(tableName, selection, selectionArgs);
		// 删除运动数据时不通知观察者
		if (!tableName.equals(Sport.SPORT_TABLE_NAME)) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return rt;
	}

	/**
	 * Reads through the writable database. Only users and swatch get a default order;
	 * TextUtils.isEmpty treats null and "" alike, so a users query with sortOrder "" sorts by _id
	 * asc.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor res = null;
		String tableName;
		int match = uriMatcher.match(uri);
		boolean userURIMatch = (match == Sma.USER_ITEM || match == Sma.USER_ITEM_ID);
		boolean swatchURIMatch = (match == Sma.SWATCH_ITEM || match == Sma.SWATCH_ITEM_ID);
		boolean sportURIMatch = (match == Sma.SPORT_ITEM || match == Sma.SPORT_ITEM_ID);
		boolean sleepURIMatch = (match == Sma.SLEEP_ITEM || match == Sma.SLEEP_ITEM_ID);
		boolean aimURIMatch = (match == Sma.AIM_ITEM || match == Sma.AIM_ITEM_ID);
		boolean clockURIMatch = (match == Sma.CLOCK_ITEM || match == Sma.CLOCK_ITEM_ID);
		boolean trackURIMatch = (match == Sma.TRACK_ITEM || match == Sma.TRACK_ITEM_ID);

		// Starts as the caller's order, so tables with no default pass it through unchanged, and a
		// null order leaves row order to SQLite.
		String orderBy = sortOrder;
		if (userURIMatch) {
			if (TextUtils.isEmpty(sortOrder)) {
				orderBy = Users.DEFAULT_ORDER;
			} else {
				orderBy = sortOrder;
			}
			tableName = Users.USER_TABLE_NAME;
		} else if (swatchURIMatch) {
			if (TextUtils.isEmpty(sortOrder)) {
				orderBy = Swatch.DEFAULT_ORDER;
			} else {
				orderBy = sortOrder;
			}
			tableName = Swatch.SWATCH_TABLE_NAME;
		} else if (sportURIMatch) {
			tableName = Sport.SPORT_TABLE_NAME;
		} else if (aimURIMatch) {
			tableName = Aim.AIM_TABLE_NAME;
		} else if (sleepURIMatch) {
			tableName = Sleep.SLEEP_TABLE_NAME;
		}  else if (clockURIMatch) {
			tableName = Clock.CLOCK_TABLE_NAME;
		} else if (trackURIMatch) {
			tableName = Track.TRACK_TABLE_NAME;
		} else {
			throw new IllegalArgumentException("Unknown URI" + uri);
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// No grouping or having clause is used; the returned cursor belongs to the caller, who
		// must close it.
		res = db.query(tableName, projection, selection, selectionArgs, null,
				null, orderBy);
		return res;
	}
}
