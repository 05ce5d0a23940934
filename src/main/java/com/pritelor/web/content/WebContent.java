/*
 * A read-only view of web content: four getters, with the parameters given as an untyped
 * name-to-value map.
 */
package com.pritelor.web.content;

import java.util.Map;

/**
 * Content shown in a web view: what it is, where it came from, its path and its parameters.
 */
public interface WebContent {

    String getKey();

    String getSourceTitle();

    String getPath();

    Map<String, Object> getParams();
}
