/*
 * Keeps one shared list of activities so they can be finished all at once, finished by local class
 * name, or have the newest entry dropped. getInstance returns the single instance. Entries stay
 * listed until one of the kill or remove methods drops them.
 */
package com.drarolin.android.chs.managers;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 对所有的activity进行管理
 */

public class MyActivityManager {

    /**
     * Synchronized so two threads calling this first cannot each create their own instance.
     */
    public static synchronized MyActivityManager getInstance() {
        if (instance == null)
            instance = new MyActivityManager();
        return instance;
    }

    private static MyActivityManager instance = null;
    private List<Activity> activities = new ArrayList<Activity>();

    public void AddActivity(Activity activity) {
        activities.add(activity);
        Log.d("MyActivityManager", "add 1 activity,now rest " + activities.size() + " activity");
    }

    public void KillAllActivity() {
        for (Activity activity : activities) {
            try {
                if (!activity.isFinishing())
                    activity.finish();
            } catch (Exception e) {
                continue;
            }
        }
        Log.d("MyActivityManger", "kill" + activities.size());
        activities.clear();
    }

    /**
     * 根据类名finsh掉指定的activity
     */
    public void KillActivityByName(String activityName){
        // Loops over a copy so that removing a match from activities does not break the iteration.
        for(Activity activity:new ArrayList<Activity>(activities)){
            if(!activity.isFinishing()){
                // getLocalClassName is relative to the package, so activityName must be in that
                // form. A match is finished and dropped from the list.
                if(activity.getLocalClassName().equals(activityName)){
                    activity.finish();
                    activities.remove(activity);
                }
                // Logs every unfinished activity visited, whether or not it matched.
                Log.e("tag","KillActivityByName: "+activity.getLocalClassName());
            }
        }
    }

    public void removeFinalActivity() {
        try {
            // Drops the last-added entry without finishing it; on an empty list index -1 throws,
            // and the catch leaves the list unchanged.
            activities.remove(activities.size() - 1);
            Log.d("MyActivityManager", "delete 1 activity,now rest " + activities.size() + " activity");
        } catch (Exception e) {

        }
    }
}
