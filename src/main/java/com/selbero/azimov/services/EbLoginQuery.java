/*
 * Query named eb_login.v1 whose getParams returns a new, empty, mutable HashMap on each call.
 */
package com.selbero.azimov.services;

import com.pritelor.query.core.Query;

import java.util.HashMap;
import java.util.Map;

public class EbLoginQuery implements Query {
    @Override
    public String getName() {
        return "eb_login.v1";
    }

    @Override
    public Map<String, Object> getParams() {
        return new HashMap<>();
    }
}
