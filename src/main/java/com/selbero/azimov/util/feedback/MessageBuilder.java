package com.selbero.azimov.util.feedback;

import com.selbero.azimov.util.message.MessageRequest;

public interface MessageBuilder extends MessageRequest {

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
     * <p>This methods needs to be called before calling {@link #show()} to show the message.</p>
     *
     * @param duration The duration of the message.
     *
     * @return The current message.
     */
    MessageBuilder setDuration(Duration duration);

    /**
     * Display message and its options.
     */
    void show();

    /** Sets the message text from a string resource (the same as setTextRes). */
    default MessageBuilder setMessageRes(int idRes) {
        return setTextRes(idRes);
    }

    /** Sets the message text from a string resource (the same as setTextRes). */
    default MessageBuilder setMessage(int idRes) {
        return setTextRes(idRes);
    }

    /**
     * Adds an action button; messages without actions (toasts) show the text only.
     */
    default MessageBuilder setAction(int textRes, android.view.View.OnClickListener listener) {
        return this;
    }

    /** Sets how long the message shows (the same as setDuration). */
    @Override
    default MessageRequest withDuration(Duration duration) {
        return setDuration(duration);
    }

    /** Sets the message text (the same as setText). */
    default MessageBuilder setMessage(String message) {
        return setText(message);
    }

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
