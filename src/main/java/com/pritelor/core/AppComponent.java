package com.pritelor.core;

/**
 * A {@link Component} provided to the whole app.
 */
public interface AppComponent extends Component {

}
