/*
 * Single-method contract for supplying a color as an int.
 */
package com.pritelor.push.inbox.badge;

public interface ColorProvider {

    int getColor();
}
