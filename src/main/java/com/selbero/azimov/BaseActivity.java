/*
 * Gives every subclass one ActionBarHelper, bound to the activity when the activity object is
 * constructed. Subclasses call it after choosing a layout. The helper works only through the
 * support action bar. Under a theme without one, getSupportActionBar returns null and each helper
 * method silently does nothing.
 */
package com.selbero.azimov;

import android.text.TextUtils;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.selbero.azimov.navigation.Nav;
import com.selbero.azimov.navigation.ScreenHelper;

/**
 * Base of the app's activities: an AppCompat activity with the shared content layout
 * ({@link #setupBaseLayout()}: one container, R.id.content) and an action bar helper.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Sets up and titles the action bar of this activity.
     */
    protected final ActionBarHelper activityHelper = new ActionBarHelper(this);

    /**
     * Shows the base layout: a single container (R.id.content) for the activity's fragment,
     * under the action bar.
     */
    protected void setupBaseLayout() {
        setContentView(R.layout.base_activity);
        activityHelper.setupActionBar();
    }

    /**
     * Action bar handling shared by the activities.
     */
    public static class ActionBarHelper {
        private final AppCompatActivity activity;

        public ActionBarHelper(AppCompatActivity activity) {
            this.activity = activity;
        }

        /**
         * Shows the action bar, with an up button when the activity is not the task's root.
         */
        public void setupActionBar() {
            ActionBar bar = activity.getSupportActionBar();
            if (bar != null) {
                bar.show();
                // The up arrow shows only when this activity is not the task's root, for example
                // when another screen sits below it in the task.
                bar.setDisplayHomeAsUpEnabled(!activity.isTaskRoot());
            }
        }

        /**
         * Titles the action bar with the name of the screen of a path (e.g. "/intro").
         */
        public void setScreenPath(String path) {
            String title = ScreenHelper.getInstance().getTitle(new Nav(path));
            // A null or empty title leaves the current titles untouched. Otherwise both the
            // activity title and the bar title are set, so the two stay in step.
            if (!TextUtils.isEmpty(title)) {
                activity.setTitle(title);
                ActionBar bar = activity.getSupportActionBar();
                if (bar != null) {
                    bar.setTitle(title);
                }
            }
        }
    }
}
