/*
 * Holds fixed app settings: the server root URL, media folders under the storage root named after
 * the app, the page size, and DB_VERSION, whose change makes DBHelper drop and recreate its upload
 * table.
 */
package com.aldatra.dialect.conf;

import com.zalvotia.conf.BaseConstant;

public class Constant {
    public static final String ROOT_URL = "https://app-server.example/";
    public static final int DB_VERSION =  4;
    public static final String APP_NAME = "dialect";
    public static final String VIDEO_DIR = BaseConstant.SDCARD_PATH+ APP_NAME+"/video/" ;
    public static final String AUDIO_DIR = BaseConstant.SDCARD_PATH+APP_NAME +"/audio/" ;
    public static final String IMG_DIR = BaseConstant.SDCARD_PATH+APP_NAME +"/img/" ;
    public static final long PAGE_SIZE = 10;
}
