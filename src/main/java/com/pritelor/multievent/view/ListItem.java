package com.pritelor.multievent.view;

/**
 * Marker type shared by event rows and header rows.
 */
public interface ListItem {
}
