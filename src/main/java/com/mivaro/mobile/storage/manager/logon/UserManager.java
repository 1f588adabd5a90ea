/*
 * Lists and deletes rows of table_User through the shared database helper that the constructor
 * takes from the storage config singleton; the context argument is not used. findAll reads every
 * row and turns each one into a UserBean with getFromCursor. deleteByAutoID removes rows by userId
 * and reports only whether the helper threw.
 */
package com.mivaro.mobile.storage.manager.logon;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.mivaro.mobile.storage.config.SuningStorageConfig;
import com.mivaro.mobile.storage.config.SuningStorageDBHelper;
import com.mivaro.mobile.storage.pojo.UserBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户账号操作管理类
 */
public class UserManager {
    /** LOG标签 */
    private static final String TAG = "UserManager";
    /** 数据库操作管理类 */
    protected SuningStorageDBHelper helper = null;
  
    
    /**
     * 构造函数，初始化数据库对象
     * 
     * @param context
     */
    public UserManager(Context context) {
        helper = SuningStorageConfig.getConfigInstance().getDBHelper();
    }

    /**
     * 查询全部
     * 
     * @return
     */
    public List<UserBean> findAll() {
        List<UserBean> result = new ArrayList<UserBean>();
        try {
            Cursor cur = helper.doQuery("select * from table_User");
            if (cur != null) {
            while (cur.moveToNext()) {
                // Each row is mapped by column position, so the list keeps the cursor's order and
                // is empty when the table has no rows.
                result.add(getFromCursor(cur));
            }}
            cur.close();
        } catch (Exception ex) {
            // On an exception the error is logged and whatever rows were already collected are
            // returned, possibly none.
            Log.e(TAG, "findAll()-->" + ex.getMessage());
        }
        return result;
    }

    /**
     * 根据ID删除
     * 
     * @param pUserID
     */
    public boolean deleteByAutoID(String pUserID) {
        boolean deleted = false;
        try {
            helper.doDelete("table_User", new String[] { "userId" }, new String[] { pUserID });
            // Reached only when doDelete returns without throwing, so true means no exception, not
            // that a row was removed.
            deleted = true;
        } catch (Exception ex) {

        }
        return deleted;
    }



    /**
     * Cursor到User的映射
     * 
     * @param cur
     * @return
     */
    private UserBean getFromCursor(Cursor cur) {
        // Only columns 0 and 5 of the select * row are read, so this mapping depends on
        // table_User's column order.
        return new UserBean(cur.getString(0), cur.getString(5));
    }

}
