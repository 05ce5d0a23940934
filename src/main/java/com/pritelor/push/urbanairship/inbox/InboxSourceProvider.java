/*
 * Supplies this push integration's inbox message source by wrapping an UrbanAirshipInboxSource in
 * an InboxSourceAdapter.
 */
package com.pritelor.push.urbanairship.inbox;

import com.pritelor.push.messaging.PushSourceBase;
import com.pritelor.push.messaging.inbox.InboxMessageSource;
import com.pritelor.push.messaging.inbox.InboxSourceAdapter;
import com.pritelor.push.urbanairship.inbox.source.UrbanAirshipInboxSource;

public class InboxSourceProvider extends PushSourceBase {

  /**
   * {@inheritDoc}
   */
  @Override
  public InboxMessageSource createInboxSource() {
    // Each call builds a new source with its own subject and its own SDK inbox listener.
    return new InboxSourceAdapter(new UrbanAirshipInboxSource());
  }
}
