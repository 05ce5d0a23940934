package com.pritelor.core;

/**
 * A {@link Component} represents one functional part of the system.
 */
public interface Component {

    /**
     * Starts this component.
     */
    void start();

}
