/*
 * Builds share texts for one data object (Twitter, email, SMS, Facebook, LinkedIn) from templates
 * stored in Settings. Each getter forms a key from typeKey. lookupTemplate then expands the
 * template against the object, swaps {:key:} placeholders for setting values, and strips any URL
 * that still holds a placeholder. The LinkedIn getters fall back to the Facebook template when
 * theirs is empty.
 */
package com.selbero.azimov.data;

import android.content.Context;
import android.text.TextUtils;

import com.selbero.azimov.Settings;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SemanticsDetail {

    private final DataObject type;
    private final Context context;
    private final String typeKey;

    public SemanticsDetail(Context context, DataObject type) {
        this.context = context;
        this.type = type;

        // Type name "event_type" uses the key part "index"; other names are lowercased, so
        // "Session" gives keys like SEMANTICS_detail_session_email_msg_body.
        this.typeKey = this.type.getTypeName().equals("event_type") ? "index" :
                this.type.getTypeName().toLowerCase();
    }

    private String lookupTemplate(String key) {
        String template = Settings.getString(key, null);

        // A missing template yields an empty string rather than null, which is what the LinkedIn
        // fallbacks test with TextUtils.isEmpty.
        if (template == null) {
            return "";
        }

        String imploedTemplate = replacePlaceholders(type.expandTemplate(context, template, null, false));

        // URLs that still carry an unresolved placeholder are removed
        Pattern newUrlsPattern = Pattern.compile("http.*\\{:(\\w+\\.?\\w*):\\}");
        Matcher matcher = newUrlsPattern.matcher(imploedTemplate);

        while (matcher.find()) {
            String url = matcher.group();
            imploedTemplate = imploedTemplate.replace(url, "");
        }

        return imploedTemplate;
    }

    // Replaces each {:key:} with the setting stored under that key, when it is not empty
    private static String replacePlaceholders(String input) {
        if (input != null) {
            Pattern imagesUrlPattern = Pattern.compile("\\{:([\\w]+):\\}");
            Matcher matcher = imagesUrlPattern.matcher(input);

            // Keys are word characters only. An empty or unset setting leaves the placeholder in
            // place so lookupTemplate can strip its URL. The matcher scans the unchanged original
            // string, so replacing in input does not shift later matches.
            while (matcher.find()) {
                String placeholder = matcher.group();
                String key = placeholder.replace("{:", "").replace(":}", "");
                String value = Settings.getString(key);

                if (!TextUtils.isEmpty(value)) {
                    input = input.replace(placeholder, value);
                }
            }

            return input;
        } else {
            return "";
        }
    }

    public String getTwitterMessageBody() {
        return lookupTemplate("SEMANTICS_detail_" + typeKey + "_twitter_msg_body");
    }

    public String getEmailMessageSubject() {
        return lookupTemplate("SEMANTICS_detail_" + typeKey + "_email_msg_subject");
    }

    public String getEmailMessageBody() {
        return lookupTemplate("SEMANTICS_detail_" + typeKey + "_email_msg_body");
    }

    public String getSmsMessageBody() {
        return lookupTemplate("SEMANTICS_detail_" + typeKey + "_sms_msg_body");
    }

    public String getFacebookMessageDescription() {
        return lookupTemplate("SEMANTICS_detail_" + typeKey + "_facebook_msg_description");
    }

    public String getFacebookMessageTitle() {
        return lookupTemplate("SEMANTICS_detail_" + typeKey + "_facebook_msg_title");
    }

    public String getFacebookMessageLink() {
        return lookupTemplate("SEMANTICS_detail_" + typeKey + "_facebook_msg_link");
    }

    public String getLinkedinMessageDescription() {
        String message = lookupTemplate("SEMANTICS_detail_" + typeKey + "_linkedin_msg_description");

        if (TextUtils.isEmpty(message)) {
            return lookupTemplate("SEMANTICS_detail_" + typeKey + "_facebook_msg_description");
        }

        return message;
    }

    public String getLinkedinMessageTitle() {
        String message = lookupTemplate("SEMANTICS_detail_" + typeKey + "_linkedin_msg_title");

        if (TextUtils.isEmpty(message)) {
            return lookupTemplate("SEMANTICS_detail_" + typeKey + "_facebook_msg_title");
        }

        return message;
    }

    public String getLinkedinMessageLink() {
        String message = lookupTemplate("SEMANTICS_detail_" + typeKey + "_linkedin_msg_link");

        if (TextUtils.isEmpty(message)) {
            return lookupTemplate("SEMANTICS_detail_" + typeKey + "_facebook_msg_link");
        }

        return message;
    }
}
