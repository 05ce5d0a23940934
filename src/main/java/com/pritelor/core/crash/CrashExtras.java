/*
 * Concurrent key/value store for crash context that also registers the HockeyApp crash manager
 * with a CrashDescription pointing back at it, so its entries are dumped into each crash
 * description.
 */
package com.pritelor.core.crash;

import android.content.Context;

import com.pritelor.library.feature.crash.CrashReporter;
import com.selbero.azimov.R;

import net.hockeyapp.android.CrashManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CrashExtras implements CrashReporter {

  /**
   * ConcurrentHashMap rejects null keys and values, so addEntry with either null throws
   * NullPointerException.
   */
  public Map<String, Object> entries = new ConcurrentHashMap<>();

  public CrashExtras(Context context) {
    CrashManager.register(context, context.getString(R.string.AUTH_hockeyapp_id), new CrashDescription(context, this));
  }

  public String dump() {
    StringBuilder buffer = new StringBuilder();

    // Iterates a copied snapshot; line order follows HashMap ordering, not insertion order.
    for (Map.Entry<String, Object> entry : new HashMap<>(entries).entrySet()) {
      buffer.append(entry.getKey()).append(": ").append(entry.getValue()).append("\n");
    }

    return buffer.toString();
  }

  @Override
  public void removeEntry(String key) {
    entries.remove(key);
  }

  @Override
  public void addEntry(String key, Object value) {
    entries.put(key, value);
  }
}
