/*
 * Decides whether image loads go straight to ImageUtils or wait in a pending set, based on timing
 * samples. onFrame feeds the gaps between frames into a trimmed average, averageDelay. onIdle
 * keeps a running average of the gaps between idle calls, averageInterval, and turns fast mode on
 * when idle calls come faster than frames; load then queues requests. The queue is flushed when
 * fast mode ends in evaluateDelay, or when the main-thread message fires after twice averageDelay,
 * and a queued request loads only if its view still exists and still carries the request's id tag.
 * Until setTarget gets a non-null view, every load goes straight through.
 */
package com.selbero.azimov.adapter;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.selbero.azimov.util.ImageUtils;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;

public final class ThrottledImageLoader {

    /**
     * Both clocks start at construction, so the first gaps are measured from when this object was
     * created.
     */
    private long lastCallTime = System.currentTimeMillis();
    private long lastSampleTime = System.currentTimeMillis();
    private boolean enabled;
    private int sampleCount;
    private long totalInterval;
    /**
     * Extreme starting values so the first sample becomes both the minimum and the maximum.
     */
    private long minInterval = Long.MAX_VALUE;
    private long maxInterval = Long.MIN_VALUE;
    private long averageDelay;
    private long averageInterval;
    private boolean fastMode;
    private final HashSet<PendingImage> pending = new HashSet<>();
    /**
     * Runs on the main thread. Message 0 is the delayed flush, and fast mode is cleared before
     * flushing so that loads after it go straight through.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                fastMode = false;
                flushPending();
            }
        }
    };

    private final void loadInto(ImageView view, String key, Drawable placeholder) {
        ImageUtils.ImageLoader.load(view, key).placeholder(placeholder).show();
    }

    private final void queueLoad(Object id, ImageView view, String key, Drawable placeholder) {
        // flushPending compares against this tag, so giving the view another id cancels the older
        // queued request.
        view.setTag(id);
        PendingImage req = new PendingImage(id, view, key, placeholder);
        synchronized (pending) {
            // replace any pending request for the same view
            pending.remove(req);
            pending.add(req);
        }
        // The placeholder shows at once while the real load waits.
        view.setImageDrawable(placeholder);
    }

    private final void updateAverageInterval() {
        long now = System.currentTimeMillis();
        long delta = now - lastCallTime;
        // Averages the new gap with the old average at equal weight: an average of 40 ms and a 20
        // ms gap give 30 ms.
        averageInterval = (delta + averageInterval) / 2;
        lastCallTime = now;
    }

    private final void recordSample() {
        long now = System.currentTimeMillis();
        long delta = now - lastSampleTime;
        lastSampleTime = now;
        sampleCount++;
        totalInterval += delta;
        minInterval = Math.min(delta, minInterval);
        maxInterval = Math.max(delta, maxInterval);
        long adjustedTotal = totalInterval;
        int adjustedCount = sampleCount;
        // After more than five samples, the all-time longest and shortest gaps are dropped. For
        // example, 6 samples totalling 120 ms with a minimum of 10 and a maximum of 40 give (120 -
        // 50) / 4 = 17 ms in integer division.
        if (sampleCount > 5) {
            adjustedTotal = adjustedTotal - maxInterval - minInterval;
            adjustedCount = adjustedCount - 2;
        }
        // sampleCount was incremented above, so the divisor is at least 1.
        averageDelay = adjustedTotal / adjustedCount;
    }

    public static final Companion Companion_instance = new Companion();
    public static final class Companion {
        private Companion() {
        }
    }

    public final void onFrame() {
        recordSample();
    }

    /**
     * A one-way switch: a non-null view turns loading control on for good, a null view changes
     * nothing, and the view itself is not kept.
     */
    public final void setTarget(View view) {
        if (this.enabled) {
            return;
        }
        if (view != null) {
            this.enabled = true;
        }
    }

    private final void evaluateDelay() {
        // For example, an averageInterval of 10 ms and an averageDelay of 16 ms turn fast mode on.
        // Leaving fast mode flushes at once; every other case restarts the delayed flush for 2 *
        // averageDelay ms, so steady idle calls keep pushing it back.
        boolean newFast = averageInterval < averageDelay;
        if (!newFast && fastMode) {
            flushPending();
        } else {
            handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(0, averageDelay * 2);
        }
        fastMode = newFast;
    }

    private final void flushPending() {
        HashSet<PendingImage> snapshot;
        synchronized (pending) {
            // Copies and clears under the lock, so loads run outside it and requests queued during
            // the flush wait for the next one.
            snapshot = new HashSet<>(pending);
            pending.clear();
        }

        Iterator<PendingImage> it = snapshot.iterator();
        while (it.hasNext()) {
            PendingImage request = it.next();
            ImageView view = (ImageView)request.getTarget().get();
            if (view != null) {
                Object tag = view.getTag();
                // A view reused for another id since queuing is skipped, so an old image never
                // lands on a new row.
                if (tag != null && tag.equals(request.getId())) {
                    loadInto(view, request.getKey(), request.getPlaceholder());
                }
            }
        }
    }

    public final void load(Object id, ImageView imageView, String url, Drawable placeholder) {
        // Loads go straight through when control is off or fast mode is off.
        if (!enabled || !fastMode) {
            loadInto(imageView, url, placeholder);
        } else {
            queueLoad(id, imageView, url, placeholder);
        }
    }

    public final void onIdle() {
        updateAverageInterval();
        evaluateDelay();
    }

    private static final class PendingImage {
        private final WeakReference<ImageView> target;
        private final Object id;
        private final String key;
        private final Drawable placeholder;

        public final WeakReference<ImageView> getTarget() {
            return target;
        }

        public final Object getId() {
            return id;
        }

        public final String getKey() {
            return key;
        }

        public final Drawable getPlaceholder() {
            return placeholder;
        }

        public PendingImage(Object id, ImageView imageView, String key, Drawable placeholder) {
            this.id = id;
            this.key = key;
            this.placeholder = placeholder;
            this.target = new WeakReference<>(imageView);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof PendingImage)) return false;
            PendingImage other = (PendingImage) o;
            ImageView thisView = this.target.get();
            ImageView otherView = other.target.get();
            // Equality follows the live target view. Once a request's view has been collected, it
            // equals only itself and its hash is 0.
            return thisView != null ? thisView.equals(otherView) : false;
        }

        @Override
        public int hashCode() {
            ImageView thisView = this.target.get();
            return thisView != null ? thisView.hashCode() : 0;
        }
    }
}
