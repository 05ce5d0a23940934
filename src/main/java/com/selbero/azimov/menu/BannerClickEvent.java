package com.selbero.azimov.menu;

import com.pritelor.tracking.events.TrackedEvent;
import com.selbero.azimov.data.Advertisable;

import java.util.Map;

public final class BannerClickEvent implements TrackedEvent {

  private final Advertisable banner;
  private final String eventName;

  public BannerClickEvent(Advertisable banner) {
    this.banner = banner;
    // The event name carries a version suffix; changing it affects how the events are grouped
    // downstream.
    eventName = "ad_banner_click.v1";
  }

  @Override
  public String getEventName() {
    return eventName;
  }

  @Override
  public Map<String,Object> getProperties() {
    // Click properties include the link URL as well, unlike impressions.
    return b.a.x.a(b.n.a("identifier", String.valueOf(this.banner.getIdentifier())),
        b.n.a("name", this.banner.getName()), b.n.a("url", this.banner.getLink()));
  }
}
