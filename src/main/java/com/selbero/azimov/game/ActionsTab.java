/*
 * Builds a tab of game actions from server JSON and passes it between fragments as a Parcelable.
 * The constructor keeps two views of the same data. One is an ordered list of only the visible
 * top-level actions, for display. The other is a map from key to every parsed action and its
 * direct children, visible or not, for lookup. createFragment hands the tab to
 * GameActionsFragment, and the parcel methods write and read both collections in a fixed order
 * after the label and key that GameTab writes.
 */
package com.selbero.azimov.game;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActionsTab extends GameTab implements Parcelable {
    /**
     * Initialized here so the list is empty, not null, when the JSON has no "actions" array. It
     * also gives the parcel constructor a list to read into, because field initializers run right
     * after super(in).
     */
    private ArrayList<GameAction> actions = new ArrayList<>();
    private Map<String, GameAction> actionsByKey;

    public ActionsTab(JSONObject json) {
        super(json);

        JSONArray actionsJson = json.optJSONArray("actions");
        String lockedPictureUrl = json.optString("locked_picture_url");

        if (actionsJson != null) {
            actions = new ArrayList<>(actionsJson.length());
            // Actions and their sub-actions share one map, so a later entry with a key already
            // seen replaces the earlier one.
            actionsByKey = new HashMap<>(actionsJson.length());

            for (int i = 0; i < actionsJson.length(); i++) {
                JSONObject actionJson = actionsJson.optJSONObject(i);

                if (actionJson != null) {
                    // Every action gets the tab-wide locked picture URL, which optString turns
                    // into an empty string when the field is missing.
                    GameAction action = new GameAction(actionJson, lockedPictureUrl);

                    if (action.getVisible()) {
                        actions.add(action);
                    }

                    // Hidden actions are still registered, so they can be found by key even though
                    // they never appear in the list.
                    actionsByKey.put(action.getKey(), action);

                    // Register all sub-actions for lookup by key
                    List<GameAction> children = action.getChildren();
                    if (children != null) {
                        for (GameAction subAction : children) {
                            actionsByKey.put(subAction.getKey(), subAction);
                        }
                    }
                }
            }
        } else {
            actionsByKey = new HashMap<>();
        }
    }

    @Override
    public Fragment createFragment() {
        return GameActionsFragment.newInstance(this);
    }

    public ArrayList<GameAction> getActions() { return actions; }

    @Override
    public int describeContents() { return 0; }

    public Map<String, GameAction> getActionsByKey() { return actionsByKey; }

    private ActionsTab(Parcel in) {
        super(in);

        // The visible list and every keyed action and sub-action are restored.
        in.readTypedList(actions, GameAction.CREATOR);

        // Reads in the order writeToParcel wrote: the visible list first, then the map's values,
        // from which the map is rebuilt by each action's key.
        ArrayList<GameAction> keyedActions = new ArrayList<>();
        in.readTypedList(keyedActions, GameAction.CREATOR);
        actionsByKey = new HashMap<>(keyedActions.size());
        for (GameAction action : keyedActions) {
            actionsByKey.put(action.getKey(), action);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeTypedList(actions);
        // Only the map's values are written, and keys come back from getKey on restore, so the
        // map's iteration order does not matter.
        dest.writeTypedList(new ArrayList<>(actionsByKey.values()));
    }

    public static final Parcelable.Creator<ActionsTab> CREATOR
            = new Parcelable.Creator<ActionsTab>() {
        @Override
        public ActionsTab createFromParcel(Parcel in) {
            return new ActionsTab(in);
        }

        @Override
        public ActionsTab[] newArray(int size) {
            return new ActionsTab[size];
        }
    };
}
