/*
 * An immutable, single-flag message that the intro presenter posts on the bus.
 */
package com.pritelor.screen.intro;

/**
 * Asks the intro pager to go on: to the next page, or (skip) past the current one.
 */
final class NextIntroPageEvent {

    final boolean skip;

    NextIntroPageEvent(boolean skip) {
        this.skip = skip;
    }
}
