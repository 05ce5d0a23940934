/*
 * Contract for a named server query together with its parameter map.
 */
package com.pritelor.query.core;

import java.util.Map;

/**
 * A named query the server answers, with its parameters.
 */
public interface Query {

    /**
     * @return the query name (with its version suffix).
     */
    String getName();

    Map<String, Object> getParams();
}
