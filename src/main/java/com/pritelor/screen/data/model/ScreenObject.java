package com.pritelor.screen.data.model;

/**
 * A screen of the event as loaded from the server.
 */
public class ScreenObject {
}
