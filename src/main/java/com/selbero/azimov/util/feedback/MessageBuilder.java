package com.selbero.azimov.util.feedback;

public interface MessageBuilder {

    /**
     * Each implementation maps these values to its own platform lengths.
     */
    enum Duration {
        /**
         * Show the message or action for a short period of time.
         */
        SHORT,
        /**
         * Show the message or action for a long period of time.
         */
        LONG,
        /**
         * Show the message or action indefinitely. This means that the message or action will be displayed until it is
         * dismissed or another action is taken.
         */
        INDEFINITE
    }

    /**
     * Sets the duration of the message.  See {@link Duration} for the list of
     * options.
     * <p/>
     * <p>This methods needs to be called before calling {@link #show2()} to show the message.</p>
     *
     * @param duration The duration of the message.
     *
     * @return The current message.
     */
    MessageBuilder setDuration(Duration duration);

    /**
     * Display message and its options.
     */
    void show2();

    /**
     * Set the message/text as a string.
     */
    MessageBuilder setText(String message);

    /**
     * Set an id for the message
     *
     * @param idRes A resource id.
     */
    MessageBuilder setTextRes(int idRes);
}
