/*
 * A contract for an activity action bar that can be themed and titled.
 */
package com.pritelor.core.activity.menu;

/**
 * The themed action bar of an activity: applies its theme and shows titles.
 */
public interface ActivityMenu {

    void apply();

    void setTitle(String title);
}
