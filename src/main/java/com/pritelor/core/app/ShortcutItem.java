package com.pritelor.core.app;

import android.net.Uri;
import android.text.TextUtils;

/**
 * The shortcut item object
 */
public class ShortcutItem {

  private final long serial;
  private final Uri linkUri;
  private final String pictureUrl;
  private final String title;
  private final String subtitle;

  public ShortcutItem(long serial,
                      String title,
                      String subtitle,
                      String pictureUrl,
                      String linkUrl) {
    this.serial = serial;
    this.title = title;
    this.subtitle = subtitle;
    this.pictureUrl = pictureUrl;
    // A null or empty link gives an empty Uri, so getLinkUri never returns null.
    this.linkUri = Uri.parse(
        TextUtils.isEmpty(linkUrl) ? "" : linkUrl);
  }

  /**
   * Returns the serial number of the shortcut
   */
  public long getSerial() {
    return serial;
  }

  /**
   * Returns the link Uri of the shortcut
   */
  public Uri getLinkUri() {
    return this.linkUri;
  }

  /**
   * Returns the picture URL
   */
  public String getPictureUrl() {
    return pictureUrl;
  }

  /**
   * Returns the title for the shortcut
   */
  public String getTitle() {
    return title;
  }
}
