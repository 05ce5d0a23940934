package com.selbero.azimov.util.feedback;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;
import com.selbero.azimov.util.message.MessageRequest;

public interface SnackbarBuilder extends MessageBuilder {

    Snackbar build();

    SnackbarBuilder setMessageRes(int resId);

    SnackbarBuilder setActionRes(int resId, View.OnClickListener listener);

    /**
     * Swipe maps to User, and every other dismiss event maps to System.
     */
    enum DismissReason{
        User,
        System
    }

    interface Callback {
        void onDismissed(DismissReason reason);
    }

    SnackbarBuilder setCallback(SnackbarBuilder.Callback callback);

    SnackbarBuilder setSnackbarDuration(MessageBuilder.Duration duration);

    SnackbarBuilder setMessage(String message);

    SnackbarBuilder setActionText(String message, View.OnClickListener listener);

    SnackbarBuilder setActionColor(int color);

    /**
     * These defaults route the generic builder calls to the Snackbar-specific setters.
     */
    @Override
    default MessageBuilder setDuration(MessageBuilder.Duration duration) {
        return setSnackbarDuration(duration);
    }

    @Override
    default MessageBuilder setText(String message) {
        return setMessage(message);
    }

    @Override
    default MessageBuilder setTextRes(int idRes) {
        return setMessageRes(idRes);
    }

    /** Sets how long the message shows (the same as setSnackbarDuration). */
    default SnackbarBuilder duration(MessageBuilder.Duration duration) {
        return setSnackbarDuration(duration);
    }

    /** Sets the text from a string resource (the same as setMessageRes). */
    default SnackbarBuilder message(int resId) {
        return setMessageRes(resId);
    }

    /** Sets the text from a string resource (the same as setMessageRes). */
    default SnackbarBuilder withMessage(int resId) {
        return setMessageRes(resId);
    }

    /** Adds an action button (the same as setActionRes). */
    @Override
    default MessageBuilder setAction(int textRes, View.OnClickListener listener) {
        return setActionRes(textRes, listener);
    }

    /** Sets the text and hands the message back for showing. */
    default MessageRequest prepare(String message) {
        return setMessage(message);
    }

    /** Sets the text from a string resource and hands the message back for showing. */
    default MessageRequest prepare(int resId) {
        return setMessageRes(resId);
    }
}
