/*
 * Builds the About screen as one list of rows in a MergeAdapter. isAnalyticsEnabled reads a JSON
 * array of sections, maps each "type" string to an index, and calls the matching add method. Each
 * add method appends a titled row, with an icon when useIcons is set, and wires a click handler.
 * If no section type is recognised, a default image, action list and info text are added. The
 * loader callbacks do nothing. The static helpers for feedback, rating, the data-protection email
 * and the info dialog take their context as an argument, so callers without an instance can use
 * them.
 */
package com.selbero.azimov.fragments;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.Loader;

import com.commonsware.cwac.merge.MergeAdapter;
import com.pritelor.analytics.events.AnalyticsEvent;
import com.pritelor.config.AppConfig;
import com.pritelor.config.InfoConfig;
import com.pritelor.core.app.AppInfo;
import com.pritelor.core.app.AppInfoFormatKt;
import com.pritelor.core.app.AppInfoProvider;
import com.pritelor.core.app.ProductBase;
import com.pritelor.screen.terms.TermsConfig;
import com.selbero.azimov.R;
import com.selbero.azimov.data.ThemeLookup;
import com.selbero.azimov.dialogs.InfoDialogFragment;
import com.selbero.azimov.game.GameActionType;
import com.selbero.azimov.game.GameApi;
import com.selbero.azimov.navigation.Nav;
import com.selbero.azimov.util.ActionDispatcher;
import com.selbero.azimov.util.ApiAuth;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.ShareHelper;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtils;
import com.selbero.azimov.view.AzimovImageView;
import com.selbero.azimov.view.AzimovTextView;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * About screen, built from the configured list of sections
 */
public class AboutFragment extends BaseCursorListFragment {

    /**
     * This is set at the start of isAnalyticsEnabled before any row is built, because every row
     * builder reads it to decide whether to add an icon.
     */
    boolean useIcons;

    /**
     * Addresses the email to the configured officer address. The subject is "re: " plus the event
     * code, so event code E1 gives "re: E1". The body opens with blank lines, then a separator and
     * the device id, cluster group, app code and event code, with ShareHelper tokens replaced.
     */
    public static void emailDataProtectionOfficer(Context c) {
        AppInfo appInfo = ProductBase.getInstance().getComponent(AppInfoProvider.class).buildInfo();
        String emailContactDataProtectionOfficer = c.getString(R.string.terms_of_service_contact_data_protection_officer_email);
        String subject = "re: " + appInfo.getEventCode();
        String title = c.getString(R.string.SEMANTICS_privacy_contact_data_protection_officer);


        String bodyText = "\n\n\n----\n" +
                "Device Id: " +appInfo.getDeviceId() + "\n" +
                "Cluster Group: " + appInfo.getClusterGroup() + "\n" +
                "App Code: " +appInfo.getAppCode() + "\n" +
                "Event Code: " +appInfo.getEventCode();

        bodyText = ShareHelper.replaceTokens(bodyText);

        Util.sendEmail(
                c,
                new String[]{emailContactDataProtectionOfficer},
                subject,
                bodyText,
                null,
                title
        );
    }

    /**
     * The view argument is unused; the signature lets the method serve as a click listener method
     * reference.
     */
    private static void openSettings(View view) {
        ActionDispatcher.post(new Nav("/settings"));
    }

    /**
     * Does nothing unless requireInternet returns true. Otherwise it tracks the analytics event,
     * opens the store listing and records the rate game action, in that order.
     */
    public static void rateThisApp(Activity a) {
        if (ApiAuth.requireInternet()) {
            ProductBase.getInstance().getAnalytics().track(new AnalyticsEvent("About This App", "Rate this App", ""));
            Util.openStoreListing(a, a.getString(R.string.rate_this_app) + "...");
            GameApi.getInstance().track(GameActionType.ABOUT_RATE);
        }
    }

    /**
     * An empty title from the section config falls back to the string resource. Every row builder
     * below follows the same pattern.
     */
    private void addTermsItem(MergeAdapter data, String title) {
        if (TextUtils.isEmpty(title)) {
            title = getAppContext().getString(R.string.view_terms_of_service_title);
        }

        ViewUtils.RowBuilder row = ViewUtils.RowBuilder.create(getActivity(), title);
        if(useIcons) {
            row.setIconResource(R.drawable.ic_view_terms_of_service);
        }

        data.addView(row.setOnClickListener(this::onTermsInfoClick)
                .build());
    }

    private void onTermsInfoClick(View v) {
        openTermsInfo(getActivity());
    }

    /**
     * The text is the page text followed, when the info_show_uuid flag is set, by two newlines and
     * the x_uuid string filled with the absolute value of the unique id's most significant bits.
     * For page "Hello" that gives "Hello\n\n" plus the id line. The text is rendered as HTML and
     * the row is added only when the result is non-empty.
     */
    private void addInfoText(MergeAdapter data) {
        String text = "";

        if(getResources().getBoolean(R.bool.info_show_uuid)) {
            try {
                UUID uuid = UUID.fromString(Util.getUniqueId(getActivity()));
                long mostSignificantBits = Math.abs(uuid.getMostSignificantBits());

                text += "\n" + "\n";
                text += getString(R.string.x_uuid, String.valueOf(mostSignificantBits));
            } catch(NullPointerException e) {
                getActivity().finish();
            }
        }

        String page = getPage();
        if(page != null) {
            text = page + text;
        }

        if(!TextUtils.isEmpty(text)) {
            AzimovTextView tv = new AzimovTextView(getActivity());
            ViewUtils.setHtmlText(text, tv);
            // Extra line spacing comes from a dimension resource, and 10dp padding is applied on
            // every side.
            float lineSpaceAdd = ThemeLookup.FloatBuilder.create(getActivity()).withResId(R.dimen.line_space_extra_description).getFloat();
            tv.setLineSpacing(lineSpaceAdd, 1);
            int padding = Util.dpToPx(10);
            tv.setPadding(padding, padding, padding, padding);
            data.addView(tv);
        }
    }

    private void addPrivacyEmailItem(MergeAdapter data, String title) {
        if (TextUtils.isEmpty(title)) {
            title = getAppContext().getString(R.string.SEMANTICS_privacy_contact_data_protection_officer);
        }

        ViewUtils.RowBuilder row = ViewUtils.RowBuilder.create(getActivity(), title);
        if(useIcons) {
            row.setIconResource(R.drawable.ic_contact_data_protection_officer);
        }

        data.addView(row.setOnClickListener(this::onPrivacyEmailClick)
                .build());
    }

    /**
     * This row matches the email item except for its click, which opens the officer's URI resource
     * instead of composing an email.
     */
    private void addPrivacyUriItem(MergeAdapter data, String title) {
        if (TextUtils.isEmpty(title)) {
            title = getAppContext().getString(R.string.SEMANTICS_privacy_contact_data_protection_officer);
        }

        ViewUtils.RowBuilder row = ViewUtils.RowBuilder.create(getActivity(), title);
        if(useIcons) {
            row.setIconResource(R.drawable.ic_contact_data_protection_officer);
        }

        data.addView(row.setOnClickListener(this::onPrivacyUriClick)
                .build());
    }

    private void addTellFriendItem(MergeAdapter data, String title) {
        if (TextUtils.isEmpty(title)) {
            title = getAppContext().getString(R.string.tell_a_friend);
        }

        ViewUtils.RowBuilder row = ViewUtils.RowBuilder.create(getActivity(), title);
        if(useIcons) {
            row.setIconResource(R.drawable.ic_social_tellafriend);
        }

        data.addView(row.setOnClickListener(this::onEmailClick)
                .build());
    }

    private void addPoweredByItem(MergeAdapter data, String title) {
        if (TextUtils.isEmpty(title)) {
            title = getAppContext().getString(R.string.powered_by_company);
        }

        ViewUtils.RowBuilder row = ViewUtils.RowBuilder.create(getActivity(), title);
        if(useIcons) {
            row.setIconResource(R.drawable.ic_social_eventbase);
        }

        data.addView(row.setOnClickListener(this::onPoweredByClick)
                .build());
    }

    private void onPoweredByClick(View v) {
        openPoweredByWebsite();
    }

    private void openPoweredByWebsite() {
        if (ApiAuth.requireInternet()) {
            String url = getString(R.string.powered_by_website);
            if (!TextUtils.isEmpty(url)) {
                Util.openUrl(getActivity(), url);
            }
        }
    }

    private void addSettingsItem(MergeAdapter data, String title) {
        if (TextUtils.isEmpty(title)) {
            title = getAppContext().getString(R.string.app_preferences);
        }

        // The settings row is skipped entirely when SettingsFragment reports there are no settings
        // to show.
        if (SettingsFragment.hasAnySetting(getAppContext())) {
            ViewUtils.RowBuilder row = ViewUtils.RowBuilder.create(getActivity(), title);
            if(useIcons) {
                row.setIconResource(R.drawable.ic_social_settings);
            }

            data.addView(row.setOnClickListener(AboutFragment::openSettings).build());
        }
    }

    private void addRateItem(MergeAdapter data, String title) {
        if (TextUtils.isEmpty(title)) {
            title = getAppContext().getString(R.string.rate_this_app);
        }

        // This method reads the icon flag from config into a local instead of using the field.
        boolean useIcons = AppConfig.isAboutSectionsShowLeftImage();
        ViewUtils.RowBuilder row = ViewUtils.RowBuilder.create(getActivity(), title);
        if(useIcons) {
            row.setIconResource(R.drawable.ic_social_rate);
        }

        data.addView(row.setOnClickListener(this::onRateClick)
                .build());
    }

    private void onRateClick(View v) {
        rateThisApp(getActivity());
    }

    private void addFeedbackItem(MergeAdapter data, String title) {
        if (TextUtils.isEmpty(title)) {
            title = getAppContext().getString(R.string.send_feedback);
        }

        ViewUtils.RowBuilder row = ViewUtils.RowBuilder.create(getActivity(), title);
        if(useIcons) {
            row.setIconResource(R.drawable.ic_social_feedback);
        }

        data.addView(row.setOnClickListener(this::onFeedbackClick)
                .build());
    }

    private void onFeedbackClick(View v) {
        sendFeedback(getActivity());
    }

    /**
     * The subject and body are token-replaced, and the device-info footer is appended afterwards,
     * so the footer is not token-processed. The analytics event is tracked before the email intent
     * and the game action after it.
     */
    public static void sendFeedback(Context c) {
        String feedbackMailText = InfoConfig.feedbackBody();
        String feedbackSubject = ShareHelper.replaceTokens(InfoConfig.feedbackSubject());

        String bodyText = ShareHelper.replaceTokens(feedbackMailText);

        String footer = AppInfoFormatKt.formatDeviceInfo(ProductBase.getInstance().getComponent(AppInfoProvider.class).buildInfo());
        bodyText += footer;

        AnalyticsEvent ev = new AnalyticsEvent("About This App", "Send Feedback", "");

        ProductBase.getInstance().getAnalytics().track(ev);
        Util.sendEmail(
                c,
                new String[]{InfoConfig.feedbackEmail()},
                feedbackSubject,
                bodyText,
                null,
                c.getString(R.string.send_feedback)
        );

        GameApi.getInstance().track(GameActionType.ABOUT_SEND_FEEDBACK);
    }

    /**
     * Both an image URL and a fallback website icon are set, and the icon is set whatever useIcons
     * holds. Clicks go through openUrl, which checks connectivity and ignores an empty url.
     */
    protected void addLinkItem(MergeAdapter data, String title, final String url, String img) {
        data.addView(ViewUtils.RowBuilder.create(getActivity(), title)
                .setImageUrl(img)
                .setIconResource(R.drawable.ic_social_website)
                .setOnClickListener(v -> openUrl(url, v))
                .build());
    }

    /**
     * The rows appear in a fixed order, each guarded by its own config flag. When terms are
     * enabled, both the terms row and the officer email row are added.
     */
    private void addDefaultItems(MergeAdapter data) {
        if (AppConfig.isAboutDisplayAppSettings()) {
            addSettingsItem(data, null);
        }
        if (AppConfig.isAboutDisplayRateThisApp()) {
            addRateItem(data, null);
        }
        if (AppConfig.isAboutDisplayTellAFriend()) {
            addTellFriendItem(data, null);
        }
        if (AppConfig.isAboutDisplaySendFeedback()) {
            addFeedbackItem(data, null);
        }
        if (AppConfig.isAboutDisplayPoweredBy()) {
            addPoweredByItem(data, null);
        }
        if(new TermsConfig().isTermsEnabled()){
            addTermsItem(data, null);
            addPrivacyEmailItem(data, null);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle arguments) {
        // Returning null means no cursor is loaded; the list is built directly in
        // isAnalyticsEnabled.
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // not used
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // not used
    }

    /**
     * A subclass can override this to supply different text for addInfoText; a null return leaves
     * only the optional id line.
     */
    protected String getPage() {
        // use info string
        return InfoConfig.infoText();
    }

    /**
     * AbsListView layout params are needed because the view goes into a list adapter. MATCH_PARENT
     * width with adjustViewBounds lets the logo scale to the full width while keeping its aspect
     * ratio.
     */
    protected void addInfoImage(MergeAdapter data) {
        ImageView imageView = new AzimovImageView(getActivity());
        imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setImageDrawable(ThemeLookup.DrawableBuilder.create(getActivity()).withResId(R.drawable.info_res_info_logo).getDrawable());
        imageView.setAdjustViewBounds(true);
        data.addView(imageView);
    }

    @Override
    protected void isAnalyticsEnabled() {
        MergeAdapter data = new MergeAdapter();
        useIcons = AppConfig.isAboutSectionsShowLeftImage();

        // The literal argument lists the info image, action list and info text, the same three
        // sections as the fallback below.
        String aboutSections = AppConfig.getAboutSections("[{\"type\":\"info_image\"}, {\"type\":\"action_list\"}, {\"type\":\"info_text\"}]");
        boolean itemsAdded = false;
        try {
            JSONArray sections = new JSONArray(aboutSections);
            for (int i = 0; i < sections.length(); i++) {
                JSONObject section = sections.getJSONObject(i);

                // getString throws when "type" is missing. That ends the whole loop through the
                // catch below, keeping rows already added and the current itemsAdded value.
                String type = section.getString("type");
                String title = section.optString("title");

                // Types are mapped in two steps. Unknown strings leave -1, which reaches default
                // and continues, so they never set itemsAdded.
                int eventType = -1;
                switch (type) {
                    case "info_image":
                        eventType = 0;
                        break;
                    case "settings":
                        eventType = 1;
                        break;
                    case "ratethisapp":
                        eventType = 2;
                        break;
                    case "tellafriend":
                        eventType = 3;
                        break;
                    case "sendfeedback":
                        eventType = 4;
                        break;
                    case "view_terms_of_service":
                        eventType = 5;
                        break;
                    case "contact_data_protection_officer_email":
                        eventType = 6;
                        break;
                    case "contact_data_protection_officer_url":
                        eventType = 7;
                        break;
                    case "poweredby":
                        eventType = 8;
                        break;
                    case "action_list":
                        eventType = 9;
                        break;
                    case "info_text":
                        eventType = 10;
                        break;
                    case "custom":
                        eventType = 11;
                        break;
                    case "url":
                        eventType = 12;
                        break;
                }

                switch (eventType) {
                    case 0:
                        addInfoImage(data);
                        break;
                    case 1:
                        addSettingsItem(data, title);
                        break;
                    case 2:
                        addRateItem(data, title);
                        break;
                    case 3:
                        addTellFriendItem(data, title);
                        break;
                    case 4:
                        addFeedbackItem(data, title);
                        break;
                    case 5:
                        addTermsItem(data, title);
                        break;
                    case 6:
                        addPrivacyEmailItem(data, title);
                        break;
                    case 7:
                        addPrivacyUriItem(data, title);
                        break;
                    case 8:
                        addPoweredByItem(data, title);
                        break;
                    case 9:
                        addDefaultItems(data);
                        break;
                    case 10:
                        addInfoText(data);
                        break;
                    case 11:
                    // Custom and url sections share one path. The title comes from "text" or else
                    // "title"; the link from "url", then "link_url", then "link"; and the image
                    // from "icon_url" or else "picture_url".
                    case 12:
                        // link is custom
                        String linkTitle = section.optString("text");
                        if (TextUtils.isEmpty(linkTitle)) {
                            linkTitle = section.optString("title");
                        }

                        String url = section.optString("url");
                        if (TextUtils.isEmpty(url)) {
                            url = section.optString("link_url");
                        }
                        if (TextUtils.isEmpty(url)) {
                            url = section.optString("link");
                        }

                        String image = section.optString("icon_url");
                        if (TextUtils.isEmpty(image)) {
                            image = section.optString("picture_url");
                        }

                        addLinkItem(data, linkTitle, url, image);
                        break;
                    default:
                        continue;
                }
                // This is set for any recognised type, even when its add method adds nothing, as
                // with a settings section when there are no settings. The defaults therefore
                // appear only when no type was recognised: [{"type":"foo"}] gives the default
                // layout.
                itemsAdded = true;
            }
        } catch(JSONException e) {
            // A parse error is only logged. Rows added before it stay, and the defaults are added
            // only if none of the sections read so far was recognised.
            Logger.logError("About_Fragment", e.getMessage());
        }

        if(!itemsAdded) {
            // no valid about, add default
            addInfoImage(data);
            addDefaultItems(data);
            addInfoText(data);
        }

        setListAdapter(data);
        Nav nav = getNavigation();
        // When the screen was opened with the "send_feedback" action, the feedback email is
        // started right away with the app context, after the list adapter is in place.
        if (nav != null && TextUtils.equals(nav.getAction(), "send_feedback")) {
            sendFeedback(getAppContext());
        }
    }

    private void onPrivacyEmailClick(View v) {
        Context c = getActivity();
        emailDataProtectionOfficer(c);
    }

    private void onPrivacyUriClick(View v) {
        openPrivacyUri(getActivity());
    }

    private void openPrivacyUri(Context c) {
        String privacyUri = c.getString(R.string.terms_of_service_contact_data_protection_officer_uri);
        // The row's click does nothing when the URI string resource is empty; openTermsInfo below
        // follows the same rule.
        if (!TextUtils.isEmpty(privacyUri)) {
            Util.openUrl(getActivity(), privacyUri);
        }
    }

    private void openTermsInfo(Context c) {
        String infoUri = c.getString(R.string.terms_of_service_more_info_uri);
        if (!TextUtils.isEmpty(infoUri)) {
            Util.openUrl(getActivity(), infoUri);
        }
    }

    private void onEmailClick(View v) {
        showInfoDialog(getActivity());
    }

    /**
     * The activity passed in must be a FragmentActivity for the cast to succeed. The dialog is
     * shown with an empty tag.
     */
    public static void showInfoDialog(Activity a) {
        InfoDialogFragment newFragment = new InfoDialogFragment();
        newFragment.show(((FragmentActivity) a).getSupportFragmentManager(), "");
    }

    private void openUrl(String url, View v) {
        // Both the connectivity check and a non-empty url are required before LinkOpener is asked
        // to open the link.
        if (ApiAuth.requireInternet()) {
            if (!TextUtils.isEmpty(url)) {
                Util.LinkOpener.create(getActivity(), url).open();
            }
        }
    }
}
