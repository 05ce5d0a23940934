/*
 * A favorite variant where the stored code is a rank and 0 means not favorited. stateFromCode maps
 * the code to a FavoriteStatus and records the rank. getIconResource and getIconKey then use that
 * rank to choose an icon for each rank. Clicks are handled by RankingFavoriteAction.
 */
package com.selbero.azimov.navigation;

import android.app.Activity;
import android.view.View;

import com.pritelor.config.AppConfig;
import com.pritelor.config.LocalizedStrings;
import com.selbero.azimov.R;
import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.model.FavoriteBinding;
import com.selbero.azimov.favorite.RankingFavoriteAction;
import com.selbero.azimov.enums.FavoriteStatus;
import com.selbero.azimov.view.FavoriteView;
import androidx.fragment.app.FragmentActivity;

/**
 * Favorite action where a favorite carries a rank.
 */
public class RankedFavoriteAction extends FavoriteItem {

    /**
     * The last code given to stateFromCode; the icon methods read it.
     */
    private int rank;

    public RankedFavoriteAction(DataObject dataObject) {
        super(dataObject);
    }

    /**
     * Highest rank a favorite can have
     */
    public static int getMaxRank() {
        return AppConfig.getFavoriteDegreeMax();
    }

    @Override
    public View.OnClickListener getClickListener(final FragmentActivity activity, final FavoriteView caller) {
        return new RankingFavoriteAction(this, activity, caller);
    }

    @Override
    public FavoriteStatus stateFromCode(int code) {
        FavoriteStatus state;
        // With a maximum of 3, code 0 gives UNFAVORITED, 2 gives FAVORITED and 5 gives UNSET.
        // Negative codes also count as FAVORITED, because they are below the maximum.
        if (code == 0) {
            state = FavoriteStatus.UNFAVORITED;
        } else if (code <= RankedFavoriteAction.getMaxRank()) {
            state = FavoriteStatus.FAVORITED;
        } else {
            state = FavoriteStatus.UNSET;
        }
        // The enum constant is shared by every holder of that state, so the rank is also kept on
        // this item.
        rank = code;
        state.setRank(code);
        return state;
    }

    @Override
    public FavoriteStatus toggle(FavoriteBinding.FavoriteBindingListener binding, Activity activity, int rank) {
        return toggleState();
    }

    @Override
    public String getUnfavoriteConflictMessage() {
        return LocalizedStrings.getFavoriteConflictUnfavoriteMessage();
    }

    @Override
    public String getFavoriteConflictMessage() {
        return LocalizedStrings.getFavoriteConflictFavoriteMessage();
    }

    @Override
    protected int getIconResource() {
        // Only ranks 1 to 3 have their own drawable. A FAVORITED item with any other rank returns
        // 0, and every state other than FAVORITED uses btn_favorite_0.
        switch (state) {
            case FAVORITED:
                switch (rank) {
                    case 1:
                        return R.drawable.btn_favorite_1;
                    case 2:
                        return R.drawable.btn_favorite_2;
                    case 3:
                        return R.drawable.btn_favorite_3;
                }
                return 0;
            default:
                return R.drawable.btn_favorite_0;
        }
    }

    @Override
    protected String getIconKey() {
        if (!AppConfig.isFavoriteIconNameWithRank()) {
            return super.getIconKey();
        }
        // loadState runs before rank is read. With the ranked icon name on, rank 2 gives the key
        // getKey() + "_2".
        loadState();
        return getKey() + "_" + rank;
    }
}
