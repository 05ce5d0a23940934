/*
 * Stateless class holding no data, with just an explicit no-argument constructor.
 */
package com.selbero.azimov.filter;

public class Placeholder {

    public Placeholder() {
    }
    
}
