/*
 * Shows a toast with the stored text and length, posting it to the main looper when called from
 * another thread.
 */
package com.selbero.azimov.util.feedback;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.selbero.azimov.util.Util;

public class ToastMessage implements MessageBuilder {

    private String text;
    private Context context;

    ToastMessage(Context c) {
        context = c;
    }

    /**
     * Starts at 0, the value of Toast.LENGTH_SHORT, so a toast without setDuration is short.
     */
    int duration;
    @Override
    public MessageBuilder setDuration(Duration duration) {
        switch (duration) {
            case SHORT:
                this.duration = Toast.LENGTH_SHORT;
                break;

            default:
            case LONG:
            case INDEFINITE:        // Toast has no indefinite length
                this.duration = Toast.LENGTH_LONG;
                break;
        }
        return this;
    }

    @Override
    public MessageBuilder setText(String message) {
        this.text = message;
        return this;
    }

    @Override
    public void show() {

        // Reads text and duration when it runs, so for a posted call, any change made before the
        // main thread gets to it is what shows.
        Runnable run = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, duration).show();
            }
        };

        if(Util.isOnMainThread()){
            run.run();
        }else{
            new Handler(Looper.getMainLooper()).post(run);
        }

    }

    @Override
    public MessageBuilder setTextRes(int idRes) {
        this.text = this.context.getString(idRes);
        return this;
    }
}
