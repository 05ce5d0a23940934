package com.pritelor.multievent.query;

import io.reactivex.FlowableTransformer;

import com.pritelor.multievent.provider.EventItem;

/**
 * Defines the event search engine.
 */
public interface TextEventSearchContract extends FlowableTransformer<String, EventItem> { }
