/*
 * Handles a plain favorite tap: unless a conflict dialog takes over, it toggles the binding, runs
 * the calendar step, updates tags, may show a login or rating prompt, requests feedback for events
 * and triggers a favorite sync. The tap count and the times of earlier rating prompts are kept in
 * UserPrefs under "times_tapped" and "rating_prompt_times" and read back on each tap, which paces
 * both prompts.
 */
package com.selbero.azimov.favorite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.pritelor.config.AppConfig;
import com.pritelor.config.LocalizedStrings;
import com.pritelor.core.app.ProductBase;
import com.selbero.azimov.R;
import com.selbero.azimov.data.Event;
import com.selbero.azimov.data.UserPrefs;
import com.selbero.azimov.favorites.EventFavorites;
import com.selbero.azimov.model.FavoriteBinding;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.FavoriteSyncApi;
import com.selbero.azimov.services.TagSyncService;
import com.selbero.azimov.enums.FavoriteStatus;
import com.selbero.azimov.util.ArrayUtils;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.view.FavoriteView;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class FavoriteTapAction extends FavoriteActionBase
{
    /**
     * Conflict dialogs for plain favorites follow this configuration flag instead of the base
     * class's fixed false.
     */
    protected boolean isDialogEnabled()
    {
        return AppConfig.isConflictFavoriteCheckEnable();
    }

    public FavoriteTapAction(FavoriteBinding favoriteBinding, FragmentActivity baseActivity,
            FavoriteView favoriteView)
    {
        super(favoriteBinding, baseActivity, favoriteView);
    }

    /**
     * prompt user for market rating at most once per day, up to a configured
     * number of times, with a cooldown based on the number of taps
     */
    private static void promptRating(int times, Activity context)
    {
        int ratingCooldown = AppConfig.getRatingPromptAttempts();
        String times_s = UserPrefs.getDefault().getString("rating_prompt_times",
                "");
        // The stored value is the bracket-stripped Arrays.toString output, such as "t1, t2", so
        // entries after the first carry a leading space that the trim below removes; an empty
        // value means no earlier prompt.
        String[] arr = TextUtils.isEmpty(times_s) ? new String[0] : times_s
                .split(",");

        int max_times = AppConfig.getNumberOfTimesToPromptFromFavoriting();
        // Once as many prompts as configured have been recorded, no further prompt is shown.
        if (arr.length < max_times)
        {
            boolean outside24hr = true;
            // Any recorded prompt less than 24 hours old blocks prompting; blank entries count as
            // time 0 and never block.
            for (String t_s : arr)
            {
                long t = TextUtils.isEmpty(t_s.trim()) ? 0 : Long.parseLong(t_s.trim());
                if (t + (1000 * 60 * 60 * 24) > System.currentTimeMillis())
                {
                    outside24hr = false;
                }
            }

            // The threshold is ratingCooldown times (earlier prompts + 1). Example with
            // ratingCooldown 5: the first prompt needs 5 taps, after one recorded prompt 10, after
            // two 15; times != 0 keeps a zero count from passing when ratingCooldown is 0.
            boolean ratingCooldownOver = times >= (ratingCooldown + (arr.length * ratingCooldown));
            boolean shouldPrompt = outside24hr && ratingCooldownOver && times != 0;

            if (shouldPrompt)
            {
                DialogFragment dialog = Util.getMarketPrompt();
                // The timestamp is recorded only when the dialog was really shown, so a missing
                // prompt or a non-FragmentActivity context uses up no attempt.
                if (dialog != null && context instanceof FragmentActivity)
                {
                    dialog.show(((FragmentActivity) context).getSupportFragmentManager(),
                            "rating");
                    String updated = java.util.Arrays.toString(ArrayUtils
                            .concat(arr,
                                    new String[]
                                    { ("" + System
                                            .currentTimeMillis()) }));
                    // Strips the surrounding brackets from Arrays.toString to get the
                    // comma-separated form that is parsed above.
                    String updated_s = updated.substring(1,
                            updated.length() - 1);
                    UserPrefs.getDefault().putString("rating_prompt_times",
                            updated_s);
                }

            }
        }
    }

    private void syncFavorites()
    {
        // Sync runs only for a logged-in user when sync is available; null passes no completion
        // callback.
        if (AttendeeApi.getInstance().isLoggedIn()
                && FavoriteSyncApi.getInstance().isSyncAvailable())
            FavoriteSyncApi.getInstance().syncWhenAllowed(null);
    }

    @Override
    protected void onFavoriteTap(final View unused_view)
    {
        if (!handleConflictsIfAny())
        {
            // Mode 2 toggle without a listener; the returned new state drives the calendar step,
            // the prompts and the feedback below.
            final FavoriteStatus state = favorite.toggle(null, activity, 2);
            if (FavoriteStatus.FAVORITED.equals(state))
                promptCalendarAdd();
            else
                addToCalendar();

            Set<String> tags = new HashSet<String>();
            TagSyncService tagSyncService = ProductBase.getInstance()
                    .getComponent(TagSyncService.class);
            // Tags always include the serial and name; favoriting adds category names and calls
            // applyTags, any other result calls replaceTags with just serial and name.
            if (tagSyncService.isEnabled())
            {
                tags.add(favorite.getDataObject().getSerial() + "");
                tags.add(favorite.getDataObject().getName());
                if (favorite.isFavorite())
                {
                    String catNames = (favorite.getDataObject().getCategoryNames());
                    if (!TextUtils.isEmpty(catNames))
                    {
                        // Category names come as one comma-separated string; each part becomes a
                        // tag as is, without trimming.
                        Collections.addAll(tags, catNames.split(","));
                    }
                    tagSyncService.applyTags(tags);
                }
                else
                {
                    tagSyncService.replaceTags(tags);
                }
            }

            boolean isFavorite = state.equals(FavoriteStatus.FAVORITED);
            if (isFavorite)
            {

                // Only a tap that ends in FAVORITED increments the stored tap count.
                int times_tapped = UserPrefs.getDefault().getInt("times_tapped",
                        0) + 1;

                UserPrefs.getDefault().putInt("times_tapped", times_tapped);
                int loginAttempt = AppConfig.getLoginPromptAttempts();

                boolean shouldLogin = !AttendeeApi.getInstance()
                        .isLoggedIn() && loginAttempt > 0 && FavoriteSyncApi
                        .getInstance().isSyncEnabled();

                // Login is offered on the first favorite and then on every loginAttempt-th one;
                // loginAttempt > 0 is checked first, so the modulo never divides by zero. Example
                // with loginAttempt 3: taps 1, 3, 6, 9.
                shouldLogin = shouldLogin
                        && (times_tapped == 1 || (times_tapped % loginAttempt) == 0);
                if (shouldLogin)
                {
                    View dialog_favorite = LayoutInflater.from(activity)
                            .inflate(R.layout.dialog_favorite_login, null);

                    ((TextView) dialog_favorite.findViewById(R.id.title))
                            .setText(LocalizedStrings.getLoginPromptTitle());

                    ((TextView) dialog_favorite.findViewById(R.id.subtitle))
                            .setText(LocalizedStrings
                                    .getLoginPromptSubtitle());

                    new AlertDialog.Builder(activity)
                            .setTitle(R.string.dialog_fav_title)
                            .setView(dialog_favorite)
                            .setPositiveButton(R.string.dialog_fav_btn_login,
                                    new DialogInterface.OnClickListener()
                                    {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialog, int which)
                                        {
                                            AttendeeApi.getInstance()
                                                    .startLoginFlow(
                                                            activity,
                                                            null);
                                        }

                                    })
                            .setNegativeButton(R.string.dialog_not_now, null)
                            .create().show();
                } else
                {
                    // Rating is only considered on taps where no login prompt is shown.
                    promptRating(times_tapped, activity);
                }
            }
            if (favorite.getDataObject() instanceof Event)
            {
                // Feedback is requested for events in both directions, carrying whether the item
                // is now favorited.
                EventFavorites.requestFeedback(favorite.getDataObject().getSerial(),
                        isFavorite);
            }

            syncFavorites();
        }
    }
}
