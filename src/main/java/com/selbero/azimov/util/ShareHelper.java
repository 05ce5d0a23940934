/*
 * Builds a clickable share row and offers small share helpers. The row's title, subtitle and icon
 * are chosen from the style and the data's table name. Its click handler runs the share for that
 * style, records a game action for the data, and then sends one analytics event named after the
 * style. replaceTokens fills {:key:} placeholders from Settings, and the email and SMS helpers
 * hand off to Util.
 */
package com.selbero.azimov.util;


import com.selbero.azimov.R;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pritelor.analytics.events.AnalyticsEvent;
import com.pritelor.config.LocalizedStrings;
import com.pritelor.core.app.ProductBase;
import com.selbero.azimov.Settings;
import com.selbero.azimov.data.ResourceHelper;
import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.data.DetailsDisplayQueries.DetailsStyle;
import com.selbero.azimov.data.DetailsDisplayQueries.StyleProvider;
import com.facebook.FacebookException;
import com.selbero.azimov.game.GameActionType;
import com.selbero.azimov.game.GameApi;
import com.selbero.azimov.interfaces.FinishCallback;
import com.selbero.azimov.services.FacebookApi;
import com.selbero.azimov.services.LinkedIn;
import com.selbero.azimov.util.ViewUtils.HeaderBuilder;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Deprecated
public class ShareHelper {

    /**
     * Builds a clickable row that shares the given data in the given style.
     */
    public static View buildShareRow(final FragmentActivity activity,
                                     String header,
                                     final StyleProvider style,
                                     final DataObject data, int margin, final String trackingTag, Drawable background) {

        // The row layout must contain content_layout, divider, header_layout, title, subtitle and
        // thumbnail, and content_layout and divider must use LinearLayout params; otherwise the
        // lookups and casts below fail.
        View row = View.inflate(activity, R.layout.row_2lines, null);

        //SET bg
        View contentLayout = row.findViewById(R.id.content_layout);

        if (background != null) {
            ResourceHelper.setBackground(contentLayout, background);
        }

        // The same side margin is applied to the content and the divider, and the header gets it
        // as side padding.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
        lp.setMargins(margin, 0, margin, 0);

        LinearLayout.LayoutParams lpDiv = (LinearLayout.LayoutParams) row.findViewById(R.id.divider).getLayoutParams();
        lpDiv.setMargins(margin, 0, margin, 0);

        LinearLayout headerLayout = (LinearLayout) row.findViewById(R.id.header_layout);
        if (!TextUtils.isEmpty(header)) {
            headerLayout.addView(HeaderBuilder.create(activity, header).setStartText("details_").setSidePadding(margin).build());
        }

        TextView titleTv = (TextView) row.findViewById(R.id.title);
        // Strings are looked up for the data's table first; an empty result falls back to the
        // event-wide string for the same style.
        String title =   LocalizedStrings.getDetailTitle(data.getTableName(), style.toString());
        titleTv.setText(TextUtils.isEmpty(title) ? LocalizedStrings.getEventDetailTitle(style.toString()) : title);

        TextView subtitleTv = (TextView) row.findViewById(R.id.subtitle);
        String subtitle = LocalizedStrings.getDetailSubtitle(data.getTableName(), style.toString());
        if (TextUtils.isEmpty(subtitle)) {
            subtitle = LocalizedStrings.getEventDetailSubtitle(style.toString());
        }
        // The subtitle is hidden rather than left blank when both lookups come back empty.
        if (TextUtils.isEmpty(subtitle)) {
            subtitleTv.setVisibility(View.GONE);
        } else {
            subtitleTv.setVisibility(View.VISIBLE);
            subtitleTv.setText(subtitle);
        }

        // Each of the five share styles has its own icon; any other style leaves the id at 0.
        int imageResId = 0;
        if (style.equals(DetailsStyle.SHARE_TWITTER)) {
            imageResId = R.drawable.twitter_post;
        } else if (style.equals(DetailsStyle.SHARE_FACEBOOK)) {
            imageResId = R.drawable.facebook_post;
        } else if (style.equals(DetailsStyle.SHARE_LINKEDIN)) {
            imageResId = R.drawable.linkedin_icon;
        } else if (style.equals(DetailsStyle.SHARE_EMAIL)) {
            imageResId = R.drawable.email_icon;
        } else if (style.equals(DetailsStyle.SHARE_SMS)) {
            imageResId = R.drawable.sms;
        }

        ImageView thumbnail = (ImageView) row.findViewById(R.id.thumbnail);
        thumbnail.setImageResource(imageResId);
        thumbnail.setVisibility(View.VISIBLE);
        row.setClickable(true);

        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (style.equals(DetailsStyle.SHARE_TWITTER)) {
                    String shareText = data.getTwitterShareMessage(activity);
                    share(activity, shareText);
                    GameApi.getInstance().trackSerial(GameActionType.SHARE_TWITTER, data);

                } else if (style.equals(DetailsStyle.SHARE_FACEBOOK)) {
                    // A FacebookException from the first share attempt starts a login. The share
                    // is retried once, only if the login callback reports true, and a second
                    // failure is only logged.
                    try {
                        FacebookApi.getInstance().shareContent(data);
                    } catch (FacebookException fe) {
                        FacebookApi.getInstance().login(activity, new FinishCallback() {

                            @Override
                            public void onFinish(Boolean result) {
                                if (result != null && result) {
                                    try {
                                        FacebookApi.getInstance().shareContent(data);
                                    } catch (FacebookException fe) {
                                        Logger.error("ShareUtil", "Facebook error", fe);
                                    }
                                }
                            }
                        });
                    }
                    // The game action is recorded as soon as the share starts, even when the share
                    // waits on login or later fails.
                    GameApi.getInstance().trackSerial(GameActionType.SHARE_FACEBOOK, data);

                } else if (style.equals(DetailsStyle.SHARE_LINKEDIN)) {
                    LinkedIn.shareEvent(activity, data);
                    GameApi.getInstance().trackSerial(GameActionType.SHARE_LINKEDIN, data);

                } else if (style.equals(DetailsStyle.SHARE_EMAIL)) {
                    shareByEmail(activity, data.getShareSubject(activity), data.getShareMessage(activity));
                    GameApi.getInstance().trackSerial(GameActionType.SHARE_EMAIL, data);
                } else if (style.equals(DetailsStyle.SHARE_SMS)) {
                    shareBySms(activity, data.getShareMessage(activity));
                    GameApi.getInstance().trackSerial(GameActionType.SHARE_SMS, data);
                }

                // The action name is the style text after its first six characters, with the first
                // letter in upper case and the rest in lower case: a style whose toString() is
                // "SHARE_TWITTER" gives "Twitter". Styles of six characters or fewer give an empty
                // name. The analytics event is still sent for any style, including ones that no
                // branch above handled.
                String actionName = "";
                if (style.toString().length() > 6) {
                    actionName = Character.toUpperCase(style.toString().charAt(6)) + style.toString().substring(7).toLowerCase();
                }

                ProductBase.getInstance().getAnalytics().track(new AnalyticsEvent(trackingTag, "Share", actionName));
            }
        });

        return row;
    }

    /**
     * Replaces {:key:} tokens with their settings value; null becomes an empty string.
     */
    public static String replaceTokens(String text) {
        // A null text gives an empty string. Each token found is replaced everywhere it occurs,
        // and a token whose setting is empty stays as written. The matcher keeps scanning the
        // original text, so replacement values are never rescanned for tokens. With a setting city
        // = "Oslo", "Meet in {:city:}" becomes "Meet in Oslo".
        if (null != text) {
            Pattern p = Pattern.compile("\\{:([\\w]+):\\}");
            Matcher m = p.matcher(text);
            while (m.find()) {
                String tag = m.group();
                // Stripping the braces and colons leaves only the key: "{:city:}" gives "city".
                String key = tag.replace("{:", "").replace(":}", "");
                String replacement = Settings.getString(key);
                if (!TextUtils.isEmpty(replacement)) {
                    text = text.replace(tag, replacement);
                }
            }
        } else {
            text = "";
        }
        return text;
    }

    public static void share(FragmentActivity view, String shareText) {
        shareWithTitle(view, shareText, null);
    }

    public static void shareWithTitle(FragmentActivity view, String shareText, String title) {
        // does nothing
    }

    public static void shareBySms(Activity activity, String text) {

        Util.sendSms(activity, null, text);
    }

    public static void shareByEmail(Context context, String subject, String text) {
        shareByEmailWithFile(context, subject, text, null);
    }

    public static void shareByEmailWithFile(Context context, String subject, String text, File attachment) {
        // No recipient is passed, and the last argument is the localized Share string followed by
        // "...".
        Util.sendEmail(context, null, subject, text, attachment, context.getString(R.string.Share)+"...");
    }
}
