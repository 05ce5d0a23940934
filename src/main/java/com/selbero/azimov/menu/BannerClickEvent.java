/*
 * Tracked event for a banner click, with a fixed event name and properties holding the banner's
 * identifier as a string, its name and its link.
 */
package com.selbero.azimov.menu;

import com.pritelor.tracking.events.TrackedEvent;
import com.selbero.azimov.data.Advertisable;

import java.util.Map;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class BannerClickEvent implements TrackedEvent {

  private final Advertisable banner;
  private final String eventName;

  public BannerClickEvent(Advertisable banner) {
    this.banner = banner;
    eventName = "ad_banner_click.v1";
  }

  @Override
  public String getEventName() {
    return eventName;
  }

  @Override
  public Map<String,Object> getProperties() {
    return MapsKt.mapOf(TuplesKt.to("identifier", String.valueOf(this.banner.getIdentifier())),
        TuplesKt.to("name", this.banner.getName()), TuplesKt.to("url", this.banner.getLink()));
  }
}
