package com.pritelor.multievent.view.list;

/**
 * The sort options of the multi-event list.
 */
public class SortOptions {
}
