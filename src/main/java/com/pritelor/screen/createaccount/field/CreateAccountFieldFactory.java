package com.pritelor.screen.createaccount.field;

import java.util.ArrayList;

import com.pritelor.core.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * a factory used to build default fields.
 */
public class CreateAccountFieldFactory {

    /**
     * create a field for the given type.
     *
     * @param type the field type.
     * @return null if field is invalid otherwise a field instance.
     */
    public CreateAccountField createField(CreateAccountField.FieldType type) {
        CreateAccountField retVal;
        // A null type throws NullPointerException from the switch.
        switch (type) {
            case text:
            case email:
                retVal = new TextField(type);
                break;
            case password:
                retVal = new ChoiceField(type);
                break;
            case number:
                retVal = new NumberField(type);
                break;
            case bool:
                retVal = new BooleanField(type);
                break;
            default:
                retVal = null;
        }
        return retVal;
    }
    /**
     * build the fields using the data in the array
     *
     * @param array the json array to be parsed.
     *
     * @return a list of parsed fields.
     */
    public ArrayList<CreateAccountField> parseFields(JSONArray array) {
        // Each bad entry is logged and skipped on its own, so one broken object does not drop the
        // rest. An empty array gives an empty list.
        ArrayList<CreateAccountField> retVal = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject object = array.getJSONObject(i);
                // The type is lowercased before lookup, so "Email" resolves to email. An unknown
                // name throws IllegalArgumentException, which is caught below.
                CreateAccountField.FieldType type = CreateAccountField.FieldType.valueOf(
                        object.getString("type").toLowerCase()
                );
                CreateAccountField field = this.createField(type);
                if (field != null) {
                    // "key" and "hint_text" are required and throw JSONException when missing. The
                    // other settings default to false, "" or 0.
                    field.setKey(object.getString("key"));
                    field.setHintText(object.getString("hint_text"));
                    field.setRequired(object.optBoolean("required"));
                    field.setConfirmHintText(object.optString("confirm_hint_text"));
                    field.setEmptyErrorText(object.optString("empty_error_text"));
                    field.setMinLength(object.optInt("min_length", 0));
                    field.setConfirmKey(object.optString("confirm_key"));
                    retVal.add(field);
                }else{
                    Logger.logDebug("CreateAccountFieldFactory", "InvalidField:" + object);
                }

            } catch (JSONException e) {
                Logger.logError("CreateAccountFieldFactory", "buildCreateAccountFields: Json", e);
            } catch (IllegalArgumentException e) {
                Logger.logError("CreateAccountFieldFactory", "buildCreateAccountFields: Invalid type", e);
            }
        }
        return retVal;
    }
}
