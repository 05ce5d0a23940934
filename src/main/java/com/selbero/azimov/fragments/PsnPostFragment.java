/*
 * Provides a screen for composing a text post with an optional photo. As the user types, the
 * partial '#' tag around the edit is searched through a cursor loader and offered in a list, and
 * tag characters are colored. A photo comes either from the camera, which writes to a temp file in
 * the cache, or from the gallery. The result is processed on a worker pool and then shown on the
 * UI thread. The fields bitmap, imagePath and tempImageFile carry the photo state between these
 * steps, across instance-state saves, and into the stored message. Posting stores a locally
 * created message, requests a sync of pending messages and finishes the activity.
 */
package com.selbero.azimov.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.pritelor.analytics.events.AnalyticsEvent;
import com.pritelor.core.app.ProductBase;
import com.pritelor.core.util.FileUtil;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.selbero.azimov.R;
import com.selbero.azimov.screen.ScreenMode;
import com.selbero.azimov.storage.HashTagDao;
import com.selbero.azimov.storage.MessageStore;
import com.selbero.azimov.data.Message;
import com.selbero.azimov.data.StorageManager;
import com.selbero.azimov.data.ThemeLookup;
import com.selbero.azimov.permission.PermissionRequest;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.MessageService;
import com.selbero.azimov.services.ThreadPools;
import com.selbero.azimov.util.ActivityHelper;
import com.selbero.azimov.util.HashtagSpans;
import com.selbero.azimov.util.ImageUtils;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.feedback.MessageBuilder;
import com.selbero.azimov.util.feedback.MessageFactory;
import com.selbero.azimov.util.feedback.SnackbarBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.List;
import java.util.UUID;

@SuppressWarnings("WeakerAccess")
public class PsnPostFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Log tag passed to Logger.debug in the camera paths.
     */
    private static final String tag = "cj";

    private LinearLayout tipsLayout;
    private ListView hashTagList;
    private EditText messageInput;
    private ImageView pictureView;
    /**
     * Decoded photo shown in pictureView. It is written on the worker thread by the result
     * handlers and on the UI thread by restoreState, and cleared by clearPhoto.
     */
    private Bitmap bitmap;
    /**
     * Camera output file created before the capture intent is launched. Its path is kept across
     * instance-state saves so saveCameraPhoto can still read it after recreation.
     */
    private File tempImageFile;
    /**
     * Path of the photo attached to the post. It is passed into the Message in submitPost and
     * saved in instance state; null means a post without an image.
     */
    private String imagePath;
    private ProgressBar progressBar;

    /**
     * Index just after the '#' of the tag being edited, set by the text watcher and used by the
     * list click handler to know where to splice the chosen tag. It is -1 when the text is empty
     * or ends in '#', and 0 when no '#' was found; both of these hide the list.
     */
    private int hashTagStart = -1;

    private FloatingActionButton addPhotoButton;

    private SimpleCursorAdapter hashTagAdapter;
    private ImageView deletePictureView;
    /**
     * The request codes used with these, 8 for camera and 7 for storage, must match the cases in
     * onRequestPermissionsResult.
     */
    private PermissionRequest cameraPermission = new PermissionRequest(Manifest.permission.CAMERA);
    private PermissionRequest storagePermission = new PermissionRequest(Manifest.permission.WRITE_EXTERNAL_STORAGE);

    public PsnPostFragment() {
    }

    /**
     * Records a discarded-post analytics event every time it is called, then returns whatever the
     * base class answers.
     */
    @Override
    public boolean hasActiveListeners() {

        /* Analytics */
        postEvent(new AnalyticsEvent(getNavigation(), "Discarded PSN Post", null));

        return super.hasActiveListeners();
    }

    private void setupHashTagList() {

        // Binds the first cursor column, read as _id, into each row's text view. The cursor starts
        // null and is supplied later by onLoadFinished.
        hashTagAdapter = new SimpleCursorAdapter(getAppContext(),
                R.layout.psn_post_row_hash_tag,
                null,
                new String[]{"_id"},
                new int[]{R.id.tv_hash_tag}
        );

        hashTagList.setAdapter(hashTagAdapter);
        hashTagList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Cursor item = (Cursor) adapterView.getItemAtPosition(position);

                // Column 0 holds the tag text chosen from the list.
                String hashtag = item.getString(0);
                // The partial tag from hashTagStart up to the next space or word break is replaced
                // by the chosen tag. Text after the tag is kept.
                String text = messageInput.getText().toString();
                // Example: with text "hi #ab now" and hashTagStart 4, tagEnd stops at 6 on the
                // space. Picking "abc" then gives "hi #abc now" with the caret at 7, right after
                // the tag.
                int tagEnd = hashTagStart;
                while (tagEnd < text.length() && !Character.isWhitespace(text.charAt(tagEnd))
                        && !HashtagSpans.isWordBreak(text.charAt(tagEnd))) {
                    tagEnd++;
                }
                String message = text.substring(0, hashTagStart) + hashtag;

                // setText runs the text watcher again, which recomputes hashTagStart and may
                // search again. For that reason the list is hidden only after this call.
                messageInput.setText(message + text.substring(tagEnd));
                messageInput.setSelection(message.length());
                hashTagList.setVisibility(View.GONE);
            }
        });
    }

    private void setupButtons() {
        addPhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPhotoSourceDialog();
            }
        });

        deletePictureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearPhoto();
                /* Analytics */
                postEvent(new AnalyticsEvent(getNavigation(), "Removed PSN Post Image", null));
            }
        });
    }

    /**
     * Resets the shown image and all three photo fields. The view null checks let it run even when
     * the views are not set.
     */
    private void clearPhoto() {
        if (pictureView != null) {
            pictureView.setImageDrawable(null);
        }
        if (deletePictureView != null) {
            deletePictureView.setVisibility(View.GONE);
        }
        bitmap = null;
        tempImageFile = null;
        imagePath = null;
    }

    private void setupTextWatcher() {
        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Scans backwards from the edit position for a '#' and stops at the first word
                // break. For "hi #ab" edited at 5, it finds the '#' at 3.
                int tagStart = -1;

                // When characters are deleted at the end, start can equal the new length, so it is
                // clamped to the last character. For empty text it becomes -1 and the scan is
                // skipped.
                if (start >= charSequence.length()) {
                    start = charSequence.length() - 1;
                }
                for (int j = start; j >= 0; j--) {
                    char c = charSequence.charAt(j);
                    if (c == '#') {
                        tagStart = j;
                        break;
                    }
                    if (HashtagSpans.isWordBreak(c)) {
                        break;
                    }
                }

                // tagStart becomes the index after the '#', or 0 when none was found. If that
                // index is past the end, as for text ending in '#', no tag is active.
                tagStart++;
                if (tagStart < charSequence.length()) {
                    hashTagStart = tagStart;
                } else {
                    hashTagStart = -1;
                }

                String hashTag;

                // The tag end is the last word-break position after the tag's first character, or
                // the text length if there is none. The searched text excludes the '#'; for "hi
                // #ab" it is "ab".
                tagStart = charSequence.length();
                // A value of 0 means no '#' was found, so the list is hidden instead of searched.
                if (hashTagStart > 0) {
                    for (int j = hashTagStart + 1; j < charSequence.length(); j++) {
                        char c = charSequence.charAt(j);
                        if (HashtagSpans.isWordBreak(c)) {
                            tagStart = j;
                        }
                    }

                    hashTag = "" + charSequence.subSequence(hashTagStart, tagStart);
                    searchHashTags(hashTag);
                } else {
                    hashTagList.setVisibility(View.GONE);
                }
                // Any text change hides the tips panel.
                hideTips();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Walks the whole text and colors each character from a '#' up to the next space
                // or word break. A second '#' inside a tag gets a space inserted before it, so
                // "#a#b" becomes "#a #b". The shifted '#' is then reached on the next iteration
                // and opens a new tag.
                boolean gotHash = false;

                for (int i = 0; i < editable.length(); i++) {
                    char c = editable.charAt(i);

                    if (c == '#') {
                        if (!gotHash) {
                            gotHash = true;
                        } else {
                            editable.insert(i, " ");
                            gotHash = false;
                        }
                    } else if (c == ' ') {
                        if (gotHash) {
                            gotHash = false;
                        }
                    } else if (HashtagSpans.isWordBreak(c)) {
                        gotHash = false;
                    }

                    if (gotHash) {
                        int color = ContextCompat.getColor(getContext(),
                                R.color.psn_tag_color);

                        // One span is added per tagged character, starting at the '#'.
                        editable.setSpan(new ForegroundColorSpan(color),
                                i,
                                i + 1,
                                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        });
    }

    /**
     * Empty text hides the list. Otherwise the loader with id 12333 is restarted with the partial
     * tag, so each keystroke replaces the previous query; results arrive through onLoadFinished.
     */
    private void searchHashTags(CharSequence hashTag) {
        if (TextUtils.isEmpty(hashTag)) {
            hashTagList.setVisibility(View.GONE);
        } else {
            hashTagList.setVisibility(View.VISIBLE);

            Bundle bundle = new Bundle();
            bundle.putString("arg_hash_tag", "" + hashTag);

            getLoaderManager()
                    .restartLoader(12333,
                            bundle,
                            this);
        }
    }

    /**
     * Empty text shows an error under the input and keeps the screen open.
     */
    private void submitPost() {

        Util.hideKeyboard(getActivity(), getView());

        String message = messageInput.getText().toString();
        if (!TextUtils.isEmpty(message)) {

            // Hashtags are extracted from the final text and stored on the message together with
            // the optional imagePath.
            List<String> hashTags = HashtagSpans.extractHashtags(message);

            /* Create local message */
            String localMessageId = UUID.randomUUID().toString();
            // The message gets a random local id, the cached profile and the current time; the
            // remaining arguments are fixed values for a new post.
            Message newMessage = new Message(localMessageId,
                    null,
                    AttendeeApi.getInstance().getCachedProfile(),
                    new Date(),
                    0,
                    0,
                    null,
                    null,
                    message,
                    null,
                    null,
                    false,
                    hashTags,
                    true,
                    imagePath);

            /* Store the message and sync pending messages */
            MessageStore.getInstance()
                    .addMessage(newMessage, true, false);

            // Sync is requested only after the message has been handed to the store.
            MessageService.getInstance().syncPendingMessages();

            // The activity is finished before the analytics event is posted. The event records
            // whether an image was attached.
            ActivityHelper.finishActivity(getActivity());

            /* Analytics */
            postEvent(new AnalyticsEvent(getNavigation(),
                    "Sent PSN Post",
                    imagePath == null ?
                            "without image" :
                            "with image"
            ));
        } else {
            MessageFactory.forView(messageInput)
                    .message(R.string.error_psn_empty_message)
                    .show();
        }
    }

    private void hideTips() {
        tipsLayout.setVisibility(View.GONE);
    }

    /**
     * Option 0 is the camera, 1 the gallery and 2 cancels. Each source checks its permission first
     * and, if it is missing, requests it with the code that onRequestPermissionsResult answers by
     * retrying the same action.
     */
    private void showPhotoSourceDialog() {
        String[] options = new String[]{
                getString(R.string.psn_upload_source_camera),
                getString(R.string.psn_upload_source_gallery),
                getString(R.string.psn_upload_cancel)
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Add Photo!");
        builder.setItems(options, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:
                        if (cameraPermission.isGranted()) {
                            openCameraIntent();
                        } else {
                            cameraPermission.request(R.string.error_message_camera_take_photo, PsnPostFragment.this, 8);
                        }
                        break;
                    case 1:
                        if (storagePermission.isGranted()) {
                            pickImageFromGallery();
                        } else {
                            storagePermission.request(R.string.error_message_camera_storage, PsnPostFragment.this, 7);
                        }
                        break;
                    case 2:
                        dialog.dismiss();
                }
            }
        });

        builder.show();
    }

    /**
     * The picked image returns to onActivityResult with code 1223.
     */
    private void pickImageFromGallery() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(photoPickerIntent, 1223);
    }

    /**
     * Creates a temp JPEG in a cache subfolder and hands it to the capture intent. The result
     * returns with code 13242 and is read from that file by saveCameraPhoto.
     */
    private void openCameraIntent() {
        boolean launched = false;
        File cacheDir = getContext().getCacheDir();
        File saveDir;

        if (cacheDir != null) {
            saveDir = new File(cacheDir, getString(R.string.cache_psn));
            if (FileUtil.ensureDirectory(saveDir)) {
                try {
                    tempImageFile = File.createTempFile("temp_user_psn", ".jpg", saveDir);
                } catch (IOException e) {
                    Logger.debug(tag, "openCameraIntent: " + e.getMessage());
                }

                if (tempImageFile != null) {
                    Intent takePictureIntent = Util.createImageCaptureIntent(getContext(), tempImageFile);
                    if (takePictureIntent != null) {
                        launched = true;
                        startActivityForResult(takePictureIntent, 13242);
                    }
                }
            }
        } else {
            // A missing cache dir shows the storage error and returns early, so the generic
            // picture error below is not shown as well.
            showErrorMessage(R.string.error_message_camera_storage);
            return;
        }

        /* Show error message if we couldn't launch the picture intent. */
        if (!launched) {
            // This covers failure to create the folder, the temp file or the intent.
            showErrorMessage(R.string.error_creating_picture);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_psn_post, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        messageInput = view.findViewById(R.id.et_message);
        pictureView = view.findViewById(R.id.iv_picture);
        addPhotoButton = view.findViewById(R.id.fab_add_photo);
        hashTagList = view.findViewById(R.id.lv_hash_tags);
        deletePictureView = view.findViewById(R.id.iv_delete_picture);
        tipsLayout = view.findViewById(R.id.ll_tips);
        progressBar = view.findViewById(R.id.pb_loading);

        Integer addTint = ThemeLookup.from(getContext())
                .color(R.color.psn_post_message_add_photo).resolve();
        Integer addTintPressed = ThemeLookup.from(getContext())
                .color(R.color.psn_post_message_add_photo_pressed).resolve();

        if (addTint != null
                && addTintPressed != null) {
            addPhotoButton.setBackgroundTintList(ColorStateList.valueOf(addTint));
            addPhotoButton.setRippleColor(addTintPressed);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first leaves only this screen's menu with its post action.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.psn_post, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The post action is the only caller of submitPost in this class.
        if (item.getItemId() == R.id.menu_post) {
            submitPost();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // On a grant the chosen action runs; otherwise requestLegacy is called with the activity
        // and the same code.
        switch (requestCode) {
            case 8: {
                if (cameraPermission.isGrantedResult(grantResults)) {
                    openCameraIntent();
                } else {
                    cameraPermission.requestLegacy(getActivity(), requestCode);
                }
                break;
            }
            case 7: {
                if (storagePermission.isGrantedResult(grantResults)) {
                    pickImageFromGallery();
                } else {
                    storagePermission.requestLegacy(getActivity(), requestCode);
                }
                break;
            }
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        // The progress bar stays visible until the worker finishes and the UI runnable hides it.
        progressBar.setVisibility(View.VISIBLE);

        ThreadPools.getDefault().execute(new Runnable() {
            @Override
            public void run() {
                // Gallery results need only non-null data. Camera results need RESULT_OK because
                // the image is read from the prepared temp file. Any other result leaves linked
                // false, so the UI step only hides the progress bar.
                boolean linked = false;

                if (requestCode == 1223
                        && data != null) {
                    handleGalleryResult(data);
                    linked = true;
                } else if (requestCode == 13242
                        && resultCode == Activity.RESULT_OK) {
                    saveCameraPhoto();
                    linked = true;
                }

                final boolean handledResult = linked;

                // Photo fields written on the worker are read here, on the UI thread, after the
                // work above has finished.
                Util.runOnUiThread(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        // The views are updated only when isAdded() returns true.
                        if (isAdded()) {
                            progressBar.setVisibility(View.GONE);
                            if (handledResult) {
                                // A handled result without a valid path clears the photo and shows
                                // a save error instead.
                                if (Util.isValidPath(imagePath)) {
                                    showPhoto();
                                    // Tips are hidden only when a bitmap was actually decoded.
                                    if (bitmap != null) {
                                        hideTips();
                                    }
                                } else {
                                    clearPhoto();

                                    SnackbarBuilder snackbar = MessageFactory.forActivity(getActivity());
                                    if (snackbar != null) {
                                        snackbar.message(R.string.error_saving_photo).show();
                                    }
                                }
                            }
                        }
                    }
                });
            }
        });

        // The base class is called right away, before the worker finishes.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Runs on the worker thread. It prefers a file path resolved from the Uri and decodes from
     * that file. When no path resolves and storage write permission is granted, it decodes
     * straight from the Uri and saves a copy to obtain a path; otherwise imagePath stays null.
     */
    private void handleGalleryResult(Intent data) {
        Uri picturePath = data.getData();
        imagePath = ImageUtils.getPathFromUri(picturePath);
        if (imagePath != null) {
            bitmap = ImageUtils.decodeFile(new File(imagePath));
        } else if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            bitmap = ImageUtils.decodeUri(picturePath);
            imagePath = ImageUtils.saveBitmap(bitmap);
        }
        if (imagePath != null) {
            /* Analytics */
            ProductBase.getInstance()
                    .getAnalytics()
                    .track(new AnalyticsEvent(getNavigation(), "Picked PSN Post Image", "from library"));
        }
    }

    /**
     * Runs on the worker thread. It decodes the temp capture, deletes it, and re-encodes the image
     * as JPEG at quality 95 into the app cache dir under a name made from the current time in
     * milliseconds. If decoding fails, imagePath is cleared and the temp file is kept.
     */
    private void saveCameraPhoto() {
        bitmap = ImageUtils.decodeFile(tempImageFile);

        if (bitmap != null) {

            OutputStream out = null;

            try {
                File storagePath = new File(StorageManager.getCacheDir(getContext()));
                File imageFile = new File(storagePath, String.valueOf(System.currentTimeMillis()) + ".jpg");
                tempImageFile.delete();
                tempImageFile = null;
                // imagePath is set before writing and reset to null if writing throws, so the post
                // does not reference a failed write.
                imagePath = imageFile.getPath();

                out = new FileOutputStream(imageFile);

                bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);

                out.flush();

                /* Analytics */
                ProductBase.getInstance()
                        .getAnalytics()
                        .track(new AnalyticsEvent(getNavigation(), "Picked PSN Post Image", "from camera"));

            } catch (IOException e) {
                imagePath = null;
                Logger.debug(tag, "onActivityResult: " + e.getMessage());
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException ignored) {
                    }
                }
            }

        } else {
            imagePath = null;
        }
    }

    /**
     * Shows a long snackbar anchored to the add-photo button, with a dismiss action that has no
     * listener.
     */
    private void showErrorMessage(@StringRes int message) {
        MessageFactory.forView(addPhotoButton)
                .message(message)
                .duration(MessageBuilder.Duration.LONG)
                .setActionRes(R.string.dismiss, null)
                .show();
    }

    /**
     * Once the activity exists, it shows the keyboard implicitly and restores the saved photo,
     * then wires the text watcher, buttons and hashtag list.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(messageInput, InputMethodManager.SHOW_IMPLICIT);

        restoreState(savedInstanceState);
        setupTextWatcher();
        setupButtons();
        setupHashTagList();
    }

    /**
     * Reads the keys written by onSaveInstanceState. The temp file path is restored so a capture
     * in progress can still be read. The saved image is decoded off the UI thread by an AsyncTask
     * and shown in onPostExecute.
     */
    public void restoreState(Bundle savedState) {
        if (savedState != null) {
            imagePath = savedState.getString("state_image_path");
            String tempImagePath = savedState.getString("state_temp_image_path");
            if (!TextUtils.isEmpty(tempImagePath)) {
                tempImageFile = new File(tempImagePath);
            }

            if (!TextUtils.isEmpty(imagePath)) {
                new AsyncTask<String, Void, Bitmap>() {

                    @Override
                    protected Bitmap doInBackground(String... strings) {
                        return ImageUtils.decodeFile(new File(strings[0]));
                    }

                    @Override
                    protected void onPostExecute(Bitmap bitmap) {
                        super.onPostExecute(bitmap);
                        // The decoded bitmap replaces the field; showPhoto does nothing if
                        // decoding returned null.
                        PsnPostFragment.this.bitmap = bitmap;
                        showPhoto();
                    }

                }.execute(imagePath);
            }
        }
    }

    /**
     * Shows the delete control and the image only when a bitmap exists; a null bitmap leaves the
     * views untouched.
     */
    public void showPhoto() {
        if (bitmap != null) {
            deletePictureView.setVisibility(View.VISIBLE);
            pictureView.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The temp path is saved only when a capture file exists, so otherwise restoreState finds
        // none.
        outState.putString("state_image_path", imagePath);
        if (tempImageFile != null) {
            outState.putString("state_temp_image_path", tempImageFile.getPath());
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // Only id 12333, the one used by searchHashTags, is served; the query text comes from the
        // arg_hash_tag argument.
        if (id != 12333) {
            return null;
        }

        return new HashTagDao().tagSearchLoader(args.getString("arg_hash_tag"));
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (loader.getId() == 12333) {
            // changeCursor swaps in the new results and closes the previous cursor.
            hashTagAdapter.changeCursor(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The null check covers a reset that happens before setupHashTagList has created the
        // adapter.
        if (hashTagAdapter != null) {
            hashTagAdapter.changeCursor(null);
        }
    }

    @Override
    public ScreenMode getScreenMode() {
        return ScreenMode.SLAVE;
    }
}
