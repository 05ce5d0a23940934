package com.pritelor.screen.terms;

import android.net.Uri;

import com.pritelor.bus.EventBus;
import com.pritelor.analytics.events.Section;
import com.pritelor.analytics.events.Tracker;
import com.selbero.azimov.data.GlobalSettings;
import com.selbero.azimov.interfaces.Preferences;

import java.util.Collections;
import java.util.Map;

/**
 * Keeps track of whether the user accepted the Terms of Service
 * and logs the acceptance.
 */
public class TermsPresenter {

  private final TermsConfig config;
  private final EventBus analytics;
  private final Preferences preferences;

  public TermsPresenter(EventBus analyticsComponent,
                        TermsConfig config,
                        Preferences preference) {
    this.analytics = analyticsComponent;
    this.config = config;
    this.preferences = preference;
  }

  public TermsPresenter(EventBus analyticsComponent) {
    this(analyticsComponent, new TermsConfig(), (Preferences) GlobalSettings.getInstance());
  }

  /**
   * Key under which acceptance is stored in the shared preferences; changing it makes every user
   * accept again.
   */
  private static final String PREF_TERMS_OF_SERVICE_ACCEPTED = "com.pritelor.screen.tos.PREF_TERMS_OF_SERVICE_ACCEPTED";

  /**
   * @return {@code true} if the terms of service for this event are enabled and have not been accepted by the user
   */
  public boolean isTermsPending() {
    // A disabled ToS is never pending, even if it was never accepted; a missing preference counts
    // as not accepted.
    return config.isTermsEnabled() &&
        !preferences.getBoolean(PREF_TERMS_OF_SERVICE_ACCEPTED, false);
  }

  /**
   * Will reset the user acceptance of the Terms so it would be prompted to accept it again
   */
  public void resetAcceptance() {
    preferences.putBoolean(PREF_TERMS_OF_SERVICE_ACCEPTED, false);
  }

  /**
   * Saves info associated with the user acceptance of the Terms and logs a {@link TosAcceptedEvent}
   */
  public void acceptTerms(Uri tosUri) {
    // The flag is saved before logging, so acceptance sticks even if the analytics call throws.
    preferences.putBoolean(PREF_TERMS_OF_SERVICE_ACCEPTED, true);
    this.analytics.getTracker().log(new TosAcceptedEvent(tosUri));
  }

  /**
   * Represents an event triggered by the user when accepting the Terms
   */
  static final class TosAcceptedEvent implements Section {

    final Uri tosUri;
    private final String eventName;
    private final Map<String, Object> properties;

    TosAcceptedEvent(Uri tosUri) {
      this.tosUri = tosUri;
      this.eventName = "tos_accepted.v1";
      // The single property holds the Uri object itself, not its string form; the map can't be
      // changed.
      this.properties = Collections.singletonMap("tosUrl", (Object) tosUri);
    }

    @Override
    public String getEventName() {
      return eventName;
    }

    @Override
    public Map<String, Object> getProperties() {
      return properties;
    }
  }

}
