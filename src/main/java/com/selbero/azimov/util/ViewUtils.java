/*
 * Builds and styles views in code: placeholder drawables, list dividers and spacers, section
 * headers, rows, expandable descriptions and details headers, plus small text, colour and
 * visibility shortcuts. Theme values come from ThemeLookup by string key, usually a caller prefix
 * plus a fixed name, and fall back to a resource or to the view's current look when a key is
 * missing. Sizes are given in dp and converted through dp(). HeaderBuilder and RowBuilder only
 * store options and create the view in build, so their setters may be called in any order.
 */
package com.selbero.azimov.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.selbero.azimov.R;
import com.selbero.azimov.data.ThemeLookup;
import com.selbero.azimov.view.HeaderView;

/**
 * View helpers: placeholders, list headers and rows, dividers, text and visibility shortcuts.
 * Views are built in code and themed through {@link ThemeLookup} keys
 * ("&lt;prefix&gt;header_textColor", ...).
 */
public class ViewUtils {

    private ViewUtils() {
    }

    /** The kind of item a placeholder picture stands for. */
    public enum PlaceholderType {
        /**
         * Each constant pairs a built-in drawable with a theme key taken from its name; EVENT and
         * VENUE share the generic picture, and LEAD shares the attendee one.
         */
        GENERIC(R.drawable.placeholder_generic),
        ATTENDEE(R.drawable.placeholder_generic_attendee),
        EVENT(R.drawable.placeholder_generic),
        VENUE(R.drawable.placeholder_generic),
        INDEX(R.drawable.placeholder_generic_index),
        LEAD(R.drawable.placeholder_generic_attendee);

        private final int drawableRes;

        PlaceholderType(int drawableRes) {
            this.drawableRes = drawableRes;
        }

        public int getDrawableRes() {
            return drawableRes;
        }

        /** The theme key of this placeholder, e.g. "placeholder_attendee". */
        public String getKey() {
            return "placeholder_" + name().toLowerCase(java.util.Locale.US);
        }
    }

    // ---- placeholders ----

    public static Drawable getPlaceholder(Context context, PlaceholderType type) {
        // An empty prefix skips the prefixed lookup and goes straight to the plain theme key.
        return getPlaceholder(context, type, "");
    }

    /** The themed placeholder for the prefix (e.g. "details_"), else the app's default one. */
    public static Drawable getPlaceholder(Context context, PlaceholderType type, String prefix) {
        // Lookup order for ATTENDEE with prefix "details_" is "details_placeholder_attendee", then
        // "placeholder_attendee", then R.drawable.placeholder_generic_attendee; a null type is
        // treated as GENERIC.
        if (type == null) {
            type = PlaceholderType.GENERIC;
        }
        Drawable themed = null;
        if (!TextUtils.isEmpty(prefix)) {
            themed = ThemeLookup.getDrawable(prefix + type.getKey(), false);
        }
        if (themed == null) {
            themed = ThemeLookup.getDrawable(type.getKey(), false);
        }
        if (themed != null) {
            return themed;
        }
        return ContextCompat.getDrawable(context, type.getDrawableRes());
    }

    // ---- colours, text, visibility ----

    /** Parses "#RRGGBB", "RRGGBB", "#AARRGGBB" or "0x..."; null when blank or invalid. */
    public static Integer parseHexColor(String color) {
        if (TextUtils.isEmpty(color)) {
            return null;
        }
        String value = color.trim();
        // A "0x" prefix is removed and a "#" is added when missing, so "0xFF00FF00" becomes
        // "#FF00FF00" and "ff0000" becomes "#ff0000". Color.parseColor then takes six or eight hex
        // digits, and colour names such as "red" fail once the "#" is added.
        if (value.startsWith("0x") || value.startsWith("0X")) {
            value = value.substring(2);
        }
        if (!value.startsWith("#")) {
            value = "#" + value;
        }
        try {
            return Color.parseColor(value);
        } catch (IllegalArgumentException e) {
            // Wrong lengths and non-hex digits both land here, since NumberFormatException is an
            // IllegalArgumentException, so any bad text returns null.
            return null;
        }
    }

    public static void tintDrawable(Drawable drawable, int color) {
        // SRC_IN keeps the drawable's alpha and replaces its colour, so an icon's shape is filled
        // with the given colour.
        if (drawable != null) {
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    public static int toVisibility(boolean visible) {
        // False maps to GONE rather than INVISIBLE, so a hidden view takes up no space.
        return visible ? View.VISIBLE : View.GONE;
    }

    public static void setVisible(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /** Sets the text and shows the view, or hides it when the text is empty. */
    public static void setTextOrHide(TextView view, CharSequence text) {
        if (view == null) {
            return;
        }
        // Null counts as empty, so the view is hidden and keeps whatever text it had before.
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        }
    }

    /** Sets the text when there is one; the view stays as it is otherwise. */
    public static void applyText(TextView view, CharSequence text) {
        // Unlike setTextOrHide, visibility is never changed, and an empty but non-null text still
        // replaces the old one.
        if (view != null && text != null) {
            view.setText(text);
        }
    }

    public static void setText(TextView view, int stringRes, Context context) {
        if (view != null) {
            view.setText(context.getString(stringRes));
        }
    }

    public static void setHtmlText(TextView view, String html) {
        if (view == null) {
            return;
        }
        // Null html clears the text; the link movement method is set in both cases so that links
        // in the HTML respond to taps.
        view.setText(html == null ? "" : Html.fromHtml(html));
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public static void setHtmlText(String html, TextView view) {
        setHtmlText(view, html);
    }

    public static void addPadding(View view, int left, int top, int right, int bottom) {
        // Adds to the current padding instead of replacing it, so calling it twice adds the
        // amounts twice.
        view.setPadding(view.getPaddingLeft() + left, view.getPaddingTop() + top,
                view.getPaddingRight() + right, view.getPaddingBottom() + bottom);
    }

    public static void assignGeneratedId(View view) {
        // An id that is already set is kept; only views without one get a freshly generated id.
        if (view.getId() == View.NO_ID) {
            view.setId(View.generateViewId());
        }
    }

    /** The view group a bottom alert is shown in: the nearest CoordinatorLayout, else the content root. */
    public static ViewGroup findBottomAlertHolder(View view) {
        // Walks from the view up through its parents. fallback ends as the outermost ViewGroup
        // reached and is returned when neither a CoordinatorLayout nor the content frame is found,
        // e.g. for a view not yet attached to a window; a null view gives null.
        ViewGroup fallback = null;
        View current = view;
        while (current != null) {
            if (current instanceof CoordinatorLayout) {
                return (ViewGroup) current;
            }
            // android.R.id.content is the activity's content frame, so the search stops at the
            // activity root.
            if (current instanceof FrameLayout && current.getId() == android.R.id.content) {
                return (ViewGroup) current;
            }
            if (current instanceof ViewGroup) {
                fallback = (ViewGroup) current;
            }
            ViewParent parent = current.getParent();
            current = parent instanceof View ? (View) parent : null;
        }
        return fallback;
    }

    private static int dp(Context context, float value) {
        // Converts dp to pixels and truncates the result, e.g. 16 dp at density 2.625 gives 42.0
        // and then 42; small values at low density can truncate to 0.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }

    private static Integer themeColor(Context context, String key) {
        return ThemeLookup.getCachedInteger(context, key, true);
    }

    // ---- menus and lists ----

    /** Adds an action-bar item shown as a plain text button. */
    public static MenuItem addMenuTextItem(Menu menu, String title, View.OnClickListener listener) {
        // A generated id keeps this item distinct from the menu's other items.
        MenuItem item = menu.add(Menu.NONE, View.generateViewId(), Menu.NONE, title);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // The menu's own context is used when it is an AppCompat MenuBuilder, so the text view
        // gets the menu's theme; otherwise Controller.getContext() supplies one.
        Context context = menu instanceof androidx.appcompat.view.menu.MenuBuilder
                ? ((androidx.appcompat.view.menu.MenuBuilder) menu).getContext()
                : com.selbero.azimov.Controller.getContext();
        // A plain TextView becomes the item's action view, so the title shows as centred text with
        // 12 dp padding on each side.
        TextView text = new TextView(context);
        text.setText(title);
        text.setGravity(Gravity.CENTER);
        int pad = dp(context, 12);
        text.setPadding(pad, 0, pad, 0);
        // The action view receives the taps, so the listener goes on the text view itself.
        text.setOnClickListener(listener);
        item.setActionView(text);
        return item;
    }

    /** Gives a list the app's divider and, when asked, the themed list background. */
    public static void styleListView(Context context, ListView listView, boolean setBackground) {
        if (listView == null) {
            return;
        }
        Drawable divider = new ColorDrawable(ThemeLookup.getColorResource(context, R.color.divider_line));
        listView.setDivider(divider);
        // The divider height is one pixel, not one dp.
        listView.setDividerHeight(1);
        if (setBackground) {
            Drawable bg = ThemeLookup.getDrawable("list_bg", false);
            if (bg != null) {
                listView.setBackground(bg);
                // A transparent cache colour hint stops the list from painting a solid colour over
                // the background image while it scrolls.
                listView.setCacheColorHint(Color.TRANSPARENT);
            }
        }
    }

    public static View createDivider(Context context) {
        return createDivider(context, true);
    }

    /** A one-pixel line; in list mode it carries list layout params so adapters can use it. */
    public static View createDivider(Context context, boolean forList) {
        View divider = new View(context);
        // Every divider gets the same id, R.id.divider, so a lookup by that id finds only the
        // first one.
        divider.setId(R.id.divider);
        divider.setBackgroundColor(ThemeLookup.getColorResource(context, R.color.divider_line));
        // Half a dp, but at least one pixel: density 1 gives 1/2 = 0 and then 1, density 3 gives
        // 3/2 = 1, and density 4 gives 2.
        int height = Math.max(1, dp(context, 1) / 2);
        // AbsListView params are needed when an adapter returns the divider as a list row;
        // LinearLayout params suit adding it to a linear layout.
        if (forList) {
            divider.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        } else {
            divider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }
        return divider;
    }

    /** Empty space of the given height in dp, for lists. */
    public static View createSpacer(Context context, int heightDp) {
        View spacer = new View(context);
        spacer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(context, heightDp)));
        return spacer;
    }

    /** A list section header with a title and, when given, a smaller parent title above it. */
    public static View createListHeader(Context context, String title, String parentTitle) {
        // The title header uses HeaderBuilder's defaults: empty theme keys, the header's own
        // padding, no top margin and a visible underline.
        View header = HeaderBuilder.create(context, title).build();
        // A null or empty parent title leaves the plain header.
        if (!TextUtils.isEmpty(parentTitle)) {
            TextView parent = new TextView(context);
            parent.setId(R.id.subtitle);
            parent.setText(parentTitle);
            parent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            Integer color = themeColor(context, "row_list_header_textColor");
            if (color != null) {
                parent.setTextColor(color);
            }
            // The parent title is indented 16 dp on both sides and then inserted at index 0, above
            // the header's own children, which requires the header to be a ViewGroup.
            int side = dp(context, 16);
            parent.setPadding(side, dp(context, 4), side, 0);
            ((ViewGroup) header).addView(parent, 0);
        }
        return header;
    }

    public static View createShowMoreDescription(Context context, String text) {
        return createShowMoreDescription(context, text, 4);
    }

    /** A description that shows maxLines lines and opens up on a tap. */
    public static View createShowMoreDescription(Context context, String text, int maxLines) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // AbsListView params let the layout be returned directly as a list row.
        layout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int pad = dp(context, 16);
        layout.setPadding(pad, dp(context, 8), pad, dp(context, 8));
        TextView description = new TextView(context);
        description.setId(R.id.descriptionText);
        layout.addView(description, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The text view must already be added, because binding looks it up by
        // R.id.descriptionText.
        bindShowMoreDescription(layout, text, maxLines);
        return layout;
    }

    public static void bindShowMoreDescription(View view, String text) {
        bindShowMoreDescription(view, text, 4);
    }

    private static void bindShowMoreDescription(View view, String text, final int maxLines) {
        // Works on any view that contains a TextView with the id descriptionText; without one it
        // does nothing.
        final TextView description = (TextView) view.findViewById(R.id.descriptionText);
        if (description == null) {
            return;
        }
        setHtmlText(description, text);
        // A maxLines of zero or less leaves the text unlimited and adds no tap handler.
        if (maxLines > 0) {
            description.setMaxLines(maxLines);
            description.setEllipsize(TextUtils.TruncateAt.END);
            view.setOnClickListener(v -> {
                // The current line limit shows the state. A limit equal to maxLines means
                // collapsed, so a tap expands to Integer.MAX_VALUE with no ellipsis, and the next
                // tap collapses it again. Taps anywhere on the container, not only on the text,
                // toggle it.
                boolean collapsed = description.getMaxLines() == maxLines;
                description.setMaxLines(collapsed ? Integer.MAX_VALUE : maxLines);
                description.setEllipsize(collapsed ? null : TextUtils.TruncateAt.END);
            });
        }
    }

    // ---- details headers ----

    /** The details header (picture, name, subtitle); style is the header type (DEFAULT, WIDE, TITLE, CENTERED ...). */
    public static View createDetailsHeader(Context context, Enum<?> style) {
        // Inflated without a parent, so the caller must add it, and the layout params in the
        // root's XML are not applied.
        View header = LayoutInflater.from(context).inflate(R.layout.details_header, null, false);
        // A null style counts as the default: the wide picture is hidden and the text keeps its
        // layout alignment.
        String name = style == null ? "" : style.name();
        // Only WIDE keeps the wide picture and only CENTERED centres the name and subtitle; any
        // other name gets neither change.
        if (!"WIDE".equals(name)) {
            header.findViewById(R.id.detail_wide_picture).setVisibility(View.GONE);
        }
        if ("CENTERED".equals(name)) {
            ((TextView) header.findViewById(R.id.header_name)).setGravity(Gravity.CENTER_HORIZONTAL);
            ((TextView) header.findViewById(R.id.subtitle)).setGravity(Gravity.CENTER_HORIZONTAL);
        }
        return header;
    }

    /**
     * Colours a details header: the theme keys "&lt;prefix&gt;header_textColor",
     * "&lt;prefix&gt;header_subtitle_textColor" and "&lt;prefix&gt;header_bg&lt;suffix&gt;" win over the
     * given colour resources.
     */
    public static void styleDetailsHeader(Context context, View header, String prefix, String suffix,
                                          int titleColorRes, int subtitleColorRes) {
        if (context == null || header == null) {
            return;
        }
        // The key is the prefix plus "details_header_textColor", e.g. prefix "event_" gives
        // "event_details_header_textColor"; the resource colour is used only when the theme has no
        // value.
        Integer titleColor = themeColor(context, prefix + "details_header_textColor");
        if (titleColor == null) {
            titleColor = ThemeLookup.getColorResource(context, titleColorRes);
        }
        Integer subtitleColor = themeColor(context, prefix + "details_header_subtitle_textColor");
        if (subtitleColor == null) {
            subtitleColor = ThemeLookup.getColorResource(context, subtitleColorRes);
        }
        // Headers built from details_header use header_name and others use title; whichever is
        // found first gets the title colour.
        View title = header.findViewById(R.id.header_name);
        if (title == null) {
            title = header.findViewById(R.id.title);
        }
        if (title instanceof TextView) {
            ((TextView) title).setTextColor(titleColor);
        }
        View subtitle = header.findViewById(R.id.subtitle);
        if (subtitle instanceof TextView) {
            ((TextView) subtitle).setTextColor(subtitleColor);
        }
        // The background key adds the optional suffix to prefix plus "details_header_bg"; without
        // a themed drawable the header keeps its current background.
        Drawable bg = ThemeLookup.getDrawable(prefix + "details_header_bg" + (suffix == null ? "" : suffix), false);
        if (bg != null) {
            header.setBackground(bg);
        }
    }

    /** Builds a list section header: a title with an optional underline. */
    public static class HeaderBuilder {

        private final Context context;
        private final String title;
        private String startKey = "";
        private String endKey = "";
        /**
         * -1 means no side padding was set, so build leaves the header's own padding; 0 is a valid
         * value that is applied.
         */
        private int sidePadding = -1;
        /**
         * Only values above zero are applied in build.
         */
        private int topMargin = 0;
        private boolean showDivider = true;

        private HeaderBuilder(Context context, String title) {
            this.context = context;
            this.title = title;
        }

        public static HeaderBuilder create(Context context, String title) {
            return new HeaderBuilder(context, title);
        }

        public static HeaderBuilder create(Context context, int titleRes) {
            return new HeaderBuilder(context, context.getString(titleRes));
        }

        /** The theme key prefix of the header's colours, e.g. "details_". */
        public HeaderBuilder setStartText(String key) {
            // Null is stored as an empty string, so build never passes null to applyStyle.
            this.startKey = key == null ? "" : key;
            return this;
        }

        /** The theme key suffix of the header's colours. */
        public HeaderBuilder setEndText(String key) {
            this.endKey = key == null ? "" : key;
            return this;
        }

        public HeaderBuilder setSidePadding(int padding) {
            this.sidePadding = padding;
            return this;
        }

        public HeaderBuilder setTopMargin(int margin) {
            this.topMargin = margin;
            return this;
        }

        public HeaderBuilder setShowDivider(boolean show) {
            this.showDivider = show;
            return this;
        }

        /**
         * The app's section header ({@link HeaderView}) with the title, themed by the start key
         * (class name prefix, e.g. "details_") and end key (suffix).
         */
        public HeaderView build() {
            // The keys, padding, margin and underline are applied only here, and every call
            // creates a new HeaderView.
            HeaderView header = new HeaderView(context);
            header.setTitle(title);
            header.applyStyle(startKey, endKey);
            if (sidePadding >= 0) {
                header.setSidePadding(sidePadding);
            }
            if (topMargin > 0) {
                header.setTopMargin(topMargin);
            }
            header.setUnderlineVisible(showDivider);
            return header;
        }
    }

    /** Builds a one- or two-line list row with an optional icon or picture. */
    public static class RowBuilder {

        private final Context context;
        private final CharSequence title;
        private CharSequence subtitle;
        private Drawable icon;
        /**
         * 0 means no icon resource; a drawable set through setIcon takes precedence over it.
         */
        private int iconRes;
        private String imageUrl;
        /**
         * 0 means the row built in code by buildDefaultRow is used.
         */
        private int layoutRes;
        private View.OnClickListener listener;
        /**
         * Null leaves the text colour of the inflated layout or the default row unchanged.
         */
        private Integer titleColor;
        private Integer subtitleColor;

        private RowBuilder(Context context, CharSequence title) {
            this.context = context;
            this.title = title;
        }

        public static RowBuilder create(Context context, CharSequence title) {
            return new RowBuilder(context, title);
        }

        public static RowBuilder create(Context context, int titleRes) {
            return new RowBuilder(context, context.getString(titleRes));
        }

        public RowBuilder setSubtitle(CharSequence subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        public RowBuilder setIcon(Drawable icon) {
            this.icon = icon;
            return this;
        }

        public RowBuilder setIconResource(int iconRes) {
            this.iconRes = iconRes;
            return this;
        }

        /** A picture loaded into the icon; the icon stays as its placeholder. */
        public RowBuilder setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        /** A layout with the ids title, subtitle and icon, instead of the built-in row. */
        public RowBuilder setLayoutRes(int layoutRes) {
            this.layoutRes = layoutRes;
            return this;
        }

        public RowBuilder setTitleColor(int color) {
            this.titleColor = color;
            return this;
        }

        public RowBuilder setSubtitleColor(int color) {
            this.subtitleColor = color;
            return this;
        }

        public RowBuilder setOnClickListener(View.OnClickListener listener) {
            this.listener = listener;
            return this;
        }

        public View build() {
            View row;
            if (layoutRes != 0) {
                // Inflated without a parent, so the row has no layout params until the check at
                // the end of build.
                row = LayoutInflater.from(context).inflate(layoutRes, null, false);
            } else {
                row = buildDefaultRow();
            }
            // Any of the title, subtitle or icon views missing from a custom layout is simply
            // skipped.
            TextView titleView = (TextView) row.findViewById(R.id.title);
            if (titleView != null) {
                titleView.setText(title);
                if (titleColor != null) {
                    titleView.setTextColor(titleColor);
                }
            }
            TextView subtitleView = (TextView) row.findViewById(R.id.subtitle);
            if (subtitleView != null) {
                // A null or empty subtitle hides the subtitle view.
                setTextOrHide(subtitleView, subtitle);
                if (subtitleColor != null) {
                    subtitleView.setTextColor(subtitleColor);
                }
            }
            ImageView iconView = (ImageView) row.findViewById(R.id.icon);
            if (iconView != null) {
                Drawable drawable = icon;
                // A drawable from setIcon takes precedence over the resource id.
                if (drawable == null && iconRes != 0) {
                    drawable = ThemeLookup.getDrawableResource(context, iconRes);
                }
                iconView.setImageDrawable(drawable);
                // The loaded picture replaces the drawable, which serves as the placeholder until
                // it arrives.
                if (!TextUtils.isEmpty(imageUrl)) {
                    ImageUtils.ImageLoader.load(iconView, imageUrl).placeholder(drawable).show();
                }
                // The icon is hidden only when there is neither a drawable nor an image URL, e.g.
                // a row with just a title.
                iconView.setVisibility(drawable != null || !TextUtils.isEmpty(imageUrl) ? View.VISIBLE : View.GONE);
            }
            if (listener != null) {
                row.setOnClickListener(listener);
            }
            // Both the inflated row and the built-in row arrive here without params; AbsListView
            // params let adapters return them directly.
            if (row.getLayoutParams() == null) {
                row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            return row;
        }

        private View buildDefaultRow() {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            // The row is at least 48 dp tall, with 16 dp side padding and 8 dp top and bottom
            // padding.
            row.setMinimumHeight(dp(context, 48));
            int pad = dp(context, 16);
            row.setPadding(pad, dp(context, 8), pad, dp(context, 8));

            ImageView iconView = new ImageView(context);
            iconView.setId(R.id.icon);
            // A 32 dp square icon, kept 16 dp away from the texts.
            int size = dp(context, 32);
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(size, size);
            iconParams.rightMargin = pad;
            row.addView(iconView, iconParams);

            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            TextView titleView = new TextView(context);
            titleView.setId(R.id.title);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            texts.addView(titleView);
            TextView subtitleView = new TextView(context);
            subtitleView.setId(R.id.subtitle);
            texts.addView(subtitleView);
            // Zero width with weight 1 gives the text column all the space the icon leaves.
            row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            return row;
        }
    }
}
