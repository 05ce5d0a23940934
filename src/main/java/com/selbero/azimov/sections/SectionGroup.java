package com.selbero.azimov.sections;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.loader.content.Loader;

import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.interfaces.DetailsRow;
import com.selbero.azimov.interfaces.DetailsRow.VisibilityState;
import com.selbero.azimov.data.ThemeLookup;
import com.selbero.azimov.favorite.ItemSelectionListener;
import com.selbero.azimov.util.BackgroundHelper;
import com.selbero.azimov.util.ViewUtils;
import com.selbero.azimov.view.HeaderView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Implementation of a section group.  This is a special object that contains other
 * details sections.  They are grouped so that the group is only visible if one of its
 * children is visible.
 *
 */
public class SectionGroup implements DetailsRow, ItemSelectionListener
{

    /**
     * The header view
     */
    private View headerView;

    /**
     * The title view
     */
    private TextView titleView;

    /**
     * The visibility
     */
    private VisibilityState visibility = VisibilityState.HIDDEN;

    /**
     * The children
     */
    private List<DetailsRow> children = new ArrayList<>();

    /**
     * The current title
     */
    private String title = "";

    /**
     * Update the title
     *
     * @param child The child that has a title to set if needed
     */
    private void updateTitle(DetailsRow child) {
        // The first child with a non-empty title names the group; later titles are ignored.
        if (TextUtils.isEmpty(title)) {
            title = child.getTitle();

            // An int theme flag of 1 turns on upper-casing.
            if (ThemeLookup.getIntWithDefault("details_section_header_textUppercase", 0) == 1) {
                // convert text to uppercase
                title = BackgroundHelper.toUpper(title);
            }

            // set the text
            titleView.setText(title);

            // set the size
            titleView.setTextSize(ThemeLookup.getDimension("details_section_header_textSize", R.dimen.details_section_header_textSize));

            // style text
            titleView.setTypeface(null, ThemeLookup.getIntResourceWithKey("details_section_header_textStyle", R.integer.details_section_header_textStyle));
        }
    }

    /**
     * The header shows only while a child is visible and a title exists.
     */
    private void updateVisibility() {
        // set the visibility
        headerView.setVisibility((VisibilityState.VISIBLE.equals(visibility) && !TextUtils.isEmpty(title)) ? View.VISIBLE : View.GONE);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        // do not support loaders
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public VisibilityState getVisibility()
    {
        // check the visibility state
        return this.visibility;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader)
    {
        // do not support loaders
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
    {
        // do not support loaders
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onItemSelected(DetailsRow section)
    {
        // if any one of the children is selected the group is visible
        boolean visible = false;
        // Stops at the first visible child; an empty group stays HIDDEN.
        for(DetailsRow child : children)
        {
            if(child.getVisibility().equals(VisibilityState.VISIBLE))
            {
                visible = true;
                break;
            }
        }

        // the group is visible only if one of the children are visible
        this.visibility = visible ? VisibilityState.VISIBLE : VisibilityState.HIDDEN;

        // update
        updateVisibility();
    }

    @Override
    public void setSelectionListener(ItemSelectionListener itemSelectionListener) {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getView(ViewGroup root) {
        // inflate the view and find the elements
        headerView = ViewUtils.HeaderBuilder.create(Controller.getApplication(), getTitle())
            .setStartText("details_")
            .build();
        // Starts hidden until a child reports visible.
        headerView.setVisibility(View.GONE);

        // need the titleView
        titleView = (TextView) headerView.findViewById(R.id.detail_item_title);

        return headerView;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void destroy()
    {
        // do nothing here for now
    }

    /**
     * The group's name: the group name of the rows it holds (its first child's), or null while it
     * is empty.
     */
    @Override
    public String getGroupName() {
        return children.isEmpty() ? null : children.get(0).getGroupName();
    }

    /**
     * Adds a child section
     *
     * @param child The child
     */
    public void addChild(DetailsRow child)
    {
        // add the child
        children.add(child);

        // register as child callback
        child.setSelectionListener(this);

        // update the title
        updateTitle(child);

        // force the group to check the visibility
        onItemSelected(child);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getSubtitle() {
        return "";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isClickable()
    {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void refresh()
    {
        // do not support refresh
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getTitle()
    {
        return this.title;
    }

    /**
     * @return FALSE always
     */
    @Override
    public boolean isDividerEnabled()
    {
        return false;
    }

    /**
     * @return TRUE, because this is a section group
     */
    @Override
    public boolean isExpandable()
    {
        // always true since this is a group
        return true;
    }

    /**
     * Sort at the top of everything
     */
    @Override
    public long getPosition()
    {
        // Order -2 sorts groups ahead of all other rows.
        return -2;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public JSONObject getStyleOptions() {
        return null;
    }

    @Override
    public void clear() {

    }
}
