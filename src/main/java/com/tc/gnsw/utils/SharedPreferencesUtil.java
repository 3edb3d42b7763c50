/*
 * Wraps one named private SharedPreferences file with typed getters and setters, and stores an H5
 * login token, phone and expiry that feed the query string for H5 page URLs. Each save applies
 * asynchronously through one shared editor, while removeH5Cache commits synchronously. getH5Param
 * reads the expiry first; if it has passed, it wipes the token data and returns only the app
 * version.
 */
package com.tc.gnsw.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.tc.gnsw.AppApplication;
import com.tc.gnsw.entity.H5CachedEntity;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;

public class SharedPreferencesUtil {

    private SharedPreferences sharedPreferences;
    /**
     * One editor lives as long as the instance, and every save and remove goes through it, so
     * pending edits from any method are written by the next apply or commit.
     */
    private SharedPreferences.Editor editor;

    public SharedPreferencesUtil(Context context, String sharedPreferencesName) {
        this.sharedPreferences = context.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE);
        this.editor = this.sharedPreferences.edit();
        editor.apply();
    }

    /**
     * 保存String值：
     */
    public void saveString(String keyValue, String saveString) {
        this.editor.putString(keyValue, saveString).apply();
    }

    /**
     * 获取String值：
     */
    public String getString(String keyValue, String defString) {
        return this.sharedPreferences.getString(keyValue, defString);
    }

    /**
     * 保存int值：
     */
    public void saveInt(String keyValue, int saveInt) {
        this.editor.putInt(keyValue, saveInt).apply();
    }

    /**
     * 获取int值：
     */
    public int getInt(String keyValue, int saveInt) {
        return this.sharedPreferences.getInt(keyValue, saveInt);
    }

    /**
     * 保存long值：
     */
    public void saveLong(String keyValue, Long datetime) {
        // datetime is unboxed, so passing null throws NullPointerException.
        this.editor.putLong(keyValue, datetime).apply();
    }

    /**
     * 获取Long值：
     */
    public long getLong(String keyValue, Long defaultVal) {
        return this.sharedPreferences.getLong(keyValue, defaultVal);
    }

    //region 缓存方法
    public void saveH5Cache(H5CachedEntity cachedEntity) {
        Date now = new Date();
        // A null or empty token or phone is stored as an empty string, never null.
        saveString("TOKEN", StringUtils.defaultIfEmpty(cachedEntity.getToken(), ""));
        saveString("CACHED_PHONE", StringUtils.defaultIfEmpty(cachedEntity.getPhone(), ""));

        // Expiry is 29 calendar days after the save, stored as epoch milliseconds.
        long validTime = DateUtils.addDays(now, 29).getTime();
        saveLong("TOKEN_TIME", validTime);
    }

    /**
     * Removes the rollback URL and, when full is set, the token data as well
     */
    public void removeH5Cache(boolean full) {
        if (full) {
            editor.remove("TOKEN");
            editor.remove("TOKEN_TIME");
            editor.remove("CACHED_PHONE");
        }
        editor.remove("ROLLBACK_URL");
        // commit writes synchronously, unlike the apply used by the save methods.
        editor.commit();
    }

    /**
     * Builds the query string appended to H5 page URLs
     */
    public String getH5Param() {
        // A missing TOKEN_TIME defaults to 0, which is always in the past, so a store with nothing
        // saved takes the expired branch and clears the data.
        long tokenValidTime = getLong("TOKEN_TIME", 0L);
        String versionName = getVersionName(AppApplication.instance);
        // Expired
        if (tokenValidTime < System.currentTimeMillis()) {
            // Clears the token, expiry, phone and rollback URL before falling back to the version
            // alone.
            removeH5Cache(true);
            return "?version=" + versionName;
        }
        String token = getString("TOKEN", "");
        // An unexpired store with an empty token still returns the version alone, without clearing
        // anything.
        if (StringUtils.isEmpty(token))
            return "?version=" + versionName;
        // E.g. token abc, phone 123, no rollback URL and version 1.0 give
        // ?_token=abc&phone=123&rollBackUrl=&version=1.0.
        return "?_token=" + token
                + "&phone=" + getString("CACHED_PHONE", "")
                + "&rollBackUrl=" + getString("ROLLBACK_URL", "")
                + "&version=" + versionName;
    }

    /**
     * 当前的版本名称
     */
    public static String getVersionName(Context reqContext) {
        PackageManager manager = reqContext.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(reqContext.getPackageName(), 0);
            // Returns the empty string when the package info is null or the package cannot be
            // found.
            return info != null ? info.versionName : "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    public void updateImageWatter(int value) {
        saveInt("IMG_WATTER", value);
    }

    /**
     * Returns 0 when IMG_WATTER has never been saved.
     */
    public int getImageWatter() {
        return getInt("IMG_WATTER", 0);
    }
}
