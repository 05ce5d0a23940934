package com.selbero.azimov.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritelor.config.AppConfig;
import com.selbero.azimov.R;
import com.selbero.azimov.data.ResourceHelper;
import com.selbero.azimov.data.ThemeLookup;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.Util;

import java.util.Calendar;
import java.util.Date;

/**
 * Countdown banner view.
 * 
 * Before the configured start date it counts down to it, until the configured
 * end date it shows the "during" message and afterwards the "after" message.
 */
public class CountdownBannerView extends RelativeLayout {

    // TextViews for countdown
    private TextView daysView;
    private TextView hoursView;
    private TextView minutesView;
    private TextView secondsView;

    private TextView daysTextView;
    private TextView hoursTextView;
    private TextView minutesTextView;
    private TextView secondsTextView;

    // Start
    private Date startDate;

    // End
    private Date endDate;

    // Running countdown, if any
    private CountDownTimer timer;

    // Set when the countdown was stopped on detach and must be restarted on attach
    private boolean countdownStopped;

    public CountdownBannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFromConfig();
    }

    public CountdownBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFromConfig();
    }

    public CountdownBannerView(Context context) {
        super(context);
        initFromConfig();
    }

    /**
     * Pad two digits
     * 
     * @param number
     *            the number
     * @return the padded value (1 => 01)
     */
    private String padTwoDigits(int number) {
        // Only values below ten get a leading zero, so 7 becomes "07" and 42 stays "42".
        return (number < 10) ? "0" + number : String.valueOf(number);
    }

    /**
     * Initialize the countdown view from config
     * 
     * This will not do anything if:
     * 
     * 1. The countdown timer is disabled in the config
     * 2. The countdown dates are empty or cannot be parsed
     * 3. The view background is missing
     * 
     */
    private void initFromConfig() {
        // Check config
        if (AppConfig.isDiscoverShowCountdownTimer()) {
            String start = AppConfig.getScheduleCountdownTargetDatetime();
            String end = AppConfig.getScheduleCountdownEndDatetime();

            // No values
            if (TextUtils.isEmpty(start) || TextUtils.isEmpty(end)) {
                return;
            }

            // Parse time
            startDate = DateUtil.parseDateInZone(start, DateUtil.utcZone());
            // Both dates are read as UTC, whatever the device time zone.
            endDate = DateUtil.parseDateInZone(end, DateUtil.utcZone());

            // Date parse error
            if ((startDate == null) || (endDate == null)) {
                return;
            }

            // Assign background
            if (getCountdownBannerBg() != null) {
                // Without a themed background nothing is shown, and the banner stays empty.
                showCurrentState();
            }
        }
    }

    /**
     * Add a textview to the banner
     * 
     * @param message
     *            the text
     */
    private void addTextMessage(String message) {
        TextView textView = new AzimovTextView(getContext());
        textView.setText(message);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
        textView.setTextColor(getResources().getColor(R.color.countdown_text_color));

        // The background is set again for each message so that text-only states get it too.
        ResourceHelper.setBackground(this, getCountdownBannerBg());
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The text sits 40 dp from the left edge, converted to pixels for this screen.
        layoutParams.setMargins(Util.toDimensionPx(40), 0, 0, 0);
        addView(textView, layoutParams);
    }

    /**
     * Create the countdown view.
     * 
     * This will inject the countdown timer into the view and start the process
     * of updating text
     * 
     * @param currentDate
     *            the current date
     * @param futureDate
     *            the time in the future
     * 
     */
    private void startCountdown(Calendar currentDate, Calendar futureDate) {
        // Inflated with no parent, so it is added explicitly below with default layout params.
        LinearLayout view = (LinearLayout) View.inflate(getContext(), R.layout.countdown_banner_counter, null);

        // Reference views
        daysView = (TextView) view.findViewById(R.id.days);
        daysTextView = (TextView) view.findViewById(R.id.days_text);
        hoursView = (TextView) view.findViewById(R.id.hours);
        hoursTextView = (TextView) view.findViewById(R.id.hours_text);
        minutesView = (TextView) view.findViewById(R.id.minutes);
        minutesTextView = (TextView) view.findViewById(R.id.minutes_text);
        secondsView = (TextView) view.findViewById(R.id.seconds);
        secondsTextView = (TextView) view.findViewById(R.id.seconds_text);

        // Set background
        ResourceHelper.setBackground(this, getCountdownBannerBg());

        // Add view
        addView(view);

        // Calculate how many millis until the event starts
        long timeInFuture = futureDate.getTimeInMillis() - currentDate.getTimeInMillis();

        /**
         * A countdown timer that updates the numbers in the UI
         */
        timer = new CountDownTimer(timeInFuture, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Each field is filled only if its view exists in the inflated layout, so a layout
                // may leave out any unit.
                if (daysView != null) {
                    int days = (int) DateUtil.millisToDays(millisUntilFinished);
                    daysView.setText(String.valueOf(days));
                    daysTextView.setText(getResources().getQuantityString(
                            R.plurals.days_capital, days));
                }
                if (hoursView != null) {
                    int hours = (int) DateUtil.hourOfDay(millisUntilFinished);
                    // Hours and minutes carry a trailing " :" as separator before the next unit;
                    // seconds do not.
                    String value = padTwoDigits(hours) + " :";
                    hoursView.setText(value);
                    hoursTextView.setText(getResources().getQuantityString(
                            R.plurals.short_hours, hours));
                }
                if (minutesView != null) {
                    int minutes = (int) DateUtil.minuteOfHour(millisUntilFinished);
                    String value = padTwoDigits(minutes) + " :";
                    minutesView.setText(value);
                    minutesTextView.setText(getResources().getQuantityString(
                            R.plurals.short_minutes, minutes));
                }
                if (secondsView != null) {
                    int seconds = (int) DateUtil.secondOfMinute(millisUntilFinished);
                    String value = padTwoDigits(seconds);
                    secondsView.setText(value);
                    secondsTextView.setText(getResources().getQuantityString(
                            R.plurals.short_seconds, seconds));
                }
            }

            @Override
            public void onFinish() {
                // When the countdown reaches the start, the counter is cleared and the "during"
                // message takes its place.
                showOngoingMessage();
            }
        };

        timer.start();
    }

    /**
     * Depending on the state this will either start a countdown or inject
     * a text view with a message
     * 
     */
    private void showCurrentState() {

        // Get the current time
        Calendar current = Calendar.getInstance();

        // Calendar for start date
        Calendar startCal = Calendar.getInstance();
        startCal.setTime(startDate);

        // The conference has not yet started
        if (startCal.after(current)) {
            // The countdown runs only while the start date is still in the future.
            startCountdown(current, startCal);
        }
        else {
            // Get end datetime
            startCal.setTime(endDate);

            // The conference is ongoing
            if (startCal.after(current)) {
                showOngoingMessage();
            }
            else {
                // The conference has finished
                showFinishedMessage();
            }
        }
    }

    /**
     * Will show the "during" message from the config
     * 
     */
    private void showOngoingMessage() {
        // Clears the running counter before the message is added.
        removeAllViews();
        addTextMessage(AppConfig.getScheduleCountdownMessageDuring());
    }

    /**
     * Display the "after" message from the config.
     * 
     */
    private void showFinishedMessage() {
        addTextMessage(AppConfig.getScheduleCountdownMessageAfter());
    }

    /**
     * Get the countdown banner background
     * 
     * @return drawable
     */
    private Drawable getCountdownBannerBg() {
        return ThemeLookup.getDrawable("countdown_banner_bg", true);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (countdownStopped) {
            countdownStopped = false;
            removeAllViews();
            showCurrentState();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (timer != null) {
            timer.cancel();
            timer = null;
            countdownStopped = true;
        }
        super.onDetachedFromWindow();
    }

}
