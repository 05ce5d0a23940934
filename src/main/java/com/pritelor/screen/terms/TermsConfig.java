package com.pritelor.screen.terms;

import android.content.Context;

import com.selbero.azimov.R;
import com.selbero.azimov.Controller;

/**
 * Use this class to determine
 * whether the ToS for the event is enabled/disabled
 */
public class TermsConfig {

  /**
   * @return {@code true} if the terms of service are enabled for the event
   */
  public boolean isTermsEnabled() {
    // Reads the flag from app resources through the global controller context, so it can't change
    // between calls within one build.
    Context context = Controller.getContext();
    return context.getResources().getBoolean(R.bool.terms_of_service_enabled);
  }

}
