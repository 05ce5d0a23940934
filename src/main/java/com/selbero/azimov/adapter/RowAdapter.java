/*
 * Base for cursor-backed list adapters: subclasses choose layouts through getLayoutId and bind
 * rows using the protected helpers. newView inflates a row, wires the click handler and caches its
 * child views by id, and bindView applies margins, the row background and, in details mode, themed
 * text colors. On top of the cursor it can show only the first getShowMoreLimit rows plus a toggle
 * row. It also adds section headers where a grouping column changes between neighbouring rows,
 * keeps an alphabet fast-scroll index, and marks the clicked row on tablets in landscape.
 * changeCursor and swapCursor rebuild the index before handing the cursor to CursorAdapter.
 */
package com.selbero.azimov.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.pritelor.config.AppConfig;
import com.selbero.azimov.R;
import com.selbero.azimov.data.ResourceHelper;
import com.selbero.azimov.data.ThemeLookup;
import com.selbero.azimov.util.CacheManager;
import com.selbero.azimov.util.HashUtils;
import com.selbero.azimov.util.ImageLoadListener;
import com.selbero.azimov.util.ImageUtils;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewTreeWalker;
import com.selbero.azimov.util.ViewUtils;
import com.selbero.azimov.view.ViewCache;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

abstract public class RowAdapter
        extends CursorAdapter
        implements SectionIndexer, ImageLoadListener {
    /**
     * Switches backgrounds, header styling and text colors to the details variants; setDetailsMode
     * only ever sets it to true.
     */
    protected boolean detailsMode;
    protected Context context;
    /**
     * Weak, so a remembered selected row does not keep a view that has left the list alive.
     */
    private WeakReference<View> selectedView;
    /**
     * Id of the last clicked row; updateSelection compares it with each bound row, so a recycled
     * view shows the right selection.
     */
    private long selectedId;
    /**
     * Set only in the constructor; changeCursor and swapCursor do not update it, and the other
     * methods read getCursor() instead.
     */
    protected Cursor cursor;
    /**
     * Used only when limited is true: picks between showing every cursor row and only the first
     * getShowMoreLimit rows.
     */
    protected boolean expanded = true;
    protected boolean limited = false;

    protected View.OnClickListener clickListener;
    private AlphabetIndexer alphabetIndexer;
    /**
     * Horizontal margin in pixels for rows, dividers, headers and the show-more row; zero leaves
     * layout margins as inflated.
     */
    protected int margin = 0;
    private boolean alphabetIndexing = true;
    protected androidx.fragment.app.FragmentActivity fragmentActivity;
    /**
     * When true, newView inflates rows with Theme_AzimovTheme.
     */
    protected boolean themed;

    public RowAdapter(
            Context context,
            Cursor c,
            View.OnClickListener clickListener
    ) {
        // Flags of 0 turn off CursorAdapter's auto-requery and content observer registration. The
        // index is built only by later changeCursor or swapCursor calls.
        super(context, c, 0);
        // Kept so newView can inflate from the activity when there is one.
        if (context instanceof androidx.fragment.app.FragmentActivity) {
            fragmentActivity = (androidx.fragment.app.FragmentActivity) context;
        }
        this.context = context;
        cursor = c;
        this.clickListener = clickListener;
    }

    /**
     * Tries the columns in order and appends the first non-empty value it finds, stopping as soon
     * as title has text. It returns the index of the last existing column examined, even one whose
     * value was empty, or -1 if none of the columns exist. Example: with columns [day, letter],
     * day present but empty and letter holding "B", title becomes "B" and the index of letter is
     * returned. The loop never runs if title already has text on entry.
     */
    private int appendFirstNonEmptyColumn(Cursor cursor, StringBuilder title, List<String> columns) {
        int index = -1;
        int i = 0;
        while (i < columns.size() && TextUtils.isEmpty(title)) {
            String column = columns.get(i);
            if (!TextUtils.isEmpty(column)) {
                int columnIndex = cursor.getColumnIndex(column);
                if (columnIndex > -1) {
                    String value = cursor.getString(columnIndex);
                    if (!TextUtils.isEmpty(value)) {
                        title.append(value);
                    }
                    index = columnIndex;
                }
            }
            i++;
        }
        return index;
    }

    protected abstract int getLayoutId(Cursor cursor);

    /**
     * -1 means no fast-scroll index. setupIndexer only builds one when a subclass returns a column
     * index above 0.
     */
    protected int getIndexColumn(Cursor cursor) {
        return -1;
    }

    /**
     * bindTag stores row ids as Long tags. Any other tag, or an id of zero or less, gives -1,
     * which updateSelection treats as no id.
     */
    protected long getRowId(View v) {
        Object tag = v.getTag();
        if (tag instanceof Long) {
            Long id = (Long) tag;
            if (id > 0) {
                return id;
            }
        }
        return -1;
    }

    protected Drawable getRowBackground(Context context) {
        return ThemeLookup.getDrawableResource(context,
                detailsMode ? R.drawable.details_row_bg : R.drawable.row_bg_selector);
    }

    /**
     * Finds the position of the row just before the show-more view from its tag, which
     * getCursorRowView set to "ShowMoreView" plus the position. It then counts the rows after that
     * position, capped at 10. Example: tag "ShowMoreView9" with count 25 gives min(10, 25 - 10) =
     * 10, and with count 15 gives 5. A suffix that does not parse counts as position 0.
     */
    public static int computeShowMoreCount(View v, ViewGroup parent, int count) {
        int idx = parent.indexOfChild(v);
        View itemView = parent.getChildAt(idx - 1);
        Integer position =
                HashUtils.parseIntOr(
                        ((String) itemView.getTag())
                                .substring("ShowMoreView".length()), 0);
        return Math.min(10, count - (position + 1));
    }

    public View getCursorRowView(int position, View convertView, ViewGroup parent) {
        int layout = -1;
        // If the cursor is closed, layout stays -1, so a recycled view with a stored layout id
        // does not match and a new view is inflated.
        if (!getCursor().isClosed()) {
            getCursor().moveToPosition(position);
            layout = getLayoutId(getCursor());
        }
        View result;
        // A recycled view is reused only if it was inflated for the same layout, since getLayoutId
        // can vary per row; passing null makes CursorAdapter call newView.
        if (convertView == null || getTaggedLayoutId(convertView) == layout) {
            result = super.getView(position, convertView, parent);
        } else {
            result = super.getView(position, null, parent);
        }
        // The position tag lets computeShowMoreCount find the last shown row when the toggle is
        // clicked.
        if (hasShowMoreRow()) {
            result.setTag("ShowMoreView" + position);
        }
        return result;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflates from the activity when the constructor got one, otherwise from the stored
        // context.
        LayoutInflater li = LayoutInflater.from(fragmentActivity != null ? fragmentActivity : this.context);
        if (themed)
            li = li.cloneInContext(new ContextThemeWrapper(context, R.style.Theme_AzimovTheme));
        View v = li.inflate(getLayoutId(cursor), parent, false);
        // The listener in clickListener at this moment is captured, so a later setClickListener
        // call reaches only rows inflated after it.
        setRowClickListener(v, clickListener);
        // The cache is stored under tag_view_holder_id, where getViewHolder reads it when binding
        // headers.
        createViewHolder(v);
        // The layout id is stored so getCursorRowView can later tell whether this view fits
        // another row.
        v.setTag(R.id.tag_layout_id, getLayoutId(cursor));
        return v;
    }

    /**
     * Adds a fixed title header above the first row only. On later rows the header layout is
     * emptied and its visibility is left unchanged.
     */
    protected void bindTitleHeader(Context context, View view, Cursor cursor, String title) {
        LinearLayout headerLayout =
                (LinearLayout) getViewHolder(view).getView(R.id.header_layout);
        if (headerLayout != null) {
            headerLayout.removeAllViews();
            // getPosition is -1 before the cursor's first move, so <= 0 also covers that case.
            if (cursor.getPosition() <= 0) {
                if (!TextUtils.isEmpty(title)) {
                    ViewUtils.HeaderBuilder headerBuilder = ViewUtils.HeaderBuilder.create(context, title)
                            .setSidePadding(margin);
                    if (detailsMode) {
                        headerBuilder.setStartText("details_");
                    }
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    headerLayout.addView(headerBuilder.build(), layoutParams);
                    setVisible(headerLayout, true);
                }
            }
        }
    }

    protected void bindSectionHeader(Context context, View view, Cursor cursor,
                                     List<String> columns, String title) {
        bindSectionHeaderWithSubtitle(context, view, cursor, columns, title, null);
    }

    /**
     * Shows a header when the grouping text from columns differs from the previous row's, or on
     * the first row. If the first row has no grouping text, it falls back to title, with subTitle
     * if one is given. Example: rows grouped A, A, B get headers on rows 0 and 2 only.
     */
    protected void bindSectionHeaderWithSubtitle(Context context, View view, Cursor cursor,
                                                 List<String> columns, String title,
                                                 String subTitle) {
        LinearLayout headerLayout =
                (LinearLayout) getViewHolder(view).getView(R.id.header_layout);
        if (headerLayout != null) {
            // Hidden first, so a recycled row does not keep the header shown for the row it was
            // used for before.
            setVisible(headerLayout, false);
            int position = cursor.getPosition();

            StringBuilder sb = new StringBuilder();
            int columnIndex = appendFirstNonEmptyColumn(cursor, sb, columns);

            boolean showTitle = (position <= 0);

            // The comparison needs the previous row, so the cursor is moved back one and then
            // returned to position, because the caller's binding continues on the current row.
            // This is skipped when no grouping column exists.
            if (!showTitle && columnIndex > -1) {
                cursor.moveToPosition(position - 1);
                StringBuilder prevTitle = new StringBuilder();
                appendFirstNonEmptyColumn(cursor, prevTitle, columns);

                showTitle = !prevTitle.toString().equals(sb.toString());
                cursor.moveToPosition(position);
            }

            if (showTitle) {
                // Old header views are removed before the new one is added, because recycled rows
                // reuse the same layout.
                headerLayout.removeAllViews();

                View headerView;
                LinearLayout.LayoutParams layoutParams;
                if (!TextUtils.isEmpty(sb)) {
                    ViewUtils.HeaderBuilder heading = ViewUtils.HeaderBuilder
                            .create(context, sb.toString())
                            .setSidePadding(margin);
                    if (detailsMode) {
                        heading.setStartText("details_");
                        heading.setTopMargin(context.getResources().getDimensionPixelSize(R.dimen.margin_details_header));
                    }
                    headerView = heading.build();

                    layoutParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                } else if (position <= 0 && !TextUtils.isEmpty(title)) {
                    if (!TextUtils.isEmpty(subTitle)) {
                        headerView = ViewUtils.createListHeader(context, title, subTitle);
                    } else {
                        ViewUtils.HeaderBuilder heading = ViewUtils.HeaderBuilder
                                .create(context, title)
                                .setSidePadding(margin);
                        if (detailsMode) {
                            heading.setStartText("details_");
                            heading.setTopMargin(context.getResources().getDimensionPixelSize(R.dimen.margin_details_header));
                        }
                        headerView = heading.build();
                    }
                    layoutParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                } else {
                    // No grouping text and no fallback: the layout stays hidden and empty.
                    return;
                }
                headerLayout.addView(headerView, layoutParams);

                setVisible(headerLayout, true);
            }
        }
    }

    @Override
    public void changeCursor(Cursor cursor) {
        if (cursor != null) {
            // The index is rebuilt from the new cursor before CursorAdapter takes it; a null
            // cursor leaves the old indexer in place.
            setupIndexer(cursor);
        }
        super.changeCursor(cursor);
    }

    protected void setImage(Bitmap bitmap, ImageView imageView, Drawable placeholder) {
        if (imageView != null) {
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            } else {
                imageView.setImageDrawable(placeholder);
            }
        }
    }

    @Override
    public void resourceLoaded(String key, File file, String url, boolean inCache) {

    }

    public void setClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    protected void setBackgroundAndVisible(View view, int color) {
        if (view != null) {
            view.setBackgroundColor(color);
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rows without an id are left as they are. Otherwise the content view is selected only when
     * its id equals selectedId, which handleRowClick sets.
     */
    protected void updateSelection(View view, long rowId) {
        if (rowId != -1) {
            boolean selected = (selectedId == rowId);
            View contentView = getContentView(view);
            contentView.setSelected(selected);
        }
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Visibility is reset on every bind, so a recycled view is shown whatever a previous use
        // left.
        view.setVisibility(View.VISIBLE);

        ViewGroup contentView = (ViewGroup) getContentView(view);
        // The margin is applied only when the layout params support margins, and it sets top and
        // bottom to 0.
        if (margin != 0 && contentView.getLayoutParams() != null &&
                contentView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) contentView.getLayoutParams())
                    .setMargins(margin, 0, margin, 0);
        }

        View divider = view.findViewById(R.id.divider);
        if (margin != 0 && divider != null && divider.getLayoutParams() != null &&
                divider.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) divider.getLayoutParams()).setMargins(margin, 0, margin, 0);
        }

        // getRowBackground picks the drawable by detailsMode; if it returns null, the layout's own
        // background stays.
        final Drawable d = getRowBackground(context);
        if (d != null)
            ResourceHelper.setBackground(contentView, d);
        if (detailsMode) {
            bindTextColors(view, context);
        }
    }

    /**
     * Title-like views get the title color and secondary views the subtitle color. Views missing
     * from the layout are skipped by the null checks in the apply methods, and colors that
     * ThemeLookup does not resolve leave the text as it is.
     */
    public void bindTextColors(View view, Context context) {
        boolean isEditMode = isEditMode();

        applyTitleColor((TextView) view.findViewById(R.id.title), context, isEditMode);
        applyTitleColor((TextView) view.findViewById(R.id.name), context, isEditMode);
        applyTitleColor((TextView) view.findViewById(R.id.descriptionText), context, isEditMode);
        applySubtitleColor((TextView) view.findViewById(R.id.subtitle), context, isEditMode);
        applySubtitleColor((TextView) view.findViewById(R.id.subtitle2), context, isEditMode);
        applySubtitleColor((TextView) view.findViewById(R.id.date), context, isEditMode);
        applySubtitleColor((TextView) view.findViewById(R.id.distance), context, isEditMode);
        applySubtitleColor((TextView) view.findViewById(R.id.event_distance), context, isEditMode);
        View divider = view.findViewById(R.id.divider);
        if (divider != null) {
            final Integer color = ThemeLookup.IntBuilder.create(context)
                    .withResId(R.color.details_divider_line)
                    .getInteger();
            if (color != null) {
                divider.setBackgroundColor(color);
            }
        }
    }

    protected void setRowClickListener(View view, final View.OnClickListener listener) {
        ViewGroup contentView = (ViewGroup) getContentView(view);
        if (listener != null) {
            // Clicks go through handleRowClick, so selection tracking runs after the caller's
            // listener.
            contentView.setOnClickListener(v -> {
                handleRowClick(listener, v);
            });
        }
    }

    /**
     * The tag is set on both the content layout, which receives clicks, and the root view. This
     * lets getRowId read the id from whichever view handleRowClick or updateSelection is given.
     */
    protected void bindTag(View view, Object tag) {
        View contentLayout = view.findViewById(R.id.content_layout);

        if (contentLayout != null) {
            contentLayout.setTag(tag);
        }

        view.setTag(tag);
        updateSelection(view, getRowId(view));
    }

    /**
     * The caller's listener runs first. Only on tablets in landscape is the previously selected
     * view then cleared and the clicked view marked and remembered; elsewhere no selection is
     * kept.
     */
    private void handleRowClick(final View.OnClickListener listener, View v) {
        listener.onClick(v);
        if (Util.isTabletLandscape()) {
            if (selectedView != null && selectedView.get() != null) {
                selectedView.get().setSelected(false);
                selectedView.clear();
            }
            v.setSelected(true);
            selectedView = new WeakReference<>(v);
            selectedId = getRowId(v);
        }
    }

    protected void setVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    protected void applyMargins(ViewGroup container) {
        if (margin != 0 && container != null &&
                container.getLayoutParams() != null &&
                container.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) container.getLayoutParams())
                    .setMargins(margin, 0, margin, 0);
        }
    }

    /**
     * Null for a view that createViewHolder has not processed; every view from newView has been
     * processed.
     */
    protected ViewCache getViewHolder(View view) {
        return (ViewCache) view.getTag(R.id.tag_view_holder_id);
    }

    /**
     * Walks the whole view tree and stores each view under its id, once per inflated view in
     * newView.
     */
    public ViewCache createViewHolder(View view) {
        final ViewCache holder = new ViewCache();

        ViewTreeWalker walker = new ViewTreeWalker();
        walker.walk(view, new ViewTreeWalker.ViewVisitor() {
            @Override
            public void visit(View v) {
                holder.putView(v.getId(), v);
            }
        });

        view.setTag(R.id.tag_view_holder_id, holder);

        return holder;
    }

    protected void loadImage(ImageView imageView, String downloadPath, Drawable placeholder) {
        ImageUtils.ImageLoader.load(imageView, downloadPath).placeholder(placeholder).start();
    }

    public void applyTextColor(TextView label, Context context) {
        applyTitleColor(label, context, false);
    }

    public void applyTitleColor(TextView label, Context context, boolean isEditMode) {
        if (label != null) {
            final int colorId = isEditMode ?
                    R.color.details_editmode_row_title_textColor :
                    R.color.details_row_title_textColor;
            final Integer color = ThemeLookup.IntBuilder.create(context)
                    .withResId(colorId)
                    .getInteger();
            if (color != null) {
                label.setTextColor(color);
            }
        }
    }

    public void applySubtitleColor(TextView label, Context context, boolean isEditMode) {
        if (label != null) {
            final int colorId = isEditMode ?
                    R.color.details_editmode_row_subtitle_textColor :
                    R.color.details_row_subtitle_textColor;
            final Integer color = ThemeLookup.IntBuilder.create(context)
                    .withResId(colorId)
                    .getInteger();
            if (color != null) {
                label.setTextColor(color);
            }
        }
    }

    protected boolean isEditMode() {
        return false;
    }

    protected void setText(TextView title, String text) {
        setTextWithStyle(title, text, null, null);
    }

    protected void setTextWithStyle(TextView label, String text, Integer color, Drawable drawable) {
        if (label != null) {
            label.setText(text);
            if (color != null) {
                label.setTextColor(color);
            }
            if (drawable != null) {
                label.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            }
        }
    }

    /**
     * Untagged views give 0, which does not match any layout id that getLayoutId returns, so they
     * are not reused for a row.
     */
    protected int getTaggedLayoutId(View convertView) {
        Object tag = convertView.getTag(R.id.tag_layout_id);
        if (tag != null)
            return (Integer) tag;
        return 0;
    }

    /**
     * A new toggle row is inflated on every call, styled like a row, and labelled from expanded
     * and the number of hidden rows.
     */
    public View createShowMoreView(ViewGroup parent) {
        Context context = parent.getContext();
        View v = LayoutInflater.from(context).inflate(R.layout.row_showmore, parent, false);

        final ViewGroup contentView = (ViewGroup) getContentView(v);

        if (margin != 0 && contentView.getLayoutParams() != null &&
                contentView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) contentView.getLayoutParams())
                    .setMargins(margin, 0, margin, 0);
        }

        if (detailsMode) {
            // In details mode the themed state drawable is tried first, then the plain details row
            // background.
            Drawable bg = ThemeLookup.getStateDrawable("details_row_bg_last", true);
            if (bg == null)
                bg = ThemeLookup.getDrawableResource(context, R.drawable.details_row_bg);
            if (bg != null) {
                ResourceHelper.setBackground(contentView, bg);
            }
        }

        if (detailsMode) {
            TextView label = (TextView) v.findViewById(R.id.label);
            Integer color = ThemeLookup.IntBuilder.create(context)
                    .withResId(R.color.details_row_title_textColor)
                    .getInteger();
            if (color != null) {
                label.setTextColor(color);
            }
        }

        // Rows beyond the limit, capped at 10. Example: 25 rows with a limit of 10 gives 10, and
        // 14 rows gives 4.
        final int showMoreCount = Math.min(10, getCursor().getCount() - getShowMoreLimit());
        updateShowMoreLabel(context, v, expanded, showMoreCount);

        v.setOnClickListener(view -> {
            onShowMoreClick(parent, context, view);
        });
        return v;
    }

    /**
     * Flipping expanded changes getCount and isShowMorePosition, so notifyDataSetChanged redraws
     * the list with more or fewer rows.
     */
    private void onShowMoreClick(ViewGroup parent, Context context, View view) {
        final int count = computeShowMoreCount(view, parent, getCursor().getCount());
        expanded = !expanded;
        updateShowMoreLabel(context, view, expanded, count);
        // The tag is set after updateShowMoreLabel, which clears it.
        view.setTag(count > 0 ? "ShowMoreButton" + count : "ShowLessButton");
        notifyDataSetChanged();
    }

    /**
     * res may be a Drawable, null to clear the background, or a drawable resource id; any other
     * type leaves the view unchanged.
     */
    protected void setRowBackground(View view, Object res) {
        if (view != null) {
            if (res == null || res instanceof Drawable) {
                ResourceHelper.setBackground(view, (Drawable) res);
            } else if (res instanceof Integer) {
                view.setBackgroundResource((Integer) res);
            }
        }
    }

    /**
     * Expanded shows the show-less text with an up arrow, and collapsed shows the count of hidden
     * rows with a down arrow.
     */
    public static void updateShowMoreLabel(Context context, View v, boolean expanded, int showMoreCount) {
        final TextView label = v.findViewById(R.id.label);
        final ImageView icon = v.findViewById(R.id.image);
        int iconRes;
        if (expanded) {
            label.setText(context.getString(R.string.show_less));
            iconRes = R.drawable.showall_uparrow;
        } else {
            label.setText(context.getString(R.string.show_more_items, showMoreCount));
            iconRes = R.drawable.showall_downarrow;
        }
        icon.setImageResource(iconRes);
        v.setTag(null);
    }

    /**
     * Layouts without content_layout use the root itself, so clicks, margins and backgrounds go to
     * the root.
     */
    protected View getContentView(View view) {
        View contentView = view.findViewById(R.id.content_layout);
        return contentView != null ? contentView : view;
    }

    private boolean isShowMorePosition(int position) {
        // The show-more row sits right after the last shown cursor row, at index limit, or after
        // all rows when expanded.
        return hasShowMoreRow() && position == (expanded ? super.getCount() : Math.min(super.getCount(), getShowMoreLimit()));
    }

    private boolean hasShowMoreRow() {
        // Shows only when the cursor has more rows than the limit. For example 15 rows with a
        // limit of 10 makes getCount 11 while collapsed.
        return limited && getCursor() != null && super.getCount() > getShowMoreLimit();
    }

    /**
     * Example: limited with 15 rows and a limit of 10 gives 11 items collapsed and 16 expanded;
     * the extra item is the toggle row.
     */
    @Override
    public int getCount() {
        if (hasShowMoreRow()) {
            return (expanded ? super.getCount() : Math.min(super.getCount(), getShowMoreLimit())) + 1;
        }
        return super.getCount();
    }

    public static int getShowMoreLimit() {
        return AppConfig.getListShowMoreThreshold();
    }

    /**
     * Errors from AlphabetIndexer are logged and give 0 here, so fast scroll falls back to the top
     * instead of failing.
     */
    @Override
    public int getPositionForSection(int sectionIndex) {
        int realIndex = 0;
        try {
            if (alphabetIndexer != null) {
                realIndex = alphabetIndexer.getPositionForSection(sectionIndex);
            }
        } catch (Exception ex) {
            Logger.warn("com.selbero.azimov.adapter.RowAdapter", "Error in getSectionForPosition", ex);
        }
        return realIndex;
    }

    @Override
    public int getSectionForPosition(int position) {
        int i = 0;
        try {
            if (alphabetIndexer != null) {
                i = alphabetIndexer.getSectionForPosition(position);
            }
        } catch (Exception ex) {
            Logger.warn("com.selbero.azimov.adapter.RowAdapter", "Error in getSectionForPosition", ex);
        }
        return i;
    }

    /**
     * Without an indexer, or on an error, an empty section array is returned.
     */
    @Override
    public Object[] getSections() {
        Object[] result = new Object[0];
        try {
            if (alphabetIndexer != null) {
                result = alphabetIndexer.getSections();
            }
        } catch (Exception ex) {
            Logger.warn("com.selbero.azimov.adapter.RowAdapter", "Error in getSectionForPosition", ex);
        }
        return result;
    }

    /**
     * The toggle row replaces the cursor row at the show-more position; every other position is a
     * normal cursor row.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        return isShowMorePosition(position) ? createShowMoreView(parent) : getCursorRowView(position, convertView, parent);
    }


    private void setupIndexer(Cursor cursor) {
        final int indexColumn = getIndexColumn(cursor);
        // Needs a column above 0 and indexing turned on; otherwise the previous indexer, if any,
        // is kept.
        if (indexColumn > 0 && alphabetIndexing) {
            // The string is the section alphabet that AlphabetIndexer matches against the first
            // letter of the index column.
            alphabetIndexer = new AlphabetIndexer(cursor, indexColumn, " ABCDEFGHIJKLMNOPQRSTUVWXYZ");
        }
    }

    /**
     * Same indexing as changeCursor; CursorAdapter returns the old cursor without closing it.
     */
    public Cursor swapCursor(Cursor newCursor) {
        if (newCursor != null) {
            setupIndexer(newCursor);
        }
        return super.swapCursor(newCursor);
    }

    public void setDetailsMode() {
        detailsMode = true;
    }

    /**
     * Turning limiting on starts the list collapsed, and turning it off expands it.
     */
    public void setLimited(boolean limited) {
        this.limited = limited;
        expanded = !limited;
    }

    /**
     * Affects only indexers built on later cursor changes; an existing indexer is kept.
     */
    public void setAlphabetIndexing(boolean alphabetIndexing) {
        this.alphabetIndexing = alphabetIndexing;
    }
}
