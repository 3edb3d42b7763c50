/*
 * Checks runtime permissions for camera, storage and location, and asks the system for missing
 * ones through the activity. Every check goes through checkPermission, which uses ContextCompat on
 * API 23 and above and the PackageManager below that. Requests go through ActivityCompat with code
 * 100, except in hasLocation, which uses 200, so the activity's result callback must tell the two
 * apart by code. Methods that request cast the stored context to Activity, so they need an
 * Activity context. When location is granted, some methods also set up AMapLocationUtil.
 */
package com.tc.gnsw.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Each instance checks and asks on the context it was built with.
 */
public class PermissionUtil {
    /**
     * Request code sent with every request made through startRequestPermission; the activity gets
     * it back in its permission result callback.
     */
    public final static int REQUEST_CODE_ADDRESS = 100;
    private Context mContext;
    /**
     * Static, so all instances share it; each constructor call overwrites it with the same device
     * SDK level.
     */
    static int version;

    public PermissionUtil(Context mContext) {
        this.mContext = mContext;
        version = Build.VERSION.SDK_INT;//当前系统版本号
    }

    /**
     * 检测权限
     *
     * @param permission 权限的实名
     */
    public boolean checkPermission(String permission) {
        if (version >= Build.VERSION_CODES.M) {//高版本需使用ContextCompat来判断
            return (ContextCompat.checkSelfPermission(mContext, permission) == PackageManager.PERMISSION_GRANTED);
        } else {
            //根据上下文和所传递的权限返回PackageManager.PERMISSION_GRANTED或者PackageManager.PERMISSION_DENIED。
            //  参数二:要检查的权限名称，必须含有全称。即“android.Manifest.permission.ACCESS_COARSE_LOCATION”。不能只是“ACCESS_COARSE_LOCATION”
            //参数三：要检查这个权限的应用包的名字
            return mContext.getPackageManager().checkPermission(permission, mContext.getPackageName()) == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * 启动申请权限
     */
    public static void startRequestPermission(Activity activity, String permission) {
        ActivityCompat.requestPermissions(activity, new String[]{permission}, REQUEST_CODE_ADDRESS);
    }

    /**
     * 启动申请权限
     */
    public static void startRequestPermission(Activity activity, String[] permissionsList) {
        ActivityCompat.requestPermissions(activity, permissionsList, REQUEST_CODE_ADDRESS);
    }

    /**
     * 检测相机权限
     */
    public boolean hasCamera() {
        String permission = Manifest.permission.CAMERA;
        String[] permissionsList = new String[]{permission};//权限
        // Returns false right after asking, before the user answers; the outcome only reaches the
        // activity's result callback.
        if (!checkPermission(permission)) {
            startRequestPermission((Activity) mContext, permissionsList);
            return false;
        }
        return true;
    }

    /**
     * 检测  相机 SD卡 定位 的权限
     */
    public boolean hasCameraAndStorageAndLocation() {
        // All five must be granted. This method never asks for missing ones and only returns
        // false; on success it sets up AMapLocationUtil with the context.
        if (checkPermission(Manifest.permission.CAMERA)
                && checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                && checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                && checkPermission(Manifest.permission.ACCESS_FINE_LOCATION)
        ) {
            new AMapLocationUtil().initLocation(mContext);
            return true;
        }
        return false;
    }

    /**
     * 检测 相机和SD卡 权限
     */
    public boolean selectCameraOrPicturePermissions() {
        String[] permissionsList = new String[]{
                Manifest.permission.CAMERA,//相机
                Manifest.permission.READ_EXTERNAL_STORAGE,//读取sd卡资源的权限
                Manifest.permission.WRITE_EXTERNAL_STORAGE//写入sd卡资源的权限
        };
        if (checkPermission(Manifest.permission.CAMERA)
                && checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
        ) {
            return true;
        }
        // Asks for all three together even when only some of them are missing.
        startRequestPermission((Activity) mContext, permissionsList);
        return false;
    }

    public boolean hasStorage() {
        String[] permissionsList = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,//读取sd卡资源的权限
                Manifest.permission.WRITE_EXTERNAL_STORAGE//写入sd卡资源的权限
        };
        if (checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                && checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        ) {
            return true;
        }
        // Asks for both storage permissions together when either is missing.
        startRequestPermission((Activity) mContext, permissionsList);
        return false;
    }

    public boolean hasLocation() {
        String[] permissionsList = new String[]{
                Manifest.permission.ACCESS_COARSE_LOCATION,//粗略定位
                Manifest.permission.ACCESS_FINE_LOCATION//精确定位
        };
        if (checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                && checkPermission(Manifest.permission.ACCESS_FINE_LOCATION)
        ) {
            AMapLocationUtil mapLocationUtil = new AMapLocationUtil();
            mapLocationUtil.initLocation(mContext);
            // Unlike hasCameraAndStorageAndLocation, this also calls startLocationPutMessage after
            // initLocation.
            mapLocationUtil.startLocationPutMessage(mContext);
            return true;
        } else {
            // Uses request code 200, not REQUEST_CODE_ADDRESS, so a result handler that matches
            // only 100 will not see this answer.
            ActivityCompat.requestPermissions((Activity) mContext, permissionsList, 200);
            return false;
        }
    }

    /**
     * Same check as hasLocation, but it never prompts and only runs initLocation, without
     * startLocationPutMessage.
     */
    public boolean hasLocationWithoutRequest() {
        if (checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                && checkPermission(Manifest.permission.ACCESS_FINE_LOCATION)
        ) {
            AMapLocationUtil mapLocationUtil = new AMapLocationUtil();
            mapLocationUtil.initLocation(mContext);
            return true;
        }
        return false;
    }
}
