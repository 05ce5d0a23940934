/*
 * Profile tile that adds a badge count and a badge background. bind requires the GridItem to be a
 * ProfileBadge; it casts the item after the base tile is bound and keeps it, so refreshBadge can
 * redraw the count later without a full bind. unbind drops the reference, and refreshBadge then
 * does nothing until the next bind.
 */
package com.selbero.azimov.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.data.ThemeLookup;
import com.selbero.azimov.data.badges.ProfileBadge;
import com.selbero.azimov.model.GridItem;

public class ProfileBadgeViewHolder extends MyProfileTileViewHolder {
    public static final int layoutRes =  R.layout.my_profile_tile_with_badge;

    private final TextView badgeCount;
    private final ImageView badgeBackground;
    private ProfileBadge badge;

    public ProfileBadgeViewHolder(androidx.fragment.app.FragmentActivity activity, View itemView) {
        super(activity, itemView);

        badgeCount = (TextView) itemView.findViewById(R.id.my_profile_tile_badge);
        badgeBackground = (ImageView) itemView.findViewById(R.id.img_badge_background);
    }

    @Override
    public void unbind() {
        super.unbind();
        badge = null;
    }

    public void refreshBadge() {
        if(badge != null) {
            // The text is asked from the badge on each call, so a changed count shows without
            // rebinding.
            badgeCount.setText(badge.getBadgeText(Controller.getContext()));
            badgeCount.setTextColor(
                    ThemeLookup.getColorResource(Controller.getContext(), R.color.my_profile_tile_badge_count_textColor));
        }
    }

    @Override
    public void bind(final GridItem da) {
        super.bind(da);
        // A GridItem that is not a ProfileBadge throws ClassCastException here, after the base
        // tile has already been filled.
        badge = (ProfileBadge) da;
        badgeBackground.setImageDrawable(badge.getBadgeDrawable());
        refreshBadge();
    }

}
