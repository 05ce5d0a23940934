/*
 * Wraps Android Resources to give inbox rows their strings and their relative sent-time text.
 */
package com.pritelor.push.messages.view;

import android.content.res.Resources;
import android.text.format.DateUtils;

import java.util.Date;

/**
 * Texts of the push inbox rows.
 */
public class ResourceStringProvider {

    private final Resources resources;

    public ResourceStringProvider(Resources resources) {
        this.resources = resources;
    }

    public String getString(int id) {
        return resources.getString(id);
    }

    /**
     * @return how long ago the message was sent ("5 minutes ago"), or an empty text without date.
     */
    public CharSequence formatSentDate(Date sentDate) {
        if (sentDate == null) {
            return "";
        }
        // Now is read at call time, so the text is only as fresh as the row's last bind;
        // MINUTE_IN_MILLIS makes minutes the finest unit shown.
        return DateUtils.getRelativeTimeSpanString(sentDate.getTime(), System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS);
    }
}
