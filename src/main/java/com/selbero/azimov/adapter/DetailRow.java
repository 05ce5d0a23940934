/*
 * Adapts rows of a cursor into detail rows whose look and behaviour depend on a single style fixed
 * at construction: plain action rows (email, phone, web, social, media, deep links), descriptions,
 * documents, feedback forms, questions and embedded web pages. The constructor and enableEditing
 * choose one layout id for every row, and bindView reads each cursor row and hands it to the
 * binder for that style. Clicks on action rows pass through an optional login and profile-sync
 * step before performAction runs the intent for the style. Document rows download through the main
 * service, with progress and completion callbacks moved to the main thread before they touch the
 * progress dialog.
 */
package com.selbero.azimov.adapter;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pritelor.analytics.events.AnalyticsEvent;
import com.pritelor.config.AppConfig;
import com.pritelor.config.LocalizedStrings;
import com.pritelor.core.app.ProductBase;
import com.selbero.azimov.R;
import com.selbero.azimov.cache.db.CachePidTable;
import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.data.Document;
import com.selbero.azimov.data.Event;
import com.selbero.azimov.data.EventType;
import com.selbero.azimov.data.QuickPlayHelper;
import com.selbero.azimov.data.ResourceHelper;
import com.selbero.azimov.data.StorageManager;
import com.selbero.azimov.data.ThemeLookup;
import com.selbero.azimov.data.DetailsDisplayQueries.DetailsStyle;
import com.selbero.azimov.data.DetailsDisplayQueries.StyleProvider;
import com.selbero.azimov.game.GameActionType;
import com.selbero.azimov.game.GameApi;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.ApiAuth;
import com.selbero.azimov.util.ImageUtils;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtils;
import com.selbero.azimov.view.AzimovRadioButton;
import com.selbero.azimov.view.FeedbackFormView;

import java.io.File;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A generic row which displays any kind of information based on the current 'type'
 */
public class DetailRow extends RowAdapter {
    public static final String TAG = DetailRow.class.toString();
    /**
     * Optional per-row JSON options read throughout binding, such as title_txt, subtitle_txt,
     * thumb_right, needs_login, trim, height, answers, placeholder and default_value; every read
     * checks for null except in the question, default-value and embedded-website paths.
     */
    protected JSONObject config;
    /**
     * Source name passed to each analytics event sent from this row, both for clicks and for
     * opened documents.
     */
    protected String eventSource;
    /**
     * Starts false and becomes true only through enableEditing; it chooses the edit layouts and
     * enables the question radio buttons.
     */
    protected boolean editable;
    /**
     * Shared by all rows of this adapter: each bindView of a description or label row overwrites
     * it, so it refers to the view bound most recently.
     */
    protected TextView editText;
    private String text;
    /**
     * Display style that chooses the layout, the binder, the icon, the action text and the click
     * action; it never changes after construction.
     */
    private final StyleProvider type;
    /**
     * When true, non-edit label rows use the three-line layout and show the name of the Event or
     * EventType built from the row id in the second subtitle.
     */
    private final boolean hasSubtitle2;
    protected String label;
    /**
     * Cached result of updateLayoutId, returned for every cursor row by getLayoutId.
     */
    private int layoutId;
    /**
     * Read from the thumb_right config flag in the constructor; it only matters for non-edit rows
     * without a second subtitle.
     */
    private boolean thumbRight;

    /**
     * Group of the most recently bound question row, kept so callers can read the chosen answer
     * through getRadioGroup.
     */
    private RadioGroup radioGroup;
    /**
     * Data object used to expand URL templates, to give context to game tracking and to feed
     * feedback forms.
     */
    private DataObject urlResolver;

    /**
     * Styles whose rows stay clickable after binding; updateClickable turns clicks off for any
     * other style.
     */
    private StyleProvider[] clickableTypes = {
            DetailsStyle.ACTION_EMAIL,
            DetailsStyle.ACTION_PHONE,
            DetailsStyle.VIDEO,
            DetailsStyle.MUSIC,
            DetailsStyle.GOOGLE_PLAY,
            DetailsStyle.FLICKR_GROUP,
            DetailsStyle.FLICKR_SET,
            DetailsStyle.DEEP_LINK,
            DetailsStyle.DEEP_LINK_FIX,
            DetailsStyle.ACTION_WEB,
            DetailsStyle.ACTION_TWITTER,
            DetailsStyle.LINK_REPLACE,
            DetailsStyle.ACTION_FACEBOOK,
            DetailsStyle.ACTION_LINKEDIN,
            DetailsStyle.OPEN_EXTERNAL_ANDROID
    };

    /**
     * The adapter starts with a null flags argument for the cursor, and editing is off until
     * enableEditing is called.
     */
    public DetailRow(androidx.fragment.app.FragmentActivity a, Cursor c, final String event, StyleProvider type, boolean showSubtitle2, String eventSource, String key, JSONObject config, DataObject urlResolver) {
        super(a, c, null);

        this.text = event;
        this.type = type;
        this.hasSubtitle2 = showSubtitle2;
        this.eventSource = eventSource;
        this.fragmentActivity = a;
        this.label = key;
        this.config = config;
        this.urlResolver = urlResolver;


        // Only thumbRight is read here; updateLayoutId must run after it because the plain
        // two-line layout choice depends on it.
        if (config != null) {
            thumbRight = config.optBoolean("thumb_right", false);
        }

        updateLayoutId();
    }

    /**
     * Get the action text for an event field.
     */
    private String getEventFieldKey(String field) {
        String key = "event";

        // Maps the one- or two-letter source code of the row to a key for the localized action
        // text, so "v" gives "venue" and any unknown code falls back to "event".
        switch (field) {
            case "a":
                key = "attendee";
                break;
            case "e":
                key = "event";
                break;
            case "et":
                key = "event_type";
                break;
            case "v":
                key = "venue";
                break;
            default:
                key = "event";
        }

        // The style chooses which localized table the key is looked up in; for example, a web row
        // whose source is "a" asks for the website action text of "attendee".
        if (type.equals(DetailsStyle.ACTION_FACEBOOK)) {
            return LocalizedStrings.getFacebookActionText(key);
        } else if (type.equals(DetailsStyle.ACTION_TWITTER)) {
            return LocalizedStrings.getTwitterActionText(key);
        } else if (type.equals(DetailsStyle.ACTION_LINKEDIN)) {
            return LocalizedStrings.getLinkedinActionText(key);
        } else if (type.equals(DetailsStyle.ACTION_EMAIL)) {
            return LocalizedStrings.getEmailActionText(key);
        } else if (type.equals(DetailsStyle.ACTION_PHONE)) {
            return LocalizedStrings.getCallActionText(key);
        } else if (type.equals(DetailsStyle.ACTION_WEB) || type.equals(DetailsStyle.LINK_REPLACE)) {
            return LocalizedStrings.getWebsiteActionText(key);
        } else if (type.equals(DetailsStyle.MUSIC)) {
            return LocalizedStrings.getMusicActionText(key);
        } else if (type.equals(DetailsStyle.GOOGLE_PLAY)) {
            return LocalizedStrings.getGooglePlayActionText(key);
        } else if (type.equals(DetailsStyle.VIDEO)) {
            return LocalizedStrings.getWatchVideoActionText(key);
        } else if (type.equals(DetailsStyle.FLICKR_GROUP) || type.equals(DetailsStyle.FLICKR_SET)) {
            // Flickr rows ignore the key and always use the Flickr title.
            return LocalizedStrings.getFlickrTitle();
        }

        // Any other style has no default label, so bindView falls back to the raw value.
        return null;
    }

    /**
     * Set the download progress.
     */
    private static void postProgress(final ProgressDialog pd,
                                     final long position, final long lengthOfFile) {
        // Download progress may arrive on a background thread, so the dialog update is posted to
        // the main thread.
        Util.runOnMainThread(() -> setProgressValue(pd, position, lengthOfFile));
    }

    /**
     * The download is ready.
     */
    private void onDownloadReady(final ProgressDialog pd, final View view, final Document doc,
                                 String filename, final File f,
                                 final String errorMessage, final boolean openViewer) {

        // A row without a context cannot show or open anything, so the result of the download is
        // dropped.
        if (context == null) {
            return;
        }

        // Completion is also moved to the main thread, because finishDownload dismisses the dialog
        // and changes views.
        Util.runOnMainThread(() -> finishDownload(pd, view, f, doc, errorMessage));
    }

    /**
     * Finish the download and display a message.
     */
    private void finishDownload(final ProgressDialog pd, final View view, File f, final Document doc, String errorMessage) {
        // Dismissing the dialog and making the row clickable again happen on both success and
        // failure, which undoes what openDocument did before the download.
        pd.dismiss();
        view.setClickable(true);
        // A non-null file means the download worked: it is tracked, opened as a PDF, and the row
        // icon changes to the completed state.
        if (f != null) {
            ProductBase.getInstance().getAnalytics().track(new AnalyticsEvent(eventSource, "Open Doc", doc
                    .getTitle()));
            Util.openPdf(context, f);

            // change the icon
            final ImageView iv = (ImageView) view.findViewById(R.id.thumbnail);
            iv.setImageResource(R.drawable.ic_download_completed);

        } else {
            // show an error message
            ProductBase.getInstance().createMainService().showPermissionRequired(fragmentActivity, errorMessage);
        }
    }

    /**
     * Bind the view for a feedback.
     */
    private void bindFeedback(final View view, String value) {
        // Only rows inflated as a feedback form are bound; the value column must hold an integer
        // string for Integer.valueOf.
        if (view instanceof FeedbackFormView) {
            FeedbackFormView feedbackFormView = (FeedbackFormView) view;
            feedbackFormView.setEvent(urlResolver, Integer.valueOf(value));
        }
    }


    /**
     * Bind the view for a document.
     */
    private void bindDocument(final View view, final String value, long originalId) {
        // The value column holds the serialized document that the main service parses; a null
        // result puts the row into the unavailable state.
        final Document doc = ProductBase.getInstance().createMainService().parseDocument(value);

        if (doc == null) {
            // document data not available
            bindUnavailable(view);
            return;
        }

        ((TextView) view.findViewById(R.id.title)).setText(doc.getTitle());

        final String subtitle = doc.getSubtitle();
        if (!TextUtils.isEmpty(subtitle)) {
            ((TextView) view.findViewById(R.id.subtitle)).setText(subtitle);
        } else {
            view.findViewById(R.id.subtitle).setVisibility(View.GONE);
        }

        // show thumbnail
        view.findViewById(R.id.thumbnail).setVisibility(View.VISIBLE);

        // update the icons
        final String oid = Event.getOriginalSerial(originalId);

        // The service checks whether the PDF for this database code and original serial is already
        // available, which picks the completed or download icon before any click.
        if (ProductBase.getInstance().createMainService().viewPdf(context,
                CachePidTable.getInstance(context).getOriginalCode(
                        StorageManager.getDbName()), oid, doc)) {
            ((ImageView) view.findViewById(R.id.thumbnail)).setImageResource(R.drawable.ic_download_completed);
        } else {
            ((ImageView) view.findViewById(R.id.thumbnail)).setImageResource(R.drawable.ic_download);
        }


        // Each click starts a new download-and-open cycle for the same document.
        view.setOnClickListener(v -> openDocument(doc, oid, v));
    }

    /**
     * Download the document while showing the progress, then open it.
     */
    private void openDocument(final Document doc, final String oid, final View view) {
        // The click is reported to the game API before the view is disabled, hashed with the
        // document URL.
        GameApi.getInstance().trackHashed(GameActionType.DETAIL_DOCUMENT, urlResolver, doc.getUrl());
        // Turning clicks off stops a second download from starting until finishDownload turns them
        // back on.
        view.setClickable(false);

        // Returning false from onSearchRequested keeps the search key from taking over while the
        // download runs.
        final ProgressDialog pd = new ProgressDialog(fragmentActivity) {
            @Override
            public boolean onSearchRequested() {
                return false;
            }
        };
        pd.setTitle(R.string.eventdetail_doc_loading);
        // The dialog cannot be cancelled, so it stays until finishDownload dismisses it.
        pd.setCancelable(false);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.show();

        // The service gets two callbacks: one reports the finished file or an error, and the other
        // reports bytes received so far against the total length.
        ProductBase.getInstance().createMainService().open(fragmentActivity,
                CachePidTable.getInstance(context).getOriginalCode(StorageManager.getDbName()), oid, doc,
                (filename, f, errorMessage, openViewer) -> onDownloadReady(pd, view, doc, filename, f, errorMessage, openViewer),
                (position, lengthOfFile) -> postProgress(pd, position, lengthOfFile));
    }

    /**
     * Set the on click action of the row.
     */
    private void setOnActionClick(final View view, final String action, final String key) {
        // The action and the analytics key are captured when the row is bound, so a later click
        // uses the values of that bind.
        view.setOnClickListener(v -> handleClick(action, key, v));
    }

    /**
     * Handle a click on the row.
     */
    private void handleClick(final String action, final String key, final View v) {
        // handle the login requirement
        if (config != null && config.optBoolean("needs_login", false)) {
            // When needs_login is set, a user who is not logged in starts the login flow, and the
            // action then runs from that flow's success callback rather than now.
            if (requireLogin(action, key)) {
                return;
            }

            // A logged-in user may still need a profile sync prompt; if so, the action waits for
            // onLoginComplete.
            if (deferUntilLoggedIn(action, key)) {
                return;
            }
        }

        // The action runs right away when no login is required or every login step is already
        // done.
        performAction(action, key);
    }

    /**
     * The login is completed.
     */
    private void onLoginComplete(final String action, final String key, Boolean status) {
        // Only an explicit true status runs the action; a null or false status drops it.
        if (status != null && status) {
            Util.runOnMainThread(() -> runAction(action, key));
        }
    }

    /**
     * Prompt for a login.
     */
    private boolean requireLogin(final String action, final String key) {
        // Returns true whenever it starts a login flow, which tells handleClick to stop; when
        // already logged in it returns false and does nothing.
        if (!AttendeeApi.getInstance().isLoggedIn()) {

            // Failure and cancel do nothing, so the pending action is lost unless login succeeds.
            AttendeeApi.getInstance().startLoginFlow(fragmentActivity, new AttendeeApi.LoginCallback() {
                @Override
                public void onSuccess(boolean status) {
                    // actually perform the action
                    if (!deferUntilLoggedIn(action, key)) {
                        // After a successful login, the action runs on the main thread unless a
                        // profile sync prompt has taken it over.
                        Util.runOnMainThread(() -> runPending(action, key));
                    }
                }

                @Override
                public void onFailure() {

                }

                @Override
                public void onCancelled() {

                }

                private void runPending(String action, String key) {
                    performAction(action, key);
                }
            });

            return true;
        }
        return false;
    }

    /**
     * Get the icon to display.
     */
    private Drawable getIconDrawable(Context context) {
        int icon;

        // Each action style maps to one themed icon; web, link-replace and both deep-link styles
        // share the website icon.
        if (type.equals(DetailsStyle.VIDEO)) {
            icon = R.drawable.ic_social_video;
            return ThemeLookup.DrawableBuilder.create(context).withResId(icon).getDrawable();
        } else if (type.equals(DetailsStyle.MUSIC) || type.equals(DetailsStyle.GOOGLE_PLAY)) {
            icon = R.drawable.ic_social_music;
            return ThemeLookup.DrawableBuilder.create(context).withResId(icon).getDrawable();
        } else if (type.equals(DetailsStyle.ACTION_EMAIL)) {
            icon = R.drawable.ic_social_email;
            return ThemeLookup.DrawableBuilder.create(context).withResId(icon).getDrawable();
        } else if (type.equals(DetailsStyle.ACTION_PHONE)) {
            icon = R.drawable.ic_social_phone;
            return ThemeLookup.DrawableBuilder.create(context).withResId(icon).getDrawable();
        } else if (type.equals(DetailsStyle.ACTION_FACEBOOK)) {
            icon = R.drawable.ic_social_facebook;
            return ThemeLookup.DrawableBuilder.create(context).withResId(icon).getDrawable();
        } else if (type.equals(DetailsStyle.ACTION_TWITTER)) {
            icon = R.drawable.ic_social_twitter;
            return ThemeLookup.DrawableBuilder.create(context).withResId(icon).getDrawable();
        } else if (type.equals(DetailsStyle.ACTION_LINKEDIN)) {
            icon = R.drawable.ic_social_linkedin;
            return ThemeLookup.DrawableBuilder.create(context).withResId(icon).getDrawable();
        } else if (type.equals(DetailsStyle.ACTION_WEB) || type.equals(DetailsStyle.LINK_REPLACE) || type.equals(DetailsStyle.DEEP_LINK) || type.equals(DetailsStyle.DEEP_LINK_FIX)) {
            icon = R.drawable.ic_social_website;
            return ThemeLookup.DrawableBuilder.create(context).withResId(icon).getDrawable();
        } else if (type.equals(DetailsStyle.FLICKR_GROUP) || type.equals(DetailsStyle.FLICKR_SET)) {
            icon = R.drawable.ic_social_flickr;
            return ThemeLookup.DrawableBuilder.create(context).withResId(icon).getDrawable();
        }

        // Styles without an icon return null, so the thumbnail shows only when the row has an
        // image URL.
        return null;
    }

    /**
     * Resolve the URL.
     */
    private String resolveUrl(String url) {
        // Template expansion needs a data object; without one the raw URL goes straight to the
        // settings expansion.
        if (this.urlResolver != null) {
            // expand from template and resolve
            Map<String, String> fieldsToTrim = null;

            // The optional trim object in config becomes a map of field names that the template
            // expansion passes on.
            if (config != null && config.has("trim")) {
                fieldsToTrim = Util.jsonToStringMap(config.optJSONObject("trim"));
            }

            url = urlResolver.expandTemplate(context, url, fieldsToTrim, false);
        }

        // The settings expansion runs on every URL, whether or not the template step ran.
        return ProductBase.getInstance().createSettings().expandUrl(context, url);
    }

    /**
     * Set the progress value.
     */
    private static void setProgressValue(final ProgressDialog pd,
                                         final long position, final long lengthOfFile) {
        // The dialog works in percent, so the maximum is fixed at 100 and the byte counts are
        // scaled.
        pd.setMax(100);
        // The division is done in long arithmetic before the float conversion, so the percent is
        // truncated; for example 512 of 2048 bytes gives 51200 / 2048 = 25.
        float p = position * 100L / lengthOfFile;
        pd.setProgress((int) p);
    }

    /**
     * Bind the view when the document is not available.
     */
    private void bindUnavailable(final View view) {
        // Shows the unavailable text, hides the subtitle and thumbnail, and removes the click
        // listener, so a reused view from a document row is not left tappable.
        ViewUtils.setText((TextView) view.findViewById(R.id.title), R.string.eventdetail_doc_unavailable, context);
        view.findViewById(R.id.subtitle).setVisibility(View.GONE);
        view.findViewById(R.id.thumbnail).setVisibility(View.GONE);
        view.setOnClickListener(null);
        view.setClickable(false);
    }

    /**
     * Bind a question.
     *
     * @param view
     *            - the view to bind
     * @param value
     *            - the value for this question used (eg. when answering in edit mode)
     */
    private void bindQuestion(final View view, final String value) {
        // Kept in the field before parsing, so getRadioGroup works even when the JSON turns out to
        // be incomplete.
        radioGroup = ((RadioGroup) view.findViewById(R.id.answers_radio_group));
        try {
            final TextView title = (TextView) view.findViewById(R.id.title);
            // getString and getJSONArray throw when title_txt or answers is missing, which jumps
            // to the catch and leaves the row partly bound.
            title.setText(config.getString("title_txt"));
            applyTextColor(title, context);
            final JSONArray answers = config.getJSONArray("answers");

            int selectedAnswerIndex = -1;

            // find the selected value if in edit mode
            if (!TextUtils.isEmpty(value)) {
                // The search does not stop at the first match, so with duplicate answers the last
                // one is chosen; answers Yes, No, Yes and value Yes select index 2.
                for (int idx = 0; idx < answers.length(); ++idx) {
                    if (answers.getString(idx).equals(value)) {
                        selectedAnswerIndex = idx;
                    }
                }
            }

            // create the radio button widgets
            int mRadioButtonMargin = Util.toDimensionPx(10);

            RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(mRadioButtonMargin, mRadioButtonMargin, mRadioButtonMargin, 0);

            // Clearing the group first stops a recycled view from keeping buttons from an earlier
            // bind.
            radioGroup.removeAllViews();

            for (int idx = 0; idx < answers.length(); ++idx) {
                final String answer = answers.getString(idx);

                // When themed is set, the buttons are built in a wrapper with the app theme
                // instead of the activity context.
                AzimovRadioButton radioButton = new AzimovRadioButton(
                        themed ? new ContextThemeWrapper(context, R.style.Theme_AzimovTheme) : fragmentActivity);
                ViewUtils.assignGeneratedId(radioButton);

                // Each button stores its answer index as a tag, so callers can map the checked
                // button back to the answers array.
                radioButton.setTag(R.id.tag_answer_index, Integer.valueOf(idx));
                radioButton.setText(answer);
                // Buttons accept input only in edit mode; otherwise they just show the saved
                // answer.
                radioButton.setEnabled(editable);
                applyTextColor(radioButton, context);
                radioGroup.addView(radioButton, layoutParams);
                radioButton.setButtonDrawable(R.drawable.btn_radio);
                // The check is set after the button joins the group, so the group tracks it as the
                // checked button.
                if (selectedAnswerIndex >= 0 && selectedAnswerIndex == idx) {
                    radioButton.setChecked(true);
                }
            }

        } catch (JSONException je) {
            // Parsing errors are only logged; the row keeps whatever title and buttons were added
            // before the error.
            Logger.error(TAG, "Error while parsing a question JSON options", je);
        }
    }

    /**
     * Apply the default value.
     */
    private void applyDefaultValue(View v, boolean hasFocus) {
        // The default is filled in only when the field gains focus while empty, so text the user
        // typed is never replaced.
        if (hasFocus && TextUtils.isEmpty(editText.getText())) {
            editText.setText(config.optString("default_value"));
        }
    }

    /**
     * Defer until logged in, if required.
     */
    private boolean deferUntilLoggedIn(final String action, final String key) {
        // Returns true when a profile sync prompt was shown; the action is then run by
        // onLoginComplete once the prompt reports success.
        if (AttendeeApi.getInstance().shouldRunProfileSync()) {
            AttendeeApi.getInstance().onLoginPrompt(fragmentActivity, status -> onLoginComplete(action, key, status));

            return true;
        }
        return false;
    }

    /**
     * Bind an embedded website.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void bindEmbeddedWebsite(View view, String action) {
        // The value column holds the URL template, which goes through the same resolution as
        // link-replace rows.
        final WebView wv = (WebView) view.findViewById(R.id.webview);
        final String url = resolveUrl(action);
        wv.loadUrl(url);
        // Returning true after loading the new URL keeps every link the page follows inside this
        // WebView.
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        // A configured user agent replaces the WebView default only when it is not empty.
        String ua = AppConfig.getUserAgent();
        if (!TextUtils.isEmpty(ua)) {
            wv.getSettings().setUserAgentString(ua);
        }
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setDomStorageEnabled(true);
        wv.getSettings().setLoadWithOverviewMode(true);
        wv.getSettings().setUseWideViewPort(AppConfig.isWebviewEnableViewport());

        // When offline, cached pages are used first even if they are stale, so a page seen before
        // can still show.
        if (ApiAuth.isOnline()) {
            wv.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            wv.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        // The config height is in dimension units and is changed to pixels for the content layout;
        // a missing height gives 0 from optInt.
        int height = Util.toDimensionPx(config.optInt("height"));
        view.findViewById(R.id.content_layout).setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                height));
    }

    /**
     * Performs action depending on the type.
     *
     * @param action
     *            - the action, depending on the current type
     * @param key
     *            - tag for analytics
     */
    private void performAction(final String action, final String key) {
        // An empty action does nothing, not even the analytics event; otherwise the click is
        // tracked with the label as key.
        if (!TextUtils.isEmpty(action)) {
            ProductBase.getInstance().getAnalytics().track(new AnalyticsEvent(eventSource, "Clicked", key));

            // Each style has its own branch, and some also report to the game API hashed with the
            // action.
            if (type.equals(DetailsStyle.ACTION_EMAIL)) {
                String url = action;
                if (!url.startsWith("mailto:")) {
                    url = "mailto:" + url;
                }
                Util.sendMailTo(fragmentActivity, url);
                GameApi.getInstance().trackHashed(GameActionType.DETAIL_EMAIL, urlResolver, action);
            } else if (type.equals(DetailsStyle.ACTION_PHONE)) {
                Util.callNumber(fragmentActivity, action, null);
                GameApi.getInstance().trackHashed(GameActionType.DETAIL_PHONE, urlResolver, action);
            } else if (type.equals(DetailsStyle.VIDEO)) {
                QuickPlayHelper.playUrl(fragmentActivity, action);
            } else if (type.equals(DetailsStyle.MUSIC)) {
                QuickPlayHelper.playMedia(fragmentActivity, action);
                GameApi.getInstance().trackHashed(GameActionType.DETAIL_AUDIO, urlResolver, action);
            } else if (type.equals(DetailsStyle.GOOGLE_PLAY)) {
                QuickPlayHelper.openInMusicApp(context, action);
            } else if (type.equals(DetailsStyle.DEEP_LINK)
                    || type.equals(DetailsStyle.DEEP_LINK_FIX)
                    || type.equals(DetailsStyle.OPEN_EXTERNAL_ANDROID)) {
                // try to open the link in the native app
                Intent i = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(action));
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // Checks whether any activity on the device can handle the link before starting
                // it, so a missing handler never starts an activity.
                boolean appInstalled = context.getPackageManager().queryIntentActivities(i, 0).size() > 0;

                // try to get the package name
                String pname = null;
                // The package name is read only when the link cannot be opened, and only when
                // there is a config to read it from.
                if (!appInstalled && config != null) {
                    pname = config.optString("android_package_name");
                }

                // With a handler the link opens directly; without one the store page for the
                // configured package opens, or the store opens with a null package when there is
                // no config.
                if (appInstalled) {
                    context.startActivity(i);
                } else {
                    Util.openMarketApp(context, pname);
                }

            } else if (type.equals(DetailsStyle.ACTION_WEB)
                    || type.equals(DetailsStyle.LINK_REPLACE)
                    || type.equals(DetailsStyle.ACTION_TWITTER)
                    || type.equals(DetailsStyle.ACTION_FACEBOOK)
                    || type.equals(DetailsStyle.ACTION_LINKEDIN)) {

                String url = action;

                // Only link-replace rows expand templates; the other web and social styles use the
                // action as given.
                if (type.equals(DetailsStyle.LINK_REPLACE)) {
                    url = resolveUrl(action);
                }

                if (type.equals(DetailsStyle.ACTION_TWITTER)) {
                    if (!url.startsWith("http://") && !url.startsWith("https://")) {
                        url = "http://mobile.twitter.com/" + url;
                    }
                }

                // The opener gets the label as its tag, and the game event records the final URL
                // after any expansion or prefix.
                Util.LinkOpener.create(fragmentActivity, url).withTag(key).open();
                GameApi.getInstance().trackHashed(GameActionType.DETAIL_WEBSITE, urlResolver, url);
            }
        }
    }


    /**
     * Run the pending action.
     */
    private void runAction(final String action, final String key) {
        // Used by onLoginComplete so the deferred action follows the same path as a direct click.
        performAction(action, key);
    }

    /**
     * Update the layout id
     */
    private void updateLayoutId() {
        // Runs from the constructor and from enableEditing, so the edit layouts can only be chosen
        // after enableEditing.
        if (type.equals(DetailsStyle.DESCRIPTION_SHOW_MORE)) {
            layoutId = (editable ? R.layout.edit_description : R.layout.description_show_more);
        } else if (type.equals(DetailsStyle.EMBEDDED_WEBSITE)) {
            layoutId = (R.layout.embedded_website);
        } else if (type.equals(DetailsStyle.QUESTION)) {
            layoutId = (R.layout.details_question);
        } else {
            // Plain rows choose in this order: edit layout, then three lines when a second
            // subtitle is shown, then thumbnail on the right, then the default two lines.
            layoutId = (editable
                    ? R.layout.edit_row_2lines_inverted :
                    hasSubtitle2 ? R.layout.row_3lines_inverted : thumbRight
                            ? R.layout.row_2lines_thumb_right
                            : R.layout.row_2lines);
        }
    }

    /**
     * Check whether it should show an empty document.
     */
    private boolean shouldShowEmptyDocuments() {
        // Calls super.getCount because the getCount of this class itself calls this method, which
        // would recurse.
        return type.equals(DetailsStyle.DOCUMENTS) && getCursor() != null && super.getCount() == 0 && AppConfig.isDocumentShowNoDoc();
    }

    /**
     * Base Cursor rows:
     * 0, _id
     * 1, value
     * 2, title
     * 3, subtitle
     * 4, url
     * 5, thumb
     * 6, source
     * 7, originalSerial
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Lets the base adapter do its own binding before the style-specific fields are filled.
        super.bindView(view, context, cursor);

        // Column indexes follow the row layout listed above; the source column picks the label key
        // and the second-subtitle entity, and the last column is the row id.
        final String value = cursor.getString(1);
        final String title = cursor.getString(2);
        String subtitle = cursor.getString(3);
        final String action = cursor.getString(4);
        String thumbUrl = cursor.getString(5);
        final String map = cursor.getString(6);
        final long id = cursor.getLong(7);

        // Description rows are bound if they have text or are in edit mode; otherwise their
        // content is collapsed by setting its height to zero.
        if (type.equals(DetailsStyle.DESCRIPTION_SHOW_MORE)) {
            if (!TextUtils.isEmpty(value) || editable) {
                // bind the description
                TextView labelHeader = (TextView) view.findViewById(R.id.descriptionText);

                // In edit mode the description view becomes the edit target with the raw value;
                // otherwise it gets the show-more behaviour and themed colours.
                if (editable) {
                    this.editText = labelHeader;
                    this.editText.setText(value);
                } else {
                    ViewUtils.bindShowMoreDescription(view, value);
                    labelHeader.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.details_description_row_title_textColor));
                    Drawable d = ThemeLookup.getDrawableResource(context, R.drawable.details_row_bg);
                    ResourceHelper.setBackground(getContentView(view), d);
                }

            } else {
                // hide the empty description
                View contentView = this.getViewHolder(view).getView(R.id.content_layout);
                // The content layout may be missing from the view holder, so the collapse is
                // skipped then.
                if(contentView != null){
                    ViewGroup.LayoutParams params = contentView.getLayoutParams();
                    params.height = 0;
                }
            }
        } else if (type.equals(DetailsStyle.DOCUMENTS)) {
            bindDocument(view, value, id);
        } else if (type.equals(DetailsStyle.FEEDBACK)) {
            bindFeedback(view, value);
        } else if (type.equals(DetailsStyle.QUESTION)) {
            bindQuestion(view, value);
        } else if (type.equals(DetailsStyle.EMBEDDED_WEBSITE)) {
            bindEmbeddedWebsite(view, value);
        } else {

            // bind the label
            String labelText = title;

            // use the config label by default
            if (TextUtils.isEmpty(labelText) && config != null && !editable) {
                // Fallback order for the label: cursor title, then the config title, then the
                // localized action text for the source code, then the raw value; the middle two
                // are skipped in edit mode.
                labelText = config.optString("title_txt");
            }

            // otherwise use the default key
            if (TextUtils.isEmpty(labelText) && !editable) {
                // For example, an email row with no title or config and source "e" shows the
                // localized email action text for "event".
                labelText = getEventFieldKey(map);
            }

            // if not available use the value
            if (TextUtils.isEmpty(labelText)) {
                // Reached in edit mode or when no other label exists, so the value itself becomes
                // the label.
                labelText = value;
            }

            // A row with no label and no edit mode gets no text, icon or listener, though
            // updateClickable still runs.
            if (!TextUtils.isEmpty(labelText) || editable) {
                // bind the title
                TextView labelHeader = (TextView) view.findViewById(R.id.title);
                // The title view becomes the shared edit target, which is what hasShowMoreRow
                // returns afterwards.
                this.editText = labelHeader;
                this.editText.setText(labelText);

                TextView subtitleView = (TextView) view.findViewById(R.id.subtitle);

                // get the config subtitle
                if (TextUtils.isEmpty(subtitle) && config != null) {
                    // A config subtitle is used only when the cursor has none; either one is shown
                    // as HTML.
                    subtitle = config.optString("subtitle_txt");
                }

                if (!TextUtils.isEmpty(subtitle)) {
                    ViewUtils.setHtmlText(subtitle, subtitleView);
                    subtitleView.setVisibility(View.VISIBLE);
                } else {
                    subtitleView.setVisibility(View.GONE);
                }

                ImageView thumb = (ImageView) view.findViewById(R.id.thumbnail);
                Drawable icon = null;

                // check for icon in config
                if (config != null && config.has("thumb-android")) {
                    // A drawable named in thumb-android comes before the style icon, which is used
                    // only if the name finds no drawable.
                    String iconName = config.optString("thumb-android");
                    icon = ThemeLookup.getDrawable(iconName, true);
                }

                // icon set as a type
                if (icon == null) {
                    // getIconDrawable returns null for styles with no icon.
                    icon = getIconDrawable(context);
                }

                // The image loader shows the icon as a placeholder while the URL loads; when both
                // are missing the thumbnail is hidden.
                if (icon != null || !TextUtils.isEmpty(thumbUrl)) {
                    thumb.setVisibility(View.VISIBLE);

                    // set the thumbnail
                    ImageUtils.ImageLoader
                            .load(thumb, thumbUrl)
                            .placeholder(icon)
                            .start();
                } else {
                    thumb.setVisibility(View.GONE);
                }

                // set the on click listener
                setOnActionClick(view, !TextUtils.isEmpty(action) ? action : value, labelText);

                // apply the config
                if (config != null && this.editable && this.editText != null) {
                    // set the hint
                    if (config.has("placeholder")) {
                        this.editText.setHint(config.optString("placeholder"));
                    }

                    // set the default value
                    if (config.has("default_value")) {
                        this.editText.setOnFocusChangeListener((v, hasFocus) -> applyDefaultValue(v, hasFocus));
                    }
                }

                // The name is shown only for event and event type sources; other sources leave the
                // second subtitle as the layout set it.
                if (this.hasSubtitle2) {
                    TextView subtitle2View = (TextView) view.findViewById(R.id.subtitle2);
                    DataObject parcel = null;

                    // The row id from the last column builds the entity whose name is shown in
                    // upper case.
                    switch (map) {
                        case "e":
                            parcel = new Event(id);
                            break;
                        case "et":
                            parcel = new EventType(id);
                            break;
                    }

                    if (parcel != null) {
                        subtitle2View.setText(parcel.getName().toUpperCase());
                        subtitle2View.setVisibility(View.VISIBLE);
                    }
                }
            }

            // Must run after the click listener is set, because setOnClickListener makes a view
            // clickable; rows whose style is not in clickableTypes then have clicks turned off
            // again.
            updateClickable(view);
        }
    }

    /**
     * The listener is left in place; only the clickable flag changes for styles outside the list.
     */
    protected void updateClickable(View view) {
        // start by assuming the type is not a clickable one
        boolean clickable = false;

        StyleProvider[] clickables = this.clickableTypes;

        // Compares by reference with each entry and stops at the first match.
        for (StyleProvider clickableType : clickables) {
            if (clickableType == type) {
                // the type was found in the list of handled type, therefore it's clickable
                // stop checking and treat the view as clickable
                clickable = true;
                break;
            }
        }

        if (!clickable) {
            // disable the on click listener on this view
            view.setClickable(false);
        }
    }

    @Override
    protected boolean isEditMode() {
        // Tells the base adapter whether rows are in edit mode, from the same flag that chose the
        // layout.
        return this.editable;
    }

    @Override
    protected int getLayoutId(Cursor cursor) {
        // The cursor is ignored, since every row of this adapter uses the same layout.
        return this.layoutId;
    }

    /**
     * Get the label of this row.
     *
     * @return - the label
     */
    public TextView hasShowMoreRow() {
        // Returns the shared edit target from the last bind, or null before any description or
        // label row is bound.
        return this.editText;
    }

    /**
     * Enable the in place edit.
     */
    public void enableEditing() {
        // Setting the flag alone is not enough; the layout id must be recomputed so the edit
        // layouts are used for rows inflated after this call.
        this.editable = true;
        updateLayoutId();
    }

    /**
     * Get the radio group.
     *
     * @return - the radio group
     */
    public RadioGroup getRadioGroup() {
        // Null until a question row has been bound.
        return radioGroup;
    }

    @Override
    public int getCount() {
        // A documents list with an empty cursor reports one row when the config allows it, so the
        // unavailable message can be shown.
        if (shouldShowEmptyDocuments()) {
            return 1;
        }

        return super.getCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The placeholder row is inflated fresh each time and bound as unavailable, without
        // calling bindView on the empty cursor.
        if (shouldShowEmptyDocuments()) {
            Cursor c = getCursor();
            View view = newView(context, c, parent);
            bindUnavailable(view);
            return view;
        }

        // All other cases use normal cursor binding, which ends in bindView.
        return super.getView(position, convertView, parent);
    }
}
