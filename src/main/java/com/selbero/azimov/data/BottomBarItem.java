/*
 * Builds one item view for a bottom bar from a Builder and attaches it to the bar. The constructor
 * runs fixed steps: it copies the builder's values, loads the shared display options, inflates and
 * binds text and icon, sets the tag and click listener, then adds the view to the bar with equal
 * weight. Which of text and icon may show comes from a static set that is read from AppConfig when
 * the first item is built and reused by every later item.
 */
package com.selbero.azimov.data;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritelor.config.AppConfig;
import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.ViewUtils;
import com.selbero.azimov.view.BottomBarView;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

public class BottomBarItem {

    /**
     * Null until the first item is built; after that it holds the same set for every item for the
     * life of the process.
     */
    private static Collection<ElementType> enabledElements;

    private View view;
    private CharSequence text;
    private Drawable icon;
    private BottomBarView bottomBar;
    private Integer textColor;
    private Object tag;
    private View.OnClickListener clickListener;

    private static final String LOG_TAG = BottomBarItem.class.toString();

    /**
     * Thrown by checkViewExists when inflation produced no view.
     */
    public class MissingViewException extends RuntimeException {

        public MissingViewException(String msg) {
            super(msg);
        }
    }

    /**
     * copyFromBuilder must run first because every later step reads the copied fields.
     * loadEnabledElements must come before initViews because binding checks the set. initViews
     * must come before the remaining steps because they all use view.
     */
    private BottomBarItem(Builder builder) {
        super();
        copyFromBuilder(builder);
        loadEnabledElements();
        initViews();
        applyTag();
        applyClickListener();
        attachToBar();
    }

    private void applyTag() {
        view.setTag(tag);
    }

    private void copyFromBuilder(Builder builder) {
        text = builder.text;
        icon = builder.icon;
        bottomBar = builder.bottomBar;
        tag = builder.tag;
        clickListener = builder.clickListener;
        // A colour set on the builder wins; otherwise the themed default is resolved from
        // R.color.bottombar_textColor.
        textColor = builder.textColor != null ? builder.textColor :
                ThemeLookup.IntBuilder
                        .create(Controller.getApplication())
                        .withResId(R.color.bottombar_textColor)
                        .getInteger();
    }

    /**
     * The constant names are lowercase because config strings are matched with valueOf, which is
     * case-sensitive: "icon" matches, "Icon" does not.
     */
    private enum ElementType {
        text,
        icon
    }

    /**
     * A null config enables both elements. Unrecognised names are logged and skipped, so
     * {"text","label"} enables only text, and an empty array enables neither.
     */
    private void loadEnabledElements() {
        if (enabledElements != null) {
            return;
        }

        enabledElements = new HashSet<>();
        String[] enableElementsArray = AppConfig.getBottomBarDisplayOptions();
        if (enableElementsArray == null) {
            Collections.addAll(enabledElements, ElementType.values());
        } else {
            for (String element : enableElementsArray) {
                try {
                    ElementType elementType = ElementType.valueOf(element);
                    enabledElements.add(elementType);
                } catch (IllegalArgumentException e) {
                    Logger.error(LOG_TAG, e.getMessage());
                }
            }
        }
    }

    private void applyClickListener() {
        if (clickListener != null) {
            view.setOnClickListener(clickListener);
        }
    }

    private void attachToBar() {
        if (bottomBar == null) { return; }
        // Width 0 with weight 1 makes the items share the bar's width equally; with four items,
        // each gets a quarter.
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        bottomBar.addBarView(view, lParams);
        bottomBar.setVisibility(View.VISIBLE);
    }

    private boolean checkViewExists() {
        if (view == null) {
            throw new MissingViewException(("Error: This item doesn't have a view"));
        }
        return true;
    }

    private void initViews() {
        view = inflateView();
        checkViewExists();
        bindText();
        bindIcon();
    }

    private void bindIcon() {
        if (icon != null && enabledElements.contains(ElementType.icon)) {
            ImageView iconView = view.findViewById(R.id.img_icon);
            if (iconView == null) {
                Logger.warn(LOG_TAG, "ImageView missing from bottom bar view");
            }
            // mutate() gives this item its own drawable state, so tinting it does not change other
            // users of the same drawable resource.
            ViewUtils.tintDrawable(icon.mutate(), textColor);
            iconView.setImageDrawable(icon);
            iconView.setVisibility(View.VISIBLE);
        }
    }

    private void bindText() {
        if (!TextUtils.isEmpty(text) && enabledElements.contains(ElementType.text)) {
            TextView textView = view.findViewById(R.id.txt_name);
            if (textView == null) {
                Logger.warn(LOG_TAG, "TextView missing from bottom bar view");
            }
            textView.setTextColor(textColor);
            // Text size and style come from theme keys, with the dimension and integer resources
            // used as fallbacks.
            textView.setTextSize(ThemeLookup.getDimension("bottombar_textSize", R.dimen.bottombar_textSize));
            textView.setTypeface(null, ThemeLookup.getIntResourceWithKey("bottombar_textStyle", R.integer.bottombar_textStyle));
            textView.setText(text);
        }
    }

    private View inflateView() {
        // Passing the bar as parent lets the layout params in the XML resolve while attachToRoot
        // is false; attachToBar adds the view later with its own weighted params.
        return LayoutInflater.from(Controller.getApplication()).inflate(R.layout.bottom_bar_item, bottomBar, false);
    }

    public static class Builder {

        private final CharSequence text;
        private final Drawable icon;
        private BottomBarView bottomBar;
        private Integer textColor;
        private Object tag;
        private View.OnClickListener clickListener;

        public Builder(CharSequence text, Drawable icon) {
            this.text = text;
            this.icon = icon;
        }

        public Builder setClickListener(View.OnClickListener clickListener) {
            this.clickListener = clickListener;
            return this;
        }

        public Builder setBottomBar(BottomBarView bottomBar) {
            this.bottomBar = bottomBar;
            return this;
        }

        public Builder setTextColor(Integer textColor) {
            this.textColor = textColor;
            return this;
        }

        public Builder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        /**
         * Writes the same field as setClickListener, so whichever of the two is called last
         * decides the listener.
         */
        public Builder setClickAction(final Runnable action) {
            clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    action.run();
                }
            };
            return this;
        }

        /**
         * All inflation, binding and attaching happen here, inside the constructor.
         */
        public BottomBarItem build() {
            return new BottomBarItem(this);
        }
    }
}
