/*
 * Dialog click listener that ignores every click; its single static instance serves as a dialog's
 * negative button.
 */
package com.pritelor.registration;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener {

    public static final NoOpClickListener INSTANCE;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }

    static {
        NoOpClickListener instance = new NoOpClickListener();
        INSTANCE = instance;
    }
}
