/*
 * Stores and reads fitness-tracker data for one user account in a local SQLite database: interval
 * sport records, a user profile, one aim row, timed sleep events and alarm clocks. Some calls go
 * through the helper's SQLiteDatabase directly, and others go through the ContentResolver with the
 * Sma content URIs. The sport and sleep writers share a lazily opened db field that closeDB
 * releases; the other methods take their own handle from DataBaseHelper.getDataHelperInstance.
 * getOneDaySleepData turns one night's raw sleep events into totals on a SleepEntity. It also
 * leaves an ordered timeline in slist, which getSlist exposes afterwards.
 */
package com.syvitra.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.syvitra.db.entity.AimEntity;
import com.syvitra.db.entity.SleepEntity;
import com.syvitra.db.entity.SportEntity;
import com.syvitra.db.entity.UserEntity;
import com.syvitra.entity.ClockEntity;
import com.syvitra.entity.SleepStatusObject;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class SmaDao {

	private Context mContext;
	/**
	 * Timeline built by the latest getOneDaySleepData call that finds a wake-up. It is cleared and
	 * refilled in place each time, so a list obtained earlier from getSlist changes with it unless
	 * setSlist has swapped in another list.
	 */
	private ArrayList<SleepStatusObject> slist= new ArrayList<SleepStatusObject>();
	/**
	 * Shared handle used only by addSportData and addSleepData. It is opened on first need and
	 * reopened after closeDB sets it back to null.
	 */
	private SQLiteDatabase db;
	DataBaseHelper dbHelper;
	
	/**
	 * Orders integers from largest to smallest, e.g. sorting [1350, 1480] gives [1480, 1350];
	 * getOneDaySleepData relies on this so that index 0 holds the latest fall-asleep minute.
	 */
	Comparator<Integer> timeComparator = new Comparator<Integer>() {
		
		@Override
		public int compare(Integer pre, Integer next) {
			//按照由晚到早的时间降序排序
			return next > pre ? 1:(next.intValue() == pre.intValue()? 0: -1);
		}
	};
	
	public SmaDao(Context context){
		mContext = context;
		dbHelper = DataBaseHelper.getDataHelperInstance(mContext);
	}
	
	public void closeDB(){
		// Does nothing when the handle was never opened or is already closed. Resetting it to null
		// makes the next sport or sleep write open a fresh one.
		if(db != null && db.isOpen()){
			Log.i("TAG", "-->>> closeDB");
			db.close();
			db = null;
		}
	}
	
	/**
	 * 保存一条运动记录
	 * @param sport
	 * @param User_Account
	 */
	public void addSportData(SportEntity sport, String User_Account){
		// Rows are keyed by account, offset and count_date: the delete below removes any earlier
		// row with the same three values, so the insert replaces it instead of adding a duplicate.
		// A null sport or an empty account writes nothing.
		if(sport == null || User_Account == null || "".equals(User_Account)){
			return;
		}
		
		 // Opens the shared handle only when it is missing or was closed by closeDB.
		 if(db == null || !db.isOpen()){
			 db = dbHelper.getReadableDatabase();
		 }
		 
		 //先删除已有的记录
		 db.delete("sport", "user_account = ? and offset = ? and count_date = ? ", new String[]{User_Account, String.valueOf(sport.getOffSet()),  sport.getCountDate()});
		 
		ContentValues values = new ContentValues();
		 
		 //然后插入新的当前日期记录
		 values.put("sport_id", sport.getSport_id());
		 values.put("user_account", User_Account);
		 String macAddress = sport.getMacAddress();
		 // A missing MAC address is stored as an empty string rather than NULL.
		 if(macAddress == null)macAddress = "";
		 values.put("mac_Address", macAddress);
		 values.put("sync_status", sport.getSync());
		 values.put("offset", sport.getOffSet());
		 values.put("distance", sport.getDistance());
		 values.put("count_date", sport.getCountDate().toString());
		 values.put("steps", sport.getSteps());
		 values.put("calorie", sport.getCalorie());
		 db.insert("sport", null, values);
	}
	

	/**
	 * 获取某一段时间内的运动数据
	 * @param start_date 开始时的日期
	 * @param end_date   结束时的日期
	 * @return
	 */
	public ArrayList<SportEntity> getPeriodData(String start_date, String end_date){

		// Null or empty bounds give null, while a range with no rows gives an empty list, so
		// callers must handle both. The filter is on count_date alone, so rows of every account
		// are returned, and offset is not copied into the entities.
		if(end_date == null || "".equals(end_date) || start_date == null || start_date.equals("")){
			return null;
		}
		 
		ContentResolver resolver = mContext.getContentResolver();

		// BETWEEN includes both ends, so rows dated exactly start_date or end_date are returned.
		// No sort order is given, so rows come back in whatever order the provider yields.
		Cursor cursor =resolver.query(Sma.Sport.CONTENT_URI, null, "count_date BETWEEN ? AND ? ",new String[]{start_date, end_date} , null);

		ArrayList<SportEntity> splist = new ArrayList<SportEntity>();
		
		// Checking the count before moveToFirst keeps the do-while from reading a row of an empty
		// cursor.
		if(cursor != null && cursor.getCount() > 0){
			cursor.moveToFirst();
			do{
				SportEntity sport = new SportEntity();
				sport.setCalorie(cursor.getFloat(cursor.getColumnIndex("calorie")));
				sport.setSteps(cursor.getInt(cursor.getColumnIndex("steps")));
				sport.setUserAccount(cursor.getString(cursor.getColumnIndex("user_account")));
				sport.setSprot_type(0);
				String dateString = cursor.getString(cursor.getColumnIndex("count_date"));
				sport.setCountDate(dateString);
				sport.setDistance(cursor.getFloat(cursor.getColumnIndex("distance")));
				splist.add(sport);
			}while(cursor.moveToNext());
		}
		if(cursor != null) cursor.close();

		return splist;
	}
	
	
	/**
	 * 获取某一天的运动数据list
	 * @param today_date
	 * @return
	 */
	public ArrayList<SportEntity> getTodaySportListData(String today_date){
		// Same mapping as getPeriodData, but for one date and with offset filled in. There is
		// again no account filter, and the result is null only for an empty date.
		if(today_date == null || "".equals(today_date)){
			return null;
		}
		 
		ContentResolver resolver = mContext.getContentResolver();
		Cursor cursor =resolver.query(Sma.Sport.CONTENT_URI, null, "count_date= ? ",new String[]{today_date} , null);

		ArrayList<SportEntity> splist = new ArrayList<SportEntity>();
		
		if(cursor != null && cursor.getCount() > 0){
			cursor.moveToFirst();
			do{
				SportEntity sport = new SportEntity();
				sport.setCalorie(cursor.getFloat(cursor.getColumnIndex("calorie")));
				sport.setSteps(cursor.getInt(cursor.getColumnIndex("steps")));
				sport.setOffSet(cursor.getInt(cursor.getColumnIndex("offset")));
				sport.setUserAccount(cursor.getString(cursor.getColumnIndex("user_account")));
				sport.setSprot_type(0);
				String dateString = cursor.getString(cursor.getColumnIndex("count_date"));
				sport.setCountDate(dateString);
				sport.setDistance(cursor.getFloat(cursor.getColumnIndex("distance")));
				splist.add(sport);
			}while(cursor.moveToNext());
		}
		if(cursor != null) cursor.close();

		return splist;
	}
	
	
	/**
	 * 获取当天的运动
	 * @param dayString
	 * @return
	 */
	public SportEntity getCurDaySportData(String dayString, String userAccount){
		
		 // Sums every row of the day for the account into one entity that holds only calorie,
		 // steps and distance; e.g. rows of 1200 and 800 steps give 2000. With no rows it returns
		 // null rather than a zeroed entity.
		 float calorie=0.0f;
		 float distance=0.0f;
		 int total_steps=0;
		 
		ContentResolver resolver = mContext.getContentResolver();
		Cursor cursor =resolver.query(Sma.Sport.CONTENT_URI, null, "count_date= ? and user_account = ?",new String[]{dayString, userAccount} , null);

		ArrayList<SportEntity> splist = new ArrayList<SportEntity>();
		
		SportEntity sportEntity = null;
		if(cursor != null && cursor.getCount() > 0){
			
			// Created only when rows exist, which is what makes the no-data result null.
			sportEntity = new SportEntity();
			cursor.moveToFirst();
			do{
				SportEntity sport = new SportEntity();
				
				sport.setCalorie(cursor.getFloat(cursor.getColumnIndex("calorie")));
				sport.setSteps(cursor.getInt(cursor.getColumnIndex("steps")));
				sport.setUserAccount(cursor.getString(cursor.getColumnIndex("user_account")));
				sport.setSprot_type(0);
				String dateString = cursor.getString(cursor.getColumnIndex("count_date"));
				sport.setCountDate(dateString);
				sport.setOffSet(cursor.getInt(cursor.getColumnIndex("offset")));
				sport.setDistance(cursor.getFloat(cursor.getColumnIndex("distance")));
				splist.add(sport);
				
			}while(cursor.moveToNext());
		
		 }
		if(cursor != null) cursor.close();
		 
		 if(splist.size()>0){

			 StringBuffer logBuffer = new StringBuffer();
			 for(SportEntity s:splist){
				 calorie+=s.getCalorie();
				 total_steps+=s.getSteps();
				 distance+=s.getDistance();
				 String sportLogs = "--运动数据steps : "+s.getSteps()+"----total_steps : "+total_steps+" offset "+s.getOffSet()+" 记录日期 "+s.getCountDate();
				 logBuffer.append("\n");
				 logBuffer.append(sportLogs);
			 }

			 sportEntity.setCalorie(calorie);
			 sportEntity.setSteps(total_steps);
			 sportEntity.setDistance(distance);
		 }
		
		return sportEntity;

	}
	
	/**
	 * 添加用户账户信息
	 * @param user
	 */
	public void addUser(UserEntity user){
		// Inserts a new profile row through the provider without looking for an existing account,
		// so checkUserExist is needed first to avoid a second row for the same account.
		if(user == null){
			return;
		}
		
		ContentResolver resolver = mContext.getContentResolver();
		ContentValues values = new ContentValues();
		
		values.put("user_account", user.getAccount());
		values.put("client_id", user.getClient_id());
		values.put("hight", user.getHight());
		values.put("weight", user.getWeight());
		values.put("sex", user.getSex());
		values.put("age", user.getAge());
		values.put("nickName", user.getNickName());
		values.put("header_url", user.getHeader_url());
		values.put("steps_Aim", user.getAim_steps());
		resolver.insert(Sma.Users.CONTENT_URI, values);
	}
	
	/*
	 * 获取用户的个人资料信息
	 */
	public UserEntity getUserInfo(String userAccount){
		
		 // Reads the first matching users row directly from the database. An unknown account still
		 // yields a non-null UserEntity with none of the fields below filled in, so callers cannot
		 // tell a miss from a blank profile by null; checkUserExist tells them apart.
		 if(userAccount == null || "".equals(userAccount)){
			 return null;
		 }
		 
		 UserEntity user = new UserEntity();
		 
		 DataBaseHelper myDbHelper = DataBaseHelper.getDataHelperInstance(mContext); 
		 SQLiteDatabase db = myDbHelper.getWritableDatabase();
		 Cursor cursor = db.query("users", null, "user_account= ? ", new String[]{userAccount}, null, null, null);
		 
		 if(cursor!=null && cursor.getCount()>0){
			 cursor.moveToFirst();
			 user.setAccount(userAccount);
			 user.setNickName(cursor.getString((cursor.getColumnIndex("nickName"))));
			 user.setClient_id(cursor.getString((cursor.getColumnIndex("client_id"))));
			 user.setHight(cursor.getInt((cursor.getColumnIndex("hight"))));
			 user.setWeight(cursor.getFloat((cursor.getColumnIndex("weight"))));
			 user.setAge(cursor.getInt((cursor.getColumnIndex("age"))));
			 user.setSex(cursor.getInt((cursor.getColumnIndex("sex"))));
			 user.setAddress(cursor.getString((cursor.getColumnIndex("Adrress"))));

		 }
		 if(cursor != null) cursor.close();
		 return user;
	}
	
	/**
	 * 修改用户的个人信息
	 * @param user_account
	 * @param user
	 * @param updateNickName
	 * @return
	 */
	public boolean modifyUserInfo(String user_account, UserEntity user, int updateNickName){
		
		// Returns true when at least one row matched. The row is selected by user_account, while
		// the stored account comes from user.getAccount(), so passing a different account inside
		// user renames the row.
		if(user == null || user_account == null || "".equals(user_account) ){
			return false;
		}
		
		ContentResolver resolver = mContext.getContentResolver();
		ContentValues values = new ContentValues();
		
		values.put("user_account", user.getAccount());
		values.put("client_id",user.getClient_id());
		values.put("hight", user.getHight());
		values.put("weight", user.getWeight());
		values.put("sex", user.getSex());
		values.put("age", user.getAge());
		values.put("header_url", user.getHeader_url());
		
		//为0时同时更新nickName
		if(updateNickName == 0){
			values.put("nickName", user.getNickName());
		}
		
		int rt = resolver.update(Sma.Users.CONTENT_URI, values, "user_account= ? ", new String[]{user_account});

		return rt > 0;
	}
	
	/**
	 * 检查用户是否存在
	 * @param user_account
	 * @return
	 */
	public int checkUserExist(String user_account){
		
		// Returns the _id of the first users row with this account, or -1 when none exists or the
		// account is null or empty.
		int id = -1;
		 if(user_account == null || "".equals(user_account)){
			 return id;
		 }

		 DataBaseHelper myDbHelper = DataBaseHelper.getDataHelperInstance(mContext); 
		 
		 SQLiteDatabase db = myDbHelper.getWritableDatabase();
		 Cursor cursor = db.query("users", new String[]{"_id"}, "user_account = ? ", new String[]{user_account}, null, null, null);
		 
		 if(cursor != null && cursor.getCount() > 0){
			 cursor.moveToFirst();
			 id = cursor.getInt(0);
		 }
		 if(cursor != null) cursor.close();
		return id;
	}	
	
	
	/**
	 * 添加计划
	 */
	public void addAim(String userAccount, AimEntity aim){

		// Nothing is written for a null aim or an empty account. There is no existing-row check,
		// which is why syncAimStep calls this only after finding no aim row.
		if(aim != null && userAccount!= null && !"".equals(userAccount) ){
			ContentResolver resolver = mContext.getContentResolver();
			ContentValues values = new ContentValues();
			values.put("userAccount", userAccount);
			values.put("distance", aim.getDistance());
			values.put("calories",aim.getCalories());
			values.put("steps",aim.getSteps());
			values.put("sleep_long",aim.getSleeplong());
			resolver.insert(Sma.Aim.CONTENT_URI, values);
		}
		
	}
	
	
	
	/**
	 * 修改计划
	 * @param aim
	 */
	public boolean modifyAim(String user, AimEntity aim){
		
		// Selects the aim row by the user argument but writes aim.getAccount() into userAccount,
		// and returns true when a row changed.
		ContentResolver resolver = mContext.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("userAccount", aim.getAccount());
		values.put("distance", aim.getDistance());
		values.put("calories", aim.getCalories());
		values.put("steps", aim.getSteps());
		values.put("sleep_long", aim.getSleeplong());
		int rt = resolver.update(Sma.Aim.CONTENT_URI, values, "userAccount=?", new String[]{user});
		
		return rt > 0;
	}
	
	/**
	 * 同步计划
	 * @param user_account
	 * @param steps
	 * @param user
	 */
	public void syncAimStep(String user_account, int steps, UserEntity user){
		

		// Upserts the step goal. An existing aim row gets only its steps column changed, keeping
		// its stored distance and calories; otherwise a full aim is derived from the profile and
		// inserted via addAim. With no existing row and a null user, nothing is written.
		ContentResolver resolver = mContext.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("steps",steps);
		
		//先查询是否存在，存在更新，不存在插入
		Cursor cursor = resolver.query(Sma.Aim.CONTENT_URI, null, "userAccount= ? ", new String[]{ user_account }, null);
		if(cursor != null && cursor.getCount() > 0){
		   resolver.update(Sma.Aim.CONTENT_URI, values, "userAccount=?", new String[]{user_account});
		}else{
		
			 AimEntity entity = new AimEntity();
			 
			 if(user != null){
				
				 // Sex code 1 takes the first coefficient pair and any other value takes the
				 // second. For example, weight 70 and 10000 steps give 0.00055*70*10000 = 385 kcal
				 // and 10000*0.75/1000 = 7.5 km; weight 50 in the other branch gives 230 kcal and
				 // 6.5 km.
				 if(user.getSex().intValue()==1){
					 // 男 = 0.00055 Kcal/kg/步  步长=0.75米
					 float mcalories=(float) (0.00055*user.getWeight()*steps);
					 float mdistance = (float) ((steps * 0.75)/1000);
					 entity.setCalories(mcalories);
					 entity.setDistance(mdistance);
					 entity.setSteps(steps);
				 }else{
					 // 女 = 0.00046 Kcal/kg/步  步长=0.65米
					 float mcalories=(float) (0.00046*user.getWeight()*steps);
					 float mdistance = (float) ((steps * 0.65)/1000);
					 entity.setCalories(mcalories);
					 entity.setDistance(mdistance);
					 entity.setSteps(steps);
				 }

				 addAim(user_account, entity);
			 }
		}
		// The cursor stays open through the update or insert and is closed here for both branches.
		if(cursor != null) cursor.close();
		

	}
	
	/**
	 * 获取目标计划
	 * @return
	 */
	public AimEntity getAim(String userAccount){
		
		 // Returns null for an empty account or when no aim_tb row exists; otherwise it returns
		 // the first row's goals.
		 if(userAccount == null || userAccount.equals("")){
			 return null;
		 }
		 
		 AimEntity aim = null;

		 DataBaseHelper myDbHelper = DataBaseHelper.getDataHelperInstance(mContext); 
		 SQLiteDatabase db = myDbHelper.getWritableDatabase();
		 Cursor cursor = db.query("aim_tb", null, "userAccount= ? ", new String[]{userAccount}, null, null, null);
		 
		 if(cursor!=null && cursor.getCount()>0){
			 
			 aim = new AimEntity();
			 cursor.moveToFirst();
			 aim.setAccount(userAccount);
			 aim.setSteps(cursor.getInt(cursor.getColumnIndex("steps")));
			 aim.setDistance(cursor.getFloat(cursor.getColumnIndex("distance")));
			 aim.setCalories(cursor.getFloat(cursor.getColumnIndex("calories")));
			 aim.setSleeplong(cursor.getFloat(cursor.getColumnIndex("sleep_long")));
		 }
		 if(cursor != null) cursor.close();
		 return aim;
	}

	
	/**
	 * 添加一条睡眠时间
	 * @param userAccount
	 * @param sleep
	 */
	public void addSleepData(String userAccount, SleepEntity sleep){
		// The delete matches sleep_id alone, not the account, so saving a record replaces any
		// earlier row with the same id.
		if(userAccount == null || "".equals(userAccount) || sleep == null){
			return;
		}
		
		 if(db == null || !db.isOpen()){
			 db = dbHelper.getReadableDatabase();
		 }
		 
		 db.delete("sleep", "sleep_id = ? ", new String[]{String.valueOf(sleep.getSleep_id())});
		 
		 ContentValues values = new ContentValues();
		 String sleep_date = sleep.getSleep_date();
		 values.put("user_account", userAccount);
		 values.put("sleep_id", sleep.getSleep_id());
		 values.put("sleep_date",sleep_date);
		 values.put("action_time", sleep.getActionTime());
		 values.put("time_type", sleep.getSleep_model());
		 values.put("sleep_type", sleep.getSleep_type());
		 String macAddress = sleep.getMacAddress();
		 if(macAddress == null)macAddress = "";
		 values.put("mac_Address", macAddress);
		 db.insert("sleep", null, values);
	}
	
	/**
	 * Returns today's date shifted by index_day days as zero-padded year-month-day text. Calendar
	 * is lenient by default, so a day past the month end rolls into the next month and a negative
	 * offset rolls into the previous one.
	 */
	private String getCurDate(int index_day){
		 //得到当前日期 : 日期相加减得到偏移后的日期
	     Calendar calendar=Calendar.getInstance();
	     
	     int day_index = calendar.get(Calendar.DATE);
	     calendar.set(Calendar.DATE, day_index+index_day);
	     Date dt = calendar.getTime();
	     DateFormat ft = 
	     new SimpleDateFormat ("yyyy-MM-dd");
	     
	     return ft.format(dt);
	}
	
	/**
	 * 睡眠数据返回对象，提公用地方使用
	 */
    public class SleepObject{
    	
    	/**
    	 * Holds one wake-up candidate row read in getOneDaySleepData: action_type holds time_type
    	 * and action_time holds the minute of the day.
    	 */
    	private int action_type;
    	private int action_time;
		private int sleep_type;
		
		public int getAction_type() {
			return action_type;
		}
		public void setAction_type(int action_type) {
			this.action_type = action_type;
		}
		public int getAction_time() {
			return action_time;
		}
		public void setAction_time(int action_time) {
			this.action_time = action_time;
		} 
		public int getSleep_type() {
			return sleep_type;
		}
		public void setSleep_type(int sleep_type) {
			this.sleep_type = sleep_type;
		} 
    }
	
	/**
	 * 根据用户睡眠类型表获取睡眠数据
	 * @param dtString
	 * @param userAccount
	 * @param day_index 相对今天的天数偏移，入睡日期取其前一天
	 * @return
	 */
	public SleepEntity getOneDaySleepData(String dtString, String userAccount, int day_index){
		
		// Times are handled as minutes counted from midnight of the day before dtString, so a
		// minute on dtString itself gets 1440 added; e.g. 07:00 on dtString becomes 1860.
		ArrayList<Integer> sleepList = new ArrayList<Integer>();
		SleepEntity sleepBean = new SleepEntity();
		
		// Stage at the last state switch. The value -1 means there has been no switch yet, so the
		// first stage row adds no duration and only sets the starting point.
		int sleep_status = -1; 
		
		int action_point =0;
		int up_number=0;//夜间醒的次数
		
		int wakeup_time=0;//起床时间
		int wakeup_action_time = 0;//最终起床时间
		
		int deep_time=0;
		int tint_time=0;
		int tint_time2=0;
		int clear_time=0;
		
		DataBaseHelper myDbHelper = DataBaseHelper.getDataHelperInstance(mContext); 
 		SQLiteDatabase db = myDbHelper.getWritableDatabase();
		int default_time = 1200; 
		int fallsleep_time= default_time; //初始化入睡时间默认20:00

		
		// Fall-asleep candidates are sleep_type 1, time_type 1 rows from the previous day at any
		// time, or rows from dtString before minute 300.
		String fallSleep_date = getCurDate(day_index-1);
		//获取入睡时间
		Cursor scursor = db.query("sleep", null, "user_account= ? and sleep_type= ? and time_type= ? and ((sleep_date = ? ) or (sleep_date = ? and action_time< 300 ))", 
				new String[]{userAccount, String.valueOf(1), String.valueOf(1), fallSleep_date, dtString}, null,null,"sleep_date,action_time desc");

		if(scursor != null && scursor.getCount() > 0){
			scursor.moveToFirst();
			do{
				
				String Mysleep_date = scursor.getString(scursor.getColumnIndex("sleep_date"));
				int temp_time = scursor.getInt(scursor.getColumnIndex("action_time"));
				
				// Early-morning rows on dtString are moved past midnight so they rank after the
				// previous evening. For example, 22:30 gives 1350 and 00:40 gives 1480, and after
				// the descending sort 1480 is chosen.
				if(Mysleep_date.equals(dtString) )
					temp_time+=1440;

				sleepList.add(temp_time);
			}while(scursor.moveToNext());

			Collections.sort(sleepList, timeComparator);
			
			fallsleep_time = sleepList.get(0);
		}
		if(scursor != null) scursor.close();

		//入睡时间早于20点时，默认为20点
		if(fallsleep_time < default_time)
		{
			// Values below 1200 are raised to it; with no candidate, the initial 1200 is kept.
			fallsleep_time = default_time;
		}

		//获取起床时间
 		ArrayList<SleepObject> tlist = new ArrayList<SleepObject>();
		// Wake-up candidates are sleep_type 1, time_type 0 rows on dtString in ascending time, so
		// the loop below picks the earliest one inside the window.
		Cursor wcursor = db.query("sleep", null, "user_account= ? and sleep_date = ? and sleep_type= ? and time_type= ? ", 
				new String[]{userAccount,dtString, String.valueOf(1), String.valueOf(0)}, null,null,"sleep_date,action_time asc");

		if(wcursor != null && wcursor.getCount() > 0){
			wcursor.moveToFirst();
			do{
				SleepObject obj = new SleepObject();
				int action_time = wcursor.getInt(wcursor.getColumnIndex("action_time"));
				obj.setAction_time(action_time);
				obj.setSleep_type(wcursor.getInt(wcursor.getColumnIndex("sleep_type")));
				obj.setAction_type(wcursor.getInt(wcursor.getColumnIndex("time_type")));
				
				tlist.add(obj);
			}while(wcursor.moveToNext());
			
		}
		if(wcursor != null) wcursor.close();
		
		if(tlist != null){
			for(SleepObject t:tlist){
				int temp_time = t.action_time;
				temp_time+=1440;
				
				if(t.getSleep_type()== 1 && t.getAction_type()==0)
				{
					// After the 1440 shift, this window excludes minute 180 itself and includes
					// 1020; e.g. a row at 420 becomes 1860 and is taken.
					if(temp_time >1620 && temp_time<=2460 ) //第一条在3:00到17:00之间的记录
					{
						// wakeup_time keeps the raw minute for the later query on dtString, and
						// wakeup_action_time keeps the shifted one for durations.
						wakeup_time = t.action_time;
						wakeup_action_time = temp_time;
						break;
					}
				}
			}
		}

		// Any accepted wake-up minute is above 180, so zero here means no row fell in the window.
		// Every total, the fall-asleep time included, is then reported as 0 and slist is left
		// untouched.
		if(wakeup_time<=0){
			
			sleepBean.setFallsleep_time(0);
			sleepBean.setWeakup_time(0);
			sleepBean.setUp_number(0);
			sleepBean.setDeep_time(0);
			sleepBean.setTint_time(0);
			sleepBean.setClear_time(0);
		
		}else{
			
			sleepBean.setFallsleep_time(fallsleep_time);
			sleepBean.setWeakup_time(wakeup_action_time);
		
			Cursor rtcursor;
			int gotosleep_time = 0;
			
			// A fall-asleep point past midnight lies on the day given by getCurDate(day_index),
			// and the start minute is shifted back into that day; e.g. 1480 becomes 40.
			if(fallsleep_time >=1440){
				fallSleep_date = getCurDate(day_index);
				gotosleep_time  = fallsleep_time - 1440;
				rtcursor = db.query("sleep", null, "user_account = ? and ((sleep_date= ? and action_time>= ? ) and (sleep_date= ? and action_time<= ? )) ", 
						new String[]{userAccount, fallSleep_date, String.valueOf(gotosleep_time), dtString, String.valueOf(wakeup_time)}, null,null,null);
			}else{
				// Otherwise the night spans two dates: rows from the fall-asleep minute onward on
				// the earlier date, or rows up to the wake-up minute on dtString.
				gotosleep_time = fallsleep_time;
				rtcursor = db.query("sleep", null, "user_account = ? and ((sleep_date= ? and action_time>= ? ) or (sleep_date= ? and action_time<= ? )) ", 
						new String[]{userAccount, fallSleep_date, String.valueOf(gotosleep_time), dtString, String.valueOf(wakeup_time)}, null,null,null);
			}

			// The timeline is rebuilt for this night in the order the query returns rows, since
			// the query gives no sort order.
			slist.clear();
			
			if(rtcursor != null && rtcursor.getCount() > 0){
	
				rtcursor.moveToFirst();
				
				do{
					int sleep_model = rtcursor.getInt(rtcursor.getColumnIndex("time_type"));
					int sleep_type = rtcursor.getInt(rtcursor.getColumnIndex("sleep_type"));

					// Every time_type 2 row counts as a waking, before the skips below and even
					// when it repeats the current stage.
					if(sleep_model == 2){
						//醒来的记录时间
						up_number += 1;
					}
					
					// Rows of sleep_type 1 with time_type 1 or 0 are the fall-asleep and wake-up
					// kinds read earlier, and are kept out of both the stage tally and the
					// timeline.
					if(sleep_type == 1 && sleep_model ==1){
						continue;
					}
					
					//不统计趴睡记录
					if(sleep_type == 1 && sleep_model== 0){
						continue;
					}
					
					int action_time = rtcursor.getInt(rtcursor.getColumnIndex("action_time"));
					
					String curData = rtcursor.getString(rtcursor.getColumnIndex("sleep_date"));
					if(curData.equals(dtString))
						action_time+=1440;
					
					//仅在状态切换时累计时长，相同类型的数据只记录状态点
					if(sleep_model != sleep_status){
						
						if(sleep_model == 3){//深睡
							
							if(sleep_status == 2 )
								tint_time2+=(action_time-action_point);
							
							if(sleep_status == 1)
								deep_time+=(action_time-action_point);
						}else if(sleep_model == 2){//醒来
							if(sleep_status == 3 ){
								clear_time+=(action_time-action_point);
							}
						}else if(sleep_model == 1){//浅睡
							if(sleep_status == 2 )
								tint_time+=(action_time-action_point);
						}else{//异常
							// Stage values other than 1, 2 and 3 are dropped; they change neither
							// the switch point nor the timeline.
							continue;
						}
						sleep_status = sleep_model;
						action_point = action_time;
					}
						
					 // Every kept row enters the timeline, including repeats of the current stage
					 // that add no duration.
					 SleepStatusObject obj = new SleepStatusObject();
					 obj.setAction_time(action_time);
					 obj.setAction_type(sleep_model);
					 slist.add(obj);
				}while(rtcursor.moveToNext());
			}
			if(rtcursor != null) rtcursor.close();
			
            // Bracketing markers: type 33 with the fall-asleep minute goes first, and type 34 with
            // the wake-up minute goes last.
            SleepStatusObject fall_obj = new SleepStatusObject();
            fall_obj.setAction_type(33);
            fall_obj.setAction_time(fallsleep_time);
            slist.add(0,fall_obj);

            SleepStatusObject wake_obj = new SleepStatusObject();
            wake_obj.setAction_type(34);
            wake_obj.setAction_time(wakeup_action_time);
            slist.add(wake_obj);

            // Example: falling asleep at 1320 and waking at 1860 give a 540-minute night.
            int sleep_long = wakeup_action_time-fallsleep_time;
            int tint_long = tint_time+tint_time2;
            
            // If a stage total overshoots the night, the night is reported as all deep sleep with
            // no light or awake time; e.g. deep_time 600 against a sleep_long of 540 becomes 540.
            // clear_time already counts as overshooting when it equals the night.
            if(deep_time>sleep_long || tint_long>sleep_long || clear_time>=sleep_long){
            	deep_time=sleep_long;
            	tint_long = 0;
            	clear_time = 0;
            }
            sleepBean.setUp_number(up_number);
			sleepBean.setDeep_time(deep_time);
			sleepBean.setTint_time(tint_long);
			sleepBean.setClear_time(clear_time);	
		}
		
		return sleepBean; 
	}
	
	/*以下是闹钟模块操作*/
	/**
	 * 添加新的闹钟
	 * @param userAccount
	 * @param clock
	 */
	public void addNewClock(String userAccount, ClockEntity clock){
		// Nothing is written for an empty account or a null clock. sync is stored from the entity,
		// and a null MAC address becomes an empty string.
		if(userAccount == null || "".equals(userAccount) || clock == null){
			return;
		}
		
		ContentResolver resolver = mContext.getContentResolver();
		ContentValues values = new ContentValues();
		
		values.put("user_account", userAccount);
		values.put("name", clock.getClockName());
		values.put("clockOpen", clock.getOpenOrClose());
		values.put("clock_time", clock.getClock_time());
		values.put("mon_day", clock.getMon_day());
		values.put("tues_day", clock.getTues_day());
		values.put("wes_day", clock.getWes_day());
		values.put("thur_day", clock.getThur_day());
		values.put("frid_day", clock.getFrid_day());
		values.put("sta_day", clock.getSta_day());
		values.put("sun_day", clock.getSun_day());
		values.put("year", clock.getYear());
		values.put("month", clock.getMonth());
		values.put("day", clock.getDay());
		values.put("repeat", clock.getRepeat());
		values.put("sync", clock.getSync());
		 String macAddress = clock.getMacAddress();
		 if(macAddress == null)macAddress = "";
		values.put("mac_Address", macAddress);
		
		resolver.insert(Sma.Clock.CONTENT_URI, values);
	}
	
	
	/**
	 * 查询闹钟表中闹钟列表
	 * @param userAccount
	 * @return
	 */
	public ArrayList<ClockEntity> queryClockList(String userAccount){
		// Returns null for an empty account and an empty list when the account has no clocks.
		// clock_id becomes the entity id that modifyClock and delClock take; sync is only logged,
		// and mac_Address is not read.
		if(userAccount == null || userAccount.equals("")){
			return null;
		}

		ArrayList<ClockEntity> clist = new ArrayList<ClockEntity>();
		DataBaseHelper myDbHelper = DataBaseHelper.getDataHelperInstance(mContext); 
		SQLiteDatabase db = myDbHelper.getWritableDatabase();
		Cursor cursor = db.query("clock_tb", null, "user_account= ? ", new String[]{userAccount}, null, null, null);

		if(cursor!=null && cursor.getCount()>0){
			cursor.moveToFirst();
			do{
				 ClockEntity entity = new ClockEntity();
				 entity.set_id(cursor.getInt(cursor.getColumnIndex("clock_id")));
				 entity.setAccount(cursor.getString(cursor.getColumnIndex("user_account")));
				 entity.setClockName(cursor.getString(cursor.getColumnIndex("name")));
				 entity.setOpenOrClose(cursor.getInt(cursor.getColumnIndex("clockOpen")));
				 entity.setClock_time(cursor.getString(cursor.getColumnIndex("clock_time")));
				 entity.setMon_day(cursor.getInt(cursor.getColumnIndex("mon_day")));
				 entity.setTues_day(cursor.getInt(cursor.getColumnIndex("tues_day")));
				 entity.setWes_day(cursor.getInt(cursor.getColumnIndex("wes_day")));
				 entity.setThur_day(cursor.getInt(cursor.getColumnIndex("thur_day")));
				 entity.setFrid_day(cursor.getInt(cursor.getColumnIndex("frid_day")));
				 entity.setSta_day(cursor.getInt(cursor.getColumnIndex("sta_day")));
				 entity.setSun_day(cursor.getInt(cursor.getColumnIndex("sun_day")));
				 entity.setYear(cursor.getInt(cursor.getColumnIndex("year")));
				 entity.setMonth(cursor.getInt(cursor.getColumnIndex("month")));
				 entity.setDay(cursor.getInt(cursor.getColumnIndex("day")));
				 entity.setRepeat(cursor.getInt(cursor.getColumnIndex("repeat")));
				 Log.i("SmaDao","clock_id: "+cursor.getInt(cursor.getColumnIndex("clock_id"))+"/sync : "+cursor.getInt(cursor.getColumnIndex("sync")));
				 
				clist.add(entity);
			}while(cursor.moveToNext());

		}
		if(cursor != null) cursor.close();
		return clist;
	}
	
	
	/**
	 * 修改本地闹钟
	 * @param _id
	 * @param clock
	 * @return
	 */
	public int modifyClock(int _id, ClockEntity clock){

		// Rewrites every editable column of the row with this clock_id and returns the number of
		// rows changed. sync and mac_Address keep their stored values.
		ContentResolver resolver = mContext.getContentResolver();
		ContentValues values = new ContentValues();

		values.put("user_account",clock.getAccount());
		values.put("name", clock.getClockName());
		values.put("clock_time", clock.getClock_time());
		values.put("clockOpen", clock.getOpenOrClose());
		values.put("mon_day", clock.getMon_day());
		values.put("tues_day", clock.getTues_day());
		values.put("wes_day", clock.getWes_day());
		values.put("thur_day", clock.getThur_day());
		values.put("frid_day", clock.getFrid_day());
		values.put("sta_day", clock.getSta_day());
		values.put("sun_day", clock.getSun_day());
		values.put("year", clock.getYear());
		values.put("month", clock.getMonth());
		values.put("day", clock.getDay());
		values.put("repeat", clock.getRepeat());

		return resolver.update(Sma.Clock.CONTENT_URI, values, "clock_id= ? ", new String[]{String.valueOf(_id)});
	}
	
	/**
	 * 删除一个闹钟
	 * @param id
	 * 
	 */
	public int delClock(long id){
		// Returns the number of rows deleted, which is 0 when no clock has this id.
		ContentResolver resolver = mContext.getContentResolver();
		return resolver.delete(Sma.Clock.CONTENT_URI, "clock_id = ? ", new String[]{String.valueOf(id)});
	}
	
	/**
	 * 删除所有闹钟
	 * @param userAccount
	 */
	public int delAllClocks(String userAccount){
		// Removes every clock of the account and returns how many were deleted.
		ContentResolver resolver = mContext.getContentResolver();
		return resolver.delete(Sma.Clock.CONTENT_URI, "user_account = ? ", new String[]{userAccount});
	}
	    
	/**
	 * Returns the field itself, which getOneDaySleepData clears and refills, so its contents
	 * change after the next computation.
	 */
	public ArrayList<SleepStatusObject> getSlist() {
		return slist;
	}

	/**
	 * Replaces the list that later getOneDaySleepData calls clear and refill.
	 */
	public void setSlist(ArrayList<SleepStatusObject> slist) {
		this.slist = slist;
	}

	/**
	 * Changes only header_url, using bound arguments. execSQL returns nothing, so the caller is
	 * not told whether any row matched.
	 */
	public void updateHeaderIcon(String url, String userAccount) {
		DataBaseHelper myDbHelper = DataBaseHelper.getDataHelperInstance(mContext);
		String sql = "update users set header_url = ? where user_account = ?";
		myDbHelper.getWritableDatabase().execSQL(sql, new Object[]{url, userAccount});
	}
	
}
