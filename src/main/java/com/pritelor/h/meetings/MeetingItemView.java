/*
 * Customizes the meeting row built by the base row factory. After the parent fills the view, it
 * hides the registration image and shows a top-right icon named by the meeting, or by the proxy
 * configuration when the meeting gives none.
 */
package com.pritelor.h.meetings;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.FragmentActivity;

import com.pritelor.proxy.R;
import com.pritelor.proxy.config.ProxyConfig;
import com.selbero.azimov.data.Meeting;
import com.selbero.azimov.data.ThemeLookup;
import com.selbero.azimov.navigation.MeetingRowFactory;
import com.selbero.azimov.view.AzimovImageView;

public class MeetingItemView extends MeetingRowFactory {

    private final Meeting meeting;
    /**
     * Source of the fallback icon name, read only when the meeting has no top-right image.
     */
    private final ProxyConfig defaults;

    public MeetingItemView(Meeting meeting, FragmentActivity activity) {
        super(meeting, activity);
        this.meeting = meeting;
        defaults = new ProxyConfig();
    }

    @Override
    public View getView(View inflatedView) {
        View view = super.getView(inflatedView);

        AppCompatImageView topRightImage = (AppCompatImageView) view.findViewById(R.id.img_registration);
        topRightImage.setVisibility(View.GONE);

        AzimovImageView topRightIcon = (AzimovImageView) view.findViewById(R.id.top_right_icon);
        String imageResName = meeting.getTopRightImage();
        if (imageResName == null) {
            imageResName = defaults.getDefaultTopRightIconName();
        }

        // An empty name leaves the icon as the layout or parent set it, and so does a layout
        // without the icon view.
        if (topRightIcon != null && !imageResName.isEmpty()) {
            topRightIcon.setVisibility(View.VISIBLE);
            topRightIcon.setImageDrawable(ThemeLookup.getDrawable(imageResName, true));
        }

        return view;
    }

}
