package com.selbero.azimov.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pritelor.analytics.events.AnalyticsEvent;
import com.pritelor.bus.EventBus;
import com.pritelor.config.AppConfig;
import com.pritelor.core.app.ProductBase;
import com.pritelor.core.util.FileUtil;
import com.pritelor.detail.DetailProvider;
import com.pritelor.keyboard.SoftKeyboardDetector;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.data.DatabaseManager;
import com.selbero.azimov.data.ActionSection;
import com.selbero.azimov.data.EventHub;
import com.selbero.azimov.data.ResourceHelper;
import com.selbero.azimov.data.ThemeLookup;
import com.selbero.azimov.interfaces.OptionsMenuDelegate;
import com.selbero.azimov.interfaces.DetailsCallbacks;
import com.selbero.azimov.details.DetailsData;
import com.selbero.azimov.interfaces.DetailsRow;
import com.selbero.azimov.interfaces.LifecycleListener;
import com.selbero.azimov.details.SectionsManager;
import com.selbero.azimov.filter.Counter;
import com.selbero.azimov.filter.Spacer;
import com.selbero.azimov.menu.DialogController;
import com.selbero.azimov.menu.MediaPlayerController;
import com.selbero.azimov.menu.ShareMenuController;
import com.selbero.azimov.navigation.Nav;
import com.selbero.azimov.navigation.events.CountsChangedEvent;
import com.selbero.azimov.sections.HeaderSectionImpl;
import com.selbero.azimov.screen.ScreenMode;
import com.selbero.azimov.permission.PermissionRequest;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.SocialNetwork;
import com.selbero.azimov.services.SyncPrefs;
import com.selbero.azimov.services.ThreadPools;
import com.selbero.azimov.util.ApiAuth;
import com.selbero.azimov.util.BottomBarUtils;
import com.selbero.azimov.util.CustomFontManager;
import com.selbero.azimov.util.HashUtils;
import com.selbero.azimov.util.ImageUtils;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.TabStripStyler;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.feedback.MessageFactory;
import com.selbero.azimov.view.AlphaColorSpan;
import com.selbero.azimov.view.BottomBarView;
import com.selbero.azimov.view.ObservableScrollView;
import com.selbero.azimov.view.PagerSlidingTabStrip;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public class DetailsFragment extends BaseFragment implements DetailsCallbacks {

    final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final String TAG = "aa";
    public static boolean needsRefresh = false;
    /**
     * Provides details from details presenter
     */
    protected DetailProvider provider;

    private DetailsData detailsData;

    private SectionsManager sectionsManager;

    // Set once the options menu has been invalidated
    private AtomicBoolean menuInvalidated = new AtomicBoolean();

    // UI Components
    private View actionBarPaddingView;

    private View tabsMarginView;

    private ImageView headerBackground;

    private View detailsView;

    private ViewPager viewPager;

    private ViewGroup headerContent;

    private PagerSlidingTabStrip tabStrip;

    private View headerView;

    private OptionsMenuDelegate actionBarHelper;

    private int headerHeight;
    private boolean expanded;

    private Bitmap pickedBitmap;
    private String imagePath;

    private ViewTreeObserver.OnPreDrawListener preDrawListener;

    private SoftKeyboardDetector layoutWatcher;
    private File tempImageFile;

    private PermissionRequest cameraPermission =
            new PermissionRequest(Manifest.permission.CAMERA);
    private PermissionRequest storagePermission =
            new PermissionRequest(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    private PagerAdapter pagerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(
                R.layout.fragment_details,
                container,
                false
        );
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        if (savedState != null) {
            String tempImagePath = savedState.getString("state_temp_image_path");
            if (Util.isNotBlank(tempImagePath)) {
                tempImageFile = new File(tempImagePath);
                // A saved temp path is kept only if the file still exists. Otherwise the later
                // image steps would decode a missing file.
                if (!tempImageFile.exists()) tempImageFile = null;
            }
        }


    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        provider = ProductBase.getInstance().getScreen(DetailProvider.class);

        detailsView = view.findViewById(R.id.rl_details_view);

        headerView = view.findViewById(R.id.detail_header);

        headerContent = view.findViewById(R.id.detail_header_content);

        headerBackground = headerView.findViewById(R.id.detail_header_background);

        tabsMarginView = view.findViewById(R.id.detail_tabs_margin_view);

        actionBarPaddingView = view.findViewById(R.id.detail_header_action_bar_padding);

        tabStrip = view.findViewById(R.id.detail_tabs);

        viewPager = view.findViewById(R.id.detail_pager_sections);

        detailsData = provider.createPresenter(this);

        sectionsManager = new ActionSection();

        // Create a pre-draw listener that sets up the pager once the header is measured
        preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Remember the header height and set up the pager
                headerHeight = headerView.getHeight();

                setupPager();

                // This must run after setupPager, because it reads the current page and the
                // collapsed offset, and that offset needs headerHeight.
                applyCollapsedHeader();

                // The listener removes itself so the pager is set up only once per registration.
                // Returning true lets the current frame draw.
                headerView.getViewTreeObserver().removeOnPreDrawListener(this);

                return true;
            }
        };

        // Load the data in the background
        ThreadPools.getPrimary().execute(this::onDataLoaded);

        // Initialize action bar helper
        initActionBarHelper();

        // Add the content controller
        addContentFragment();

        // Set initial header text alpha to 0
        updateTitleAlpha(0);
    }

    /**
     * Adds the media player controller
     */
    private void addContentFragment() {
        addListener(new MediaPlayerController(getView(), getActivity()));
    }

    /**
     * Initialize the action bar helper for this panel and attach/detach it when the panel is
     * visible or not
     */
    private void initActionBarHelper() {
        actionBarHelper = new ShareMenuController(detailsData.getUser());
        setHasOptionsMenu(true);
    }

    /**
     * Updates all of the views with data
     */
    private void onDataLoaded() {
        // This runs on a background thread. It stops when there is no host, no open database, or
        // the presenter has already been released by teardown.
        DetailsData data = detailsData;
        SectionsManager sections = sectionsManager;
        if (getActivity() == null
                || DatabaseManager.getOpenDatabase() == null
                || data == null
                || sections == null) {
            return;
        }

        // Load any data that was required
        data.loadSections();

        // Update all the sections with data
        sections.loadSections(data.getUser().getDetailsDisplayType());

        sections.setItems(data.getSections());

        // Header and menu work touches views, so it is posted to the main thread.
        mainHandler.post(this::refreshMenu);
    }

    /**
     * Rebuild the menu
     */
    private void refreshMenu() {
        // Not attached to an activity anymore
        if (getActivity() == null) return;

        // Set up the header views
        setupHeaderView();

        // Mark the menu as invalidated
        menuInvalidated.set(true);

        // Post the background update to the main thread
        scheduleBackgroundUpdate();

        // Rebuild the menu
        getActivity().invalidateOptionsMenu();
    }

    /**
     * Setup the header view parts
     */
    private void setupHeaderView() {
        if (getView() == null) return;

        // Remove extra views if needed
        if (sectionsManager.getCount() < 2) {
            // With fewer than two sections there are no tabs, so the space reserved for them is
            // removed.
            tabsMarginView.setVisibility(View.GONE);
        }

        if (!canShowHeader()) {
            // Without a transparent action bar the header is not drawn under the bar, so the
            // padding for the bar is not needed.
            actionBarPaddingView.setVisibility(View.GONE);
        }

        headerView.setBackground(
                ThemeLookup.DrawableBuilder.create(getActivity())
                        .withResId(R.color.details_header_bg)
                        .getDrawable()
        );

        // Add custom content
        DetailsRow header = detailsData.getHeader();
        if (header != null) {

            // Apply the temp image, if there is one
            if (tempImageFile != null) {
                // The temp image is decoded off the main thread. postProfileBitmap then moves the
                // result back onto the main thread.
                ThreadPools.getPrimary().execute(this::applyTempImage);
            }

            View v = header.getView(headerContent);
            // The view is inserted at index 1, after the first existing child. headerContent must
            // already hold at least one child, or the insertion fails.
            headerContent.addView(v, 1);

            // Apply the blurred image, if available
            loadHeaderBackground(header);

            // Notify the header of the lifecycle
            if (header instanceof LifecycleListener) {
                // The header gets both start and resume because it is created after the fragment
                // has already started.
                LifecycleListener lifecycleListener = (LifecycleListener) header;
                lifecycleListener.onStart();
                lifecycleListener.onResume();
            }
        }

        // Register a listener for when the layout is calculated to do scrolling work
        headerView.getViewTreeObserver().addOnPreDrawListener(preDrawListener);

    }

    /**
     * Applies the temp image as the profile photo
     */
    private void applyTempImage() {
        // Set image from file-system
        postProfileBitmap(ImageUtils.decodeFile(tempImageFile));



    }

    /**
     * Load the blurred background image
     *
     * @param d the model object
     */
    private void loadHeaderBackground(DetailsRow d) {
        if (AppConfig.isDetailsEnableBlurredBg()) {
            // Select the image url from the model
            String imageUrl = selectPictureUrl(d.getStyleOptions().optString("blur_picture_big", "0").equals("1"));

            if (Util.isNotBlank(imageUrl)) {
                // get a bitmap of the image and then apply the blur effect to it
                final String finalImageUrl = imageUrl;
                // The loaded image is resized to the header's measured size, so it must be
                // measured before this runs.
                ImageUtils.ImageLoader.load(imageUrl, (url, bitmap, fromCache) -> onBlurredImageReady(finalImageUrl, url, bitmap, fromCache)).resize(headerView.getMeasuredWidth(), headerView.getMeasuredHeight()).start();
            }
        }
    }

    /**
     * Handle the image loading callback to apply blur filter and set bg image
     *
     * @param imageUrl  the requested image url
     * @param sourceUrl the url of the loaded image
     * @param bitmap    the image
     * @param fromCache if image was loaded from cache
     */
    private void onBlurredImageReady(String imageUrl, String sourceUrl,
                                     Bitmap bitmap, boolean fromCache) {
        // Nothing to do if we failed to download image or are no longer visible
        if (bitmap == null
                || headerView == null
                || getActivity() == null) return;

        // Build the task
        Runnable task = createBlurTask(imageUrl, bitmap, getContext());

        // Execute the task
        if (fromCache) {
            // Execute on the same thread
            task.run();
        } else {
            // Execute task on threadpool
            ThreadPools.getPrimary().execute(task);
        }
    }

    /**
     * Creates a runnable that will apply the blur filter
     *
     * @param imageUrl  the image url to be used as cache key
     * @param bitmap    the original bitmap
     * @param c         the context
     * @return the task
     */
    private Runnable createBlurTask(String imageUrl, Bitmap bitmap, Context c) {
        return () -> applyBlurredBackground(c, bitmap, imageUrl);
    }

    /**
     * Blurs the bitmap and displays it as the header background
     *
     * @param context   the context
     * @param bitmap    the original bitmap
     * @param imageId   the image id for caching
     */
    private void applyBlurredBackground(Context context, Bitmap bitmap,
                                        String imageId) {
        // Get the parameters
        Integer blurRadius = ThemeLookup.FloatBuilder.create(context)
                .withResId(R.integer.details_blurred_bg_blur_radius)
                .getInteger();

        Integer alpha = ThemeLookup.FloatBuilder.create(context)
                .withResId(R.integer.details_blurred_bg_alpha)
                .getInteger();

        // Let the utility create the blurred version
        Bitmap blurredBitmap =
                ImageUtils.blur(context, bitmap, imageId, blurRadius);

        // When the blur fails or the header is gone, nothing is applied.
        if (blurredBitmap == null
                || headerView == null) return;

        // Get the bg color
        Integer bgColor = ThemeLookup.IntBuilder.create(context)
                .withResId(R.color.details_blurred_bg)
                .getColor();

        // Use the header view to update on UI thread
        headerView.post(
                () -> applyHeaderBackground(bgColor, context, blurredBitmap, alpha)
        );

    }

    /**
     * Apply the header background on UI thread
     *
     * @param bgColor        background color
     * @param c              a context
     * @param blurredBitmap  the blurred bitmap
     * @param alpha          the alpha value on image
     */
    private void applyHeaderBackground(Integer bgColor, Context c,
                                       Bitmap blurredBitmap, Integer alpha) {
        if (bgColor != null) {
            headerView.setBackgroundColor(bgColor);
        }

        // Create image drawable
        BitmapDrawable blurredDrawable = new BitmapDrawable(
                c.getResources(), blurredBitmap
        );
        // The alpha is an integer resource, read as 0 to 255 by the drawable.
        blurredDrawable.setAlpha(alpha);

        // Set the blurred image on view
        headerBackground.setLayoutParams(
                new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        headerBackground.getHeight()
                )
        );

        headerBackground.setImageDrawable(blurredDrawable);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        if (actionBarHelper != null) {
            actionBarHelper.onCreateMenu(menu, inflater);
        }

        if (detailsData != null) {
            detailsData.populateMenu(menu);
        }
    }

    /**
     * Updates the details background
     */
    private void applyDetailsBackground() {
        ResourceHelper.setBackground(
                detailsView,
                ThemeLookup.DrawableBuilder.create(Controller.getContext())
                        .withResId(R.color.details_bg)
                        .getDrawable()
        );
    }

    @Override
    public WeakReference<androidx.fragment.app.Fragment> getFragmentReference() {
        return new WeakReference<androidx.fragment.app.Fragment>(this);
    }

    @Override
    public IBinder getWindowToken() {
        View v = getView();

        return v == null ? null : v.getWindowToken();
    }

    @Override
    public BottomBarView getBottomBar() {
        return BottomBarUtils.findBottomBar(getView(), R.id.bbv_bottom_bar);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 63 carries the user's choice in resultCode: take a photo, pick from the gallery,
        // import from a social network, or remove the picture.
        if (requestCode == 63) {

            // take a photo with the camera
            if (resultCode == 644) {

                // need to check if the app has permission to use the camera
                if (!cameraPermission.isGranted()) {
                    // When the camera permission is missing, both camera and storage permissions
                    // are requested, with codes 8 and 6. Only the code-8 result restarts the
                    // camera flow.
                    cameraPermission.request(
                            R.string.error_message_camera_take_photo,
                            this,
                            8);
                    storagePermission.request(
                            R.string.error_message_camera_storage,
                            this,
                            6);
                } else {
                    takePhotoWithCamera();
                }
            }

            else if (resultCode == 24525) {
                if (!storagePermission.isGranted())
                    storagePermission.request(
                            R.string.error_message_gallery_storage,
                            this,
                            7);
                else {
                    pickImageFromGallery();
                }
            }

            else if (resultCode == 9453 && data != null) {
                try {
                    // The social network name arrives as the intent type and is matched to the
                    // enum in upper case. An unknown name throws IllegalArgumentException, which
                    // is caught and logged below.
                    String partnerId = data.getType().toUpperCase(Locale.US);
                    SocialNetwork socialNetwork = SocialNetwork.valueOf(partnerId);

                    final androidx.fragment.app.DialogFragment callback =
                            DialogController.showLoadingDialog();

                    AttendeeApi.getInstance().connectSocialAccount(
                            getActivity(),
                            socialNetwork,
                            success -> onPictureChanged(callback, success)
                    );
                } catch (IllegalArgumentException ex) {
                    Logger.debug(TAG, "onActivityResult: " + ex.getMessage());
                }
            }

            else if (resultCode == 734) {
                // Removal needs the network. The local header image is cleared before the server
                // call finishes.
                if (ApiAuth.isOnline()) {
                    HeaderSectionImpl header = detailsData.getHeader();

                    if (header != null) {
                        header.clearImage();
                    }

                    AttendeeApi.getInstance().clearPictures(
                            DetailsFragment::onPictureRemoved
                    );
                } else {
                    MessageFactory.createToast()
                            .setTextRes(R.string.error_no_internet)
                            .show();
                }
            }
        }

        // Every result is also handed to the background handler, which acts only on the gallery
        // (1223) and camera (13242) request codes.
        ThreadPools.getPrimary().execute(
                () -> handleImageResult(requestCode, data, resultCode)
        );
    }

    private void handleImageResult(int requestCode, Intent data, int resultCode) {
        if (requestCode == 1223 && data != null) {

            //  get the file
            final Uri uri = data.getData();
            // When the URI cannot be mapped to a file path, the bitmap is decoded from the URI and
            // saved to a new file, which needs storage permission.
            imagePath = ImageUtils.getFilePath(uri);

            // load the image from the file
            if (imagePath != null) {
                pickedBitmap = ImageUtils.decodeFile(new File(imagePath));
            } else {
                // no path so get the bitmap from the uri then save it to a file
                pickedBitmap = ImageUtils.decodeUri(uri);

                // to create an image we must have storage permission
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    mainHandler.post(() -> storagePermission.requestWithDefaultMessage(getActivity()));
                    return;
                } else {
                    // save the bitmap to a file
                    imagePath = ImageUtils.saveToFile(pickedBitmap);
                }
            }

            // track the picked image
            if (pickedBitmap != null) {
                postEvent(
                        new AnalyticsEvent(
                                getNavigation(),
                                "Picked PSN Post Image",
                                "from library"
                        )
                );
            }

            uploadPickedImage();
        } else if (requestCode == 13242) {
            if (resultCode == Activity.RESULT_OK) {
                if (tempImageFile != null) {
                    try {
                        pickedBitmap = ImageUtils.decodeFile(tempImageFile);
                        // Images taller than they are wide are rotated before upload.
                        if (pickedBitmap != null && pickedBitmap.getHeight() > pickedBitmap.getWidth()) {
                            pickedBitmap = ImageUtils.rotate(pickedBitmap);
                        }
                        // The upload uses the temp file's path. The file is deleted only after a
                        // successful save.
                        imagePath = tempImageFile.getPath();
                        uploadPickedImage();
                    } catch (IllegalArgumentException e) {
                        Logger.debug(TAG, e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Shows the picked image and uploads it
     *
     */
    private void uploadPickedImage() {
        if (pickedBitmap != null) {
            // Set the new profile image
            postProfileBitmap(pickedBitmap);

            // upload the image
            uploadPicture(
                    imagePath,
                    this::onPictureSaved
            );
        }
    }

    /**
     * Uploads the picture file and stores its small and large urls as the profile pictures
     */
    private void uploadPicture(String path, final com.selbero.azimov.interfaces.FinishCallback callback) {
        new com.selbero.azimov.navigation.ImageUploader().upload(new File(path), java.util.UUID.randomUUID().toString(),
                new com.selbero.azimov.navigation.ImageUploader.ImageUploadCallback() {
                    @Override
                    public void onUploaded(com.selbero.azimov.navigation.Picture imageSmall, com.selbero.azimov.navigation.Picture imageLarge) {
                        java.util.HashMap<String, String> updates = new java.util.HashMap<String, String>();
                        updates.put("picture_url", imageSmall != null ? imageSmall.getUrl() : "");
                        updates.put("picture_big_url", imageLarge != null ? imageLarge.getUrl() : "");
                        AttendeeApi.getInstance().updateProfile(updates, null, callback);
                    }

                    @Override
                    public void onUploadFailed(String error) {
                        callback.onFinish(false);
                    }
                });
    }

    /**
     * Handles the result of the picture upload
     *
     * @param success whether the upload succeeded
     */
    private void onPictureSaved(Boolean success) {
        if (getActivity() == null) return;

        // A null result counts as a failure and shows the error dialog.
        if (success != null && success) {
            if (tempImageFile != null) {
                // The temp file is removed and forgotten, so it is not restored after recreation.
                tempImageFile.delete();
                tempImageFile = null;
            }
        } else {
            int message = R.string.attendee_saving_failed;

            // show an error to the user
            new AlertDialog.Builder(getActivity())
                    .setMessage(message)
                    .setNeutralButton(R.string.close, DetailsFragment::dismissDialog)
                    .create()
                    .show();
        }
    }

    /**
     * Dismisses the loading dialog and shows a toast on success
     *
     * @param callback the loading dialog
     * @param success  whether the import succeeded
     */
    private static void onPictureChanged(final androidx.fragment.app.DialogFragment callback,
                                         Boolean success) {
        if (success != null && success) {
            MessageFactory.createToast()
                    .setTextRes(R.string.change_photo_import_success)
                    .show();
        }

        // The loading dialog is always closed, whether the import succeeded or failed.
        if (callback != null) callback.dismiss();
    }

    /**
     * Handles the removal of the profile pictures
     *
     * @param success whether the removal succeeded
     */
    private static void onPictureRemoved(Boolean success) {
        // If the removal succeeded, clear the stored picture urls
        if (success) {
            // The stored picture URLs are cleared to empty strings only when the server removal
            // succeeded.
            SyncPrefs.getExternalPrefs()
                    .getPreferences()
                    .edit()
                    .putString("external_user_picture_url", "")
                    .putString("external_user_picture_big_url", "")
                    .apply();

        }

        // The result may arrive off the main thread, and toasts are shown from the main thread.
        Util.runOnMainThread(() -> showRemoveSuccess(success));
    }

    /**
     * Shows a toast if the pictures were removed
     *
     * @param success the result of the deletion request
     */
    private static void showRemoveSuccess(Boolean success) {
        if (success) {
            MessageFactory.createToast()
                    .setTextRes(R.string.change_photo_remove_success)
                    .show();
        }
    }

    @Override
    public void showBottomBar(boolean back) {
        getBottomBar().setVisibility(View.VISIBLE);
    }

    @Override
    public void onStart() {
        super.onStart();

        if (canShowHeader()) {
            getPanelActivity().applyTransparentActionBar();
        }

        actionBarHelper.attachActivity(getActivity());
    }

    @Override
    public void onStop() {
        actionBarHelper.clearShareListener();

        super.onStop();
    }

    @Override
    protected boolean shouldRegisterBus() {
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (tempImageFile != null) {
            // The camera writes to this file while the fragment may be recreated, so its path is
            // saved and restored in the creation callback.
            outState.putString("state_temp_image_path", tempImageFile.getPath());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        EventHub.BusProvider.register(this);

        // The flag is static and shared by all instances. Whichever instance resumes first reloads
        // and clears it.
        if (needsRefresh) {
            reloadSections();

            needsRefresh = false;
        }

        watchLayout(getView());

        fetchProfile();
    }

    /**
     * Fetches the user profile
     */
    private void fetchProfile() {
        Nav nav = getNavigation();

        if (nav != null) {
            ProductBase.getInstance()
                    .getComponent(EventBus.class)
                    .getProfileRequests()
                    .fetch(new SectionsLoadedEvent(nav), DetailsFragment::identity);
        }
    }

    @Override
    public void onPause() {
        EventHub.BusProvider.unregister(this);

        super.onPause();

        // The detector created on resume is released on pause.
        if (layoutWatcher != null) {
            layoutWatcher.release();
        }
    }

    @Override
    public void onDestroy() {
        // The pre-draw listener is removed in case it never fired, for example when the view is
        // torn down before its first draw.
        if (headerView != null && headerView.getViewTreeObserver() != null) {
            headerView.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        }

        if (detailsData != null) {
            detailsData.detachSections();
        }

        if (sectionsManager != null) {
            sectionsManager.clear();
        }

        // Clearing the presenter makes a late background load stop at its null check.
        detailsData = null;
        sectionsManager = null;
        actionBarHelper = null;
        pagerAdapter = null;
        layoutWatcher = null;

        super.onDestroy();
    }

    /**
     * Returns the given event unchanged
     *
     * @param event the event
     * @return the same event
     */
    private static SectionsLoadedEvent identity(SectionsLoadedEvent event) {
        return event;
    }

    /**
     * Refresh the sections if the user profile is updated
     *
     * @param profileChangedEvent the update event
     */
    @com.squareup.otto.Subscribe
    public void onAttendeeProfileUpdate(AttendeeApi.ProfileChangedEvent profileChangedEvent) {
        Nav nav = getNavigation();

        if (nav != null
                && nav.getSerialAsInt() == AttendeeApi.getInstance().getAttendeeId()) {
            reloadSections();
        }
    }

    /**
     * Moves and fades the header as the first page scrolls
     *
     * @param counter the scroll position
     */
    @com.squareup.otto.Subscribe
    public void onScrollChanged(Counter counter) {
        // Scroll events only move the header while the first page is shown and the layout is not
        // expanded. Other pages use the fixed collapsed position set when the page changes.
        if (viewPager.getCurrentItem() == 0 && !expanded) {
            int offset = computeCollapsedOffset();
            // The header moves up with the scroll but stays between the collapsed offset (a
            // negative value) and 0. For example, with an offset of -306 and a scroll of 100,
            // translationY is -100. A scroll of 500 stops at -306.
            int translationY = HashUtils.clamp(-counter.getCount(), offset, 0);
            headerView.setTranslationY(translationY);

            // This is the fraction of the collapse, from 0 to 1, found by dividing two negative
            // numbers. For example, -100 / -306 gives about 0.33, so the header content is drawn
            // at about 0.67 alpha.
            float pagerRelativeY = HashUtils.clamp(
                    headerView.getTranslationY() / (float) offset,
                    0.0f,
                    1.0f
            );
            // Start fading the header as we start scrolling it
            headerContent.setAlpha(1.0f - pagerRelativeY);

            // Start fading the action bar title as the header starts to disappear
            float titleAlpha = HashUtils.clamp(pagerRelativeY * 5.0f - 4.0f, 0f, 1.0f);

            updateTitleAlpha(titleAlpha);
        }
    }

    /**
     * Updates the page tabs if counts change
     *
     * @param event the counts change
     */
    @com.squareup.otto.Subscribe
    public void onRefreshPagerTitles(CountsChangedEvent event) {
        if (tabStrip != null
                && viewPager != null
                && viewPager.getAdapter() != null) {
            tabStrip.notifyDataSetChanged();
        }
    }

    /**
     * Sets the expansion flag
     *
     * @param expanded if the expansion flag is set
     */
    private void setExpanded(boolean expanded) {
        // When the layout expands, the title is shown fully, because the header may be covered.
        if (expanded && !this.expanded) {
            updateTitleAlpha(1.0f);
        }

        this.expanded = expanded;
    }

    /**
     * Sets the title alpha on the bar
     *
     * @param alpha the alpha value
     */
    private void updateTitleAlpha(float alpha) {
        // The title alpha is applied only when the header sits under a transparent action bar.
        // Otherwise the title keeps its normal style.
        if (canShowHeader()) {
            CharSequence t = getTitle();
            if (t == null) return;

            // Get the text style
            int textStyle = getResources().getInteger(
                    R.integer.actionbar_textStyle
            );

            // Create styled spannable
            CustomFontManager fontManager = CustomFontManager
                    .getInstance(getAppContext());

            SpannableStringBuilder s = fontManager.createStyledText(
                    t,
                    textStyle
            );

            // Get the text color
            int textColor = ThemeLookup.getColorResource(
                    getAppContext(),
                    R.color.actionbar_textColor
            );

            // Make sure the color has the appropriate alpha
            AlphaColorSpan alphaColorSpan = new AlphaColorSpan(textColor);
            alphaColorSpan.setAlpha(alpha);

            // Apply the color
            s.setSpan(
                    alphaColorSpan,
                    0,
                    s.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );

            // We can now safely apply the title on the bar
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(s);
            }
        }
    }

    /**
     * Computes the offset needed to collapse the header
     *
     * @return an int, in pixels
     */
    private int computeCollapsedOffset() {
        ActionBar actionBar = getSupportActionBar();
        // The action bar height only counts when the header is drawn behind a transparent action
        // bar. Otherwise the header sits below the bar and can collapse fully.
        int actionBarHeight = actionBar == null ? 0 : actionBar.getHeight();

        if (!canShowHeader()) actionBarHeight = 0;

        // The tabs height is a fixed 48dp. It only counts while the strip is shown, so a
        // single-page layout with hidden tabs collapses further.
        int tabsHeight = tabStrip.isShown() ?
                Util.toDimensionPx(48) : 0;

        // This is the distance the header must move up so that only the action bar and tabs areas
        // stay visible. For example, a 600px header, a 150px action bar and 48dp tabs at 3x
        // density (144px) give -600 + 150 + 144 = -306.
        return -headerHeight + actionBarHeight + tabsHeight;
    }

    /**
     * Updates the sections with data
     *
     * @param data the data
     */
    @com.squareup.otto.Subscribe
    public void refreshSections(Spacer data) {
        reloadSections();
    }

    /**
     * Reloads the sections
     */
    private synchronized void reloadSections() {
        // This is synchronized with setupPager so that a refresh does not interleave with pager
        // setup.
        detailsData.clearSections();
        sectionsManager.setItems(detailsData.getSections());
    }

    /**
     * Animates the header to a visible position
     */
    private void showHeader() {
        View firstView = sectionsManager.getCachedView(0);

        // The header is animated back only when the first page can scroll and the header is
        // currently moved up. Short content keeps whatever position it has.
        if (firstView instanceof  ObservableScrollView
                &&!((ObservableScrollView) firstView).isContentShorterThanView()
                && headerView.getTranslationY() < 0) {
            headerView.animate()
                    .translationY(0)
                    .setDuration(300)
                    .setInterpolator(new AccelerateInterpolator())
                    .start();

            headerContent.animate()
                    .alpha(1.0f)
                    .setDuration(300)
                    .setInterpolator(new AccelerateInterpolator())
                    .start();

            updateTitleAlpha(0);
        }
    }

    /**
     * If a page other than the first is selected, applies a collapsed header
     */
    private void applyCollapsedHeader() {
        if (viewPager != null && viewPager.getCurrentItem() > 0) {
            headerView.setTranslationY(computeCollapsedOffset());
            headerContent.setAlpha(0);

            syncScrollPosition();

            updateTitleAlpha(1.0f);
        }
    }

    /**
     * Updates the background on the main thread
     */
    private void scheduleBackgroundUpdate() {
        mainHandler.post(this::applyDetailsBackground);
    }

    /**
     * Initializes the view pager and its adapter
     */
    private synchronized void setupPager() {
        // Set all caps
        tabStrip.setAllCaps(
                ThemeLookup.FloatBuilder.create(getAppContext())
                        .withResId(R.integer.sliding_tab_event_textUppercase)
                        .getInteger() == 1
        );

        // Creates the pager adapter
        pagerAdapter = createPagerAdapter();

        viewPager.setAdapter(pagerAdapter);

        // Hide the tab strip if needed
        if (viewPager.getAdapter().getCount() < 2) {
            tabStrip.setVisibility(View.GONE);
        } else {
            // Style tab strip
            TabStripStyler.styleTabStrip(tabStrip,
                    "details_");

            // Attach page change listener
            tabStrip.setViewPager(viewPager);
            tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {

                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Any page after the first collapses the header. Returning to page 0 may
                    // expand it again.
                    if (position > 0) {
                        hideHeader();
                    } else {
                        showHeader();
                    }

                    sectionsManager.selectTab(position);
                }

            });
        }

        tabStrip.setShouldExpand(true);

        int startingIndex = 0;
        Nav nav = getNavigation();
        String tab;

        // A tab from navigation is used only when it is non-empty and all digits. findPageIndex
        // maps it to a page index.
        if (nav != null
                && !TextUtils.isEmpty(tab = nav.getTab())
                && TextUtils.isDigitsOnly(tab)) {
            startingIndex = sectionsManager.findSectionIndex(tab);
        }

        if (startingIndex > 0) {
            // Load the proper tab
            viewPager.setCurrentItem(startingIndex);
        } else {
            // Page 0 is already current, so changing pages would not report it. It is selected
            // directly instead.
            sectionsManager.selectTab(0);
        }
    }

    /**
     * Animate away the header
     */
    private void hideHeader() {
        headerView.animate()
                .translationY(computeCollapsedOffset())
                .setDuration(300)
                .setInterpolator(new AccelerateInterpolator())
                .start();

        headerContent.animate()
                .alpha(0.0f)
                .setDuration(300)
                .setInterpolator(new AccelerateInterpolator())
                .start();

        syncScrollPosition();
        updateTitleAlpha(1.0f);
    }

    /**
     * Syncs the content scroll position with the collapsed header
     */
    private void syncScrollPosition() {
        // Scroll the content to match header position
        View firstView = sectionsManager.getCachedView(0);

        if (firstView instanceof ObservableScrollView) {
            ObservableScrollView scrollView = (ObservableScrollView) firstView;
            // The first page is scrolled to the collapse distance, so it lines up with the
            // collapsed header when the user returns to it.
            scrollView.scrollTo(scrollView.getScrollX(), -computeCollapsedOffset());
        }
    }

    /**
     * Defaults to the details pager adapter
     *
     * @return a pager adapter
     */
    private PagerAdapter createPagerAdapter() {
        return new SectionsAdapter(this);
    }

    /**
     * Whether or not the action bar can show the header above
     *
     * @return a boolean
     */
    private boolean canShowHeader() {
        // A transparent action bar over the header needs a host, a panel that is not a slave, and
        // the config switch to be on.
        return getActivity() != null
                && !isSlavePanel()
                && AppConfig.isDetailsTransparentActionBarEnabled();
    }

    @Override
    public CharSequence getTitle() {
        // First tries to resolve the base title
        CharSequence title = super.getTitle();
        Nav nav = getNavigation();

        // Fall-back to the name of the model
        if (title == null && nav != null) {
            DataObject dataObject = nav.resolveModel();
            if (dataObject != null) {
                title = dataObject.getName();
            }
        }

        return title;
    }

    @Override
    public ScreenMode getScreenMode() {
        return ScreenMode.SLAVE;
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }


    private static class SectionsAdapter extends PagerAdapter {
        private WeakReference<DetailsFragment> fragmentRef =
                new WeakReference<>(null);

        int count = 0;

        private SectionsAdapter(DetailsFragment fragment) {
            if (fragment.sectionsManager != null) {
                // The page count is read only once, when the adapter is built. Later setData calls
                // do not change it unless a new adapter is created.
                count = fragment.sectionsManager.getCount();
            }

            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            DetailsFragment fragment = fragmentRef.get();

            if (fragment != null) {
                // On the first view we just need the top margin. On following views we also need to
                // take the offset into account.
                int marginTop = position == 0 ?
                        fragment.headerHeight : fragment.computeCollapsedOffset() + fragment.headerHeight;

                View view = fragment.sectionsManager.getView(fragment.getContext(), position, marginTop);

                if (position == 0) {
                    // The header is placed to match the first page's current scroll at once, so a
                    // restored scroll position does not show an expanded header over scrolled
                    // content.
                    fragment.onScrollChanged(new Counter(view.getScrollY()));
                }

                container.addView(view);

                return view;
            }

            // Nothing is created once the fragment has been collected. The weak reference keeps
            // the adapter from holding the fragment alive.
            return null;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public void startUpdate(ViewGroup container) {
            super.startUpdate(container);
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            DetailsFragment fragment = fragmentRef.get();

            if (fragment != null) {
                return fragment.sectionsManager.getTitle(position);
            }

            // An empty title is returned when the fragment is gone, so the tab strip never
            // receives null.
            return "";
        }
    }

    /**
     * Watches the view for layout change so we can animate the header
     *
     * @param view the root view
     */
    private void watchLayout(View view) {
        // Keyboard visibility changes are reported as the expanded state.
        SoftKeyboardDetector.SoftKeyboardListener listener = this::setExpanded;

        if (view.getViewTreeObserver() != null) {
            layoutWatcher = new SoftKeyboardDetector(view, getActivity(), listener);
        }
    }

    /**
     * Shows an appropriate message to the user
     *
     * @param resId the message resource
     */
    private void showMessage(int resId) {
        MessageFactory.createToast()
                .setTextRes(resId)
                .show();
    }

    /**
     * Opens the camera app so users can take a picture
     */
    private void takePhotoWithCamera() {

        boolean success = false;

        // The photo goes in a subfolder of the cache directory. createTempFile gives each capture
        // a unique name.
        File filesDir = getContext().getCacheDir();

        if (filesDir == null) {
            showMessage(R.string.error_message_camera_storage);
            return;
        }

        File cameraDir = new File(filesDir, getString(R.string.cache_profile));

        if (FileUtil.ensureDirectory(cameraDir)) {

            try {
                tempImageFile = File.createTempFile("temp_user_profile", ".jpg", cameraDir);
            } catch (IOException e) {
                Logger.debug(TAG, "openCameraIntent: " + e.getMessage());
            }

            if (tempImageFile != null) {
                Intent intent = Util.createImageCaptureIntent(getContext(), tempImageFile);
                if (intent != null) {
                    startActivityForResult(intent, 13242);
                    // Success is reported only once the capture intent has started. Every other
                    // path shows the error message.
                    success = true;
                }
            }

        }

        if (!success) {
            showMessage(R.string.error_creating_picture);
        }
    }

    /**
     * Lets the user pick an image from the gallery
     */
    private void pickImageFromGallery() {
        Intent pickPhoto = new Intent(
                Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        );
        startActivityForResult(pickPhoto, 1223);
    }

    /**
     * Gets the picture url for the default picture
     * @param useBig if the bigger variant of the default picture url should be used
     *
     * @return the picture url
     */
    private String selectPictureUrl(boolean useBig) {
        DataObject o = detailsData.getUser();

        return useBig ? o.getPictureBigUrl() : o.getPictureUrl();
    }

    /**
     * Places bitmap on UI thread
     *
     * @param bitmap the bitmap
     */
    private void postProfileBitmap(Bitmap bitmap) {
        Runnable task = () -> applyProfileBitmap(bitmap);

        // If we're not on the main thread, post to it
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Header views are changed only on the main thread. Callers from the thread pool are
            // posted there.
            new Handler(Looper.getMainLooper()).post(task);
        } else {
            task.run();
        }
    }

    /**
     * Sets the bitmap in header content
     *
     * @param bitmap the bitmap
     */
    private void applyProfileBitmap(Bitmap bitmap) {
        // no details so post a refresh event
        if (detailsData == null) {
            // With no presenter, a refresh event is posted instead of setting the bitmap.
            EventHub.BusProvider.post(new Spacer());
            return;
        }

        HeaderSectionImpl header = detailsData.getHeader();

        if (header != null) {
            header.setBitmap(bitmap);
        }
    }

    /**
     * Handles the result of a permission request and continues the photo flow if it was granted
     * @param requestCode the code the request was made with
     * @param permissions the requested permissions
     * @param grantResults the grant results for the requested permissions
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 8:
                if (cameraPermission.isGrantedResult(grantResults)) {
                    takePhotoWithCamera();
                } else {
                    cameraPermission.requestWithDefaultMessage(getActivity());
                }
                break;
            case 6:
                // Code 6 only reports a denial and does not start the camera or the gallery.
                if (!storagePermission.isGrantedResult(grantResults)) {
                    storagePermission.requestWithDefaultMessage(getActivity());
                }
                break;
            case 7:
                if (storagePermission.isGrantedResult(grantResults)) {
                    pickImageFromGallery();
                } else {
                    storagePermission.requestWithDefaultMessage(getActivity());
                }
                break;
        }
    }
}
