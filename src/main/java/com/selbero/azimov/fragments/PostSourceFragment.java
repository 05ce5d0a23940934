/*
 * Screen with three buttons: pick an image from the media library, take a picture with the camera,
 * or close the activity. Both image paths return through onActivityResult. That method bundles the
 * overlay id with the photo URI and posts a Nav to "/photo_frame" through ActionDispatcher. The
 * camera path checks the camera permission first, and may pass through onRequestPermissionsResult
 * before launchCamera runs. The overlay id and the pending capture path are saved in
 * onSaveInstanceState and read back in onCreate. When no overlay id is set, an overlay picker
 * activity is started.
 */
package com.selbero.azimov.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.pritelor.core.util.FileUtil;
import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.permission.PermissionRequest;
import com.selbero.azimov.navigation.Nav;
import com.selbero.azimov.util.ActionDispatcher;
import com.selbero.azimov.util.ActivityHelper;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.feedback.MessageBuilder;
import com.selbero.azimov.util.feedback.MessageFactory;

import java.io.File;

public class PostSourceFragment extends AbstractScreenFragment {
    /**
     * Overlay chosen for the photo; 0 means none, which makes onCreate start the picker.
     */
    private int overlayId;
    /**
     * Absolute path of the file handed to the camera. A camera result is read from this path, not
     * from the returned intent, so it must outlive the trip to the camera app.
     */
    private String capturedImagePath;
    private Button cameraButton;

    private PermissionRequest cameraPermission = new PermissionRequest(Manifest.permission.CAMERA);


    private void bindCameraButton() {
        cameraButton.setOnClickListener(this::onCameraClick);
    }

    /**
     * Request codes matched in onActivityResult and onRequestPermissionsResult;
     * REQUEST_WRITE_RESULT is the one used for the camera permission.
     */
    private static final int OPEN_IMAGE_LIBRARY = 1;
    private static final int TAKE_PICTURE = 2;
    private static final int REQUEST_WRITE_RESULT = 8;

    private void launchCamera() {
        // Stays false unless a capture intent was actually started, so any failure after the cache
        // check ends in the single generic error below.
        boolean            result = false;
        File camFolder = getContext().getCacheDir();
        if (camFolder != null) {
            // Images go into a subfolder of the cache directory named by a string resource. If
            // that folder cannot be created, no intent is started.
            File dirs = new File(camFolder, getString(R.string.cache_postcard));
            if (FileUtil.ensureDirectory(dirs)) {
                final File image = new File(dirs,
                        getString(R.string.app_name) + "_tmp_" + String.valueOf(System.currentTimeMillis()));

                // Set before the camera opens, so onSaveInstanceState can keep it if the fragment
                // is recreated while the camera is in front.
                capturedImagePath = image.getAbsolutePath();
                Intent intent = Util.createImageCaptureIntent(Controller.getContext(), image);

                // A null intent from Util leaves result false.
                if (intent != null) {
                    startActivityForResult(intent, TAKE_PICTURE);
                    result = true;
                }
            }
        } else {
            // A missing cache directory gets its own message and returns early, so the generic
            // error is not shown as well.
            showError(R.string.error_message_camera_storage);
            return;
        }

        if (!result) {
            showError(R.string.error_creating_picture);
        }
    }

    private void onCameraClick(View view) {
        if (cameraPermission.isGranted()) {
            launchCamera();
        } else {
            // The user's answer comes back in onRequestPermissionsResult under
            // REQUEST_WRITE_RESULT.
            cameraPermission.request(R.string.error_message_camera_take_photo, this, REQUEST_WRITE_RESULT);
        }
    }

    private void onCancelClick(View view) {
        ActivityHelper.close(getActivity());
    }

    private void showError(int stringInfo) {
        // Long message anchored to the camera button's view, with a dismiss action that has no
        // handler attached.
        MessageFactory.forView(cameraButton).setTextRes(stringInfo).setDuration(MessageBuilder.Duration.LONG)
                .setAction(R.string.dismiss, null).show();
    }

    private void onLibraryClick(View view) {
        // Start the select flow
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(photoPickerIntent, OPEN_IMAGE_LIBRARY);
    }

    @Override
    protected boolean usesDefaultBackground() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_choose_post_source, container, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed pick goes to the base class and posts no navigation.
        if (resultCode == Activity.RESULT_OK) {
            final Bundle b = new Bundle();

            // add the overlay id
            b.putInt("overlay", overlayId);
            final Nav nav = new Nav("/photo_frame");

            // Any other request code still posts the Nav, carrying only the overlay id.
            switch (requestCode) {
                case OPEN_IMAGE_LIBRARY:
                    // Library result: the content URI from the returned intent, flagged as not a
                    // file path.
                    b.putString("photo", data.getData().toString());
                    b.putBoolean("isFilePath", false);
                    break;
                case TAKE_PICTURE:
                    // Camera result: a file URI built from capturedImagePath, flagged as a file
                    // path.
                    b.putString("photo", Uri.fromFile(new File(capturedImagePath)).toString());
                    b.putBoolean("isFilePath", true);
                    break;
            }

            nav.copyBundle(b);
            ActionDispatcher.post(nav);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_WRITE_RESULT) {
            // If granted, the camera launches at once; otherwise the helper's requestLegacy runs
            // with the same request code.
            if (cameraPermission.isGrantedResult(grantResults)) {
                launchCamera();
            } else {
                cameraPermission.requestLegacy(getActivity(), requestCode);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        Button imageLibraryButton;
        imageLibraryButton = view.findViewById(R.id.choose_library);
        imageLibraryButton.setOnClickListener(this::onLibraryClick);


        cameraButton = view.findViewById(R.id.choose_camera);
        bindCameraButton();


        Button cancelButton = view.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(this::onCancelClick);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Nav nav = getNavigation();

        // Restored state takes priority over the Nav's "overlay" parameter, so a recreated
        // fragment keeps its choice and its pending capture path.
        if (savedInstanceState != null) {
            overlayId = savedInstanceState.getInt("overlayid");
            capturedImagePath = savedInstanceState.getString("mCapturedImagePath");
        } else {
            overlayId = nav.getIntParam("overlay");
        }

        if(overlayId == 0) {
            // No overlay chosen yet: let the user pick one
            Intent overlayPickerActivity = new Intent(getActivity(), OverlayPickerActivity.class);
            startActivity(overlayPickerActivity);
        }

    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onCreate.
        outState.putInt("overlayid", overlayId);
        outState.putString("mCapturedImagePath", capturedImagePath);
    }
}
