/*
 * Favorite tap that first shows a one-time explanatory popup when an unfavorited item is tapped,
 * then runs the normal FavoriteTapAction flow. The popup is built in code from an icon and a
 * message. It only appears when a configuration flag is on and a GlobalSettings flag is still set,
 * and that settings flag is cleared after the first display.
 */
package com.selbero.azimov.favorite;

import android.app.AlertDialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pritelor.config.AppConfig;
import com.selbero.azimov.R;
import com.selbero.azimov.data.GlobalSettings;
import com.selbero.azimov.data.ThemeLookup;
import com.selbero.azimov.model.FavoriteBinding;
import com.selbero.azimov.enums.FavoriteStatus;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.view.AzimovTextView;
import com.selbero.azimov.view.FavoriteView;

public class RankingFavoriteAction extends FavoriteTapAction
{

    public RankingFavoriteAction(FavoriteBinding favoriteBinding,
            FragmentActivity baseActivity,
            FavoriteView favoriteView)
    {
        super(favoriteBinding, baseActivity, favoriteView);
    }

    /**
     * Private, so it does not replace FavoriteTapAction's private syncFavorites; the parent flow
     * still runs its own sync, and this method only shows the popup when onFavoriteTap below calls
     * it.
     */
    private void syncFavorites()
    {
        if (AppConfig.isFavoriteDegreeShowPopup())
        {
            GlobalSettings settings = GlobalSettings.getInstance();
            // Defaults to true, so the popup appears on the first qualifying tap and never again
            // once the flag is written false below.
            if (settings.getBoolean("RANKING_POPUP_firsttime", true))
            {
                LinearLayout content = new LinearLayout(activity);
                content.setOrientation(LinearLayout.VERTICAL);
                // Ten units converted through Util.toDimensionPx, used for padding on all four
                // sides and again for the text's top margin.
                int dip = Util.toDimensionPx(10);
                content.setPadding(dip, dip, dip, dip);
                content.setBackgroundColor(Color.WHITE);

                {
                    ImageView icon = new ImageView(activity);
                    icon.setImageDrawable(ThemeLookup.DrawableBuilder
                            .create(activity)
                            .withResId(R.drawable.favorite_degree_popup)
                            .getDrawable());

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.CENTER;
                    content.addView(icon, params);
                }
                {
                    TextView textView = new AzimovTextView(activity);
                    textView.setText(activity
                            .getString(R.string.favorite_ranking_popup_message));
                    textView.setTextSize(android.util.TypedValue.COMPLEX_UNIT_DIP,
                            18);

                    textView.setGravity(Gravity.CENTER);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.CENTER;
                    params.setMargins(0, Util.toDimensionPx(10), 0, 0);
                    content.addView(textView, params);
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(
                        activity);
                builder.setView(content);

                builder.create();
                builder.setPositiveButton(
                        R.string.close,
                        null);
                builder.show();
                // Written right after show() is called, not when the popup is closed, so however
                // it is dismissed it counts as seen.
                settings.putBoolean("RANKING_POPUP_firsttime", false);
            }
        }
    }

    @Override
    protected void onFavoriteTap(View unused_view)
    {
        // Checked before super toggles the state, so the popup comes up on taps that are about to
        // favorite the item.
        if (favorite.getState() == FavoriteStatus.UNFAVORITED)
        {
            syncFavorites();
        }
        super.onFavoriteTap(unused_view);

    }
}
