/*
 * Makes the hashtags in message titles clickable without underline, extracts hashtags from text,
 * loads a message's image and checks the last social message seen. linkifyHashtags marks each
 * occurrence of each of the message's tags in its title; a click posts a Nav to '/psn', filtered
 * and titled by that tag, through ActionDispatcher. suffix and lastMessageKey build a preference
 * key per id, and isLastMessage compares the stored value under that key with an event id.
 */
package com.selbero.azimov.util;

import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;

import com.selbero.azimov.R;
import com.selbero.azimov.data.Message;
import com.selbero.azimov.data.UserPrefs;
import com.selbero.azimov.navigation.Nav;
import com.selbero.azimov.navigation.Picture;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HashtagSpans {

    public static SpannableString linkifyHashtags(final Message message) {
        String msg = message.getTitle();
        if (msg == null) {
            msg = "";
        }

        msg += " ";

        SpannableString ss = new SpannableString(msg);
        // Matching runs on a lowercase copy, while the spans go on the original-case string; the
        // positions agree as long as lowercasing keeps the length.
        String msgLow = msg.toLowerCase();
        List<String> tags = message.getTags();
        for (int i = 0; i < tags.size(); ++i) {
            String tag = tags.get(i);
            int start = msgLow.indexOf("#" + tag);
            while (start >= 0) {
                // The span covers the '#' itself, but the click text leaves it out; for example,
                // '#fun' at index 4 spans 4 to 8, and tagText is 'fun'.
                final int tagStart = start + 1; // skip hash
                final int end = tagStart + tag.length();
                final String tagText = msgLow.substring(tagStart, end);
                ss.setSpan(new ClickableSpan() {

                    @Override
                    public void onClick(View widget) {
                        Nav navigation = new Nav("/psn");
                        navigation.setSomeFilters(tagText);
                        navigation.setTitle("#" + tagText);
                        ActionDispatcher.post(navigation);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                    }
                }, start, end, 0);
                // Searching resumes from end, so the loop always moves forward and finds later
                // repeats of the same tag.
                start = msgLow.indexOf("#" + tag, end);
            }
        }
        return ss;
    }

    /**
     * Returns the word characters after each '#'; for example, 'hi #a_b #c!' gives [a_b, c].
     */
    public static List<String> extractHashtags(String msgText) {
        List<String> tags = new ArrayList<>();
        String pattern = "#(\\w+)";
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(msgText);
        while (m.find()) {
            tags.add(m.group(1));
        }
        return tags;
    }

    /**
     * A primary image loads as a circle with a placeholder; otherwise the subtitle is used as the
     * URL, and an empty subtitle clears the view instead.
     */
    public static void loadSocialImage(Message message, ImageView view) {
        Picture picture = message.getPrimaryImage();
        String fullUrl = message.getSubtitle();
        ImageUtils.ImageLoader loader;
        if (picture != null) {
            loader = ImageUtils.ImageLoader
                    .of(view, picture)
                    .placeholder(R.drawable.psn_placeholder_photo)
                    .circular(true);
        } else {
            if (TextUtils.isEmpty(fullUrl)) {
                view.setImageDrawable(null);
                return;
            }
            loader = ImageUtils.ImageLoader.of(view, fullUrl);
        }

        loader.load();
    }

    /**
     * Letters, digits and '_' continue a word; any other character counts as a break.
     */
    public static boolean isWordBreak(char ch) {
        return !Character.isLetterOrDigit(ch) && ch != '_';
    }

    /**
     * True only when the preference under lastMessageKey(id) equals eventId; a missing preference
     * reads as "".
     */
    public static boolean isLastMessage(String id, String eventId) {
        String key = lastMessageKey(id);
        return TextUtils.equals(eventId, UserPrefs.getDefault().getString(key, ""));
    }

    public static String suffix(String id) {
        return TextUtils.isEmpty(id) ? "" : "_" + id;
    }

    /**
     * For example, id '42' gives 'last_social_message_id_42', and a null or empty id gives the
     * bare prefix.
     */
    public static String lastMessageKey(String id) {
        return "last_social_message_id" + suffix(id);
    }
}
