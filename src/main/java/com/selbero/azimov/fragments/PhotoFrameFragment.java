/*
 * Displays a finished postcard image and offers three buttons: share it through a chooser, copy it
 * into a public Pictures folder named after the app, or post navigation to the photo frame
 * creator. The image path comes from the navigation target url in onCreate and is read by the
 * share, save and display paths. Share and save both need write-storage permission; when it is
 * missing they request it with codes 1 and 2, and onRequestPermissionsResult replays the matching
 * click listener once it is granted. The image is decoded off the main thread after the first
 * layout pass, scaled to a square of at most 640 pixels, and the saved flag stops a second copy.
 */
package com.selbero.azimov.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;

import com.pritelor.config.LocalizedStrings;
import com.pritelor.core.util.FileUtil;
import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.data.ResourceHelper;
import com.selbero.azimov.game.GameActionType;
import com.selbero.azimov.game.GameApi;
import com.selbero.azimov.navigation.Nav;
import com.selbero.azimov.permission.PermissionRequest;
import com.selbero.azimov.services.ThreadPools;
import com.selbero.azimov.util.ActionDispatcher;
import com.selbero.azimov.util.ImageUtils;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.ShareHelper;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.feedback.MessageFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

/**
 * Shows the user image which has been created
 *
 * <ul>
 * <li><b>Save:</b> Saves the image to the Library and send a broadcast intent so that
 * the image is visible in the phone gallery</li>
 * <li><b>Share:</b> Share the image to the your favorite social sharing app</li>
 * <li><b>Create new postcard:</b> Navigates to the photo frame creator</li>
 * </ul>
 */
public class PhotoFrameFragment extends AbstractScreenFragment {

    /**
     * Image source path
     */
    private String mImagePath;

    /**
     * Whether the image was already saved to the library
     */
    private boolean saved;

    /**
     * ImageView displayed when fragment is loaded
     */
    private ImageView postcardImage;

    /**
     * Permission helper
     */
    private PermissionRequest permissionHelper;

    /**
     * Click listener called when user clicks the share button
     */
    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        // Inserts the file into the MediaStore to get a content Uri other apps can read, then
        // sends it with share text through a chooser.
        @Override
        public void onClick(View view) {
            // check permission first
            if (permissionHelper.isGranted()) {
                String img = null;
                // A FileNotFoundException is only logged, leaving img null so the check below ends
                // the share.
                try {
                    img = MediaStore.Images.Media.insertImage(getAppContext().getContentResolver(),
                            mImagePath,
                            "Shared Postcard",
                            null);
                } catch (FileNotFoundException e) {
                    Logger.debug("SharePostCard_Fragment", "shareImage: " + e.getMessage());
                }

                if (img == null) {
                    // failed
                    return;
                }

                Uri uri = Uri.parse(img);

                // get fb text or default
                String text = LocalizedStrings.getFacebookPostcardShareText();
                // Falls back to the general postcard text when the Facebook text is null or empty.
                if (TextUtils.isEmpty(text)) {
                    text = LocalizedStrings.getPostcardShareText();
                }
                // replace tokens
                text = ShareHelper.replaceTokens(text);

                // prepare send intent
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, uri);

                // add share text
                intent.putExtra(Intent.EXTRA_TEXT, text);
                // The same text goes into the text, title and subject extras so whichever one the
                // chosen app reads carries it.
                intent.putExtra(Intent.EXTRA_TITLE, text);
                intent.putExtra(Intent.EXTRA_SUBJECT, text);

                startActivity(
                        Intent.createChooser(
                                intent,
                                getString(R.string.share_my_postcard)
                        )
                );
            } else {
                // Request code 1 makes onRequestPermissionsResult rerun this listener after the
                // user grants access.
                permissionHelper.request(LocalizedStrings.getWriteStorageRequestMessage(),
                        PhotoFrameFragment.this, 1);
            }
        }
    };

    /**
     * Saves the image to the users photo gallery
     */
    private View.OnClickListener saveClickListener = new View.OnClickListener() {

        // Runs on a pool thread: with permission held and the folder present or creatable, copies
        // the image there under its own file name, announces it to the media scanner and opens it
        // in a viewer. Any exception is only logged, and the finally block dismisses the dialog in
        // every case.
        private void saveToLibrary(ProgressDialog dialog) {
            try {
                if (permissionHelper.isGranted()) {
                    // Create the directory if it doesn't exist already
                    File photoDir = new File(Environment
                            .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            getString(R.string.app_name));
                    // If the folder cannot be ensured nothing is copied and saved stays false.
                    if (FileUtil.ensureDirectory(photoDir)) {
                        // File to copy from
                        File copyFrom = new File(mImagePath);
                        // File to copy in to
                        File copyTo = new File(photoDir, copyFrom.getName());

                        // Get source and destination file channel
                        FileInputStream fis = new FileInputStream(copyFrom);
                        final FileOutputStream fos = new FileOutputStream(copyTo);
                        // transferTo copies the whole file channel to channel, from offset 0 for
                        // src.size() bytes.
                        FileChannel src = fis.getChannel();
                        FileChannel dst = fos.getChannel();

                        // Transfer the file
                        src.transferTo(0, src.size(), dst);

                        // Close channels
                        fis.close();
                        fos.close();

                        // Announce the new file
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        Uri uri = Util.getFileUri(Controller.getContext(), copyTo);
                        intent.setData(uri);

                        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getAppContext()).sendBroadcast(intent);
                        // saved is set only after the copy and broadcast ran without throwing, so
                        // a failed attempt can be retried.
                        saved = true;

                        // Also asks the media scanner directly, by absolute path, to index the new
                        // file so it appears in the gallery.
                        MediaScannerConnection.scanFile(
                                getAppContext(),
                                new String[]{copyTo.getAbsolutePath()},
                                null,
                                null);

                        Intent i = new Intent();
                        i.setAction(Intent.ACTION_VIEW);
                        i.setDataAndType(uri, "image/*");
                        // The read grant lets the viewer app open the Uri returned by
                        // Util.getFileUri.
                        i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(i);
                    }
                }

            } catch (Exception e) {
                Logger.debug("SharePostCard_Fragment", "saveToLibrary: " + e.getMessage());
            } finally {
                dialog.dismiss();
            }
        }

        @Override
        public void onClick(View view) {
            // A tap after a successful save only shows a message instead of copying again.
            if (saved) {
                MessageFactory.forView(view).setText("Photo already saved in library").show();
                return;
            }

            final ProgressDialog dialog = new ProgressDialog(getActivity());

            // The copy runs on the default thread pool so file I/O stays off the main thread; the
            // dialog is handed over so the worker can dismiss it.
            ThreadPools.getDefault().execute(() -> {
                saveToLibrary(dialog);
            });

            if (permissionHelper.isGranted()) {
                dialog.setMessage("Saving ...");
                dialog.show();
            } else {
                // Request code 2 makes onRequestPermissionsResult rerun this listener once access
                // is granted.
                permissionHelper.request(
                        LocalizedStrings.getWriteStorageRequestMessage(),
                        PhotoFrameFragment.this,
                        2);
            }
        }
    };

    /**
     * Navigates the user to the Photo Frame Creator
     *
     * @param view source clicked view
     */
    private static void openPhotoFrameCreator(final View view) {
        // Posts a Nav for the creator route through ActionDispatcher; the clicked view is not
        // used.
        Nav nav = new Nav("/photo_frame_creator");
        ActionDispatcher.post(nav);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean usesDefaultBackground() {
        // Opts in to the default screen background behind the postcard.
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater
                .inflate(R.layout.fragment_share_photo, container, false);
    }

    /**
     * Handles the request used for save and share button of this screen
     * <ul>
     * <li>1 -> Share button (shareClickListener is activated)</li>
     * <li>2 -> Save button (saveClickListener is activated)</li>
     * </ul>
     *
     * @param requestCode  identifies request permission set (used by this screen) = Set[1, 2]
     * @param permissions  List of requested permissions
     * @param grantResults List of permission results
     */
    @Override
    public void onRequestPermissionsResult(
            final int requestCode,
            final String[] permissions,
            final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // When the results count as granted, the listener matching the request code is rerun;
        // otherwise the helper asks again with its default message.
        if (permissionHelper.isGrantedResult(grantResults)) {
            // Request codes other than 1 and 2 fall through with nothing done.
            switch (requestCode) {
                case 1:
                    // getView is null once the view is gone, and then the replay is skipped.
                    if (getView() != null) {
                        shareClickListener.onClick(getView());
                    }
                    break;
                case 2:
                    if (getView() != null) {
                        saveClickListener.onClick(getView());
                    }
                    break;
            }
        } else {
            permissionHelper.requestWithDefaultMessage(getActivity());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Records a PHOTO_FRAME action with the game API each time the view is created.
        GameApi.getInstance().track(GameActionType.PHOTO_FRAME);
        Button saveBtn = (Button) view.findViewById(R.id.btn_save_to_library);
        saveBtn.setOnClickListener(saveClickListener);

        Button shareBtn = (Button) view.findViewById(R.id.btn_share);
        shareBtn.setOnClickListener(shareClickListener);

        Button createPostCardBtn =
                (Button) view.findViewById(
                        R.id.btn_create_new_postcard);
        createPostCardBtn.setOnClickListener(
                v -> openPhotoFrameCreator(v));

        postcardImage = (ImageView) view.findViewById(R.id.postcard_image);

        // The view width is only known after layout, so image loading waits for the first global
        // layout pass.
        ViewTreeObserver vto = view.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        // The listener removes itself first so the image loads once and not on
                        // every later layout.
                        ResourceHelper.removeLayoutListener(
                                view.getViewTreeObserver(), this);

                        // nothing to do
                        if (mImagePath == null) {
                            // With no image path from the navigation target there is nothing to
                            // decode.
                            return;
                        }

                        File imgFile = new File(mImagePath);
                        // Width is capped at 640: a 1080-pixel-wide view gives a 640 by 640
                        // target, a 480-pixel view gives 480 by 480.
                        int width = Math.min(640, view.getWidth());

                        // async loading image.
                        new AsyncTask() {
                            @Override
                            protected Object doInBackground(Object[] params) {
                                // Runs on a background thread; the width captured from the layout
                                // pass is passed along with the execute arguments.
                                return decodeImage(width, params);
                            }

                            /**
                             * Show the image onto the postcardImage view
                             */
                            protected void showImage(Bitmap bitmap) {
                                super.onPostExecute(bitmap);
                                postcardImage.setImageBitmap(bitmap);
                            }

                            /**
                             * Decode the image background process
                             * @param width target width and height
                             * @param params the image file to decode
                             * @return the decoded image
                             */
                            protected Bitmap decodeImage(
                                    int width,
                                    Object[] params) {
                                // params[0] is the File given to execute below; loadScaled
                                // receives a square size of width by width.
                                final File imgFile = (File) params[0];
                                return ImageUtils.loadScaled(
                                        imgFile,
                                        new ImageUtils.Size(width, width)
                                );
                            }

                            @Override
                            protected void onPostExecute(Object bitmap) {
                                // onPostExecute runs on the main thread, where the bitmap may be
                                // set on the ImageView.
                                showImage((Bitmap) bitmap);
                            }
                        }.execute(imgFile);
                    }
                });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Nav nav = getNavigation();
        // Only a non-empty target url becomes the image path; otherwise mImagePath stays null and
        // the layout listener skips loading.
        if (!TextUtils.isEmpty(nav.getTargetUrl())) {
            mImagePath = nav.getTargetUrl();
        }

        // Share and save both check this single WRITE_EXTERNAL_STORAGE permission.
        permissionHelper = new PermissionRequest(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
}
