package com.selbero.azimov.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.data.ResourceHelper;
import com.selbero.azimov.data.ThemeLookup;
import com.selbero.azimov.util.ViewUtils;

/**
 * A view that displays a typical main/section header.
 */
public class HeaderView extends LinearLayout {

    private TextView titleView;
    private View underlineView;
    private View rootView;

    public HeaderView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public HeaderView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HeaderView(final Context context) {
        super(context);
        init();
    }

    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());

        setOrientation(VERTICAL);
        // Inflates with attachToRoot true, which returns this view itself, so rootView is this
        // HeaderView and its padding and background apply to the whole header.
        rootView = inflater.inflate(R.layout.section_header_merge, this, true);
        titleView = (TextView) rootView.findViewById(R.id.detail_item_title);
        underlineView = rootView.findViewById(R.id.underline);

        // Don't want clicks on the header
        rootView.setClickable(false);
        rootView.setFocusable(false);
    }

    /**
     * Apply the themed header style. Note that parameters can be null, they
     * are automatically converted to empty strings.
     */
    public void applyStyle(final String className, final String prefix) {
        // Nulls become empty strings so the theme lookups always get a non-null prefix and suffix.
        final String classNameStr = className == null ? "" : className;
        final String prefixStr = prefix == null ? "" : prefix;

        // Get the context
        final Context context = getContext();

        // Apply the drawable to the root view
        ResourceHelper.setBackground(rootView, ThemeLookup.DrawableBuilder.create(context).withPrefix(classNameStr)
                .withResId(R.drawable.section_header_bg).withSuffix(prefixStr).getDrawable());

        // Set the underline background
        Integer underlineColor = ThemeLookup.IntBuilder.create(context).withPrefix(classNameStr)
                .withResId(R.color.section_header_underlineColor).withSuffix(prefixStr).getColor();

        // A missing theme color leaves the underline's current background untouched.
        if (underlineColor != null) {
            underlineView.setBackgroundColor(underlineColor);
        }

        // Set the desired height by adjusting the underline layout params
        underlineView.getLayoutParams().height = ThemeLookup.FloatBuilder.create(context).withPrefix(classNameStr)
                .withResId(R.dimen.section_header_height).withSuffix(prefixStr).getFloat().intValue();

        // Set the text style for uppercase
        if (ThemeLookup.FloatBuilder.create(context).withPrefix(classNameStr)
                .withResId(R.integer.section_header_textUppercase)
                .withSuffix(prefixStr).getInteger() == 1) {
            // Only ever turns caps on; a later call with a different style does not turn them off.
            titleView.setAllCaps(true);
        }

        // Set the type
        Integer typeface = ThemeLookup.FloatBuilder.create(context).withPrefix(classNameStr)
                .withResId(R.integer.section_header_textStyle).withSuffix(prefixStr).getInteger();
        // A null typeface arg with this style makes the TextView pick a default family in that
        // style.
        titleView.setTypeface(null, typeface);

        // Set the text color
        Integer textColor = ThemeLookup.IntBuilder.create(context).withPrefix(classNameStr)
                .withResId(R.color.section_header_textColor).withSuffix(prefixStr).getColor();
        if (textColor != null) {
            titleView.setTextColor(textColor);
        }

        // Set text alignment
        titleView.setGravity(ThemeLookup.FloatBuilder.create(context).withPrefix(classNameStr)
                .withResId(R.integer.section_header_textGravity).withSuffix(prefixStr).getInteger());

        // Set text size
        titleView.setTextSize(ThemeLookup.FloatBuilder.create(context).withPrefix(classNameStr)
                .withResId(R.dimen.section_header_textSize).withSuffix(prefixStr).getDimension()
                .floatValue());

        // Set max lines
        int maxLines = ThemeLookup.FloatBuilder.create(context).withPrefix(classNameStr)
                .withResId(R.integer.section_header_maxLines).withSuffix(prefixStr).getInteger();

        // Finally override the max lines
        titleView.setMaxLines((maxLines < 0) ? Integer.MAX_VALUE : maxLines);
    }

    public void setUnderlineVisible(final boolean visible) {
        underlineView.setVisibility(ViewUtils.toVisibility(visible));
    }

    /**
     * Set the side padding of the header
     */
    public void setSidePadding(final int padding) {
        rootView.setPadding(padding, rootView.getPaddingTop(), padding, rootView.getPaddingBottom());
    }

    /**
     * Set the title of the section
     */
    public void setTitle(final String title) {
        titleView.setText(title);
    }

    /**
     * Shows an action (a clickable text at the end of the header), or hides it when the text is
     * empty.
     */
    public void setAction(final String text, final View.OnClickListener listener) {
        TextView actionView = (TextView) rootView.findViewById(R.id.header_action);
        if (actionView == null) {
            return;
        }
        actionView.setText(text);
        actionView.setOnClickListener(listener);
        actionView.setVisibility(ViewUtils.toVisibility(!TextUtils.isEmpty(text)));
    }

    public void setTopMargin(final int topMargin) {
        // The margin is changed in place without requesting layout, so it takes effect on the next
        // layout pass.
        if (titleView.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) titleView.getLayoutParams()).topMargin = topMargin;
        }
    }

}
