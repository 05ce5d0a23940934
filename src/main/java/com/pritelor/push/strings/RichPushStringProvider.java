package com.pritelor.push.strings;

/**
 * An interface which provides several localizable strings and settings for the rich push module.
 */
public interface RichPushStringProvider {

    /**
     * Holder has no members, so DEFAULT only gives a shared marker instance.
     */
    Holder DEFAULT = Holder.INSTANCE;

    boolean isVisible();

    boolean isEnabled();

    float getScale();

    long getDelay();

    String getChannelId();

    String getEmptyTitle();

    String getErrorTitle();

    String getDetailErrorTitle();

    String getDetailErrorSubtitle();

    final class Holder {

        static final Holder INSTANCE = new Holder();

        private Holder() {
        }

    }
}
