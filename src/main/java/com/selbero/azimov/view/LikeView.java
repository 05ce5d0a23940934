package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.pritelor.analytics.events.AnalyticsEvent;
import com.pritelor.core.app.ProductBase;
import com.selbero.azimov.R;
import com.selbero.azimov.data.EventHub;
import com.selbero.azimov.data.LikeStore;
import com.selbero.azimov.data.Message;
import com.selbero.azimov.data.ThemeLookup;
import com.selbero.azimov.services.MessageService;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The like icon, along with increment/decrement support
 */
public class LikeView extends AppCompatImageView {

    /**
     * Whether the message is currently liked
     */
    private AtomicBoolean liked = new AtomicBoolean(false);

    /**
     * Executor used to delay/debounce syncing likes
     */
    private static ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

    /**
     * External click listener, called after the like has been toggled
     */
    private View.OnClickListener clickListener;

    /**
     * The text view to display the like count
     */
    private TextView countView;

    /**
     * The message this view is associated with
     */
    private Message message;

    /**
     * Handle for the scheduled sync future
     */
    private ScheduledFuture<?> syncFuture;

    public LikeView(final Context context) {
        super(context);
        setupClickListener();
    }

    public LikeView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setupClickListener();
    }

    public LikeView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupClickListener();
    }

    /**
     * Hijack the click listener to update our image before passing on the click
     */
    private void setupClickListener() {
        super.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before setMessage are ignored entirely, and the external listener is not
                // called either.
                if (message != null) {
                    toggleLike();
                    if (clickListener != null) {
                        clickListener.onClick(v);
                    }
                }
            }
        });
    }

    /**
     * Update the icon to the appropriate icon
     */
    private void updateIcon() {
        setImageDrawable(ThemeLookup.DrawableBuilder.ofResource(
                liked.get() ? R.drawable.icon_like_on : R.drawable.icon_like).getDrawable());
    }

    /**
     * Toggle liked status
     */
    private void toggleLike() {
        // The get and set are two separate steps, so the flip is not atomic; clicks arrive on the
        // UI thread, where this holds.
        liked.set(!liked.get());
        // update message's like state
        message.setLiked(liked.get());
        refresh();
        // The local store is written at once so setMessage later reads the new state even before
        // the server sync runs.
        LikeStore.getInstance().setLike(message.getUuid(), liked.get());
        // update likes in 1 second
        if (syncFuture != null) {
            // Cancels the pending sync so several toggles within a second produce one sync;
            // interrupting lets a running task skip via the check below.
            syncFuture.cancel(true);
        }
        // syncing likes is debounced to avoid rapid-fire events X many liked messages
        syncFuture = executor.schedule(new Runnable() {
            @Override
            public void run() {
                // Clears and reads the interrupt flag, so a cancelled task that already started
                // does not sync.
                if (Thread.interrupted()) {
                    return;
                }
                MessageService.getInstance().scheduleLikesSync();
            }
        }, 1, TimeUnit.SECONDS);
        // analytics
        ProductBase.getInstance().getAnalytics().track(new AnalyticsEvent("/psn_message",
                "Liked PSN Message", liked.get() ? "liked" : "like removed"));
    }

    /**
     * Update the count to show the correct number of likes, if any
     */
    private void updateCount() {
        // early out if we don't have a view set
        if (countView == null) {
            return;
        }

        // only show a count when there are likes
        if (message.getLikeCount() > 0) {
            countView.setText(String.valueOf(message.getLikeCount()));
            countView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the count's space so surrounding layout does not
            // shift.
            countView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Refreshes 'em both
     */
    public void refresh() {
        updateIcon();
        updateCount();
    }

    /**
     * Subscribe to the bus
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered only while attached; must be paired with the unregister in
        // onDetachedFromWindow.
        EventHub.BusProvider.register(this);
    }

    /**
     * Unsubscribe from the bus
     */
    @Override
    protected void onDetachedFromWindow() {
        EventHub.BusProvider.unregister(this);
        super.onDetachedFromWindow();
    }

    /**
     * Set the message
     */
    public void setMessage(Message message) {
        this.message = message;

        // we're liked if we're not unliked
        this.liked.set(!this.message.isUnliked());

        // local store always has the ultimate say
        if (LikeStore.getInstance().isLiked(message.getUuid())) {
            this.liked.set(true);
        }

        // rebuild the view
        refresh();
    }

    @Override
    public void setOnClickListener(View.OnClickListener clickListener) {
        // Stores the listener instead of replacing the internal one, so toggling always runs first
        // and the external listener is called after it.
        this.clickListener = clickListener;
    }

    public void setTextView(TextView countView) {
        this.countView = countView;
    }
}
