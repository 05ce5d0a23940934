package com.pritelor.multievent.query;

import a.a.l_2;

import com.pritelor.multievent.provider.EventItem;

/**
 * Defines the event search engine.
 */
public interface TextEventSearchContract extends l_2<String, EventItem> { }
