/*
 * Converts between auth JSON and models. It parses a reply into an AuthResponse through Gson,
 * returning null for a null or malformed object, and builds the login body with "username" and
 * "password".
 */
package com.pritelor.remote.proxy;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.selbero.azimov.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class ProxyAuthSerializer {

  private static final String TAG = "b";

  public AuthResponse parseAuthResponse(JSONObject jobj) {

    AuthResponse response = null;

    if (jobj != null) {
      try {
        Gson gson = new Gson();
        // The org.json object is turned into a string so that Gson can map it onto AuthResponse.
        response = gson.fromJson(jobj.toString(), AuthResponse.class);
      } catch (JsonSyntaxException e) {
        Logger.debug(TAG, "parseAuthResponse: " + e.getMessage());
      }
    }
    return response;
  }

  public JSONObject createAuthRequestJson(String username, String password){
    JSONObject json = new JSONObject();
    try {
      json.put("username", username);
      json.put("password", password);
    }
    catch (JSONException e) {
      // On failure the object is still returned, possibly without the password field.
      Logger.debug(TAG, "createAuthRequestJson: " + e.getMessage());
    }
    return json;
  }

}
