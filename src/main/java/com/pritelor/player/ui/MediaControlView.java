/*
 * A media control bar with a title, subtitle, play/pause and close buttons, a seek bar and elapsed
 * and total times, driven by a MediaPlayerControl that the owner supplies. Button taps and seek
 * bar drags are passed to that control, while a Handler loop polls it about once a second to move
 * the seek bar and time labels. The seek bar works on a 0 to 1000 scale, and positions are mapped
 * to and from it through the control's duration. The loop only runs after setAudioPrepared(true)
 * and refresh, pauses while the user drags the bar, and stops rescheduling itself once canPause
 * returns false.
 */
package com.pritelor.player.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.data.ResourceHelper;
import com.selbero.azimov.data.ThemeLookup;
import com.selbero.azimov.util.Util;

import java.lang.ref.WeakReference;
import java.util.Formatter;
import java.util.Locale;

public class MediaControlView extends RelativeLayout {

    private ImageView closeButton;
    private TextView titleView, subtitleView, currentTimeView, endTimeView;
    private ImageView playPauseButton;
    private View progressLayout, bufferingView;
    private SeekBar progressBar;
    private StringBuilder mFormatBuilder;
    private Formatter mFormatter;

    /**
     * Gates both the progress row's visibility and whether refresh starts the update loop.
     */
    private boolean audioPrepared = false;
    private MediaPlayerControl mediaControl;
    private ProgressHandler progressHandler;
    /**
     * True between the start and end of a drag, so updateProgress does not move the bar under the
     * user's finger.
     */
    private boolean userSeeking = false;

    public MediaControlView(Context context) {
        super(context);
        initViews();
    }

    /**
     * Clears the container first so it holds only this view; the playlist title becomes the title
     * and the item title the subtitle.
     */
    public static MediaControlView create(ViewGroup mediaControlContainer,
                                          String playlistTitle,
                                          String title,
                                          Context context) {
        MediaControlView view = new MediaControlView(context);
        mediaControlContainer.removeAllViews();
        ViewGroup.LayoutParams viewParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setTitle(playlistTitle);
        view.setSubtitle(title);
        view.setLayoutParams(viewParams);
        mediaControlContainer.addView(view);
        return view;
    }

    /**
     * Splits milliseconds into parts and drops hours when zero; for example 3725000 ms gives
     * 1:02:05 and 65000 ms gives 01:05.
     */
    private String formatTime(long timeMs) {
        long msecInHour = 1000 * 60 * 60;
        long msecInMinute = 1000 * 60;
        long msecInSecond = 1000;

        long remainingTimeMs = timeMs;
        long hours = timeMs / msecInHour;
        remainingTimeMs %= msecInHour;
        long minutes = remainingTimeMs / msecInMinute;
        remainingTimeMs %= msecInMinute;
        long seconds = remainingTimeMs / msecInSecond;

        // The formatter appends to this shared builder, so it must be emptied before each call or
        // earlier times would remain in the result.
        mFormatBuilder.setLength(0);
        return hours > 0 ?
            mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString() :
            mFormatter.format("%02d:%02d", minutes, seconds).toString();
    }


    private void initViews() {
        ResourceHelper.setBackground(this, ThemeLookup.DrawableBuilder.create(getContext())
            .withResId(R.color.media_control_view_bgColor)
            .getDrawable());
        LayoutInflater inflater = LayoutInflater.from(getContext());
        int padding = Util.toDimensionPx(8);
        setPadding(padding, padding, padding, padding);

        View mainView = inflater.inflate(R.layout.azimov_media_control, this, true);
        closeButton = mainView.findViewById(R.id.close);
        playPauseButton = mainView.findViewById(R.id.play_pause);

        titleView = mainView.findViewById(R.id.title);
        subtitleView = mainView.findViewById(R.id.subtitle);
        progressLayout = mainView.findViewById(R.id.progress_layout);
        currentTimeView = mainView.findViewById(R.id.time_current);
        endTimeView = mainView.findViewById(R.id.time_end);
        progressBar = mainView.findViewById(R.id.progress);
        bufferingView = mainView.findViewById(R.id.buffering);

        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mediaControl != null)
                    mediaControl.close();
            }
        });
        playPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mediaControl != null)
                    mediaControl.setPlaying(!mediaControl.isPlaying());
            }
        });
        // The bar runs from 0 to 1000, giving a tenth of a percent steps independent of media
        // length.
        progressBar.setMax(1000);
        progressBar.setOnSeekBarChangeListener(seekBarListener);

        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());

        // The handler binds to the looper of the thread that builds the view, so updates run on
        // that thread.
        progressHandler = new ProgressHandler(new WeakReference<>(this));
    }

    /**
     * Always redraws the play/pause icon, but starts the progress loop only once audio is marked
     * prepared.
     */
    public void refresh() {
        updatePlayPauseIcon();
        if (audioPrepared) {
            progressHandler.scheduleUpdate();
        }
    }

    public void updatePlayPauseIcon() {
        playPauseButton.setImageResource(
            mediaControl != null
                && mediaControl.isPlaying() ?
                R.drawable.ic_media_control_pause :
                R.drawable.ic_media_control_play);
    }

    public boolean canPause() {
        return this.mediaControl != null
            && this.mediaControl.canPause();
    }

    /**
     * Returns the position for the handler to align its next tick; 0 comes back while dragging or
     * with no control.
     */
    public long updateProgress() {
        if (this.mediaControl == null ||
            userSeeking) {
            return 0;
        }
        long position = this.mediaControl.getCurrentPosition();
        long duration = mediaControl.getDuration();
        if (progressBar != null) {
            // The bar is left as is when duration is 0 or less; for example 30000 of 120000 ms
            // sets progress 250.
            if (duration > 0) {
                // use long to avoid overflow
                long pos = 1000L * position / duration;
                progressBar.setProgress((int) pos);
            }
            int percent = mediaControl.getBufferPercentage();
            // Buffer percent is scaled to the 0 to 1000 range, so 40 percent gives 400.
            progressBar.setSecondaryProgress(percent * 10);
        }
        if (endTimeView != null)
            endTimeView.setText(formatTime(duration));
        if (currentTimeView != null)
            currentTimeView.setText(formatTime(position));
        return position;
    }

    public void setAudioPrepared(boolean audioPrepared) {
        this.audioPrepared = audioPrepared;
        progressLayout.setVisibility(this.audioPrepared ? VISIBLE : GONE);
    }

    public void setBuffering(boolean buffering) {
        bufferingView.setVisibility(buffering ? VISIBLE : GONE);
    }

    public void setMediaPlayerControl(MediaPlayerControl mediaControl) {
        this.mediaControl = mediaControl;
    }

    public void setSubtitle(String subtitle) {
        this.subtitleView.setText(subtitle);
        subtitleView.setVisibility(TextUtils.isEmpty(subtitle) ? GONE : VISIBLE);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }


    public interface MediaPlayerControl {

        void seekTo(long timeMs);

        void setPlaying(boolean playing);

        boolean canPause();

        boolean isPlaying();

        int getBufferPercentage();

        long getCurrentPosition();

        long getDuration();

        void close();
    }

    /**
     * Field initialisers run before the constructor body, so this listener exists by the time
     * initViews attaches it to the bar.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (!fromUser) {
                // We're not interested in programmatically generated changes to
                // the progress bar's position.
                return;
            }
            long duration = 0;
            long newPosition = 0;
            if (mediaControl != null) {
                duration = mediaControl.getDuration();
                if (duration != -1) {
                    // Maps the bar back to time; for example progress 250 of a 120000 ms duration
                    // seeks to 30000 ms.
                    newPosition = (duration * progress) / 1000L;
                    mediaControl.seekTo((int) newPosition);
                }
            }
            if (currentTimeView != null)
                currentTimeView.setText(formatTime(newPosition));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Polling stops for the drag so tick updates cannot fight the user's thumb position.
            userSeeking = true;
            progressHandler.cancelUpdates();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            userSeeking = false;
            // Redraws at once after release, then restarts the polling loop.
            updateProgress();
            progressHandler.scheduleUpdate();
        }
    };

    /**
     * Static and holding only a weak reference, so queued messages do not keep a removed view
     * alive.
     */
    private static class ProgressHandler extends Handler {
        private final WeakReference<MediaControlView> viewRef;

        public ProgressHandler(WeakReference<MediaControlView> viewRef) {
            super();
            this.viewRef = viewRef;
        }

        public void scheduleUpdate() {
            sendEmptyMessage(1);
        }

        public void cancelUpdates() {
            removeMessages(1);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                MediaControlView view = viewRef.get();
                if (view != null) {
                    long pos = view.updateProgress();
                    if (view.canPause()) {
                        // Aims the next tick at the next whole second of playback; at 12345 ms it
                        // waits 655 ms, landing near 13000 ms.
                        sendMessageDelayed(obtainMessage(1), 1000 - (pos % 1000));
                    }
                }
            }
        }
    }
}
