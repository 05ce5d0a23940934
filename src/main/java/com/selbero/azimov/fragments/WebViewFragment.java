/*
 * Hosts a web view that shows one navigation target: a link handed to another app, a bundled asset
 * page, a remote URL (optionally POSTed), raw HTML, a cached page written to disk, or a video
 * played in a VideoView. restoreState configures the web view and its two clients, then either
 * starts the login flow or restores saved web state, falling back to loadContent; a login event
 * runs loadContent again. ViewClient sends clicked links to mail, the dialer, the link opener or
 * other apps, or back into the web view, and ChromeClient drives the progress bar and opens a
 * camera or gallery chooser for file inputs. Picked files return through onActivityResult to the
 * stored chooser callback, and permission results call the same launch methods again. url,
 * landscapeRequested, scrollY and the camera fields are shared across lifecycle callbacks.
 */
package com.selbero.azimov.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;

import com.pritelor.bus.EventBus;
import com.pritelor.config.AppConfig;
import com.pritelor.config.InfoConfig;
import com.pritelor.core.app.ProductBase;
import com.pritelor.core.util.FileUtil;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.data.CachedHtml;
import com.selbero.azimov.data.StorageManager;
import com.selbero.azimov.data.ThemeLookup;
import com.selbero.azimov.navigation.Nav;
import com.selbero.azimov.permission.PermissionRequest;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.ThreadPools;
import com.selbero.azimov.util.ApiAuth;
import com.selbero.azimov.util.FileUtils;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.UrlTemplate;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.feedback.MessageFactory;
import com.selbero.azimov.view.AzimovWebView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringBufferInputStream;
import java.util.Arrays;
import java.util.List;

/**
 * Web view fragment to load the urls
 */
public class WebViewFragment extends NavigableFragment {

    // The saved instance keys
    private String landscapeKey = "LANDSCAPE_REQUESTED_KEY";
    /**
     * Both keys are written in onSaveInstanceState and read in onViewCreated only when present, so
     * a missing key leaves the field at its default.
     */
    private String urlKey = "URL_KEY";

    // Intent for the email
    protected Intent createEmailIntent(String address, String subject, String body, String cc) {
        // The "message/rfc822" type limits matching apps to mail clients; the recipient is wrapped
        // in a one-element array because EXTRA_EMAIL takes an array, while cc is put as a plain
        // string.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
        intent.putExtra(Intent.EXTRA_TEXT, body);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_CC, cc);
        intent.setType("message/rfc822");
        return intent;
    }

    // Permission request codes
    private static final int CAMERA = 8;
    /**
     * CAMERA and GALLERY are the permission request codes that onRequestPermissionsResult switches
     * on, kept apart from the activity result codes below.
     */
    private static final int GALLERY = 7;

    // Activity result request codes
    private static final int CAMERA_REQUEST_CODE = 13242;
    /**
     * Request code pickImage passes for the gallery chooser; under any other code, gallery
     * results fall through the switch in onActivityResult and the web page callback never gets an
     * answer.
     */
    private static final int FILE_CHOOSER_RESULT_CODE = 1;

    // Permissions for the camera and the gallery
    private PermissionRequest cameraPermission = new PermissionRequest("android.permission.CAMERA");
    /**
     * Gates the gallery picker, both in onUploadChoice and when a permission result comes back.
     */
    private PermissionRequest storagePermission = new PermissionRequest("android.permission.WRITE_EXTERNAL_STORAGE");

    // The engine to load the files
    protected AzimovWebView webView;
    private ProgressBar progressBar;
    private VideoView videoView;
    /**
     * Set once loadContent forces landscape and saved across recreation, so a repeated loadContent
     * does not request the orientation again.
     */
    private boolean landscapeRequested;
    /**
     * Holds the last chosen or resolved URL; openInBrowser and the options menu also read it, and
     * it is saved with the instance state.
     */
    protected String url;

    @Override
    public boolean shouldRegisterBusOnResume() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called, which adds the open-in-browser item.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_webview, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only the views are looked up here; their settings and the first load happen later in
        // restoreState.
        videoView = (VideoView) view.findViewById(R.id.videoview);
        webView = (AzimovWebView) view.findViewById(R.id.webview);
        progressBar = (ProgressBar) view.findViewById(R.id.webview_progress);

        view.setBackgroundColor(Color.BLACK);

        // The bundle is null on first creation, so the saved flag and URL are only read back after
        // a recreation.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(landscapeKey)) {
                landscapeRequested = savedInstanceState.getBoolean(landscapeKey);
            }
            if (savedInstanceState.containsKey(urlKey)) {
                this.url = savedInstanceState.getString(urlKey);
            }
        }
    }

    /**
     * @return whether this is a video URL
     */
    protected boolean isVideoUrl(final String url) {
        if (url.endsWith(".m3u8") || url.startsWith("rtsp://") || url.endsWith(".mp4")) {
            return true;
        }

        return false;
    }

    // Content loading
    protected void loadContent() {
        // The target
        Nav target = getNavigationTarget();
        // With no navigation target nothing is loaded and the page stays empty.
        if (target == null) {
            return;
        }

        // Always open externally the link?
        if (target.isOpenExternally()) {
            // The external case posts an event to the bus, resolves the URL template and hands the
            // result to another app instead of loading it here.
            final ExternalLinkClickEvent event = new ExternalLinkClickEvent(target);
            ProductBase.getInstance().getComponent(EventBus.class)
                    .externalLinks()
                    .submit(event, input -> input);

            // Resolve the url
            final Context context = Controller.getAppContext();
            final UrlTemplate templator = ProductBase.getInstance().createSettings();
            final String resolved = templator.resolveTemplate(context, target.getTargetUrl());
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(resolved));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Flag 0 lists every matching activity; an empty list means nothing on the device can
            // open the resolved URI.
            List<ResolveInfo> qIntents = context.getPackageManager().queryIntentActivities(intent, 0);
            final String fallbackUrl = target.getFallbackUrl();
            // The fallback only replaces the intent data; with no handler and no fallback,
            // startActivity throws ActivityNotFoundException, which is only logged.
            if (qIntents.size() == 0 && !TextUtils.isEmpty(fallbackUrl)) {
                // Resolve the url
                intent.setData(Uri.parse(templator.resolveTemplate(context, fallbackUrl)));
            }

            // Start the activity
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Logger.debug("WebView_F", e.getMessage());
            }

            // Finish the activity right away
            Util.runOnMainThread(this::finishHostActivity);
            return;
        }

        // Hide the actionbar
        if (target.isHideActionbar()) {
            // The cast assumes an AppCompatActivity host; onStop shows the action bar again and
            // onPause shows the padding view again.
            final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            final View view = getActivity().findViewById(R.id.view_padding);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }

        // Should force landscape rendering?
        if (target.isForceLandscape() && !landscapeRequested) {
            // The landscapeRequested guard keeps a re-run of loadContent, such as after a login
            // event, from requesting the orientation twice.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            landscapeRequested = true;
        }

        // Load the local or the remote?
        this.url = target.getTargetUrl();
        final String bundleFilename = target.getBundleFilename();
        if (!TextUtils.isEmpty(bundleFilename)) {
            try {
                final List<String> htmlFiles = Arrays.asList(getResources().getAssets().list("html"));
                if (htmlFiles.contains(bundleFilename + ".html")) {
                    // Load the local file
                    //noinspection SpellCheckingInspection
                    this.url = "file:///android_asset/html/" + bundleFilename + ".html";
                }
            } catch (IOException e) {
                Logger.debug("WebView_F", e.getMessage());
            }
        }

        // Try up to 2 additional fallback
        if (this.url == null || this.url.length() == 0) {
            this.url = InfoConfig.websiteUrl();
        }

        if (this.url == null || this.url.length() == 0) {
            this.url = InfoConfig.webvcWebsiteUrl();
        }

        // If have given a valid url, load it from a remote webpage
        if (url != null && !url.isEmpty()) {
            // Make sure we resolve all templates first
            final String templated = ProductBase.getInstance().createSettings().resolveTemplate(getAppContext(), this.url);
            this.url = templated;

            // Open PDFs through the Google Drive viewer if configured
            if (url.contains(".pdf") &&
                    AppConfig.isWebviewOpenPdfInGoogledrive()) {
                // Any URL containing ".pdf" anywhere is appended as-is to the viewer prefix, so it
                // becomes the viewer's url query value.
                url = pdfViewerPrefix + url;
            }

            // Twitter workaround.
            if (url.contains("twitter.com")) {
                // Was Twitter feed
                String twitterUrl = target.getTargetUrl();
                if (twitterUrl.contains("twitter.com")) {
                    twitterUrl = "http://mobile.twitter.com/" + twitterUrl.substring(twitterUrl.indexOf("twitter.com")
                            + "twitter.com".length());
                    if (twitterUrl.contains("//#!/")) {
                        twitterUrl = twitterUrl.replace("//#!/", "/");
                    }
                    // A fixed mobile user agent is set on the web view and stays in effect for
                    // every later load in it.
                    webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; U; Android 2.0; en-us; Droid Build/ESD20) AppleWebKit/530.17 (KHTML, like Gecko) Version/4.0 Mobile Safari/530.17");
                }

                // Load the url
                loadUrl(twitterUrl, null);
                return;
            }

            // Video/RTSP
            if (isVideoUrl(url)) {
                final Uri uri = Uri.parse(url);
                playVideo(uri);
                return;
            }

            // Load the url
            webView.goBackEnabled = target.canGoBack();
            final String postData = target.getPostData();
            loadUrl(url, postData);
            return;
        }

        // If have raw HTML given, then load it accordingly
        if (!TextUtils.isEmpty(target.getHtml())) {
            final String accessAssetPrefix = "file:///android_asset/";
            final String html = target.getHtml();
            // The asset base URL lets relative references in the given HTML resolve against
            // bundled assets.
            webView.loadDataWithBaseURL(accessAssetPrefix, html, "text/html", "utf-8", null);
            return;
        }

        // Check the page from the cache
        final long page = target.getPage();
        // A page of -1 means none; for any other page the cached file is loaded directly if
        // present, otherwise it is built on a background thread first.
        if (page > -1) {
            // Try the cached first
            final CachedHtml cachedHtml = new CachedHtml(page);
            final File file = cachedHtml.getFile();
            if (file.exists()) {
                webView.loadUrl(file.toURI().toString());
                return;
            }

            // Load from the cached html data
            ThreadPools.getPrimary().execute(() -> cacheHtmlAndLoad(cachedHtml, file));
        }
    }

    /**
     * Load and cache the HTML file
     *
     * @param cachedHtml the cached html file to load
     * @param file       the destination file
     */
    private void cacheHtmlAndLoad(final CachedHtml cachedHtml, final File file) {
        // Read the content and prefix the paths
        final String html = cachedHtml.getContent();
        if (html == null) {
            return;
        }

        // Prefix with the app scheme
        final String prefixed = html.replaceAll("\"\\/\\/\\/",
                "\"" + Controller.getAppContext().getString(R.string.app_url_scheme) + ":///");

        // Write the file and load it
        try {
            FileUtils.writeStream(new ByteArrayInputStream(prefixed.getBytes("UTF-8")), file);
            // The file is loaded on the UI thread because the web view must only be used from the
            // main thread.
            Util.runOnUiThread(getActivity(), () -> loadFile(file));
        } catch (IOException e) {
            Logger.debug("WebView_F", e.getMessage());
        }
    }

    /**
     * Loads a particular file
     */
    private void loadFile(final File file) {
        webView.loadUrl(file.toURI().toString());
    }

    /**
     * Logs a download request
     *
     * @param url                the url of the download
     * @param contentDisposition content disp.
     * @param mimetype           the type
     * @param contentLength      the content length
     */
    private static void onDownload(final String url, final String contentDisposition, final String userAgent,
                                   final String mimetype, final long contentLength) {
        // Downloads are only logged; nothing is fetched or saved.
        Logger.debug("WebView_F", "url: " + url + "\nmimetype: " + mimetype);
    }

    // Handles the on video error
    private boolean onVideoError(final ProgressDialog dialog, final MediaPlayer mediaPlayer, final int what, final int extra) {
        // Switches back from video mode to the web view; returning false tells the VideoView the
        // error was not handled by this listener.
        webView.setVisibility(View.VISIBLE);
        videoView.setVisibility(View.GONE);
        dialog.dismiss();
        Util.restoreAfterVideo(getActivity());
        return false;
    }

    /**
     * Identity mapping handed to the pages bus so the submitted item is passed on unchanged.
     */
    private static WebPageItem passThroughPage(final WebPageItem item) {
        return item;
    }

    private static void startPlayback(final ProgressDialog dialog, final MediaPlayer mediaPlayer) {
        // Runs once the video is prepared: the loading dialog is dismissed before playback starts.
        dialog.dismiss();
        mediaPlayer.start();
    }

    // Resumes the web view
    @Override
    public void onResume() {
        super.onResume();
        try {
            // WebView.onResume is invoked by reflection and any failure is ignored; onPause makes
            // the matching call.
            Class.forName("android.webkit.WebView")
                    .getMethod("onResume").invoke(webView);
        } catch (Exception e) {
            // IGNORE
        }
        // Each resume submits a page event for the current navigation.
        subscribeLoginEvents();
    }

    private void subscribeLoginEvents() {
        Nav nav = getNavigation();
        if (nav == null) {
            return;
        }

        final WebPageItem target;
        // A cached page (page above -1) is described by its CachedHtml source, any other
        // navigation by its URL parameters.
        if (nav.getPage() > -1L) {
            // Loading from HTML source
            final CachedHtml source = new CachedHtml(nav.getPage());
            target = new HtmlPageParams(nav, source);
        } else {
            target = new NavUrlParams(nav);
        }

        ProductBase.getInstance()
                .getComponent(EventBus.class)
                .pages()
                .submit(target, WebViewFragment::passThroughPage);
    }

    /**
     * Starts the camera capture
     */
    private void launchCamera() {
        // The photo goes to cache/webview/tmp_<millis>.jpg; cameraPhotoUri is revoked and the
        // "file:" path returned to the page in onActivityResult when the result carries no data.
        final File cacheDir = getContext().getCacheDir();
        if (cacheDir == null) {
            showError(R.string.error_message_camera_storage);
            return;
        }

        //noinspection SpellCheckingInspection
        final File pictureDirectory = new File(cacheDir, "webview");
        // If the directory can't be ensured or no capture intent can be built, result stays false
        // and an error message is shown.
        boolean dirValid = FileUtil.ensureDirectory(pictureDirectory);
        boolean result = false;
        if (dirValid) {
            String fileName = "tmp_" + System.currentTimeMillis() + ".jpg";
            final File newFile = new File(pictureDirectory, fileName);
            cameraPhotoUri = Util.getFileUri(Controller.getAppContext(), newFile);
            cameraPhotoPath = "file:" + newFile.getAbsolutePath();
            Intent intent = Util.createImageCaptureIntent(Controller.getAppContext(), newFile);
            if (intent != null) {
                // Write permission on the URI lets the camera app save the picture into this file.
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.putExtra("CameraPhotoPath", cameraPhotoPath);
                startActivityForResult(intent, CAMERA_REQUEST_CODE);
                result = true;
            }
        }
        if (!result) {
            showError(R.string.error_creating_picture);
        }
    }

    /**
     * Opens the gallery and selects a single image
     */
    private void pickImage() {
        // Asks for one openable image through a system chooser; the answer arrives in
        // onActivityResult.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        Intent chooserIntent = Intent.createChooser(i, "Image Source Selector");
        startActivityForResult(chooserIntent, FILE_CHOOSER_RESULT_CODE);
    }

    /**
     * Google Drive viewer prefix; loadContent and ViewClient prepend it to PDF URLs when that
     * option is configured.
     */
    private final String pdfViewerPrefix = "https://drive.google.com/viewerng/viewer?embedded=true&url=";

    // Shows the chooser dialog
    private void showUploadChooser() {
        // Choices
        final String[] OPTIONS = {
                getString(R.string.camera),
                getString(R.string.gallery),
                getString(R.string.cancel)
        };

        // Item indexes map to onUploadChoice: 0 camera, 1 gallery, 2 cancel.
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.post_photo);

        // Do the choice
        builder.setItems(OPTIONS, (dialog, which) -> onUploadChoice(dialog, which));
        // Cancelling answers the pending callbacks with null so the page's file input is not left
        // waiting for a value.
        builder.setOnCancelListener(this::clearCallbacks);
        builder.show();
    }

    /**
     * Clears the callbacks
     */
    private void clearCallbacks(final DialogInterface dialog) {
        // Each callback is cleared after answering, so it receives at most one value.
        if (fileChooserCallback != null) {
            fileChooserCallback.onReceiveValue(null);
            fileChooserCallback = null;
        }
        if (uploadCallback != null) {
            uploadCallback.onReceiveValue(null);
            uploadCallback = null;
        }
    }

    private void onUploadChoice(final DialogInterface dialog, final int which) {
        switch (which) {
            case 0: {
                // Ensure camera
                if (cameraPermission.isGranted()) {
                    launchCamera();
                } else {
                    // Let's request the permission
                    cameraPermission.request(R.string.error_message_camera_take_photo,
                            WebViewFragment.this, CAMERA);
                }
                break;
            }
            case 1: {
                // Ensure it is writable
                if (storagePermission.isGranted()) {
                    pickImage();
                } else {
                    // Let's request the permission
                    storagePermission.request(R.string.error_message_camera_storage, this, GALLERY);
                }
                break;
            }
            default:
                // The Cancel item, or any other index, cancels the dialog, which fires the cancel
                // listener and so clearCallbacks.
                dialog.cancel();
                break;
        }
    }

    /**
     * Finishes the host activity.
     */
    private void finishHostActivity() {
        // The activity can be null when the posted call runs after the fragment is detached.
        final Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Shows a simple error
     */
    private void showError(int stringId) {
        MessageFactory.create().setMessage(stringId).show();
    }

    /**
     * Let's open the item in browser
     */
    private boolean openInBrowser(final MenuItem item) {
        // withHttpScheme makes sure the current URL has a scheme before it is opened in another
        // app; returning true consumes the click.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Util.withHttpScheme(url))));
        return true;
    }

    @Override
    protected void initialize() {
        // Configure the base
        Bundle args = getArguments();
        // screenName is set only when the arguments carry a non-empty URL under this key; it is
        // the database name, then "/Browser/", then that URL.
        if (args != null && args.containsKey("com.selbero.azimov.fragments.WebView_F.EXTRA_URL")
                && !TextUtils.isEmpty(args.getString("com.selbero.azimov.fragments.WebView_F.EXTRA_URL"))) {
            screenName = StorageManager.getDbName() + "/Browser/"
                    + args.getString("com.selbero.azimov.fragments.WebView_F.EXTRA_URL");
        }
    }

    /**
     * Loads the URL
     *
     * @param url the url to load
     */
    public void loadUrl(String url, @Nullable String postDataString) {
        // The scheme is added before loading; null or empty post data means a plain GET.
        url = Util.withHttpScheme(url);
        if (postDataString != null && postDataString.length() != 0) {
            // Post data is sent as the string's bytes in the platform charset.
            webView.postUrl(url, postDataString.getBytes());
        } else {
            webView.loadUrl(url);
        }
    }


    // Saves the orientation flag, the url and the web view state
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // The flag and URL are read back in onViewCreated, and the web view's own state, saved
        // into the same bundle, is read by webView.restoreState in restoreState.
        outState.putBoolean(landscapeKey, landscapeRequested);
        outState.putString(urlKey, url);
        webView.saveState(outState);
        super.onSaveInstanceState(outState);
    }

    // Stops the video and restores the orientation and the action bar
    @Override
    public void onStop() {
        // Stops any video and undoes the video-mode screen changes when the fragment stops.
        if (videoView != null) {
            videoView.stopPlayback();
            Util.restoreAfterVideo(getActivity());
        }
        if (webView != null) {
            // The scroll position is kept here and applied once by ViewClient.onPageFinished,
            // which then resets it to 0.
            scrollY = webView.getScrollY();
        }
        if (!landscapeRequested) {
            // When this fragment did not force landscape, the orientation goes back to following
            // the sensor.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            landscapeRequested = false;
        }
        // Shows the action bar again after loadContent may have hidden it.
        final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
        }
        super.onStop();
    }

    // Pause
    @Override
    public void onPause() {
        // Shows the padding view that loadContent may have hidden.
        final View view = getActivity().findViewById(R.id.view_padding);
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }

        try {
            Class.forName("android.webkit.WebView")
                    .getMethod("onPause").invoke(webView);
        } catch (Exception e) {
            // IGNORE
        }
        super.onPause();
    }

    /**
     * A login state change loads the content again, which is how a force-login target gets loaded
     * after the login flow.
     */
    @com.squareup.otto.Subscribe
    public void onAttendeeLogin(final AttendeeApi.LoginStateEvent event) {
        loadContent();
    }

    // The chrome client
    private class ChromeClient extends WebChromeClient {
        /**
         * Last progress value seen, starting at 0.
         */
        private int progress;

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);

            // Handle the binding check
            if (resumed) {
                // While resumed is true the bar stays hidden and progress is not tracked.
                progressBar.setVisibility(View.GONE);
                return;
            }

            // On a first load, 0 to 30 shows the bar at 30, 30 to 80 updates it, and 100 hides it.
            if (newProgress != this.progress) {
                if (this.progress == 0) {
                    progressBar.setVisibility(View.VISIBLE);
                }

                if (newProgress < 100) {
                    progressBar.setProgress(newProgress);
                } else {
                    progressBar.setVisibility(View.GONE);
                }

                this.progress = newProgress;
            }
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         WebChromeClient.FileChooserParams fileChooserParams) {
            // Make sure we release this value
            if (fileChooserCallback != null) {
                fileChooserCallback.onReceiveValue(null);
                fileChooserCallback = null;
            }

            // Set the new value
            fileChooserCallback = filePathCallback;

            showUploadChooser();

            return true;
        }
    }

    // The view client
    protected class ViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Scrolls back to the position saved in onStop once, then clears it so later pages
            // open at the top.
            if (scrollY != 0) {
                view.scrollTo(0, scrollY);
                scrollY = 0;
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // mailto links become a send intent with the parsed fields, and the page is reloaded;
            // with no activity they fall through to the checks below.
            if (url.startsWith("mailto:")) {
                Activity activity = getActivity();
                if (activity != null) {
                    MailTo mt = MailTo.parse(url);
                    Intent i = createEmailIntent(mt.getTo(), mt.getSubject(), mt.getBody(), mt.getCc());
                    activity.startActivity(i);
                    view.reload();
                    return true;
                }
            }

            final Uri uri = Uri.parse(url);

            final Activity activity = getActivity();
            // Returning false lets the WebView load the URL itself when there is no usable
            // activity.
            if (activity == null || activity.isFinishing()) {
                return false;
            }

            // RTSP/mp4
            if (isVideoUrl(url)) {
                // Use the link opener
                Util.LinkOpener.create(getActivity(), url).withClearHistory().setShowTitle(true).open();
                return true;
            }

            // App scheme links
            if (uri.getScheme().equalsIgnoreCase(getString(R.string.app_url_scheme))) {
                // Opens a link
                Util.LinkOpener.create(getActivity(), url).open();
                return true;
            }

            // Phone number
            if (url.startsWith("tel:")) {
                // tel: links go to the dialer helper.
                Util.dialNumber(getActivity(), getString(R.string.phone), uri);
                return true;
            }

            // Google play
            if (url.startsWith("https://play.google.com/store/apps/details?id=")) {
                // Play Store detail links use the link opener with external-only turned off.
                Util.LinkOpener.create(getActivity(), url)
                        .setExternalOnly(false)
                        .open();
                return true;
            }

            // For other URLs, another app is started only when its matched filter names this URI's
            // authority; a handler matched without one, such as a generic browser, is skipped and
            // the URL stays in the web view.
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Make sure we can handle the intent
            PackageManager packageManager = activity.getPackageManager();
            ResolveInfo resolveInfo = packageManager.resolveActivity(intent,
                    PackageManager.MATCH_DEFAULT_ONLY | PackageManager.GET_RESOLVED_FILTER);

            if (resolveInfo != null &&
                    resolveInfo.filter != null && resolveInfo.filter.hasDataAuthority(uri)) {
                activity.startActivity(intent);
            } else {
                // Check if we should google-drive the pdf
                if (url.contains(".pdf") && !url.contains("drive.google.com/viewerng/viewer?")) {
                    if (!AppConfig.isWebviewOpenPdfInGoogledrive()) {
                        Util.downloadAndOpenPdf(url, getActivity());
                        return true;
                    } else {
                        url = pdfViewerPrefix + url;
                    }
                }

                view.loadUrl(Util.withHttpScheme(url));
            }
            // Always returning true means the WebView never loads a clicked URL on its own; any
            // load happens through the explicit view.loadUrl above.
            return true;
        }
    }

    // Uri to capture the photo
    private Uri cameraPhotoUri;
    /**
     * "file:" plus the photo's absolute path, returned to the page when the camera result carries
     * no data.
     */
    private String cameraPhotoPath;
    /**
     * Set by onShowFileChooser and answered once, in onActivityResult or clearCallbacks.
     */
    private ValueCallback<Uri[]> fileChooserCallback;
    /**
     * Answered in onActivityResult only when the array callback path is not taken.
     */
    private ValueCallback<Uri> uploadCallback;


    /**
     * Saves the current scroll position
     */
    private int scrollY = 0;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Camera and gallery results share this path; a non-OK result or one with neither data nor
        // a photo path answers the callback with null.
        switch (requestCode) {
            case CAMERA_REQUEST_CODE:
            case FILE_CHOOSER_RESULT_CODE:
                // Release the permission!
                if (data != null)
                    Util.revokePermission(data, cameraPhotoUri);
                // On KitKat and above with an array callback pending, the result is sent as a
                // one-element array; otherwise the single-URI callback gets it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && fileChooserCallback != null) {
                    Uri[] results = null;

                    // Check that the response is a good one
                    if (resultCode == Activity.RESULT_OK) {
                        if (data != null && data.getData() != null) {
                            results = new Uri[]{Uri.parse(data.getDataString())};
                        } else if (cameraPhotoPath != null) {
                            // If there is no data, then we may have taken a photo
                            results = new Uri[]{Uri.parse(cameraPhotoPath)};
                        }
                    }

                    // Results
                    fileChooserCallback.onReceiveValue(results);
                    fileChooserCallback = null;
                } else if (uploadCallback != null) {
                    Uri result = null;

                    // Check that the response is a good one
                    if (resultCode == Activity.RESULT_OK) {
                        if (data != null && data.getData() != null) {
                            result = Uri.parse(data.getDataString());
                        } else if (cameraPhotoPath != null) {
                            // If there is no data, then we may have taken a photo
                            result = Uri.parse(cameraPhotoPath);
                        }
                    }

                    // Results
                    uploadCallback.onReceiveValue(result);
                    uploadCallback = null;
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A grant opens the picker or the camera; a denial asks again through the same request.
        switch (requestCode) {
            case GALLERY:
                if (storagePermission.isGrantedResult(grantResults)) {
                    pickImage();
                } else {
                    storagePermission.request(R.string.error_message_camera_storage, this, GALLERY);
                }
                break;
            case CAMERA:
                if (cameraPermission.isGrantedResult(grantResults)) {
                    launchCamera();
                } else {
                    cameraPermission.request(R.string.error_message_camera_take_photo, this, CAMERA);
                }
                break;
            default:
                break;
        }
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void restoreState(final Bundle savedInstanceState) {
        // Configure the base
        initialize();
        webView = (AzimovWebView) getView().findViewById(R.id.webview);
        progressBar = (ProgressBar) getView().findViewById(R.id.webview_progress);

        // Set user-agent if applicable
        final String userAgent = AppConfig.getUserAgent();
        // A configured user agent replaces the default; an empty setting leaves it alone.
        if (!TextUtils.isEmpty(userAgent)) {
            webView.getSettings().setUserAgentString(userAgent);
        }

        webView.setWebViewClient(new ViewClient());
        webView.setWebChromeClient(new ChromeClient());
        // Pinch zoom works through the built-in controls while their on-screen buttons stay
        // hidden.
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(AppConfig.isWebviewEnableViewport());
        webView.requestFocus(View.FOCUS_DOWN);
        webView.setHorizontalScrollBarEnabled(true);
        webView.setVerticalScrollBarEnabled(true);

        // Offline caching
        if (AppConfig.isWebviewForceOfflineCaching()) {
            // Check on the cache settings
            webView.getSettings().setCacheMode(ApiAuth.isOnline() ?
                    WebSettings.LOAD_DEFAULT : WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        // Configure the web view
        webView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touch down and up request focus so page inputs can take the keyboard; returning
                // false lets the web view still handle the event.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        if (!v.hasFocus()) {
                            v.requestFocus();
                        }
                        break;
                }
                return false;
            }
        });
        // Downloads are only passed to the logging handler.
        webView.setDownloadListener((url, contentDisposition, userAgent1, mimetype, contentLength)
                -> onDownload(url, contentDisposition, userAgent1, mimetype, contentLength));

        // Check on whether we need to login
        Nav target = getNavigationTarget();
        // A force-login target with no logged-in attendee starts the login flow instead of
        // loading; otherwise saved web state is restored, and loadContent runs when restoreState
        // returns null, meaning no state was restored.
        if (target != null && target.isForceLogin() &&
                !AttendeeApi.getInstance().isLoggedIn()) {
            // Let's start login
            AttendeeApi.getInstance()
                    .startLoginFlow(getActivity(), null);
        } else {
            // Try restoring the state
            if (webView.restoreState(savedInstanceState) == null) {
                loadContent();
            }
        }
    }

    // Plays the video using the video view
    protected void playVideo(final Uri uri) {
        // prepareForVideo is undone by restoreAfterVideo in onVideoError and onStop; the
        // indeterminate dialog is dismissed once the video is prepared or fails.
        Util.prepareForVideo(getActivity());
        webView.setVisibility(View.GONE);
        videoView.setVisibility(View.VISIBLE);
        videoView.setVideoURI(uri);
        MediaController controller = new MediaController(getActivity());
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);

        // The progress
        final ProgressDialog dialog = ProgressDialog.show(getActivity(),
                getString(R.string.loading),
                getString(R.string.initialise_video),
                true);

        // Handle the errors
        videoView.setOnErrorListener((mp, what, extra) -> onVideoError(dialog, mp, what, extra));

        // Start the playing
        videoView.setOnPreparedListener(mediaPlayer -> startPlayback(dialog, mediaPlayer));
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Check the view in browser option
        if (AppConfig.isOpenInBrowserMenuOption() && !TextUtils.isEmpty(url)) {
            // Show the external link view option
            final Drawable icon = ContextCompat.getDrawable(getContext(), R.drawable.ic_menu_chrome);
            // The menu icon is tinted with the theme's action bar icon colour before the item is
            // added.
            ThemeLookup.applyTint(getAppContext(), icon,
                    R.attr.actionbar_icon);
            final MenuItem item = menu.add("View in Browser")
                    .setIcon(icon)
                    .setOnMenuItemClickListener(this::openInBrowser);
            MenuItemCompat.setShowAsAction(item, 2);
        }
    }

}
