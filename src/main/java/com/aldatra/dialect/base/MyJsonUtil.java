/*
 * Reads fields from a JSON reply string: isSuccess counts a non-empty reply whose integer "code"
 * is 0 as success, getData returns "data" or falls back to "msg", and getCode gives -1 for empty,
 * unparsable or code-less text. Parse errors are printed and swallowed.
 */
package com.aldatra.dialect.base;

import com.zalvotia.utils.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MyJsonUtil {
    public static boolean isSuccess(String result){
        if(!StringUtil.isEmpty(result)  && getCode(result) == 0){
            return true ;
        }
        return false ;
    }
    public static String getData(String result){
        // Stays null when the input is empty, is not JSON, or has neither key.
        String data = null ;
        if( !StringUtil.isEmpty(result) ) {
            try {
                JSONObject json = new JSONObject(result);
                if(json.has("data"))
                    data = json.getString("data");
                else if(json.has("msg")){
                    data = json.getString("msg");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return data;
    }
    public static int getCode(String result){
        int code = -1 ;
        if(!StringUtil.isEmpty(result)){
            try {
                    JSONObject json = new JSONObject(result);
                    code = json.getInt("code");
            } catch (JSONException e) {
                e.printStackTrace();
            }
       }
        return code;
    }
}
