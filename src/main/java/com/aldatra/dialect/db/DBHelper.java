/*
 * Stores upload records in one ORMLite table, each tagged with the username current at creation.
 * An audio record starts as STATE_UPLOADING, getUnUploadAudio picks one to send, setUploaded moves
 * it to STATE_CHECKING, where isChecking and getCheckingList find it, and setCheckSuccess marks it
 * by resource id. SQL errors are printed and turned into null, false, an empty list or no change.
 */
package com.aldatra.dialect.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.aldatra.dialect.conf.Constant;
import com.aldatra.dialect.conf.UserInfo;
import com.aldatra.dialect.item.UploadItem;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DBHelper extends OrmLiteSqliteOpenHelper {
    private Context context ;
    private static DBHelper dbHelper ;
    /**
     * Created lazily and shared; the context passed first is kept for all later calls.
     */
    public static DBHelper getInstance(Context context){
        if(dbHelper == null){
            dbHelper = new DBHelper(context);
        }
        return dbHelper;
    }

    public DBHelper(Context context) {
        // The database file is named after the app, and its version comes from
        // Constant.DB_VERSION.
        super(context, Constant.APP_NAME, null,
                Constant.DB_VERSION);
        this.context = context ;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, UploadItem.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            TableUtils.dropTable(connectionSource, UploadItem.class, true);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        onCreate(database, connectionSource);
    }

    /**
     * Sets no type, state or paths, so those keep UploadItem's default values.
     */
    public void addUploadItem(String uploadId, int resid, int videoid) {
        UploadItem item = new UploadItem();
        item.uploadId = uploadId ;
        item.resId = resid;
        item.videoid = videoid;
        item.userName = getUserName();
        try {
            Dao<UploadItem,?> dao = getDao(UploadItem.class);
            dao.create(item);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    /**
     * Audio records start as uploading so getUnUploadAudio can find them.
     */
    public void addUploadItem(int id,String filePath,String imagePath,String title){
        UploadItem item = new UploadItem();
        item.resId = id;
        item.filePath = filePath;
        item.imagePath = imagePath;
        item.type = UploadItem.TYPE_AUDIO;
        item.userName = getUserName();
        item.title = title;
        item.state = UploadItem.STATE_UPLOADING ;
        try {
            Dao<UploadItem,?> dao = getDao(UploadItem.class);
            dao.create(item);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Read through UserInfo on each call, so records follow the current login; logged out gives an
     * empty name.
     */
    private String getUserName() {
        return UserInfo.getInstance(context).getUserName() ;
    }

    /**
     * Also false when no record matches or the query fails.
     */
    public boolean isChecking(String uploadId){
        try {
            Dao<UploadItem,?> dao = getDao(UploadItem.class);
            UploadItem item = dao.queryBuilder().where().eq("uploadId",uploadId).queryForFirst();
            if(item != null && item.state == UploadItem.STATE_CHECKING)
                return true ;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false ;
    }
    /**
     * Returns null on failure, unlike getUploadAudio, which returns an empty list.
     */
    public List<UploadItem> getCheckingList(){
        try {
            Dao<UploadItem,?> dao = getDao(UploadItem.class);
            return dao.queryBuilder().where().eq("state",UploadItem.STATE_CHECKING).query();
        } catch (SQLException e) {
            e.printStackTrace();
            return null ;
        }
    }
    /**
     * Updates every row with this resId, whatever its user or type.
     */
    public void setCheckSuccess(int resId){
        try {
            Dao<UploadItem,?> dao = getDao(UploadItem.class);
            UpdateBuilder<UploadItem,?> builder = dao.updateBuilder();
            builder.updateColumnValue("state",UploadItem.STATE_CHECK_SUCCESS);
            builder.where().eq("resId",resId);
            builder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    public List<UploadItem> getUploadAudio(){
        try {
            Dao<UploadItem,?> dao = getDao(UploadItem.class);
            // Newest first by _id, limited to the current user's audio records.
            return dao.queryBuilder().orderBy("_id",false).where().eq("userName",getUserName()).and().eq("type",UploadItem.TYPE_AUDIO).query();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }
    public UploadItem getUploadItem(String uploadId){
        try {
            Dao<UploadItem,?> dao = getDao(UploadItem.class);
            return dao.queryBuilder().where().eq("uploadId",uploadId).queryForFirst() ;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Takes the first uploading record of any user, with no ordering, so which one the database
     * returns first decides the pick.
     */
    public UploadItem getUnUploadAudio() {
        try {
            Dao<UploadItem,?> dao = getDao(UploadItem.class);
            return dao.queryBuilder().where().eq("state",UploadItem.STATE_UPLOADING).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null ;
    }

    /**
     * The passed object is changed as well; dao.update finds the row by the item's id field, so
     * the item should be one read from the table.
     */
    public void setUploaded(UploadItem item) {
        try {
            Dao<UploadItem,?> dao = getDao(UploadItem.class);
            item.state = UploadItem.STATE_CHECKING ;
            dao.update(item);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
