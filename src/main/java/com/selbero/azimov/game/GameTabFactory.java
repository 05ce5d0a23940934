/*
 * Picks the GameTab subclass from the JSON "type" field.
 */
package com.selbero.azimov.game;

import org.json.JSONException;
import org.json.JSONObject;

public class GameTabFactory {
    public static GameTab parseTab(JSONObject json) throws JSONException {
        // getString throws JSONException when "type" is missing, and a type not listed below
        // leaves the result null.
        final String type = json.getString("type");
        GameTab tab = null;

        switch (type) {
            case "my_code":
                tab = new MyCodeTab(json);
                break;

            case "my_network":
                tab = new AttendeesTab(json);
                break;

            case "actions":
                tab = new ActionsTab(json);
                break;
        }

        return tab;
    }
}
