/*
 * Tracks the album's open activities in the order they were added, so one of a given class can be
 * found or all of them finished together. Screens must call add and remove themselves as they open
 * and close.
 */
package com.galvano.browser.privatealbum.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The album's open screens.
 */
public class ActivityStack {
    private static final ActivityStack INSTANCE = new ActivityStack();
    private final List<Activity> activities = new ArrayList<Activity>();

    public static ActivityStack getInstance() {
        return INSTANCE;
    }

    public void add(Activity activity) {
        activities.add(activity);
    }

    public void remove(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Returns the first match in insertion order, counting subclasses, or null if there is none.
     */
    public Activity find(Class<? extends Activity> type) {
        for (Activity activity : activities) {
            if (type.isInstance(activity)) {
                return activity;
            }
        }
        return null;
    }

    public void finishAll() {
        // Iterates over a copy, so the loop is unaffected if the list changes while activities
        // finish.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            activity.finish();
        }
    }
}
