/*
 * Mutable user profile, filled field by field or from a JSON response. The JSON constructor
 * accepts two layouts and derives the full name from the first and last names once. After that,
 * the setters change single fields only, so setFirstName or setLastName leaves fullName as it was.
 */
package com.pritelor.core.account;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfileImpl implements UserProfile {
    private String firstName;
    private String lastName;
    private String fullName;
    private String pictureUrl;
    private String pictureBigUrl;
    private String email;

    UserProfileImpl(String firstName, String lastName, String fullName, String pictureUrl, String pictureBigUrl, String email) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.fullName = fullName;
        this.pictureUrl = pictureUrl;
        this.pictureBigUrl = pictureBigUrl;
        this.email = email;
    }

    public UserProfileImpl(JSONObject jsonObject) throws JSONException {
        // With a user object, the layout is user.profile.data plus user.profile.email. Without it,
        // the top level must hold data, and email stays null. A missing profile or data object
        // throws JSONException.
        JSONObject user = jsonObject.optJSONObject("user");
        JSONObject profile;
        JSONObject data;

        if (user != null) {
            profile = user.getJSONObject("profile");
            data = profile.getJSONObject("data");
            this.email = profile.optString("email", null);
        } else {
            data = jsonObject.getJSONObject("data");
        }

        // Names are set only when either key exists; otherwise firstName, lastName and fullName
        // all stay null.
        if (data.has("first_name") || data.has("last_name")) {
            this.firstName = data.optString("first_name", null);
            this.lastName = data.optString("last_name", null);
            // Joins the names with one space only when both are present: first A and last B give
            // "A B", while first A alone gives "A".
            this.fullName = (this.firstName == null ? "" : this.firstName)
                    + (this.firstName != null && this.lastName != null ? " " : "")
                    + (this.lastName == null ? "" : this.lastName);
        }

        // Picture URLs are read whether or not names were found; a missing key leaves the field
        // null.
        this.pictureUrl = data.optString("picture_url", null);
        this.pictureBigUrl = data.optString("picture_big_url", null);
    }

    @Override
    public String getFullName() {
        return this.fullName;
    }

    @Override
    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    @Override
    public String getFirstName() {
        return this.firstName;
    }

    @Override
    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    @Override
    public String getLastName() {
        return this.lastName;
    }

    @Override
    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    @Override
    public String getEmail() {
        return this.email;
    }

    @Override
    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public String getPictureUrl() {
        return this.pictureUrl;
    }

    @Override
    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    @Override
    public String getPictureBigUrl() {
        return this.pictureBigUrl;
    }

    @Override
    public void setPictureBigUrl(String pictureBigUrl) {
        this.pictureBigUrl = pictureBigUrl;
    }
}
