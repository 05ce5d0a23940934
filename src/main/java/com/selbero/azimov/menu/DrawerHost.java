/*
 * Gives the main activity one object for its drawers. The activity forwards lifecycle steps, saved
 * state, configuration changes, options item clicks and the back key to it. It also reports new
 * content so the right drawer can take what that content offers. The drawers report closing back
 * through the Callback passed to setCallback.
 */
package com.selbero.azimov.menu;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;

import com.selbero.azimov.navigation.container.FragmentContainer;

/**
 * The drawers of the main activity (implemented by MenuDrawer): the activity hands on its
 * lifecycle, options and back key to it, and tells it about new content.
 */
public interface DrawerHost {

    /** Told by the drawers about what happens to them. */
    interface Callback {
        void onDrawerClosed();
    }

    void setCallback(Callback callback);

    void onCreate(Bundle state);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onFinish();

    void onSaveState(Bundle outState);

    void onRestoreState(Bundle state);

    void onConfigChanged(Configuration config);

    /** Syncs the drawer toggle with the drawer state (after the activity's post-create). */
    void onDrawerToggleSync();

    /** New content is shown; the right drawer takes what the content offers. */
    void onContentEvent(FragmentContainer fragment);

    boolean isDrawerOpen(int gravity);

    /**
     * Returns true when the drawers consumed the menu item, following the activity's options-item
     * convention.
     */
    boolean onOptionsItemSelected(MenuItem item);

    /** The menu's back action: closes the open menu or reports the drawer closed. */
    void onMenuBackPressed();

    /** Closes an open drawer; false when none was open. */
    boolean onBackPressed();
}
