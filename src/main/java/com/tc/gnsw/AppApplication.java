package com.tc.gnsw;

import android.app.Application;

import com.blankj.utilcode.util.Utils;
import com.tencent.bugly.crashreport.CrashReport;

/**
 * The application. instance is read where no Activity is at hand (SharedPreferencesUtil,
 * ActionListener, X5WebView).
 */
public class AppApplication extends Application {

    public static AppApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // utilcode's AppUtils and DeviceUtils read the application from here
        Utils.init(this);
        // buriedPoint posts its reports to Bugly
        CrashReport.initCrashReport(getApplicationContext(), getString(R.string.bugly_app_id), false);
    }
}
