/*
 * Application object that publishes itself through a static accessor, opens the default shared
 * preferences, tracks open activities and starts the database manager at launch. Activities
 * register and unregister themselves, and logout finishes each registered one and then ends the
 * process. The text-size helpers read and write one preference key, so they work only after
 * onCreate has set the preferences field.
 */
package com.peldevo.baseapp;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.peldevo.baseapp.business.db.DataBaseManager;
import com.peldevo.baseapp.view.ABaseApplication;

import java.util.ArrayList;
import java.util.Iterator;

public class HealthAPP extends ABaseApplication {

    public static final int TOST_TIME = 700;
    private static final String TAG = HealthAPP.class.getSimpleName();
    /**
     * Set in onCreate, so getApplication returns null before then.
     */
    private static HealthAPP application = null;
    private static SharedPreferences sysPreferences;
    private ArrayList<Activity> activityList;

    @Override
    public void onCreate() {
        super.onCreate();
        sysPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        setApplication(this);
        // Until this runs, addActivityList ignores its argument because of its null check.
        activityList = new ArrayList<Activity>();
        initSystemConfig();
        DataBaseManager.getInstance(this);
    }

    public void addActivityList(Activity activity) {
        if (activityList != null) {
            activityList.add(activity);
        }
    }

    public void removeActivityList(Activity activity) {
        activityList.remove(activity);
    }

    public void logout() {
        finishAllActivity();
    }

    /**
     * 系统退出
     */
    private void finishAllActivity() {
        // Each tracked activity is asked to finish before System.exit ends the process.
        Iterator<Activity> iterator = this.activityList.iterator();
        while (iterator.hasNext())
            iterator.next().finish();
        System.exit(0);
    }

    private void initSystemConfig() {

    }

    public static int getTextSize() {
        return sysPreferences.getInt("contentTextSize", 20);
    }

    public static int getTextSizePro() {
        // Maps the stored size to a percentage-like value, e.g. the default 20 gives (20 - 15) *
        // 10 = 50.
        return (sysPreferences.getInt("contentTextSize", 20) - 15) * 10;
    }

    public static void setTextSize(int textSize) {
        SharedPreferences.Editor editor = sysPreferences.edit();
        editor.putInt("contentTextSize", textSize);
        // commit writes synchronously and returns only after the preference is stored.
        editor.commit();
    }

    public static HealthAPP getApplication() {
        return application;
    }

    private static void setApplication(HealthAPP application) {
        HealthAPP.application = application;
    }

}
