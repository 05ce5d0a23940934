/*
 * Closed set of requests the inbox screen sends its view model; the private constructor lets only
 * the classes nested here extend it.
 */
package com.pritelor.push.messages.view.intent;

import com.pritelor.mvi.intent.MviIntent;

/**
 * What the inbox screen asks of its view model.
 */
public abstract class InboxIntent implements MviIntent {

    private InboxIntent() {
    }

    /**
     * Load the messages, then restore the scroll position (null for none).
     */
    public static final class Load extends InboxIntent {
        /**
         * A boxed Integer, so null can mean there is no position to restore.
         */
        private final Integer position;

        public Load(Integer position) {
            this.position = position;
        }

        public Integer getPosition() {
            return position;
        }
    }
}
