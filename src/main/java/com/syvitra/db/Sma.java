/*
 * Defines the schema shared by DataBaseHelper and SmaContentProvider. It holds the provider
 * authority, the database file name and version, the codes the provider's UriMatcher returns, and
 * one nested class per table with column names, content URI, MIME types and a create statement.
 * Each create statement is built from its class's own column constants, so renaming a constant
 * renames the stored column. Existing databases keep the old name until DATABASE_VERSION is raised
 * and the tables are rebuilt. Several tables reuse column names such as user_account, mac_Address
 * and sync_status, but each class keeps its own copy of the constant.
 */
package com.syvitra.db;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 手表数据库相关表的字段信息
 */
public class Sma {

	/**
	 * Only static members are used; an instance holds no state.
	 */
	public Sma() {
	}

	/**
	 * Host part of every CONTENT_URI below and of every pattern SmaContentProvider registers, so
	 * changing it moves all of them together.
	 */
	public static final String AUTHORITY = "com.alravia.watch.provider";
	public static final String DATABASE_NAME = "sma.db";
	/**
	 * Raising this makes DataBaseHelper.onUpgrade drop and recreate every table it manages, losing
	 * their rows.
	 */
	public static final int DATABASE_VERSION = 1;

	// uri匹配用户
	public static final int USER_ITEM = 0x10;
	public static final int USER_ITEM_ID = 0x11;
	// uri匹配手环
	public static final int SWATCH_ITEM = 0x20;
	public static final int SWATCH_ITEM_ID = 0x21;
	// uri匹配运动
	public static final int SPORT_ITEM = 0x30;
	public static final int SPORT_ITEM_ID = 0x31;
	// uri匹配睡眠
	public static final int SLEEP_ITEM = 0x40;
	public static final int SLEEP_ITEM_ID = 0x41;
	// uri匹配好友
	public static final int FRIEND_ITEM = 0x60;
	public static final int FRIEND_ITEM_ID = 0x61;
	// uri匹配消息
	public static final int MESSAGE_ITEM = 0x50;
	public static final int MESSAGE_ITEM_ID = 0x51;
	// uri匹配目标
	public static final int AIM_ITEM = 0x70;
	public static final int AIM_ITEM_ID = 0x71;
	// uri匹配闹钟
	public static final int CLOCK_ITEM = 0x80;
	public static final int CLOCK_ITEM_ID = 0x81;
	// uri匹配运动轨迹
	public static final int TRACK_ITEM = 0x90;
	public static final int TRACK_ITEM_ID = 0x91;

	/* 表msg的字段信息 */
	public final static class Message implements BaseColumns {

		public static final String ID = "_id";
		public static final String MSG_TABLE_NAME = "message";
		public static final String Content = "contentString";
		public static final String Type = "msgType";
		public static final String Sender = "sender";
		public static final String Receiver="receiver";
		public static final String Send_time = "send_time";
		public static final String Isuccess = "isuccess";

		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ AUTHORITY + "/" + Message.MSG_TABLE_NAME);
		/**
		 * Built on ContentResolver's vnd.android.cursor.dir base, giving
		 * vnd.android.cursor.dir/message; getType returns it for the collection URI and
		 * CONTENT_ITEM_TYPE for the "/#" form.
		 */
		public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
				+ "/" + Message.MSG_TABLE_NAME;
		public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
				+ "/" + Message.MSG_TABLE_NAME;
		/**
		 * msgType and isuccess default to 0, while content, sender, receiver and send_time are not
		 * null, so an insert lacking any of them is rejected.
		 */
		public static final String createMsgTBSQL = "create table "
				+ Message.MSG_TABLE_NAME + "(" + Message.ID
				+ " INTEGER primary key autoincrement,"
				+ Content + " text not null,"
				+ Type + " int not null default 0,"
				+ Sender
				+ " text not null,"
				+ Receiver + " text not null,"
				+ Send_time + " text not null,"
				+ Isuccess + " int not null default 0 )";
	}

	/* Users表的字段信息 */
	public final static class Users implements BaseColumns {

		/**
		 * ID is the autoincrement key; the rest name the users columns in the order
		 * createUserTBSQL lays them out.
		 */
		public static final String ID = "_id", USER_TABLE_NAME = "users",
				User_Account = "user_account", ClientID = "client_id",
				NICKNAME = "nickName", HIGHT = "hight", WEIGHT = "weight",
				SEX = "sex", Unit = "unit", Age = "age",
				Header_url = "header_url",
				Adrress = "Adrress", MacAddress = "mac_Address";

		/**
		 * Used by query when the caller gives no sort order; ascending _id follows insertion order
		 * because the key is autoincrement.
		 */
		public static final String DEFAULT_ORDER = ID + " asc";

		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ AUTHORITY + "/" + Users.USER_TABLE_NAME);

		public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
				+ "/" + Users.USER_TABLE_NAME;

		public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
				+ "/" + Users.USER_TABLE_NAME;

		/**
		 * Also columns of the users table even though they are declared after the URIs;
		 * createUserTBSQL appends them last.
		 */
		public static final String Aim_steps = "steps_Aim";
		public static final String Device_type = "device_type";

		/**
		 * Besides the key, only user_account and client_id are required. sex defaults to -1, unit
		 * and age default to 0, and hight and weight are nullable REAL. An insert without
		 * user_account makes db.insert return -1, which the provider turns into an SQLException.
		 */
		public static final String createUserTBSQL = "create table "
				+ Users.USER_TABLE_NAME + "(" + Users.ID
				+ " INTEGER primary key autoincrement," + User_Account
				+ " text not null," + ClientID + " text not null," + NICKNAME
				+ " text," + HIGHT + " REAL," + WEIGHT + " REAL," + SEX
				+ " int default -1," + Unit + " int default 0," + Age
				+ " int default 0," + Header_url
				+ " text default NULL," + Adrress + " text," + MacAddress + " text,"+ Device_type + " text,"
				+ Aim_steps + " int)";
	}

	/* 手环信息的字段 */
	public final static class Swatch implements BaseColumns {

		/**
		 * device_mac is the only required column; update_time is stored as text.
		 */
		public static final String ID = "_id",
				SWATCH_TABLE_NAME = "swatch",
				DeviceMac = "device_mac", DeviceName = "deviceName",
				Verison = "verison", UpdateTime = "update_time";

		/**
		 * Sorts newest first by update_time compared as text, so the order is chronological only
		 * if every value uses one fixed-width layout such as yyyy-MM-dd HH:mm:ss.
		 */
		public static final String DEFAULT_ORDER = UpdateTime + " desc";

		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ AUTHORITY + "/" + SWATCH_TABLE_NAME);

		public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
				+ "/" + SWATCH_TABLE_NAME;

		public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
				+ "/" + SWATCH_TABLE_NAME;

		public static final String createSWatchTBSQL = "create table "
				+ SWATCH_TABLE_NAME + "(" + ID
				+ " INTEGER primary key autoincrement," + DeviceMac
				+ " text not null," + DeviceName + " text," + Verison
				+ " text," + UpdateTime + " text)";
	}

	/* 好友信息的字段信息 */
	public final static class Friend implements BaseColumns {

		/**
		 * friend_Id is this table's autoincrement key; the table has no _id column.
		 */
		public static final String Friend_Id = "friend_Id";
		public static final String User_Account = "user_account";
		public static final String Friend_Account = "friend_account";
		public static final String FriendName = "friendName";
		public static final String isFriend = "isFriend";

		public static final String FRIEND_TABLE_NAME = "friends";

		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ AUTHORITY + "/" + FRIEND_TABLE_NAME);

		public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
				+ "/" + FRIEND_TABLE_NAME;
		public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
				+ "/" + FRIEND_TABLE_NAME;

		/**
		 * user_account, friend_account and friendName are required; isFriend is free text and may
		 * be null.
		 */
		public static final String createFriendTBSQL = "create table "
				+ FRIEND_TABLE_NAME + "(" + Friend_Id
				+ " INTEGER primary key autoincrement," + User_Account
				+ " text not null," + Friend_Account + " text not null,"
				+ FriendName + " text not null," + isFriend + " text)";
	}

	/* 睡眠数据表的字段信息 */
	public final static class Sleep implements BaseColumns {

		/**
		 * Key column; createSleepTBSQL shows why it is not assigned automatically.
		 */
		public static final String Sleep_id = "sleep_id";
		public static final String Sleep_date = "sleep_date";
		/**
		 * Same stored name as Sport.Sync, defaulting to 0 on insert.
		 */
		public static final String Sync = "sync_status";
		public static final String Action_time = "action_time";
		public static final String sleep_type = "sleep_type";
		public static final String Sleep_model = "time_type";
		public static final String Insert_time = "insert_time";
		public static final String MacAddress = "mac_Address";
		public static final String User_account = "user_account";

		public static final String SLEEP_TABLE_NAME = "sleep";

		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ AUTHORITY + "/" + SLEEP_TABLE_NAME);

		public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
				+ "/" + SLEEP_TABLE_NAME;
		public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
				+ "/" + SLEEP_TABLE_NAME;

		/**
		 * The declared type long is not INTEGER, so sleep_id is an ordinary primary key rather
		 * than an alias of the rowid. SQLite does not fill it in, and a second row with the same
		 * sleep_id makes the insert fail. insert_time defaults to the local time at insert, as
		 * text in the form YYYY-MM-DD HH:MM:SS.
		 */
		public static final String createSleepTBSQL = "create table "
				+ SLEEP_TABLE_NAME
				+ "("
				+ Sleep_id
				+ " long  primary key,"
				+ Sleep_date
				+ " text not null,"
				+ Sync
				+ " int default 0,"
				+ Action_time
				+ " int not null,"
				+ sleep_type
				+ " int not null,"
				+ Sleep_model
				+ " int not null,"
				+ Insert_time
				+ " DATETIME not null  DEFAULT (datetime('now','localtime')),"
				+ MacAddress + " text not null," + User_account
				+ " text not null )";
	}

	/* 运动数据的字段信息 */
	public final static class Sport implements BaseColumns {

		/**
		 * Key column declared long, so like Sleep.Sleep_id it is not generated by SQLite and
		 * duplicates are rejected.
		 */
		public static final String Sport_ID = "sport_id";
		public static final String UserAccount = "user_account";
		public static final String MacAddress = "mac_Address";
		public static final String CountDate = "count_date";
		public static final String Distance = "distance";
		/**
		 * Required on every insert, unlike distance, calorie and steps, which may be null.
		 */
		public static final String OffSet = "offset";
		public static final String Calorie = "calorie";
		public static final String Steps = "steps";
		public static final String Sync = "sync_status";

		public static final String SPORT_TABLE_NAME = "sport";

		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ AUTHORITY + "/" + SPORT_TABLE_NAME);

		public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
				+ "/" + SPORT_TABLE_NAME;
		public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
				+ "/" + SPORT_TABLE_NAME;

		/**
		 * user_account, mac_Address, count_date and offset are not null; sync_status defaults to
		 * 0.
		 */
		public static final String createSportTBSQL = "create table "
				+ SPORT_TABLE_NAME + "(" + Sport_ID + " long primary key,"
				+ UserAccount + " text not null," + MacAddress
				+ " text not null," + CountDate + " text not null," + Distance
				+ " float," + OffSet + " int not null," + Calorie + " float,"
				+ Steps + " int," + Sync + " int default 0)";
	}

	/* 轨迹数据的字段信息 */
	public final static class Track implements BaseColumns {

		public static final String ID = "_id";
		/**
		 * track_id has no key or unique constraint, so any number of rows may share one value.
		 */
		public static final String Track_ID = "track_id";
		public static final String UserAccount = "user_account";
		public static final String TrackName = "trackName";
		public static final String Sport_status = "sport_status";
		public static final String Latitude = "latitude";
		public static final String Longitude = "longitude";
		public static final String Speed = "speed";
		public static final String Distance = "distance";

		public static final String TRACK_TABLE_NAME = "track";

		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ AUTHORITY + "/" + TRACK_TABLE_NAME);

		public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
				+ "/" + TRACK_TABLE_NAME;
		public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
				+ "/" + TRACK_TABLE_NAME;

		/**
		 * Only user_account and trackName are required; sport_status defaults to 0, and the
		 * position, speed and distance columns may be null.
		 */
		public static final String createTrackTBSQL = "create table "
				+ TRACK_TABLE_NAME + "(" + ID
				+ " INTEGER primary key  autoincrement," + Track_ID + " long ,"
				+ UserAccount + " text not null," + TrackName
				+ " text not null," + Sport_status + " int default 0,"
				+ Latitude + " double," + Longitude + " double," + Speed
				+ " float," + Distance + " float)";
	}

	/* 自定义目标的字段信息 */
	public final static class Aim implements BaseColumns {

		public static final String ID = "_id";
		/**
		 * Stored as userAccount, unlike the user_account spelling used by the other tables, so
		 * selections on aim_tb must use this constant.
		 */
		public static final String User_Account = "userAccount";
		public static final String Distance = "distance";
		public static final String Calories = "calories";
		public static final String Steps = "steps";
		public static final String Sleeplong = "sleep_long";

		public static final String AIM_TABLE_NAME = "aim_tb";

		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ AUTHORITY + "/" + AIM_TABLE_NAME);

		public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
				+ "/" + AIM_TABLE_NAME;
		public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
				+ "/" + AIM_TABLE_NAME;

		/**
		 * Every measure column defaults to 0 when omitted, so a row inserted with only userAccount
		 * reads back as zeros.
		 */
		public static final String createAIMTBSQL = "create table "
				+ AIM_TABLE_NAME
				+ "("
				+ ID
				+ " INTEGER PRIMARY KEY ASC AUTOINCREMENT,"
				+ User_Account
				+ " TEXT,"
				+ Distance
				+ " REAL    DEFAULT ( 0 ),"
				+ Calories
				+ " REAL    DEFAULT ( 0 ),"
				+ Steps
				+ " INTEGER DEFAULT ( 0 ),"
				+ Sleeplong + " REAL    DEFAULT ( 0 ))";
	}

	/* 自定义闹钟的字段信息 */
	public final static class Clock implements BaseColumns {

		/**
		 * Autoincrement key of clock_tb; the table has no _id column.
		 */
		public static final String Clock_ID = "clock_id";
		public static final String User_Account = "user_account";
		/**
		 * clock_time, name, year, month, day and mac_Address are declared REAL. SQLite therefore
		 * converts numeric-looking input to a floating value, e.g. "7" reads back as 7.0, while
		 * text that is not a number is kept as text.
		 */
		public static final String CTime = "clock_time";
		public static final String ClockName = "name";
		public static final String YEAR = "year";
		public static final String MONTH = "month";
		public static final String DAY = "day";
		public static final String MacAddress = "mac_Address";
		public static final String Sync = "sync";
		public static final String REPEAT = "repeat";
		public static final String ClockOpen = "clockOpen";

		/**
		 * One flag column per weekday, each an INTEGER defaulting to 0, like sync, repeat and
		 * clockOpen.
		 */
		public static final String MONDAY = "mon_day";
		public static final String TUESDAY = "tues_day";
		public static final String WESDAY = "wes_day";
		public static final String THURDAY = "thur_day";
		public static final String FRIDDAY = "frid_day";
		public static final String STADAY = "sta_day";
		public static final String SUNDAY = "sun_day";

		public static final String CLOCK_TABLE_NAME = "clock_tb";

		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ AUTHORITY + "/" + CLOCK_TABLE_NAME);

		public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
				+ "/" + CLOCK_TABLE_NAME;
		public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
				+ "/" + CLOCK_TABLE_NAME;

		/**
		 * No column is NOT NULL, so any subset of columns may be inserted; omitted flags read back
		 * as 0.
		 */
		public static final String createCLOCKTBSQL = "create table "
				+ CLOCK_TABLE_NAME
				+ "("
				+ Clock_ID
				+ " INTEGER PRIMARY KEY ASC AUTOINCREMENT,"
				+ User_Account
				+ " TEXT,"
				+ CTime
				+ " REAL,"
				+ ClockName
				+ " REAL ,"
				+ YEAR
				+ " REAL,"
				+ MONTH
				+ " REAL,"
				+ DAY
				+ " REAL,"
				+ MacAddress
				+ " REAL,"
				+ Sync
				+ " INTEGER DEFAULT(0),"
				+ REPEAT
				+ " INTEGER DEFAULT ( 0 ),"
				+ ClockOpen
				+ " INTEGER DEFAULT ( 0 ),"
				+ MONDAY
				+ " INTEGER DEFAULT ( 0 ),"
				+ TUESDAY
				+ " INTEGER DEFAULT ( 0 ),"
				+ WESDAY
				+ " INTEGER DEFAULT ( 0 ),"
				+ THURDAY
				+ " INTEGER DEFAULT ( 0 ),"
				+ FRIDDAY
				+ " INTEGER DEFAULT ( 0 ),"
				+ STADAY
				+ " INTEGER DEFAULT ( 0 ),"
				+ SUNDAY + " INTEGER DEFAULT ( 0 ))";

	}

}
