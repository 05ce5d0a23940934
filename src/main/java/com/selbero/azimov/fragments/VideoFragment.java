/*
 * Resolves its navigation's target to a Uri and plays it in a full-screen VideoView. resolveVideo
 * uses a target containing "://" as it is and turns any other target into an android.resource Uri
 * for the raw resource of that name. A missing video, an error and a normal end all reach
 * onCompletion, so the host activity gets one end signal in every case.
 */
package com.selbero.azimov.fragments;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import com.selbero.azimov.data.ResourceHelper;
import com.selbero.azimov.navigation.Nav;
import com.selbero.azimov.util.NavigationBundle;

/**
 * Plays the video of its navigation's target ("/video"): a raw resource of that name (e.g. the
 * interstitial "video") or a URL. When it ends, or cannot play, the host activity is told if it
 * is a MediaPlayer.OnCompletionListener (the Loader moves on).
 */
public class VideoFragment extends Fragment implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private VideoView videoView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        videoView = new VideoView(inflater.getContext());
        videoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return videoView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Uri uri = resolveVideo();
        if (uri == null) {
            // No playable video, so the host is told at once, with a null player, and must not
            // rely on that argument.
            onCompletion(null);
            return;
        }
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        videoView.setVideoURI(uri);
        videoView.start();
    }

    private Uri resolveVideo() {
        Nav nav = getArguments() != null ? NavigationBundle.getNavigation(getArguments()) : null;
        String target = nav != null ? nav.getTargetUrl() : null;
        if (TextUtils.isEmpty(target)) {
            return null;
        }
        if (target.contains("://")) {
            return Uri.parse(target);
        }
        int resId = ResourceHelper.getResourceId("raw", target);
        return resId > 0 ? Uri.parse("android.resource://" + requireContext().getPackageName() + "/" + resId) : null;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        if (getActivity() instanceof MediaPlayer.OnCompletionListener) {
            ((MediaPlayer.OnCompletionListener) getActivity()).onCompletion(mediaPlayer);
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        onCompletion(mediaPlayer);
        // Returning true marks the error handled, so the VideoView shows no dialog and does not
        // also fire its completion listener.
        return true;
    }

    @Override
    public void onPause() {
        if (videoView != null) {
            videoView.pause();
        }
        super.onPause();
    }
}
