/*
 * A chainable handle on a prepared message: set its duration, then call show to display it.
 */
package com.selbero.azimov.util.message;

import com.selbero.azimov.util.feedback.MessageBuilder;

/**
 * A message prepared for showing (see SnackbarBuilder.prepare): its duration can still be set
 * before it is shown.
 */
public interface MessageRequest {

    MessageRequest withDuration(MessageBuilder.Duration duration);

    void show();
}
