/*
 * Holds one beacon-triggered action as an immutable value: BeaconActionStore fills a Builder from
 * a database row and passes it to the constructor, and the trigger code then reads the getters.
 * Helpers decide whether a signal is strong enough, whether the start/stop window covers the
 * current time, and which deep link applies. When the primary link is empty, the secondary link is
 * used instead. Identity, equality and hashing rest on the serial alone.
 */
package com.pritelor.beacon;

import android.text.TextUtils;

import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.data.Event;
import com.selbero.azimov.navigation.Nav;
import com.selbero.azimov.util.DateUtil;

import java.net.URI;
import java.util.Date;

public class BeaconAction {
  /**
   * Sole basis of equals and hashCode, and the first part of the tracking key.
   */
  private final String serial;
  private final GeofenceTransition triggerType;
  private final Date timeStart;
  private final Date timeStop;

  private final long minDwellTimeMillis;

  private final String message;
  private final String fallbackMessage;

  private final String deeplinkUrl;
  private final String fallbackDeeplinkUrl;
  private final boolean backgroundModeEnabled;
  private final boolean inRange;
  private final boolean trackingFootFall;

  private final long triggerFrequencyMillis;
  private final String description;
  private final int minRssi;

  /**
   * Copies the builder fields. A null deeplinkUrl becomes an empty string so getTrackingKey can
   * always hand it to URI.create, while fallbackDeeplinkUrl keeps a null.
   */
  public BeaconAction(Builder builder) {
    serial = builder.serial;
    triggerType = builder.triggerType;
    timeStart = builder.timeStart;
    timeStop = builder.timeStop;
    minDwellTimeMillis = builder.minDwellTimeMillis;

    message = builder.message;
    fallbackMessage = builder.fallbackMessage;

    deeplinkUrl = builder.deeplinkUrl == null ? "" : builder.deeplinkUrl;
    fallbackDeeplinkUrl = builder.fallbackDeeplinkUrl;
    backgroundModeEnabled = builder.backgroundModeEnabled;
    inRange = builder.inRange;
    trackingFootFall = builder.trackingFootFall;
    triggerFrequencyMillis = builder.triggerFrequencyMillis;
    minRssi = builder.minRssi;
    description = builder.description;
  }

  public String getSerial() {
    return serial;
  }

  /**
   * A minRssi of zero accepts any reading, and a negative minRssi accepts only readings strictly
   * stronger than it. With -80, a reading of -70 matches and -80 does not.
   */
  public boolean matchesRssi(int rssi) {
    return (minRssi < 0 && minRssi < rssi) || minRssi == 0;
  }

  public GeofenceTransition getTriggerType() {
    return triggerType;
  }

  /**
   * The amount of time a user must stay in the activation zone before the trigger is activated.
   * @return the time in millis before the trigger is triggered.
   */
  public long getMinDwellTimeMillis() {
    return minDwellTimeMillis;
  }

  /**
   * The message of the action.
   * @return the message to display.
   */
  public String getMessage() {
    return message;
  }

  /**
   * Goes through getDeeplinkUri, so the fallback link counts too. It is true only when a link
   * exists and Nav reports it as a smart notification.
   */
  public boolean hasValidDeeplink() {
    Nav nav = getDeeplinkUri();
    return nav != null && nav.isSmartNotification();
  }

  /**
   * Prefers deeplinkUrl and uses fallbackDeeplinkUrl only when the primary is empty; it returns
   * null when both are empty. URI.create throws IllegalArgumentException on a malformed link.
   */
  public Nav getDeeplinkUri() {
    String deeplink = deeplinkUrl;
    if (TextUtils.isEmpty(deeplinkUrl)) {
      deeplink = fallbackDeeplinkUrl;
    }

    if (TextUtils.isEmpty(deeplink)) {
      return null;
    }

    return new Nav(URI.create(deeplink));
  }

  public String getFallbackMessage() {
    return fallbackMessage;
  }

  public String getDeeplinkUrl() {
    return deeplinkUrl;
  }

  public String getFallbackDeeplinkUrl() {
    return fallbackDeeplinkUrl;
  }

  public String getDescription() {
    return description;
  }

  public boolean isBackgroundModeEnabled() {
    return backgroundModeEnabled;
  }

  public boolean isInRange() {
    return inRange;
  }

  public boolean isTrackingFootFall() {
    return trackingFootFall;
  }

  /**
   * Whether the action is active based on the start and stop times.
   * @return <code>true</code> if the action is active based on the start and stop times,
   * otherwise returns <code>false</code>.
   */
  public boolean isActiveNow() {
    // Both bounds are inclusive and a null bound is open. With a start of 100 and a stop of 200, a
    // current time of exactly 200 still counts as active.
    final Date date = DateUtil.now();
    return (timeStart == null || timeStart.before(date) || timeStart.equals(date))
    && (timeStop == null || timeStop.after(date) || timeStop.equals(date));
  }

  public long getTriggerFrequencyMillis() {
    return triggerFrequencyMillis;
  }

  /**
   * Built from the primary link only, never the fallback. Serial a1 with a link that resolves to
   * the current Event with serial e7 gives a1_e7; otherwise the key is the bare serial.
   */
  public String getTrackingKey() {
    String key = this.serial;
    Nav nav = new Nav(URI.create(deeplinkUrl));
    DataObject dataObject = nav.resolveModel();
    if (nav.isCurrentEvent() && dataObject instanceof Event) {
      // Append the serial of the current event
      key += "_" + dataObject.getSerial();
    }
    return key;
  }

  /**
   * Two actions are equal when their serials match, whatever their other fields.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    BeaconAction that = (BeaconAction) o;

    return serial.equals(that.serial);

  }

  @Override
  public int hashCode() {
    return serial.hashCode();
  }

  @Override
  public String toString() {
    return "BeaconAction{" +
      "mSerial=" + serial +
      ", mTriggerType=" + triggerType +
      ", mTimeStart=" + timeStart +
      ", mTimeStop=" + timeStop +
      ", mMinDwellTimeInMilli=" + minDwellTimeMillis +
      ", mMessage='" + message + '\'' +
      ", mFallbackMessage='" + fallbackMessage + '\'' +
      ", mDeeplinkUrl='" + deeplinkUrl + '\'' +
      ", mFallbackDeeplinkUrl='" + fallbackDeeplinkUrl + '\'' +
      ", mIsBackgroundModeEnabled=" + backgroundModeEnabled +
      ", mIsInRange=" + inRange +
      ", mIsTrackingFootFall=" + trackingFootFall +
      ", mTriggerFrequencyMilliseconds=" + triggerFrequencyMillis +
      ", mDescription=" + description +
      '}';
  }

  /**
   * Mutable holder whose package-private fields BeaconActionStore assigns directly before calling
   * the constructor. The two link fields start as empty strings, but a null assigned later is kept
   * here.
   */
  public static class Builder {
    String serial;
    GeofenceTransition triggerType;
    Date timeStart;
    Date timeStop;
    long minDwellTimeMillis;
    String message;
    String fallbackMessage;

    String deeplinkUrl = "";
    String fallbackDeeplinkUrl = "";
    boolean backgroundModeEnabled;
    boolean inRange;
    boolean trackingFootFall;
    long triggerFrequencyMillis;
    int maxRssi;
    int minRssi;
    String description;
  }

}
