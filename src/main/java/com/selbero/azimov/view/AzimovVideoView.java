/*
 * Plays one video inside a layout by drawing a MediaPlayer onto a TextureView surface. The
 * TextureView starts at 1×1 pixels. Once its surface exists, a player is built for the stored path
 * and prepared asynchronously; the texture is then resized to the video's aspect ratio and
 * playback starts. When the surface is destroyed, the player is stopped and released. setVideo has
 * to be called before the surface becomes available, because the path is read only at that moment.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.selbero.azimov.util.Logger;

import java.io.IOException;

public class AzimovVideoView extends RelativeLayout implements TextureView.SurfaceTextureListener {

    /**
     * Either a URL starting with "http", which is streamed directly, or a path inside the app's
     * assets, which is opened as a file descriptor.
     */
    private String videoPath;
    private TextureView textureView;
    private MediaPlayer mediaPlayer;

    public AzimovVideoView(Context context) {
        super(context);
        initTextureView(context);
    }

    private void initTextureView(Context context) {
        textureView = new TextureView(context);
        // Placeholder size until the video's dimensions are known in startPlayback.
        textureView.setLayoutParams(new LayoutParams(1, 1));
        textureView.setSurfaceTextureListener(this);
        addView(textureView);
    }

    /**
     * Runs as the player's prepared listener. The height keeps the video's aspect ratio at the
     * view's measured width: a 1920×1080 video in a 720-pixel-wide view gets 1080 / 1920 × 720 =
     * 405 pixels.
     */
    private void startPlayback(MediaPlayer mp) {
        int videoWidth = mp.getVideoWidth();
        int videoHeight = mp.getVideoHeight();
        int measuredWidth = getMeasuredWidth();

        ViewGroup.LayoutParams layoutParams = textureView.getLayoutParams();
        layoutParams.width = measuredWidth;
        layoutParams.height = (int) ((float) videoHeight / (float) videoWidth * measuredWidth);

        textureView.setLayoutParams(layoutParams);

        mp.start();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        Surface mSurface = new Surface(surfaceTexture);
        AssetFileDescriptor descriptor;

        try{

            mediaPlayer = new MediaPlayer();

            if (videoPath.startsWith("http")) {
                mediaPlayer.setDataSource(videoPath);
            } else{
                descriptor = getContext().getAssets().openFd(videoPath);
                mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            }

            mediaPlayer.setSurface(mSurface);
            mediaPlayer.prepareAsync();
            AzimovVideoView video = this;
            mediaPlayer.setOnPreparedListener(video::startPlayback);

        } catch (IllegalArgumentException | IllegalStateException | SecurityException | IOException e) {
            // Setup failures are only logged, so the view stays without a running player.
            Logger.error("com.selbero.azimov.view.AzimovVideoView", "Error while playing video", e);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (mediaPlayer != null){
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                Logger.error("com.selbero.azimov.view.AzimovVideoView", "Player was not in a stoppable state", e);
            }
            // Released even when stop failed, then cleared so that a later destroy call skips this
            // block.
            mediaPlayer.release();
            mediaPlayer = null;
        }

        // Returning true tells the TextureView that it may release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    public void setVideo(String url) {
        this.videoPath = url;
    }
}
