package com.selbero.azimov.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.navigation.Nav;
import com.selbero.azimov.util.ActionDispatcher;
import com.selbero.azimov.util.CacheManager;
import com.selbero.azimov.util.ImageUtils;
import com.selbero.azimov.util.feedback.MessageFactory;
import com.selbero.azimov.photo.PhotoOverlayView;

import java.io.File;

/**
 * card view that combines a photo with an overlay and saves the result
 */
public class PhotoCardFragment extends AbstractScreenFragment {

    /**
     * The uri of the photo
     */
    private Uri photoUri;

    /**
     * The view used to display the photo with its overlay
     */
    private PhotoOverlayView cardView;

    /**
     * The overlay resource id
     */
    private int overlayResId;

    @Override
    protected boolean usesDefaultBackground() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Inflate the layout
        return inflater.inflate(R.layout.fragment_frame_photo, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // set up the view
        cardView = new PhotoOverlayView(getActivity());
        ((FrameLayout) view.findViewById(R.id.touch_view)).addView(cardView);

        // button save listener
        view.findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The millisecond timestamp keeps each saved file name distinct, for example "<app
                // name>_1700000000000.jpg".
                String targetFileName = getString(R.string.app_name) + "_" + System.currentTimeMillis() + ".jpg";
                File targetFile = CacheManager.getInstance().saveBitmap(
                        false,
                        cardView.getMerged(),
                        targetFileName,
                        Bitmap.CompressFormat.JPEG,
                        85
                );

                // A null or missing file counts as a failed save, and the user is told.
                if (targetFile != null && targetFile.exists()) {
                    //Trigger the nav
                    String targetFilePath = targetFile.getAbsolutePath();

                    Nav nav = new Nav("/shared_post_card");
                    nav.setTargetUrl(targetFilePath);
                    ActionDispatcher.post(nav);
                } else {
                    // failed to save file: give advice to the user
                    MessageFactory.create().setMessage(R.string.error_saving_photo).show();
                }
            }
        });

        // load overlay
        new Thread(threadName + "_loadBitmap") {
            // Decoding runs off the main thread. cardView is used from this thread, so
            // PhotoOverlayView must handle being called outside the UI thread.
            @Override
            public void run() {

                // load the bitmap scaled to 640x640
                Bitmap
                        photo = (photoUri != null) ? ImageUtils.decodeScaled(photoUri, new ImageUtils.Size(640, 640)) : null;
                // load the overlay
                Bitmap overlay = BitmapFactory.decodeResource(Controller.getContext().getResources(), overlayResId, null);

                //Display the content of both
                cardView.setOverlay(overlay);

                // set the photo on the main view
                cardView.setPhoto(photo);
            }
        }.start();
    }

    /**
     * The name of the thread
     */
    private static final String threadName = "com.selbero.azimov.k.av";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the uri to the content of the photo
        Nav nav = getNavigation();
        // The "overlay" and "photo" params are read when the fragment is created. Uri.parse throws
        // if the photo param is null.
        overlayResId = nav.getIntParam("overlay");
        photoUri = Uri.parse(nav.getParam("photo"));
    }

}
