/*
 * Keeps the app's settings, login state, user profile and bonded-device details in the private
 * SharedPreferences file "sma". Each value is exposed as an edit/get pair under a fixed key. Every
 * edit method commits synchronously, and every getter returns a hard-coded default while its key
 * is absent. The preferences field is assigned only in onCreate, so these accessors work only
 * after the framework has created the application. NotificationListenersReceiver opens the same
 * "sma" file and reads the "msg_notic" key written here.
 */
package com.syvitra;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.syvitra.ble.CmdKeyValue;

import java.util.ArrayList;

public class LouisApplication extends Application {
    /**
     * Static so code can reach it without the application instance. It is null until onCreate
     * runs, and each onCreate replaces it with a new empty list.
     */
    public static ArrayList<Activity> atyList;
    public boolean isConnected;
    private SharedPreferences preferences;

    @Override
    public void onCreate() {
        super.onCreate();
        // The file name must stay "sma" to match the one NotificationListenersReceiver opens;
        // otherwise the message-notice switch written here would never reach it.
        preferences = getSharedPreferences("sma", Context.MODE_PRIVATE);
        atyList =new ArrayList<Activity>();
    }


    public void editBondedDeviceAddress(String address){
        // commit() writes to disk before returning and blocks the calling thread. Its success flag
        // is discarded here and in every other edit method of this class.
        preferences.edit().putString("bondedDeviceAddress", address).commit();
    }
    public String getBondedDeviceAddress(){
        return preferences.getString("bondedDeviceAddress", "");
    }
    public void editBondedHardWareVersion(String version){
        preferences.edit().putString("bondedHardWare", version).commit();
    }
    public String getBondedHardWareVersion(){
        return preferences.getString("bondedHardWare", "");
    }
    public void editBondedDeviceVersion(String version){
        preferences.edit().putString("bondedDevice", version).commit();
    }
    public String getBondedDeviceVersion(){
        // Unlike its neighbours, this getter falls back to "sma" rather than an empty string when
        // no device version was saved.
        return preferences.getString("bondedDevice", "sma");
    }

    /**
     * Reads the same "password" key as getPwd, so both return whatever editPwd last stored, or an
     * empty string.
     */
    public String getAccountPwd(){
        return preferences.getString("password", "");
    }
    public String getAccount(){
        return preferences.getString("account", "MyTimepiece");
    }

    public void editThridLogin(boolean isThrid){
        preferences.edit().putBoolean("isThridLogin", isThrid).commit();
    }
    public boolean isThridLogin(){
        // Returns false until editThridLogin(true) has been called.
        return preferences.getBoolean("isThridLogin", false);
    }


    public void editCurActivity(String ActivityName){
        preferences.edit().putString("curActivity", ActivityName).commit();
    }

    public String getCurActivtiy(){
        return preferences.getString("curActivity", "");
    }


    public void editFriendName(String friendName){
        preferences.edit().putString("friendName", friendName).commit();
    }

    public String getFriendName(){
        return preferences.getString("friendName", "");
    }


    public void editFriendAccount(String friendAccount){
        preferences.edit().putString("friend_Account", friendAccount).commit();
    }

    public String getFriendAccount(){
        return preferences.getString("friend_Account", "");
    }


    public void editPwd(String password){
        preferences.edit().putString("password", password).commit();
    }

    public String getPwd(){
        return preferences.getString("password", "");
    }


    public void editUserID(int _id){
        preferences.edit().putInt("user_id",_id ).commit();
    }

    public int getUserID(){
        // Returns -1 while no user id has been saved, so callers can tell "no user" apart from any
        // stored id of zero or more.
        return preferences.getInt("user_id", -1);
    }


    public void editBonded(boolean bonded){
        preferences.edit().putBoolean("bonded",bonded ).commit();
    }

    public boolean getBonded(){
        return preferences.getBoolean("bonded", false);
    }


    public void editWatchType(String type){
        preferences.edit().putString("sma_type",type ).commit();
    }

    public String getWatchType(){
       return preferences.getString("sma_type", "");
    }


    public void editLongSitEnable(boolean isEnable){
        preferences.edit().putBoolean("long_sit",isEnable ).commit();
    }

    public boolean getLongSitEnable(){
        return preferences.getBoolean("long_sit", false);
    }


    public void editLongSitTime(byte longTime){
        // The byte is widened to an int for storage, and the getter casts it back. Any byte value
        // therefore round-trips unchanged: -5 is stored as -5 and read back as -5. With nothing
        // stored the getter yields 30.
        preferences.edit().putInt("long_sit_time",longTime ).commit();
    }

    public byte getLongSitTime(){
       return (byte) preferences.getInt("long_sit_time", 30);
    }


    public void editLongSitReapte(byte repeate){
        preferences.edit().putInt("long_sit_repeate",repeate ).commit();
    }

    public byte getLongSitReapte(){
        return (byte) preferences.getInt("long_sit_repeate", 0);
    }


    public void editLongSitSteps(byte counts){
        preferences.edit().putInt("long_sit_steps",counts ).commit();
    }

    public byte getLongSitSteps(){
        // Like the sit time, this falls back to 30 when unset, while the repeat, start and end
        // values fall back to 0.
        return (byte) preferences.getInt("long_sit_steps", 30);
    }


    public void editLongSitStart(byte start){
        preferences.edit().putInt("long_sit_start",start ).commit();
    }

    public byte getLongSitStart(){
        return (byte) preferences.getInt("long_sit_start", 0);
    }


    public void editLongSitEnd(byte end){
        preferences.edit().putInt("long_sit_end",end ).commit();
    }

    public byte getLongSitEnd(){
        return (byte) preferences.getInt("long_sit_end", 0);
    }


    public void editLongSitWeekDays(String weekDays){
        preferences.edit().putString("long_sit_weekDays",weekDays ).commit();
    }
    public String getLongSitWeekDays() {return preferences.getString("long_sit_weekDays", "");}


    public void editOffSet(int value){
        preferences.edit().putInt("offset",value ).commit();
    }
    public int getOffset(){
        // Defaults to 0 until editOffSet stores a value.
        return  preferences.getInt("offset", 0);
    }

    public void editClientID(String client_id){
        preferences.edit().putString("client_id",client_id ).commit();
    }
    public String getClientID(){
        return  preferences.getString("client_id", "");
    }


    public void editLost_notice(boolean open){
        preferences.edit().putBoolean("lost_notice", open).commit();
    }
    public boolean getLost_notice(){
        return  preferences.getBoolean("lost_notice", false);
    }

    public void editMsgNotic(boolean open){
        // Gates NotificationListenersReceiver: while this is false or unset, posted notifications
        // trigger no broadcast at all.
        preferences.edit().putBoolean("msg_notic", open).commit();
    }
    public boolean getMsgNotic(){
        return  preferences.getBoolean("msg_notic", false);
    }

    public void editCallNotic(boolean open){
        preferences.edit().putBoolean("call_notic", open).commit();
    }
    public boolean getCallNotic(){
        return  preferences.getBoolean("call_notic", false);
    }

    /**
     * Writes the "hasLogin" key, the same one editHasLogin writes and getLoginStatus reads. It
     * does not touch the "logined" key behind isFirstLogined.
     */
    public void editFirstLogin(boolean hasLogin){
       preferences.edit().putBoolean("hasLogin", hasLogin).commit();
    }

    public void editBatteryLevel(int value){
        preferences.edit().putInt("battery", value).commit();
    }
    public int getBatteryLevel(){
        // When nothing has been saved, the fallback is whatever CmdKeyValue.BLE.battery_level
        // holds at the moment of the call, so the result can change without any edit here.
        return preferences.getInt("battery", CmdKeyValue.BLE.battery_level);
    }

    public void editLanguage(boolean isZh){
        preferences.edit().putBoolean("isZh",isZh).commit();
    }

    public boolean getLanguage(){
        // Returns true when no value has been stored.
        return preferences.getBoolean("isZh",true);
    }

    public void editHeaderIcon_url(String  url){
        preferences.edit().putString("header_url",url).commit();
    }

    public String getHeaderIcon_url(){
        return preferences.getString("header_url","");
    }


    public void editHasLogin(boolean hasLogin){
        preferences.edit().putBoolean("hasLogin", hasLogin).commit();
    }
    public boolean getLoginStatus(){
        // Defaults to false, so a fresh install reports not logged in until editHasLogin or
        // editFirstLogin stores true.
        return preferences.getBoolean("hasLogin",false);
    }

    public void editAngle(float degree){
        preferences.edit().putFloat("angle",degree).commit();
    }
    public float getAngel(){
        return preferences.getFloat("angle", 1.560181f);
    }

    public void editProgress(int progress){
        preferences.edit().putInt("progress",progress).commit();
    }
    public int getProgress(){
        return preferences.getInt("progress",0);
    }

    public void editAlias_ID(long alias_ID){
        preferences.edit().putLong("alias_id",alias_ID).commit();
    }
    public long getAliasID(){
        return preferences.getLong("alias_id",0);
    }

    public void editSyncDay(int syncDay){
        preferences.edit().putInt("sync_day",syncDay).commit();
    }
    public int getSyncDay(){
        return preferences.getInt("sync_day",20150101);
    }



    public void editSelectCountryNum(String num){
        preferences.edit().putString("select_country_num",num).commit();
    }
    public String getSelectCountryNum(){
        return preferences.getString("select_country_num","");
    }

    public void editIsLogin(boolean flag){
        preferences.edit().putBoolean("is_login", flag).commit();
    }
    public boolean getIslogin(){
        // Defaults to true when unset, the opposite of getLoginStatus, which reads the separate
        // "hasLogin" key.
        return preferences.getBoolean("is_login",true);
    }


    public void editNickName(String  nickName){
        preferences.edit().putString("nickName",nickName).commit();
    }
    public String getNickName(){
        return preferences.getString("nickName","");
    }


    public void editBrithday(String brithday){
        preferences.edit().putString("brithday",brithday).commit();
    }
    public String getBrithday(){
        return preferences.getString("brithday","1988-06-28");
    }


    public void editHigh(float value){
        preferences.edit().putFloat("high",value).commit();
    }
    public float getHigh(){
        return preferences.getFloat("high",175f);
    }

    public void editWeight(float value){
        preferences.edit().putFloat("weight",value).commit();
    }
    public float getWeight(){
       return preferences.getFloat("weight",77f);
    }


    public void editGender(int value){
        preferences.edit().putInt("gender",value).commit();
    }
    public int getGender(){
        return preferences.getInt("gender",1);
    }


    public void editUnit(int value){
        preferences.edit().putInt("unit",value).commit();
    }
    public int getUnit(){
        return preferences.getInt("unit",1);
    }


    public void editModified(boolean modified){
        preferences.edit().putBoolean("modified",modified).commit();
    }
    public boolean isModified(){
        return preferences.getBoolean("modified",false);
    }


    public void editAddAlarm(boolean addAlarm){
        preferences.edit().putBoolean("addAlarm",addAlarm).commit();
    }
    public boolean isAddAlarm(){
        // Defaults to true, so callers see true until editAddAlarm(false) is stored.
        return preferences.getBoolean("addAlarm",true);
    }


    public void editIsFirstLogined(boolean isFirstLogined){
        preferences.edit().putBoolean("logined",isFirstLogined).commit();
    }
    public boolean isFirstLogined(){
        // Reads "logined", which defaults to true, so a fresh install reports a first login until
        // editIsFirstLogined(false) is called.
        return preferences.getBoolean("logined",true);
    }



    public void editStartSign(boolean starSign){
        preferences.edit().putBoolean("starSign",starSign).commit();
    }
    public boolean getStartSign(){
        return preferences.getBoolean("starSign",false);
    }



    public void clearAllSetting(){
        // Removes every key in "sma" in one commit. That includes msg_notic and any per-package
        // flags NotificationListenersReceiver looks up, so afterwards every getter here returns
        // its default.
        preferences.edit().clear().commit();
    }

}
