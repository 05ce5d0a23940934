/*
 * Binds rows of action links from a cursor into a list, turning each link into a plain
 * icon-and-label row, a banner or header image, a gallery preview, or a nested grid of tiles built
 * from the link's child records. bindView resets each recycled row, picks a branch by link type
 * and feature access level, and installs a click listener. buildView recurses through ROW and
 * COLUMN links to lay out image tiles, web tiles and video tiles. Each tracked click goes through
 * handleLinkClick, which records analytics and game data before handleAction dispatches on type to
 * navigation routes, a browser, a document viewer, email or the analytics toggle. Tiles supply
 * their own left and top margins while the row container supplies right and bottom padding, so
 * both sides have to use the same margin value.
 */
package com.selbero.azimov.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.pritelor.analytics.Analytics;
import com.pritelor.analytics.events.AnalyticsEvent;
import com.pritelor.config.LocalizedStrings;
import com.pritelor.core.app.ProductBase;
import com.pritelor.push.PushComponents;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.screen.ScreenMode;
import com.selbero.azimov.data.ActionLink;
import com.selbero.azimov.data.ActionLink.ActionLinkType;
import com.selbero.azimov.data.FileCacher;
import com.selbero.azimov.data.QuickPlayHelper;
import com.selbero.azimov.data.ResourceHelper;
import com.selbero.azimov.data.ThemeLookup;
import com.selbero.azimov.fragments.AboutFragment;
import com.selbero.azimov.fragments.ActionLinksFragment.ViewSelectionListener;
import com.selbero.azimov.game.GameActionType;
import com.selbero.azimov.game.GameApi;
import com.selbero.azimov.interfaces.BackHandler;
import com.selbero.azimov.listeners.ProgressListener;
import com.selbero.azimov.navigation.Nav;
import com.selbero.azimov.services.FeatureFlags;
import com.selbero.azimov.services.ThreadPools;
import com.selbero.azimov.util.ActionDispatcher;
import com.selbero.azimov.util.Logger;
import com.pritelor.core.util.StringUtil;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ImageUtils.ImageLoader;
import com.selbero.azimov.util.ImageLoadListener;
import com.selbero.azimov.view.AzimovVideoView;
import com.selbero.azimov.view.GalleryPreviewView;
import com.selbero.azimov.view.ResizableImageView;
import com.selbero.instagram.InstagramThumbnailsConnect;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter used to populate the Action Links Fragment list
 */
public class ActionLinksAdapter extends CursorAdapter {
    /**
     * Collects the unread-count subscriptions that bindView starts for inbox rows, one per bind,
     * so they can be disposed as a group.
     */
    protected io.reactivex.disposables.CompositeDisposable dis;
    /**
     * The application context
     */
    private Context context;

    /**
     * The hosting activity
     */
    private androidx.fragment.app.FragmentActivity activity;

    /**
     * The layout inflater
     */
    private LayoutInflater inflater;

    /**
     * The current host
     */
    private BackHandler host;

    /**
     * The action listener
     */
    private ViewSelectionListener actionListener;

    /**
     * Constructor
     *
     * @param host
     * @param cursor
     * @param surveyEventKey
     * @param userId
     * @param hidePictures
     * @param actionListener
     */
    public ActionLinksAdapter(BackHandler host, Cursor cursor, String surveyEventKey, int userId, boolean hidePictures, ViewSelectionListener actionListener) {
        // The visibility filters for nested child links are resolved once here from the host's
        // screen mode and then reused by every recursive buildView query, so a later change in
        // screen mode does not reach this adapter.
        super(host.getActivity(), cursor);
        dis = new io.reactivex.disposables.CompositeDisposable();
        this.surveyEventKey = surveyEventKey;
        inflater = LayoutInflater.from(host.getActivity());
        context = Controller.getContext();
        activity = host.getActivity();
        this.host = host;
        this.actionListener = actionListener;
        this.hidePictures = hidePictures;
        ScreenMode appConfig = this.host.getScreenMode();
        includeHidden = Util.shouldShowHidden(activity, appConfig);
        includeDisabled = Util.shouldShowDisabled(activity, appConfig);
    }

    /**
     * Passed as the first argument of every analytics event built in handleLinkClick.
     */
    private String surveyEventKey;
    private boolean includeHidden;
    private boolean includeDisabled;

    /**
     * Builds the view for the given link
     *
     * @param link
     */
    private View buildView(final ActionLink link) {
        // Builds one node of the tile tree: ROW and COLUMN links become LinearLayouts filled by
        // recursing over their child records, HTMLTILE links become a WebView, and anything else
        // becomes a video tile or an image tile.
        View view = null;

        if ((link.type == ActionLink.ActionLinkType.ROW) || link.type == ActionLink.ActionLinkType.COLUMN) {
            view = new LinearLayout(context);
            ViewGroup.LayoutParams lp;
            if (link.type == ActionLink.ActionLinkType.ROW) {
                ((LinearLayout) view).setOrientation(LinearLayout.HORIZONTAL);
            } else {
                ((LinearLayout) view).setOrientation(LinearLayout.VERTICAL);
            }

            if (link.type == ActionLink.ActionLinkType.COLUMN) {
                // Grab the weight, and default it to 1
                int weight = 1;
                // The target of a COLUMN link doubles as its layout weight. A target of "3" gives
                // weight 3, while an empty or non-numeric target such as "wide" keeps the default
                // of 1.
                if (!TextUtils.isEmpty(link.target) && TextUtils.isDigitsOnly(link.target)) {
                    weight = Integer.parseInt(link.target);
                }

                // Zero width lets a horizontal parent share out its width by weight, so sibling
                // columns weighted 1 and 3 get a quarter and three quarters of the row.
                lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                ((LinearLayout.LayoutParams) lp).weight = weight;
            } else {
                // Rows fill the width of their container; only columns are weighted.
                lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            // Grab the child links
            Cursor children = ActionLink.queryChildren(context, link.serial, includeHidden, includeDisabled);

            // Each child is built by the same recursion, so a row can hold columns that hold
            // further rows, as deep as the stored data nests them.
            while (children.moveToNext()) {
                ActionLink childLink = new ActionLink(children);
                View viewLink = buildView(childLink);
                ((LinearLayout) view).addView(viewLink);
            }
            // The child cursor is closed only after every child has been built, because each
            // ActionLink is read from the cursor's current position.
            children.close();

            // Set the layout params
            view.setLayoutParams(lp);
        } else {
            if (link.type == ActionLink.ActionLinkType.HTMLTILE) {
                WebView webView = new WebView(context);
                // The target holds the HTML markup itself, not a URL. The asset base URL lets
                // relative references in that markup resolve against the app's bundled assets.
                webView.loadDataWithBaseURL("file:///android_asset/", link.target, "text/html", "utf-8", null);

                view = webView;
            } else {
                // A url containing ".mp4" anywhere, not only at its end, is treated as a video.
                if (link.url.contains(".mp4")) {
                    view = buildVideoTile(link);
                } else {
                    view = buildTile(link);
                }
            }
        }
        return view;
    }

    /**
     * Create the ActionLinksAdapter
     *
     * @param host
     * @param cursor
     * @param surveyEventKey
     * @param userId
     * @param hidePictures
     * @param actionListener
     * @return
     */
    public static ActionLinksAdapter create(BackHandler host, Cursor cursor, String surveyEventKey, int userId,
                                            boolean hidePictures, ViewSelectionListener actionListener) {
        // A product-specific row adapter from ProductBase takes precedence, and this class is
        // built only when that returns null. hidePictures reaches only this fallback, since
        // createRowAdapter is not given it.
        ProductBase productBase = ProductBase.getInstance();
        ActionLinksAdapter adapter = productBase.createRowAdapter(host, cursor, surveyEventKey, userId, actionListener);
        if (null == adapter) {
            adapter = new ActionLinksAdapter(host, cursor, surveyEventKey, userId, hidePictures, actionListener);
        }
        return adapter;
    }

    /**
     * Handles the link click, creating the analytics event and handling the action
     *
     * @param context
     * @param view
     * @param link
     */
    private void handleLinkClick(final Context context, View view, ActionLink link) {
        // Create analytics
        AnalyticsEvent event = null;

        // For an HTML link with content, use a fixed event value
        // instead of the raw HTML
        if (link.type == ActionLinkType.HTML && !StringUtil.isBlank(link.target)) {
            // HTML targets carry raw markup, so the event records the fixed text "html content" in
            // its place. A null label is sent as an empty string in both branches.
            event = new AnalyticsEvent(surveyEventKey,
                    link.label == null ? "" : link.label,
                    "html content");
        } else {
            event = new AnalyticsEvent(surveyEventKey,
                    link.label == null ? "" : link.label,
                    link.target);
        }
        // Track the action
        trackEvent(event);

        // Track the game data
        HashMap<String, Object> data = new HashMap<>();
        // Tracking happens before handleAction runs, so the click is recorded even when the action
        // then does nothing. The game API receives the link's serial under the key "serial".
        data.put("serial", link.serial);
        GameApi.getInstance().trackWithData(GameActionType.ACTION_LINK, data);

        // Handle the action
        handleAction(view, link);
    }

    /**
     * When true, plain rows hide their icon entirely instead of loading one.
     */
    private boolean hidePictures = false;

    /**
     * Success callback for the inbox unread-count stream. A count of 3 shows "3" formatted in the
     * default locale, while 0 or less hides the badge. The throws clause fits the RxJava consumer
     * passed to subscribe.
     */
    private static void setBadgeCount(TextView badge, Integer count) throws Exception {
        if (count > 0) {
            badge.setVisibility(View.VISIBLE);
            badge.setText(String.format(Locale.getDefault(), "%d", count));
        } else {
            badge.setVisibility(View.GONE);
        }
    }

    /**
     * Error callback for the same stream: any failure hides the badge, and the throwable is not
     * logged.
     */
    private static void hideBadge(TextView badge, Throwable t) throws Exception {
        badge.setVisibility(View.GONE);
    }

    /**
     * Track the given event
     *
     * @param event
     */
    private void trackEvent(AnalyticsEvent event) {
        // The analytics object is fetched from the shared ProductBase instance on each call rather
        // than kept in a field.
        ProductBase.getInstance().getAnalytics().track(event);
    }

    /**
     * Creates an action link tile
     *
     * @param link
     */
    private View buildTile(final ActionLink link) {
        // Inflate the layout
        View view = View.inflate(context, R.layout.action_link_tile, null);
        ResizableImageView image = (ResizableImageView) view.findViewById(R.id.image);

        // An empty ratio leaves the image's own sizing; otherwise the ratio string is handed to
        // the view to fix its aspect.
        if (!TextUtils.isEmpty(link.ratio)) {
            image.setFixedRatioFromString(link.ratio);
        }

        // Set the placeholder
        Drawable placeHolder = ThemeLookup.DrawableBuilder
                .create(context)
                .withResId(R.drawable.action_links_tile_place_holder)
                .getDrawable();
        // With a url the image loads remotely and shows the themed placeholder until it arrives.
        // Without one, the placeholder stays as the tile's artwork.
        if (!TextUtils.isEmpty(link.url)) {
            ImageLoader.load(image, link.url).placeholder(placeHolder).show();
        } else {
            image.setImageDrawable(placeHolder);
        }

        // Set the title
        TextView title = (TextView) view.findViewById(R.id.title_centered);
        TextView hiddenTitle = (TextView) view.findViewById(R.id.title);

        // Tiles without an image url show their label centred over the placeholder, in the themed
        // tile text colour. Tiles with an image show no text, and the second title view is always
        // hidden.
        if (TextUtils.isEmpty(link.url)) {
            title.setText(link.label);
            title.setTextColor(ThemeLookup.getColorResource(context, R.color.action_links_tile_textColor));
            title.setVisibility(View.VISIBLE);
        } else {
            title.setVisibility(View.GONE);
        }
        hiddenTitle.setVisibility(View.GONE);

        // Setup the click
        if (link.type != ActionLink.ActionLinkType.BLANK) {
            view.setClickable(true);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleLinkClick(context, v, link);
                }
            });
        } else {
            // BLANK tiles act as inert spacers. The FrameLayout foreground is cleared and the tile
            // takes no clicks, so it is never tracked or dispatched.
            if (view instanceof FrameLayout) {
                ((FrameLayout) view).setForeground(null);
            }
            view.setClickable(false);
            view.setOnClickListener(null);
        }

        // Set the layout params - these pull from the container
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Only left and top margins are set here. bindView adds matching right padding on every
        // row and bottom padding on the last row, so with a margin of 8 every gap in the grid,
        // outer edges included, comes out as 8.
        int margin = getTileMargin();
        lp.setMargins(margin, margin, 0, 0);
        view.setLayoutParams(lp);


        return view;
    }

    /**
     * Creates a video action link tile
     *
     * @param link
     */
    private View buildVideoTile(final ActionLink link) {
        // Create the video view
        AzimovVideoView view = new AzimovVideoView(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(lp);

        // Set the layout params - these pull from the container
        int margin = getTileMargin();
        // Video tiles take margins on all four sides, unlike image tiles. The params object is the
        // one already set on the view, so these margins still apply.
        lp.setMargins(margin, margin, margin, margin);

        // The link url itself is the video source. A click is tracked and dispatched the same way
        // as for any other tile.
        view.setVideo(link.url);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleLinkClick(context, v, link);
            }
        });
        return view;
    }

    /**
     * Creates a header view for the action links fragment
     *
     * @return
     */
    private GalleryPreviewView createGalleryHeader() {
        // Only the Instagram photo gallery category yields a thumbnail provider. For every other
        // category the header is null, and bindView adds nothing.
        ActionLink.ActionLinkCategory category = ActionLink.getCategory();
        InstagramThumbnailsConnect thumbsProvider = null;
        switch (category) {
            case INSTAGRAM_PHOTO_GALLERY:
                thumbsProvider = InstagramThumbnailsConnect.getInstance(Controller.getContext(),
                        ThreadPools.getDefault().getExecutor());
                break;
        }

        // Create a header view
        GalleryPreviewView headerView = null;
        if (thumbsProvider != null) {
            headerView = new GalleryPreviewView(context);
            headerView.setGalleryHeaderThumbsProvider(thumbsProvider);
        }

        return headerView;
    }

    /**
     * Grab the tile margin
     *
     * @return
     */
    private int getTileMargin() {
        // Reads the themed tile margin dimension as an int. Both the tile margins and the row
        // padding use it, which keeps the grid gaps equal.
        return ThemeLookup.FloatBuilder.create(context)
                .withResId(R.dimen.action_tiles_margin)
                .getInt();
    }

    /**
     * Picks an icon by testing the label and the link type in a fixed order, where the first match
     * wins. A WEBSITE link labelled "About our Twitter" gets the twitter icon because that test
     * comes before the about test. A link that matches nothing gets the website icon.
     */
    protected Drawable getIcon(Context context, ActionLink link) {
        int id = 0;
        // Label tests use the lowercased label, so "LinkedIn Jobs" becomes "linkedin jobs" before
        // the patterns below run.
        String checkLabel = link.label.toLowerCase();
        if (checkLabel.contains("youtube") || link.type == ActionLink.ActionLinkType.YOUTUBE) {
            id = R.drawable.ic_social_youtube;
        } else if (checkLabel.contains("twitter") || checkLabel.contains("tweet")) {
            id = R.drawable.ic_social_twitter;
        } else if (checkLabel.contains("about") || link.type == ActionLinkType.ABOUTUS) {
            id = R.drawable.ic_social_info;
        } else if (checkLabel.contains("facebook")) {
            id = R.drawable.ic_social_facebook;
        } else if (link.type == ActionLink.ActionLinkType.SLIDESHOW) {
            id = R.drawable.ic_social_gallery;
        } else if (link.type == ActionLinkType.FLICKR_PHOTO_GALLERY ||
                link.type == ActionLinkType.FLICKR_SET_PHOTO_GALLERY ||
                link.type == ActionLinkType.FLICKR_POST_PHOTO) {
            id = R.drawable.ic_social_flickr;
        } else if (link.type == ActionLinkType.EMAIL || link.type == ActionLinkType.UAINBOX) {
            id = R.drawable.ic_social_email;
        } else if (link.type == ActionLink.ActionLinkType.RSS) {
            id = R.drawable.ic_social_rss;
        } else if (link.type == ActionLink.ActionLinkType.AURASMA) {
            id = R.drawable.ic_social_aurasma;
        } else if (checkLabel.matches("(l|L)inked.*(i|I)n.*")) {
            id = R.drawable.ic_social_linkedin;
        } else if (checkLabel.matches("(?i).*Instagram.*")) {
            id = R.drawable.ic_social_instagram;
        } else if (link.type == ActionLinkType.APP_PREFERENCES) {
            id = com.selbero.azimov.R.drawable.footer_preferences;
        } else if (link.type == ActionLinkType.RATE_THIS_APP) {
            id = com.selbero.azimov.R.drawable.ic_social_rate;
        } else if (link.type == ActionLinkType.TELL_A_FRIEND) {
            id = com.selbero.azimov.R.drawable.ic_social_tellafriend;
        } else if (link.type == ActionLinkType.SEND_FEEDBACK) {
            id = com.selbero.azimov.R.drawable.ic_social_feedback;
        } else if (link.type == ActionLinkType.DISABLE_GOOGLE_ANALYTICS) {
            // The toggle's icon mirrors the current analytics state. Enabled shows
            // btn_check_off_holo_dark and disabled shows checkmark_gray, the same pair
            // handleAction swaps in after a toggle.
            if (ProductBase.getInstance().getAnalytics().isEnabled()) {
                id = R.drawable.btn_check_off_holo_dark;
            } else {
                id = R.drawable.checkmark_gray;
            }
        } else {
            id = R.drawable.ic_social_website;
        }

        return ThemeLookup.DrawableBuilder
                .create(context)
                .withResId(id)
                .getDrawable();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Rows are inflated without a parent and carry no data; bindView fills them on every bind,
        // including when a row is recycled.
        View v = inflater.inflate(R.layout.row_action_links, null);

        return v;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Every bind starts by finding and resetting the row's parts, because a recycled row may
        // still show the state of a different link type.
        ViewGroup genericLayout = (ViewGroup) view.findViewById(R.id.generic_layout);
        // Without the generic container the row is left exactly as inflated, with no data or
        // listener bound.
        if (genericLayout == null) {
            // We have an old-style layout that needs to be replaced
            return;
        }

        ViewGroup actionLayout = (ViewGroup) view.findViewById(R.id.text_layout);
        ImageView genericImage = (ImageView) view.findViewById(R.id.generic_image_item);

        View divider = view.findViewById(R.id.divider);
        ImageView iv = (ImageView) view.findViewById(R.id.thumbnail);
        TextView txt = (TextView) view.findViewById(R.id.title);

        // Reset the generic layout
        genericLayout.removeAllViews();
        genericLayout.setVisibility(View.GONE);
        int margin = getTileMargin();
        // Right padding on every row and bottom padding on the last row complete the grid gutters,
        // whose left and top parts come from the tile margins.
        genericLayout.setPadding(0, 0, margin, cursor.isLast() ? margin : 0);

        // Reset the layout
        actionLayout.setVisibility(View.VISIBLE);
        genericImage.setVisibility(View.GONE);
        divider.setVisibility(View.VISIBLE);

        // Extracting the text
        final ActionLink link = new ActionLink(cursor);
        // Access stays NORMAL unless both the feature key and the feature value are non-blank, in
        // which case FeatureFlags decides.
        FeatureFlags.AccessLevel access = FeatureFlags.AccessLevel.NORMAL;

        // Check for a feature level
        if (Util.isNotBlank(link.featureKey) && Util.isNotBlank(link.featureValue)) {
            // Determine the access level if we can
            access = FeatureFlags.getInstance().getAccessLevel(this.context, link.featureKey, link.featureValue);
        }

        View.OnClickListener listener = null;
        // Branch order matters. BANNER, PHOTOCREATION, GALLERYPREVIEW and ROW are chosen by type
        // before the access level is checked, so a HIDDEN access level only hides plain rows.
        if (link.type == ActionLink.ActionLinkType.BANNER) {
            Drawable banner = ThemeLookup.DrawableBuilder
                    .create(context)
                    .withResId(R.drawable.social_banner)
                    .getDrawable();

            // A missing themed banner leaves the image hidden, but the row still takes clicks.
            if (banner != null) {
                genericImage.setImageDrawable(banner);
                genericImage.setVisibility(View.VISIBLE);
            }

            txt.setVisibility(View.INVISIBLE);

            actionLayout.setVisibility(View.GONE);
            iv.setVisibility(View.INVISIBLE);
            divider.setVisibility(View.GONE);

            listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleLinkClick(context, v, link);
                }
            };
        } else if (link.type == ActionLink.ActionLinkType.PHOTOCREATION) {
            // The header image is looked up by name at runtime. A non-positive id leaves it hidden
            // while the row stays clickable.
            int resourceId = ResourceHelper.getResourceId("drawable", "experience_table_header");
            if (resourceId > 0) {
                genericImage.setImageResource(resourceId);
                genericImage.setVisibility(View.VISIBLE);
            }

            txt.setVisibility(View.INVISIBLE);

            actionLayout.setVisibility(View.GONE);
            iv.setVisibility(View.INVISIBLE);
            divider.setVisibility(View.GONE);

            listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleLinkClick(context, v, link);
                }
            };
        } else if (link.type == ActionLinkType.GALLERYPREVIEW) {
            // Show the generic layout
            genericLayout.setVisibility(View.VISIBLE);
            actionLayout.setVisibility(View.GONE);

            // Create the header view
            GalleryPreviewView headerView = createGalleryHeader();
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            // When there is no thumbnail provider, the generic layout is shown but left empty.
            if (headerView != null) {
                genericLayout.addView(headerView, lp);
            }

            return;
        } else if (link.type == ActionLink.ActionLinkType.ROW) {
            // The row background is cleared so the tile grid built below shows through without row
            // styling.
            ResourceHelper.setBackground(view, null);
            view.setBackgroundColor(Color.TRANSPARENT);

            // Show the generic layout
            genericLayout.setVisibility(View.VISIBLE);
            actionLayout.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);

            // Add the building the children views
            View childView = buildView(link);
            genericLayout.addView(childView);

            return;
        } else if (access == FeatureFlags.AccessLevel.HIDDEN) {
            // Hidden plain rows collapse their text and divider, and this bind sets no click
            // listener for them.
            actionLayout.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            return;
        } else {
            txt.setText(link.label);
            txt.setVisibility(View.VISIBLE);

            if (hidePictures) {
                iv.setVisibility(View.GONE);
            } else {
                iv.setVisibility(View.VISIBLE);
                // set up default drawable in case the imageUrl isn't valid
                String iconImageUrl = cursor.getString(cursor.getColumnIndexOrThrow("picture_url_android"));

                Drawable drawable = getIcon(context, link);

                if (!TextUtils.isEmpty(iconImageUrl)) {
                    if (iconImageUrl.startsWith("http")){
                        ImageLoader.load(iv, iconImageUrl).placeholder(drawable).show();
                    }else{
                        Drawable localDrawable = ResourceHelper.getDrawableResource(context, iconImageUrl);
                        if (localDrawable != null){
                            drawable = localDrawable;
                        }
                        iv.setImageDrawable(drawable);
                    }
                } else {
                    iv.setImageDrawable(drawable);
                }
            }

            // If it's a UA inbox link, add a badge
            if (link.type == ActionLinkType.UAINBOX) {
                // The badge shows at once and is then updated or hidden when the count arrives.
                // The count is queried on the io scheduler and delivered on the main thread, since
                // setBadgeCount changes views.
                TextView badge = view.findViewById(R.id.count);
                badge.setVisibility(View.VISIBLE);

                // Add the disposable
                dis.add(ProductBase.getInstance()
                        .getComponent(PushComponents.class)
                        .getNotifications().createInboxSource()
                        .getUnreadCount()
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(count -> setBadgeCount(badge, count), e -> hideBadge(badge, e)));
            }

            // If the access level is disabled show a disabled dialog when someone clicks on it
            if (access == FeatureFlags.AccessLevel.DISABLED) {
                // Disabled links show a localized notice instead of acting, and these clicks skip
                // analytics and game tracking.
                listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AlertDialog.Builder(context)
                                .setTitle(LocalizedStrings.getActionLinksDisabledTitle())
                                .setMessage(LocalizedStrings.getActionLinksDisabledMessage())
                                .setPositiveButton(R.string.close, null)
                                .create()
                                .show();
                    }
                };
            } else {
                // handleLinkClick always runs first. onSelected is called in addition only while
                // the second pane is visible.
                listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Handle the click
                        handleLinkClick(context, v, link);

                        // If we are in 2-pane mode, post an action if we should
                        // show the details on the right
                        if (Util.isSlaveVisible(activity)) {
                            actionListener.onSelected(v);
                        }
                    }
                };
            }
        }

        // Set the click handler
        view.setOnClickListener(listener);
    }

    /**
     * Handle the given action for the given link
     *
     * @param link
     */
    protected void handleAction(View v, ActionLink link) {
        // Types are tested in order. YOUTUBE, WEBSITE or BANNER, HTML and PDF act only on a
        // non-blank target, and no later branch matches them, so a blank target does nothing
        // beyond the tracking already done.
        if (link.type == ActionLink.ActionLinkType.YOUTUBE && !StringUtil.isBlank(link.target)) {
            openYoutube(link.target);
        } else if ((link.type == ActionLink.ActionLinkType.WEBSITE || link.type == ActionLink.ActionLinkType.BANNER)
                && !StringUtil.isBlank(link.target)) {
            openUrl(link.target, link.label);
        } else if (link.type == ActionLinkType.HTML && !StringUtil.isBlank(link.target)) {
            openHtml(link.target);
        } else if (link.type == ActionLinkType.PDF && !StringUtil.isBlank(link.target)) {
            openDocument(link.target);
        } else if (link.type == ActionLink.ActionLinkType.ABOUTUS) {
            openAboutUs();
        } else if (link.type == ActionLinkType.SUBGROUP) {
            // A subgroup reopens the action link list scoped to this link's serial, so its child
            // links appear as a list of their own.
            Nav nav = new Nav("/action_links");
            nav.setParentRef(String.valueOf(link.serial));
            ActionDispatcher.post(nav);
        } else if (link.type == ActionLinkType.INSTAGRAM_PHOTO_GALLERY) {
            openInstagramGallery();
        } else if (link.type == ActionLinkType.EMAIL) {
            sendEmail(link.target);
        } else if (link.type == ActionLinkType.SLIDESHOW) {
            openSlideshow();
        } else if (link.type == ActionLinkType.UAINBOX) {
            openUaInbox();
        } else if (link.type == ActionLinkType.PHOTOCREATION) {
            openPhotoFrameCreator();
        } else if (link.type == ActionLinkType.APP_PREFERENCES) {
            openSettings();
        } else if (link.type == ActionLinkType.RATE_THIS_APP) {
            AboutFragment.rateThisApp(activity);
        } else if (link.type == ActionLinkType.TELL_A_FRIEND) {
            AboutFragment.showInfoDialog(activity);
        } else if (link.type == ActionLinkType.SEND_FEEDBACK) {
            AboutFragment.sendFeedback(activity);
        } else if (link.type == ActionLinkType.DISABLE_GOOGLE_ANALYTICS) {
            // Disable / enable analytics
            Analytics analytics = ProductBase.getInstance().getAnalytics();

            // Flips analytics and swaps the clicked view's thumbnail to the icon getIcon would now
            // choose. v must contain the thumbnail view, as plain rows from bindView do.
            if (!analytics.isEnabled()) {
                analytics.enable();
                ImageView iv = (ImageView) v.findViewById(R.id.thumbnail);
                iv.setImageResource(R.drawable.btn_check_off_holo_dark);
            } else {
                analytics.disable();
                ImageView iv = (ImageView) v.findViewById(R.id.thumbnail);
                iv.setImageResource(R.drawable.checkmark_gray);
            }
        }
    }

    private void openSettings() {
        // Settings, like the other fixed screens below, is reached by posting a Nav route through
        // ActionDispatcher rather than by starting a screen directly.
        ActionDispatcher.post(new Nav("/settings"));
    }

    /**
     * Send an email
     *
     * @param extra
     */
    protected void sendEmail(String extra) {
        // All three parts default to empty strings, so an empty or unparsable extra still calls
        // Util.sendEmail, with one empty recipient.
        String body = "";
        String email = "";
        String subject = "";

        // If we have extra
        if (!TextUtils.isEmpty(extra)) {
            try {
                final JSONObject vals = new JSONObject(extra);

                // Pull the recipient
                email = vals.getString("email");

                // The recipient is required: without an "email" key the outer catch logs and
                // nothing else is read. Subject is read before body, so a missing subject also
                // leaves the body empty; for example {"email":"x","body":"hi"} sends no body.
                try {
                    subject = vals.getString("subject");
                    body = vals.getString("body");
                } catch (JSONException e) {
                    Logger.error("ActionLinksAdapter", "Unable to parse email json");
                }
            } catch (JSONException e) {
                Logger.error("ActionLinksAdapter", "Unable to parse email json");
            }
        }

        // Send the email
        Util.sendEmail(context, new String[]{email}, subject, body, null, null);
    }

    /**
     * Opens a browser with the given Url
     *
     * @param target the URL or relative URL (e.g. /event/...) to open
     * @param tag    the tag to pass to the analytics provider
     */
    protected void openUrl(String target, String tag) {
        // If the url is empty, ignore
        if (!TextUtils.isEmpty(target)) {
            // If we have a path, then convert this into a url
            if (target.startsWith("/")) {
                // A relative path becomes a deep link in the app's own scheme. "/event/5" turns
                // into "<scheme>:///event/5", with its leading slash kept as a third slash.
                target = context.getString(R.string.app_url_scheme) + "://" + target;
            }

            // Create a link opener
            Util.LinkOpener.forActivity(activity, target)
                    .withTag(tag)
                    .open();
        }
    }

    /**
     * Opens a document from the given URL. This goes async
     * and shows a progress dialog
     *
     * @param url
     */
    protected void openDocument(String url) {
        // Create a new progress dialog
        final ProgressDialog dialog = new ProgressDialog(context) {
            // Returning false keeps the search key from starting a search while the dialog is up.
            @Override
            public boolean onSearchRequested() {
                return false;
            }
        };
        dialog.setTitle(R.string.eventdetail_doc_loading);
        dialog.setCancelable(false);
        // The dialog is also stored in a static FileCacher field, and the progress listener below
        // reads it from there rather than from the local variable. Whichever dialog sits in that
        // field at the time receives the updates.
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

        // Set the progress dialog
        FileCacher.progressDialog = dialog;

        // Load the document
        FileCacher.loadPdf(context, url, false, null, new ImageLoadListener() {
            @Override
            public void resourceLoaded(String url, final File file, String extra, boolean mustClearLocalCache) {
                // Once this completes, open the PDF on the UI thread
                Util.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Completion is posted to the main thread because the dialog and the
                        // viewer must be handled there. The dialog closes whether or not a file
                        // arrived, and a null file opens nothing.
                        dialog.dismiss();

                        if (file != null) {
                            Util.openPdf(context, file);
                        }
                    }
                });
            }
        }, new ProgressListener() {
            @Override
            public void onProgressChange(long progress, long max) {
                if (FileCacher.progressDialog != null) {
                    // Progress is scaled to a percentage in long arithmetic before the cast, so
                    // 512 of 2048 gives 512 * 100 / 2048 = 25.
                    FileCacher.progressDialog.setProgress((int) (progress * 100 / max));
                }
            }
        });
    }

    protected void openPhotoFrameCreator() {
        ActionDispatcher.post(new Nav("/photo_frame_creator"));
    }

    /**
     * Opens an HTML link
     *
     * @param id the id to look up
     */
    protected void openHtml(String id) {
        // The HTML link's target is opened as an in-app path, not as a URL.
        Util.LinkOpener.forPath(activity, id)
                .open();
    }

    protected void openUaInbox() {
        ActionDispatcher.post(new Nav("/richpush"));
    }

    /**
     * Opens youtube with given Id
     *
     * @param id Youtube id
     */
    protected void openYoutube(String id) {
        // The YOUTUBE link's target is handed over unchanged for playback.
        QuickPlayHelper.playUrl(activity, id);
    }


    /**
     * Opens slideshow gallery
     */
    protected void openSlideshow() {
        ActionDispatcher.post(new Nav("/gallery"));
    }


    /**
     * Opens the Instagram gallery
     */
    protected void openInstagramGallery() {
        ActionDispatcher.post(new Nav("/gallery_instagram"));
    }

    /**
     * Opens the about us screen
     */
    protected void openAboutUs() {
        ActionDispatcher.post(new Nav("/about"));
    }
}
