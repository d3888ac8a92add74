/*
 * Keeps the login in the default shared preferences and mirrors it in a cached UserItem held by
 * one shared instance. saveInfo writes the credentials and creates the item; the profile setters,
 * saveUserInfo and most getters dereference that item, so they need a login first. Profile fields
 * live only in memory, while credentials, location and speaker id are committed to the same
 * preferences.
 */
package com.aldatra.dialect.conf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.maps2d.model.LatLng;
import com.google.gson.Gson;
import com.zalvotia.utils.ETUtil;
import com.zalvotia.utils.LogUtil;
import com.zalvotia.utils.StringUtil;
import com.aldatra.dialect.LoginActivity;
import com.aldatra.dialect.item.SpeakerItem;
import com.aldatra.dialect.item.UserItem;

public class UserInfo {
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    private UserItem userItem;
    private static UserInfo userInfo ;
    /**
     * The item is built only when a non-empty username is stored, and only username and password
     * are restored; the profile fields stay unset until saveUserInfo runs.
     */
    public UserInfo(Context context) {
        sp = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sp.edit();
        editor.apply();
        if (!StringUtil.isEmpty(sp.getString("username", ""))) {
            userItem = new UserItem();
            userItem.username = sp.getString("username", "") ;
            userItem.password = sp.getString("password", "");

        }
    }

    public static UserInfo getInstance(Context context){

        LogUtil.showLog("userInfo is "+(userInfo == null));
        if(userInfo != null){
            LogUtil.showLog("userItem is "+(userInfo.userItem == null));
            LogUtil.showLog("sp is "+(userInfo.sp == null));
            LogUtil.showLog("editor is "+(userInfo.editor == null));
        }
        // While logged out userItem is null, so every call builds a fresh instance that rereads
        // the preferences; once logged in the same object is reused.
        if(userInfo == null || userInfo.userItem == null || userInfo.sp == null || userInfo.editor == null)
            userInfo =  new UserInfo(context);
        return userInfo ;
    }
    public boolean isLogin(){
        if(userItem == null)
            return false ;
        return true ;
    }
    /**
     * commit writes synchronously, so a new instance made right after sees the credentials.
     */
    public void saveInfo(EditText account,EditText password){
        editor.putString("username", ETUtil.getString(account));
        editor.putString("password", ETUtil.getString(password));
        editor.commit();
        userItem = new UserItem();
        userItem.username = ETUtil.getString(account);
        userItem.password = ETUtil.getString(password);
    }
    public void logout(){
        // Only the login: the same preferences hold the settings (server address) and location.
        editor.remove("username").remove("password");
        editor.commit();
        userItem = null ;
    }
    public String getUserName(){
        return sp.getString("username", "") ;
    }
    public String getPassword(){
        return sp.getString("password", "");
    }

    /**
     * Copies only the profile fields from the JSON onto the cached item, keeping username and
     * password; userItem must be non-null, and nothing here reaches the preferences.
     */
    public void saveUserInfo(String data) {
        Gson gson = new Gson();
        UserItem temp = gson.fromJson(data,UserItem.class);
        userItem.name=temp.name;
        userItem.nationality=temp.nationality;
        userItem.icon=temp.icon;
        userItem.age=temp.age;
        userItem.address=temp.address;
        userItem.sex=temp.sex;
    }

    public String getName() {
        // Shows the guest label while logged out.
        return userItem == null? "游客" : userItem.name ;
    }

    /**
     * Returns false at once while the dialog is open; logging in then continues in LoginActivity.
     */
    public boolean isLogin(final Activity activity) {
        if(!isLogin()){
            new AlertDialog.Builder(activity).setTitle("登录后才能继续,是否登录?").setPositiveButton("登录",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(activity, LoginActivity.class);
                    activity.startActivity(intent);
                }
            }).setNegativeButton("取消",null).show();
            return false ;
        }
        return true ;
    }

    /**
     * Returns 1 whoever is logged in.
     */
    public int getUserId() {
        return 1;
    }

    /**
     * This and the following accessors read or write userItem directly, so they need a login
     * first.
     */
    public String getAvatar() {
        return userItem.getAvatar();
    }

    public String getSex() {
        return userItem.getSex();
    }
    public String getAddress(){
        return userItem.address;
    }
    public String getDialectType(){
        return userItem.getDialectType();
    }

    public void setAddress(TextView address) {
        userItem.address = address.getText().toString();
    }

    /**
     * Any other label stores an empty string.
     */
    public void setSex(TextView sex) {
        // Kept as the code getSex reads back: 0 for 男, 1 for 女.
        userItem.sex = "男".equals(sex.getText().toString()) ? "0" : "女".equals(sex.getText().toString()) ? "1" : "";
    }

    public void setAge(EditText age) {
        userItem.age = age.getText().toString();
    }
    public String getAge(){
        return userItem.age;
    }

    public void setName(EditText name) {
        userItem.name = name.getText().toString();
    }

    public void setIcon(String newAvatar) {
        userItem.icon = newAvatar ;
    }

    /**
     * The chosen text goes into the nationality field.
     */
    public void setDialectType(TextView dialectType) {
        userItem.nationality = dialectType.getText().toString();
    }

    /**
     * Coordinates are stored as decimal strings and parsed back by getLocation.
     */
    public void saveLocation(LatLng latLng) {
        editor.putString("lat",""+latLng.latitude);
        editor.putString("lon",""+latLng.longitude);
        editor.commit();
    }
    public LatLng getLocation(){
        // With nothing saved both default to "0", giving LatLng(0, 0).
        String lat = sp.getString("lat","0");
        String lon = sp.getString("lon","0");
        return new LatLng(Double.valueOf(lat),Double.valueOf(lon));
    }

    /**
     * Only the id from the JSON reply is kept, committed so it survives restarts.
     */
    public void saveSpeakerId(String data) {
        Gson gson = new Gson();
        SpeakerItem item = gson.fromJson(data,SpeakerItem.class) ;
        editor.putInt("speaker_id",item.id);
        editor.commit();
    }
    public int getSpeakerId(){
        // Gives 1 when no speaker id has been stored.
        return sp.getInt("speaker_id",1);
    }
}
