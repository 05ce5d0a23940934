package com.pritelor.player.controller;

import com.selbero.azimov.interfaces.LifecycleListener;
/**
 * An interface that defines a host for a series of media controls. A media control host will
 * receive lifecycle callbacks as the containing activity progresses through its lifecycle.
 */
public interface MediaControlHost extends LifecycleListener { }
