/*
 * Binding for an object that cannot be favourited. The icon is always btn_unfavoritable, toggle
 * only rereads the stored state, and a tap may show an explanatory message instead of changing
 * anything.
 */
package com.selbero.azimov.navigation;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.pritelor.config.AppConfig;
import com.pritelor.config.LocalizedStrings;
import com.selbero.azimov.R;
import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.enums.FavoriteStatus;
import com.selbero.azimov.util.feedback.MessageFactory;
import com.selbero.azimov.view.FavoriteView;
import androidx.fragment.app.FragmentActivity;

/**
 * Represents an unfavoritable object
 */
public class UnfavoritableFavoriteItem extends FavoriteItem {

    private final int favoriteId;

    public UnfavoritableFavoriteItem(DataObject object) {
        super(object);
        // The favourite state code is captured once here and decides the tap message later.
        favoriteId = object.getFavoriteState();
    }

    @Override
    protected int getIconResource() {
        return R.drawable.btn_unfavoritable;
    }

    @Override
    public View.OnClickListener getClickListener(final FragmentActivity activity, final FavoriteView favoriteView) {
        return new View.OnClickListener() {
            public void onClick(View v) {
                // get the message
                String message = "";

                // A negative id gets its own configured message. Otherwise the sync message
                // appears only when the validation dialog is enabled, and with neither, nothing is
                // shown.
                if (favoriteId < 0) {
                    message = AppConfig.getUnfavoritableOnFavoriteMessage(favoriteId);
                } else if (AppConfig.isFavoriteSyncFavoritableValidationDialog()) {
                    message = LocalizedStrings.getSyncFavoritableMessage();
                }

                // display the message
                if (!TextUtils.isEmpty(message)) {
                    MessageFactory.forView(v).setMessage(message).show();
                }
            }
        };
    }

    @Override
    public FavoriteStatus toggle(FavoriteBindingListener b, Activity context, int originalState) {
        // No toggle happens and nothing is notified; the stored state is returned unchanged.
        return loadState();
    }

    @Override
    public String getUnfavoriteConflictMessage() {
        return "";
    }

    @Override
    public String getFavoriteConflictMessage() {
        return "";
    }
}
