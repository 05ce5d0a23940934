package com.pritelor.core.mvp;

import android.app.Activity;

import com.pritelor.core.module.Friend;
import com.selbero.azimov.callbacks.SyncResultCallback;
import com.selbero.azimov.interfaces.FinishCallback;

/**
 * Binds observers and database listeners to activities.
 */
public interface ActivityBinder {

  /**
   * Binds listeners or observers to the activity.
   *
   * @param activity the activity
   */
  void bind(Activity activity);

  /**
   * Binds a listener to the activity.
   *
   * @param activity the activity
   * @param listener the listener to bind
   */
  void bindListener(Activity activity, Friend listener);

  /**
   * Binds a request callback to the activity.
   *
   * @param activity the activity
   * @param callback the callback
   */
  void bindRequest(Activity activity, FinishCallback callback);

  /**
   * Registers the binder with the given listener.
   *
   * @param manager the manager
   */
  void register(SyncResultCallback manager);

  /**
   * Returns whether the binder is currently active.
   *
   * @return the boolean value
   */
  boolean isActive();

  /**
   * Unregisters the binder from the given listener.
   *
   * @param databaseListener the manager used
   */
  void unregister(SyncResultCallback databaseListener);

  /**
   * Deregisters the binder from the given listener.
   *
   * @param manager the manager
   */
  void deregister(SyncResultCallback manager);

  /**
   * The ID used for the view
   *
   * @return the id value
   */
  String getId();

  /**
   * The name used for the view
   *
   * @return the name value
   */
  String getName();

  /**
   * Returns true if the current activity binder is enabled.
   */
  boolean isEnabled();

  /**
   * A boolean flag.
   */
  class Flag {
    /**
     * If the flag is enabled.
     */
    public boolean enabled;

    /**
     * The field stays public and mutable after construction, so everyone holding this Flag sees
     * later changes to it.
     */
    public Flag(boolean enabled) {
      this.enabled = enabled;
    }
  }
}
