/*
 * Shows the tags an attendee has selected, with edit and add controls for the attendee viewing
 * their own profile. The constructor creates a TagSelectionManager only for items of type
 * attendee. createView inflates the layout, wires the buttons, adds one TagView per selected tag
 * and then sets button visibility. A tap records an analytics event and then opens a tags screen
 * by posting a Nav. refresh clears and reloads the tags while the section is visible, and
 * re-applies the buttons once a view exists.
 */
package com.selbero.azimov.sections;

import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritelor.analytics.events.AnalyticsEvent;
import com.pritelor.config.LocalizedStrings;
import com.selbero.azimov.R;
import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.interfaces.DetailsCallbacks;
import com.selbero.azimov.interfaces.DetailsRow;
import com.selbero.azimov.interfaces.Tag;
import com.selbero.azimov.interfaces.TagSelector;
import com.selbero.azimov.menu.TagSelectionManager;
import com.selbero.azimov.navigation.Nav;
import com.selbero.azimov.util.AccessChecks;
import com.selbero.azimov.util.ActionDispatcher;
import com.selbero.azimov.view.FlowLayout;
import com.selbero.azimov.view.TagView;

import java.util.Collection;

public class TagsSection extends DetailsSection {

    private TextView descriptionView;
    private View addButton;
    private View editButton;
    private ViewGroup tagsHolder;
    /**
     * Null unless the item's type name is attendee; in that case loadTags does nothing and the
     * editable checks count as not editable.
     */
    private TagSelector tagsSource;
    private Collection<Tag> tags;

    public TagsSection(Cursor cursor, DetailsCallbacks host, DataObject item) {
        super(cursor, host, item);

        initTagsSource();
    }

    private void onTagsClick(View v) {
        openTags(false);
    }

    /**
     * Edit mode posts to /tags_selection with an Edit Tags Opened event; otherwise it posts to
     * /tags with Show Attendee Tags. Both carry the item's serial as a string.
     */
    private void openTags(boolean edit) {
        String event;
        String method;

        if (edit) {
            event = "Edit Tags Opened";
            method = "/tags_selection";
        } else {
            event = "Show Attendee Tags";
            method = "/tags";
        }

        trackEvent(new AnalyticsEvent(host, event, null));

        Nav nav = new Nav(method);
        nav.setSerial(String.valueOf(item.getSerial()));
        ActionDispatcher.post(nav);
    }

    private void onEditClick(View v) {
        openTags(true);
    }

    private void onAddClick(View v) {
        openTags(true);
    }

    private void initTagsSource() {
        if ("attendee".equals(item.getTypeName())) {
            tagsSource = new TagSelectionManager(String.valueOf(item.getSerial()));
        }
    }

    /**
     * For the current attendee, an editable source shows edit and hides add, and otherwise add is
     * shown; the description copies add's visibility. Anyone else sees neither button nor the
     * description.
     */
    private void updateButtons() {
        int visibility = View.GONE;

        if (AccessChecks.isCurrentAttendee(item)) {
            boolean showEdit = tagsSource != null && tagsSource.isEditable();

            editButton.setVisibility(showEdit ? View.VISIBLE : View.GONE);
            addButton.setVisibility(showEdit ? View.GONE : View.VISIBLE);

            // the description is only shown together with the add button
            descriptionView.setVisibility(addButton.getVisibility());
        } else {
            editButton.setVisibility(View.GONE);
            addButton.setVisibility(View.GONE);
            descriptionView.setVisibility(visibility);
        }

    }

    /**
     * Each call appends views without clearing the holder, which is why refresh removes the old
     * views first.
     */
    private void loadTags() {
        if (tagsSource != null) {
            tags = tagsSource.getSelectedTags();

            addTagViews();
        }
    }

    private void addTagViews() {
        TagView tagView;
        // Tags are added in the collection's iteration order, and each TagView is made
        // non-clickable.
        for (Tag tag: tags) {
            tagView = new TagView(tag, host, tagsHolder);
            tagView.setClickable(false);
            tagsHolder.addView(tagView);
        }
    }

    @Override
    protected View createView(ViewGroup parent) {

        LayoutInflater layoutInflate = LayoutInflater.from(context);
        View rootView = layoutInflate.inflate(R.layout.section_tags, parent, false);

        tagsHolder = (FlowLayout) rootView.findViewById(R.id.layout_tags_holder);

        TextView editTagText = (TextView) rootView.findViewById(R.id.txt_edit_tag);
        TextView addTagText = (TextView) rootView.findViewById(R.id.txt_add_tag);
        descriptionView = (TextView) rootView.findViewById(R.id.txt_description);

        descriptionView.setText(LocalizedStrings.getAddTagDescription());

        editButton = rootView.findViewById(R.id.btn_edit);
        addButton = rootView.findViewById(R.id.btn_add);

        // Both buttons open the tag editor, and their listeners are only set for the current
        // attendee, matching updateButtons, which hides the buttons for everyone else.
        if (AccessChecks.isCurrentAttendee(item)) {
            editTagText.setText(LocalizedStrings.getEditTagsText());
            addTagText.setText(LocalizedStrings.getAddTagButtonText());

            editButton.setOnClickListener((v) -> onAddClick(v));
            addButton.setOnClickListener((v) -> onEditClick(v));
        }

        // Tapping the tag area opens the read-only tags screen for anyone who can see the section.
        rootView.findViewById(R.id.layout_tags).setOnClickListener((v) -> onTagsClick(v));

        loadTags();

        // Runs after the lookups above because it touches editButton, addButton and
        // descriptionView.
        updateButtons();

        return rootView;
    }

    @Override
    public DetailsRow.VisibilityState getVisibility() {

        // Visible for the current attendee even without a tag source, or when the tag source
        // reports itself editable.
        if (AccessChecks.isCurrentAttendee(item) || (tagsSource != null && tagsSource.isEditable())) {

            return DetailsRow.VisibilityState.VISIBLE;
        }

        return DetailsRow.VisibilityState.HIDDEN;
    }

    @Override
    public void refresh() {

        // Skipped before createView, while tagsHolder is null; the source is rebuilt from the item
        // before the tags are read again.
        if (tagsHolder != null && getVisibility() == DetailsRow.VisibilityState.VISIBLE) {
            tagsHolder.removeAllViews();

            initTagsSource();
            loadTags();
        }

        // Guarded by view because the button fields are only set by createView.
        if (view != null) {
            updateButtons();
        }

        super.refresh();
    }
}
