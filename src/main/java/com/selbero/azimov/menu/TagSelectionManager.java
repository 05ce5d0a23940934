/*
 * Keeps one attendee's tag selection. The constructor loads the attendee's linked tags into an
 * insertion-ordered set; selectTag and deselectTag switch each tag's selected flag and pass the
 * whole set to every registered listener. saveSelection stores the set locally and sends the
 * selected names as a profile update, marking them synced on success. Deselected tags stay in the
 * set with their flag off, so getSelectedTags filters by that flag. createTagSearchCursor builds a
 * ranked LIKE search over stored tags.
 */
package com.selbero.azimov.menu;

import androidx.loader.content.CursorLoader;

import com.pritelor.config.AppConfig;
import com.selbero.azimov.Controller;
import com.selbero.azimov.data.AttendeeTagLinks;
import com.selbero.azimov.data.SyncTagStore;
import com.selbero.azimov.interfaces.FinishCallback;
import com.selbero.azimov.interfaces.Tag;
import com.selbero.azimov.interfaces.TagSelectionListener;
import com.selbero.azimov.interfaces.TagSelector;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.QueryCursorLoader;
import com.selbero.azimov.util.SqlQuery;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagSelectionManager implements TagSelector {

    /**
     * Insertion-ordered; whether a tag is already present follows Tag's equals, and selection
     * state lives in each tag's flag, not in membership.
     */
    private Set<Tag> selectedTags = new LinkedHashSet<>();
    private List<TagSelectionListener> listeners = new ArrayList<>();
    private String serial;

    public TagSelectionManager(String serial) {
        this.serial = serial;
        loadSelection();
    }

    private void loadSelection() {
        AttendeeTagLinks tagStore = new AttendeeTagLinks();
        selectedTags.addAll(tagStore.getTagsForAttendee(serial));
    }

    /**
     * notify all listeners
     */
    private void notifyListeners() {
        for (TagSelectionListener listener : listeners) {
            // Listeners receive the full set, deselected tags included, so they must check
            // isSelected themselves.
            listener.onTagsChanged(selectedTags);
        }
    }

    @Override
    public CursorLoader createTagSearchCursor(String query) {
        SqlQuery sqlQuery = new SqlQuery();
        // LIKE(pattern, tag) is 1 or 0, so bonus sums weights: exact 300, first word 140, middle
        // word 120, last word 80, prefix 75, suffix 50, substring 25; query "java" scores 450 for
        // tag "java" and 100 for "javascript". Ties sort by tag, then serial.
        sqlQuery.append("SELECT serial as _id, " +
                "LIKE(?, tag) * 300" + " + LIKE(?, tag) * 140" + " + LIKE(?, tag) * 120" +
                " + LIKE(?, tag) * 80" + " + LIKE(?, tag) * 75" + " + LIKE(?, tag) * 50" +
                " + LIKE(?, tag) * 25" + " + 0 AS bonus" + " FROM attendees.tag" + " WHERE (" +
                "(tag LIKE ?)" + ")" + " ORDER BY bonus DESC, tag ASC, serial ASC LIMIT ?");
        // Arguments bind in placeholder order: the seven weighted patterns, then the WHERE
        // substring pattern, then the row limit.
        sqlQuery.addArg(query);
        sqlQuery.addArg(query + " %");
        sqlQuery.addArg("% " + query + " %");
        sqlQuery.addArg("% " + query);
        sqlQuery.addArg(query + "%");
        sqlQuery.addArg("%" + query);
        sqlQuery.addArg("%" + query + "%");
        sqlQuery.addArg("%" + query + "%");
        sqlQuery.addArg(AppConfig.getAddTagsSearchLimit());
        return new QueryCursorLoader(Controller.getContext(), sqlQuery);
    }

    @Override
    public void selectTag(Tag tag) {
        // When an equal tag is already present, the stored tags with the same name are flagged
        // selected again; a newly added tag keeps whatever flag it came with.
        if (!selectedTags.add(tag)) {
            // already in the set: mark the matching tags as selected again
            for (Tag selectedTag : selectedTags) {
                if (selectedTag.getName().equals(tag.getName())) {
                    selectedTag.setSelected(true);
                }
            }
        }
        notifyListeners();
    }

    @Override
    public void addListener(TagSelectionListener listener) {
        this.listeners.add(listener);
    }

    @Override
    public boolean hasSelection() {
        // True only when at least one tag has its selected flag set.
        return !getSelectedTags().isEmpty();
    }

    @Override
    public void saveSelection() {
        AttendeeTagLinks tags = new AttendeeTagLinks();
        // The whole set is stored, deselected tags included, while the profile update below
        // carries only the selected names.
        tags.saveTags(selectedTags);

        String joined = "";

        JSONArray jsonTags = new JSONArray();
        for (Tag tag : getSelectedTags()) {
            if (joined.length() > 0) {
                joined += ",";
            }
            jsonTags.put(tag.getName());
            // Builds the comma-joined names that are marked synced, e.g. tags "ai" and "ml" give
            // "ai,ml".
            joined += tag.getName();
        }

        final String finalJoined = joined;

        JSONObject profile = new JSONObject();
        try {
            profile.put("tags", jsonTags);

            AttendeeApi.getInstance().sendProfileUpdate(true, new FinishCallback() {
                @Override
                public void onFinish(Boolean success) {
                    // Only a successful update marks the names as synced.
                    if (success) {
                        // mark those tag objects as synced
                        new SyncTagStore().markSynced(finalJoined);
                    }
                }
            }, null, profile);
        } catch (JSONException e) {
            // If building the JSON fails, the stack trace is printed and no profile update is
            // sent.
            e.printStackTrace();
        }


    }

    @Override
    public void deselectTag(Tag tag) {
        // Matching is by name, and the tag stays in the set with its flag cleared, so selecting it
        // again re-flags the stored copy.
        for (Tag selectedTag : selectedTags) {
            if (selectedTag.getName().equals(tag.getName())) {
                selectedTag.setSelected(false);
            }
        }
        notifyListeners();
    }

    @Override
    public void removeListener(TagSelectionListener listener) {
        this.listeners.remove(listener);
    }

    /**
     * @return the selected tags.
     */
    @Override
    public Collection<Tag> getSelectedTags() {
        // A new list is built on each call, in set order, holding only the tags whose flag is set.
        Collection<Tag> selected = new ArrayList<>();
        for (Tag tag : selectedTags) {
            if (tag.isSelected()) {
                selected.add(tag);
            }
        }
        return selected;
    }
}
