/*
 * Marks a MapCreator as a map screen provider without declaring anything of its own.
 */
package com.pritelor.screen.map;

public interface MapScreenProvider extends MapCreator {
}
