/*
 * Builds and binds the header at the top of a details screen: picture, name, subtitle, an optional
 * category badge and quick-play button, plus an edit-profile button for leads or the user's own
 * attendee record, and a change-photo overlay when the configuration allows it. createView picks a
 * header layout from the style options' type and a text gravity, then bindHeaderViews fills the
 * views. refresh resets the item and runs bindHeaderViews again on the existing view. The picture
 * and thumbZoom fields are set during binding and later used by loadPicture, clearImage, setBitmap
 * and refreshPicture, and a bitmap given through setBitmap stops loadPicture from loading by URL.
 * Edit actions either post a Nav in editing mode or go through a chooser built from the configured
 * import sources; the social-network choices refresh the header on the main thread when they
 * finish.
 */
package com.selbero.azimov.sections;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.makeramen.roundedimageview.RoundedImageView;
import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.DetailsCallbacks;
import com.selbero.azimov.interfaces.FinishCallback;
import com.selbero.azimov.data.EventAttendee;
import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.data.Event;
import com.selbero.azimov.data.EventCategory;
import com.selbero.azimov.data.EventType;
import com.selbero.azimov.data.EventTypeCategory;
import com.selbero.azimov.data.QuickPlayHelper;
import com.selbero.azimov.data.ResourceHelper;
import com.selbero.azimov.data.ThemeLookup;
import com.selbero.azimov.fragments.ProfileImageUploadDialog;
import com.selbero.azimov.model.EntityType;
import com.selbero.azimov.types.HeaderType;
import com.selbero.azimov.navigation.Nav;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.SocialNetwork;
import com.selbero.azimov.util.ActionDispatcher;
import com.selbero.azimov.util.ApiAuth;
import com.selbero.azimov.util.ImageUtils;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtils;
import com.selbero.azimov.util.ViewUtils.PlaceholderType;
import com.selbero.azimov.view.AzimovButton;
import com.selbero.azimov.view.AzimovImageView;

import com.pritelor.config.AppConfig;
import com.pritelor.config.LocalizedStrings;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Keeps the views it binds in fields so later picture updates and refreshes can reach them without
 * another lookup; the inherited styleOptions drive the header type, text alignment, blur and
 * rounded checks.
 */
public class HeaderSectionImpl extends DetailsSection {

    /**
     * The picture
     */
    protected ImageView picture;

    /**
     * The zoom icon
     */
    protected ImageView thumbZoom;

    /**
     * The bitmap used for the thumbnail
     */
    private Bitmap bitmap;

    /**
     * The fragment reference
     */
    private WeakReference<Fragment> fragmentRef;

    /**
     * Ctor
     *
     * @param cursor
     * @param callbacks
     * @param item
     */
    public HeaderSectionImpl(Cursor cursor, DetailsCallbacks callbacks, DataObject item) {
        super(cursor, callbacks, item);
        // Kept as a weak reference taken from the callbacks; it becomes the target fragment that
        // the photo upload dialog reports its result to.
        fragmentRef = callbacks.getFragmentReference();
    }

    /**
     * Wrap
     *
     * @param child The view
     * @return The view
     */
    private View wrapWithEditProfile(View child) {
        // Leads always get the edit button; attendees get it only when profile editing is enabled
        // and the record is the current user's own. The type check runs before collectFormData
        // because that method casts to an attendee. On the attendee path, a view already tagged as
        // a wrapper is returned unchanged so it is not nested again.
        if (item.isType("Lead") || (AppConfig.isAttendeesEnableProfileEditing()
                && item.isType("attendee")
                && collectFormData()
                && !"HEADER_WITH_EDIT_PROFILE".equals(child.getTag()))) {
            // The original header becomes the first child of a vertical layout so the button can
            // sit under it; the tag marks the result as already wrapped.
            LinearLayout viewGroup = new LinearLayout(child.getContext());
            viewGroup.setTag("HEADER_WITH_EDIT_PROFILE");
            viewGroup.setOrientation(LinearLayout.VERTICAL);

            // add the child
            viewGroup.addView(child);
            child = viewGroup;

            // add
            addEditProfileButton(viewGroup);
        }

        // return the view, wrapped if needed
        return child;
    }

    /**
     * Zoom the image on click
     *
     * @param view
     * @param icon
     */
    private void setupZoomOnClick(ImageView view,
                                  ImageView icon,
                                  boolean hideBasedOnType,
                                  final Drawable placeholder,
                                  final String url) {
        // The zoom icon is only ever made visible here, never hidden. All three conditions must
        // hold, and when hideBasedOnType is false (any header other than WIDE, as loadPicture
        // passes it) the icon keeps whatever visibility its layout gave it.
        if (hideBasedOnType
                && icon != null
                && AppConfig.isDetailsHeaderPictureZoomIcEnable()) {
            icon.setVisibility(View.VISIBLE);
        }
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The activity is fetched at click time, not at bind time, so a click after the
                // section has lost its activity does nothing.
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    // create the dialog
                    final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);

                    // set the target
                    ImageView image = new AzimovImageView(getContext());
                    // The full-screen copy loads the big URL again with the same placeholder the
                    // header used, so a blurred placeholder also shows here while it loads.
                    ImageUtils.ImageLoader.load(image, url)
                            .placeholder(placeholder)
                            .start();
                    image.setLayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    // Tapping anywhere on the full-screen image closes the dialog; the dialog has
                    // no other close control.
                    image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    // add image
                    dialog.setContentView(image);
                    dialog.show();
                }
            }
        });
    }

    /**
     * Values are matched by their upper-cased name against the configured source names, and every
     * value except MANUAL must also name a SocialNetwork constant.
     */
    private enum ProfileEditMode { MANUAL, FACEBOOK, LINKEDIN }

    /**
     * Parse the styles options
     *
     * @param csvStyles
     */
    private void parseStyleOptions(String csvStyles) {
        // split them up
        String[] styles = csvStyles.split(",");
        // labels and modes are filled in the same loop, so the index which from the dialog picks
        // the mode for the tapped row. For example, "manual,linkedin" gives rows from
        // edit_profile_manual and edit_profile_linkedin, mapped to MANUAL and LINKEDIN.
        final List<CharSequence> labels = new ArrayList<CharSequence>();
        final List<ProfileEditMode> modes = new ArrayList<ProfileEditMode>();
        for (String style : styles) {
            // read the resource with the given key
            labels.add(ResourceHelper.getStringResource("edit_profile_" + style));
            // add the enum
            modes.add(ProfileEditMode.valueOf(style.toUpperCase(Locale.US)));
        }

        // show the dialog
        Activity activity = getActivity();
        if (activity != null) {
            AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setTitle(LocalizedStrings.getEditProfileDialogTitle())
                    .setItems(labels.toArray(new CharSequence[labels.size()]),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Only the social-network path uses this callback. Whatever
                                    // the success flag, the header is refreshed, and the refresh
                                    // is posted to the main thread because it rebinds views.
                                    FinishCallback callback = new FinishCallback() {
                                        @Override
                                        public void onFinish(Boolean successful) {
                                            Util.runOnMainThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    refresh();
                                                }
                                            });
                                        }
                                    };

                                    ProfileEditMode mode = modes.get(which);
                                    if (mode == ProfileEditMode.MANUAL) {
                                        // call open manual edit
                                        openManualEdit();
                                    } else {
                                        // The mode name doubles as the SocialNetwork name, so
                                        // FACEBOOK maps to SocialNetwork.FACEBOOK.
                                        SocialNetwork social = SocialNetwork.valueOf(mode.name());
                                        AttendeeApi.getInstance().shareAccount(activity, social, callback);
                                    }
                                }
                            }
                    ).create();

            // show the dialog
            dialog.show();
        }
    }

    /**
     * Add the change photo button
     *
     * @param root
     */
    private boolean addChangePhotoButton(View root) {
        // Returns true when no button was added and false when one was. Nothing is added when
        // profile upload is off and no change-photo sources are configured, or when no profile is
        // cached.
        String sources = AppConfig.getChangePhotoSources();
        if (!AppConfig.isAttendeeAllowProfileUpload() && TextUtils.isEmpty(sources)) {
            return true;
        }
        // require a profile
        if (AttendeeApi.getInstance().getCachedProfile() == null) {
            return true;
        }

        // find the layout
        RelativeLayout pictureBg = (RelativeLayout)
                root.findViewById(R.id.detail_picture_bg);

        // inflate and add
        View changePhoto = LayoutInflater.from(getContext())
                .inflate(R.layout.change_photo, pictureBg, false);

        // Full width and pinned to the bottom of the picture background, so the control overlays
        // the lower edge of the picture.
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        // add to the picture background
        pictureBg.addView(changePhoto, params);

        // set on click to open the photo upload dialog
        changePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    // Shown through the activity's fragment manager with the section's fragment as
                    // target, so the upload result goes back to that fragment under the given
                    // request code.
                    ProfileImageUploadDialog dialog = new ProfileImageUploadDialog();
                    // request code for the upload result
                    dialog.setTargetFragment(fragmentRef.get(), 63);
                    dialog.show(getActivity().getSupportFragmentManager(), "dialog");
                }
            }
        });

        return false;
    }

    /**
     * Callback to be notified of the event
     *
     */
    private void onEditProfileClicked() {
        // edit the profile
        String modes = AppConfig.getImportProfileSources().trim();
        // Only a setting of exactly "manual", after trimming, skips the chooser; any list goes
        // through parseStyleOptions, even one that includes manual.
        if (modes.equals(ProfileEditMode.MANUAL.toString().toLowerCase())) {
            // open the dialog
            openManualEdit();
        } else {
            parseStyleOptions(modes);
        }
    }

    /**
     * Open manual edit
     */
    private void openManualEdit() {
        // Navigating to the item with editing set opens its edit screen through the dispatcher
        // rather than through a direct call.
        Nav nav = new Nav(item);
        nav.setEditing(true);
        ActionDispatcher.post(nav);
    }

    /**
     * @return true if the item is the current user's own attendee record
     */
    private boolean collectFormData() {
        // Callers must check the item type first; any item that is not an EventAttendee throws
        // ClassCastException here.
        EventAttendee attendee = (EventAttendee) this.item;
        // Compares the record with the signed-in attendee's id; the result gates both the edit
        // button and the change-photo overlay.
        long serial = AttendeeApi.getInstance().getAttendeeId();
        return attendee.getSerial() == serial;
    }

    /**
     * @return the background drawable
     */
    private Drawable getBackgroundDrawable() {
        // The placeholder depends on the entity type (see getImageSource) and uses the details_
        // prefix.
        ViewUtils.PlaceholderType sourceType = getImageSource();
        return ViewUtils.getPlaceholder(getContext(), sourceType, "details_");
    }

    /**
     * Style options win over header type: text_alignment values centered, left and right map to
     * horizontal centre, start and end. A missing key counts as left, so whenever styleOptions
     * exists the gravity is already set unless the value is unrecognised. Only then, or when there
     * are no styleOptions, do WIDE, WIDE_XL and CENTERED fall back to centre; other types return
     * 0, which applies no gravity. Example: {"text_alignment":"justify"} with type WIDE gives
     * CENTER_HORIZONTAL.
     */
    protected int getTextGravity(HeaderType headerType) {
        int gravity = 0;

        // default style
        if (styleOptions != null) {
            String alignment = styleOptions.optString("text_alignment", "left");
            switch (alignment) {
                case "centered":
                    gravity = Gravity.CENTER_HORIZONTAL;
                    break;
                case "left":
                    gravity = Gravity.START;
                    break;
                case "right":
                    gravity = Gravity.END;
                    break;
            }
        }

        if (headerType != null && gravity == 0) {
            switch (headerType) {
                case WIDE:
                case WIDE_XL:
                case CENTERED:
                    gravity = Gravity.CENTER_HORIZONTAL;
                    break;
            }
        }

        return gravity;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean shouldAddDecorations() {
        // Headers opt out of the base section's decorations.
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected View createView(ViewGroup root)
    {
        // The header type chooses both the layout that ViewUtils inflates and the default text
        // gravity.
        final HeaderType headerType = getHeaderType();
        final View header = ViewUtils.createDetailsHeader(getActivity(), headerType);
        final int gravity = getTextGravity(headerType);
        return bindHeaderViews(headerType, header, gravity);
    }

    /**
     * Bind the header views
     *
     * @param headerType
     * @param header
     * @param gravity
     *
     * @return the view
     */
    protected View bindHeaderViews(HeaderType headerType, View header, int gravity) {
        // cache all views
        int layout;
        // layout first holds the picture id and is then reused for the play button id, which
        // differs between wide headers and the others.
        if (headerType == HeaderType.WIDE) {
            layout = R.id.detail_wide_picture;
            picture = (ImageView) header.findViewById(layout);

            // find and add the listener if needed
            thumbZoom = (ImageView) header.findViewById(R.id.header_wide_thumb_zoom);
            layout = R.id.header_wide_play;
        } else if (headerType == HeaderType.TITLE) {
            // TITLE headers have no picture: picture stays null, so loadPicture, clearImage and
            // setBitmap leave the image alone, and the picture background and text padding are
            // removed.
            layout = R.id.header_play;
            picture = null;

            // hide the picture bg
            header.findViewById(R.id.detail_picture_bg).setVisibility(View.GONE);
            header.findViewById(R.id.detail_header_text_padding).setVisibility(View.GONE);
        } else {
            layout = R.id.thumb;
            picture = (ImageView) header.findViewById(layout);

            // find and add the listener if needed
            thumbZoom = (ImageView) header.findViewById(R.id.thumb_zoom);
            layout = R.id.header_play;
        }

        // find them
        final ImageView play = (ImageView) header.findViewById(layout);
        final TextView text = (TextView) header.findViewById(R.id.header_name);
        final TextView subtitle = (TextView) header.findViewById(R.id.subtitle);

        // Text View (for category) - color is set based on configuration
        if (isSectionType(EntityType.EVENT)) {
            // For events, the badge appears only when the configuration enables it and the
            // category supplies both colours. A colour that fails to parse is skipped while the
            // other one still applies.
            if (AppConfig.isEnableDetailsHeaderCategoryColor()) {
                // Get category and category color
                EventCategory category = ((Event) item).getColoredCategory();
                String backgroundColor = category != null ? category.getBackgroundColor() : null;
                String textColor = category != null ? category.getTextColor() : null;

                if (!TextUtils.isEmpty(backgroundColor) && !TextUtils.isEmpty(textColor)) {
                    // Not every header layout has the category view, hence the null check.
                    final TextView categoryName = (TextView) header.findViewById(R.id.details_header_text_category);
                    if(categoryName != null) {
                        // Set category name background color
                        Integer bgColor = ViewUtils.parseHexColor(backgroundColor);
                        if (bgColor != null) {
                            categoryName.setBackgroundColor(bgColor);
                        }

                        // Set category name text color
                        Integer txtColor = ViewUtils.parseHexColor(textColor);
                        if (txtColor != null) {
                            categoryName.setTextColor(txtColor);
                        }

                        // Get category name and set the text to the categoryName TextView
                        String categoryNameTxt = category.getName();
                        categoryName.setText(categoryNameTxt);

                        // show category
                        categoryName.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else if (isSectionType(EntityType.INDEX)) {
            // Index items are cast to EventType and always try the badge, with no configuration
            // switch; the same rule about needing both colours applies.
            final EventType eventType = (EventType) item;
            final EventTypeCategory category = eventType.getCategoryWithColor(getContext());
            if (category != null) {
                String backgroundColor = category.getBackgroundColor();
                String textColor = category.getTextColor();

                if (!TextUtils.isEmpty(backgroundColor) && !TextUtils.isEmpty(textColor)) {
                    final TextView name = (TextView) header.findViewById(R.id.details_header_text_category);
                    if(name != null) {
                        // Set category name background color
                        Integer bgColor = ViewUtils.parseHexColor(backgroundColor);
                        if (bgColor != null) {
                            name.setBackgroundColor(bgColor);
                        }

                        // Set category name text color
                        Integer txtColor = ViewUtils.parseHexColor(textColor);
                        if (txtColor != null) {
                            name.setTextColor(txtColor);
                        }

                        // Get category name and set the text to the categoryName TextView
                        String categoryNameTxt = category.getName();
                        name.setText(categoryNameTxt);

                        // show category
                        name.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        // Header QuickPlay
        if (item instanceof QuickPlayHelper &&
                AppConfig.isQuickplayDetailsHeaderEnable()) {
            // Finally, add the link to header if there are any links to be added
            final QuickPlayHelper quickPlay = (QuickPlayHelper) item;
            // The play button keeps its layout state unless the item offers quick-play options. A
            // click also needs an attached activity and ApiAuth.requireInternet() returning true.
            if (quickPlay.hasQuickPlayOptions(getContext())) {
                play.setVisibility(View.VISIBLE);

                play.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        FragmentActivity activity = getActivity();
                        if (activity != null && ApiAuth.requireInternet()) {
                           quickPlay.showQuickPlayChooser(activity);
                        }
                    }
                });
            }
        }

        // set the text
        text.setText(item.getName());
        text.setGravity(gravity);

        // When the item has no subtitle and the setting allows it, the item's category names are
        // shown instead; if those are empty too, the subtitle view is hidden.
        String subTitle = item.getSubtitle();

        if(TextUtils.isEmpty(subTitle) && AppConfig.isShowDetailsSubtitleCategories())
        {
            subTitle = item.getCategoryNames();
        }


        // only show non-empty subtitles
        if (!TextUtils.isEmpty(subTitle))
        {
            subtitle.setText(subTitle);
            subtitle.setGravity(gravity);
        } else {
            // hide the view
            subtitle.setVisibility(View.GONE);
        }

        // pull the picture async
        loadPicture(headerType == HeaderType.WIDE);

        // if header is not in a group yet, wrap with edit form
        if (header.getParent() == null) {
            // A header that already has a parent is left as it is; only a parentless one is passed
            // on for wrapping, and the wrapper is what gets returned.
            header = wrapWithEditProfile(header);
        }

        // add change photo
        if (item.isType("attendee") && collectFormData()) {
            // add to header
            addChangePhotoButton(header);
        }
        // Runs on the returned view, which may be the wrapper, applying the details header text
        // and subtitle colours.
        ViewUtils.styleDetailsHeader(activityRef.get(), header, "", "",
                R.color.details_header_textColor,
                R.color.details_header_subtitle_textColor);

        return header;
    }

    /**
     * Clears the shown picture (the profile picture was removed): the placeholder shows instead.
     */
    public void clearImage() {
        // Dropping the bitmap lets the next loadPicture load from the item's URLs again.
        this.bitmap = null;
        if (picture != null) {
            picture.setImageDrawable(getBackgroundDrawable());
        }
    }

    /**
     * Sets the bitmap
     *
     * @param bitmap The bitmap
     */
    public void setBitmap(Bitmap bitmap) {
        // A non-null bitmap here makes later loadPicture calls skip loading by URL and keep this
        // bitmap; it is stored even when there is no picture view to show it.
        this.bitmap = bitmap;

        // set as picture
        if (picture != null) {
            picture.setImageBitmap(bitmap);
        }
    }

    /**
     * Adds a full-width button under the header with margins of 10 converted by
     * Util.toDimensionPx; its label comes from getEditLabel, so subclasses can change the text.
     */
    protected void addEditProfileButton(LinearLayout root) {
        AzimovButton btnEditProfile = new AzimovButton(root.getContext());
        btnEditProfile.setText(getEditLabel());
        btnEditProfile.setTextColor(ThemeLookup.getColorResource(getContext(), R.color.btn_details_edit_profile_text_color));
        ResourceHelper.setBackground(btnEditProfile, ThemeLookup.DrawableBuilder.create(getContext()).withResId(R.color.btn_details_edit_profile).getDrawable());
        btnEditProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEditProfileClicked();
            }
        });

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        int margin = Util.toDimensionPx(10);
        params.setMargins(margin, margin, margin, margin);
        root.addView(btnEditProfile, params);
    }

    /**
     * The load the picture
     *
     * @param hideZoomIfNoBig TRUE to allow showing the zoom icon when there is a big picture
     */
    protected void loadPicture(boolean hideZoomIfNoBig) {
        // Starts from the entity placeholder; when there is a big URL, a blurred copy of the small
        // picture may replace it.
        Drawable placeholder = getBackgroundDrawable();
        if (picture != null) {
            if (bitmap == null) {
                // Either URL may be empty. With a big URL, the picture loads the big one and
                // tapping it zooms; without one, the small URL loads and there is no zoom.
                String small = item.getPictureUrl();
                String big = item.getPictureBigUrl();

                // setup onclick if available
                if (!TextUtils.isEmpty(big)) {
                    setupZoomOnClick(picture, thumbZoom, hideZoomIfNoBig, placeholder, big);
                }

                ImageUtils.ImageLoader loader;
                if (!TextUtils.isEmpty(big)) {
                    // blur image
                    if (styleOptions == null || styleOptions.optInt("blur_picture_big", 0) != 1) {

                        Bitmap pholder = ImageUtils.loadBitmap(small);
                        if (pholder != null) {
                            placeholder = ImageUtils.createBlurDrawable(getContext(), pholder);
                        }
                    }

                    // set the image
                    loader = ImageUtils.ImageLoader.load(picture, big);
                } else {
                    // set the image
                    loader = ImageUtils.ImageLoader.load(picture, small);
                }

                // load the placeholder
                loader.placeholder(placeholder).fade(true).start();
            }

            // circular image
            if (picture instanceof RoundedImageView) {
                // Only a RoundedImageView with rounded set to 1 becomes an oval with centre crop;
                // this runs even when a bitmap was set, since it does not depend on loading.
                if (styleOptions != null && styleOptions.optInt("rounded", 0) == 1) {
                    RoundedImageView riv = (RoundedImageView) picture;
                    riv.setOval(true);
                    picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
            }
        }
    }

    /**
     * Refresh the picture
     */
    public void refreshPicture() {
        // Shows the placeholder in the picture like clearImage does, but keeps any stored bitmap.
        picture.setImageDrawable(getBackgroundDrawable());
    }

    protected String getEditLabel()
    {
        return LocalizedStrings.getEditButtonText();
    }

    /**
     * @return the header type
     */
    protected HeaderType getHeaderType()
    {
        // Reads the type option without regard to case, so "wide_xl" gives WIDE_XL. No
        // styleOptions or a missing key gives DEFAULT, and an unknown name such as "banner" is
        // logged and also falls back to DEFAULT.
        if (styleOptions == null) {
            return HeaderType.DEFAULT;
        } else {
            HeaderType headerType;
            try
            {
                headerType = HeaderType.valueOf(styleOptions.optString("type", "default")
                        .toUpperCase(Locale.US));
            }
            catch(IllegalArgumentException e)
            {
                Logger.error(HeaderSectionImpl.class.getSimpleName(),
                        "Unknown HeaderType " + styleOptions.optString("type"), e);
                headerType = HeaderType.DEFAULT;
            }
            return headerType;
        }
    }

    /**
     * @return the image source for the branding background image
     */
    public ViewUtils.PlaceholderType getImageSource()
    {
        // Checked in this order, and the first matching entity type wins; any other type gets the
        // generic placeholder.
        if (isSectionType(EntityType.EVENT))
        {
            return PlaceholderType.EVENT;
        }
        else if(isSectionType(EntityType.INDEX))
        {
            return PlaceholderType.INDEX;
        }
        else if(isSectionType(EntityType.VENUE))
        {
            return PlaceholderType.VENUE;
        }
        else if(isSectionType(EntityType.ATTENDEE))
        {
            return PlaceholderType.ATTENDEE;
        }
        else if(isSectionType(EntityType.LEAD))
        {
            return PlaceholderType.LEAD;
        }
        return PlaceholderType.GENERIC;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void refresh()
    {
        // needed so we can re-pull data
        item.resetLoaded();

        // re-pull the label text
        if(view != null)
        {
            // Rebinding happens only once a view exists. The item was reset first, so the rebind
            // reads fresh data, and the base refresh runs afterwards either way.
            HeaderType headerType = getHeaderType();
            int gravity = getTextGravity(headerType);
            bindHeaderViews(headerType, view, gravity);
        }
        super.refresh();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isExpandable()
    {
        // default is false
        return false;
    }
}
