package com.pritelor.push.messages.view;

/**
 * The view of the push inbox screen.
 */
public interface InboxView {
}
