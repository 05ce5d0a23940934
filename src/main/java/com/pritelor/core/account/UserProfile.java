/*
 * Read-write contract for a user's first, last and full names, email and two picture URLs, with
 * the full name set separately from the other two.
 */
package com.pritelor.core.account;

public interface UserProfile {
    String getFullName();

    void setFirstName(String firstName);

    String getFirstName();

    void setLastName(String lastName);

    String getLastName();

    void setFullName(String fullName);

    String getEmail();

    void setEmail(String email);

    String getPictureUrl();

    void setPictureUrl(String pictureUrl);

    String getPictureBigUrl();

    void setPictureBigUrl(String pictureBigUrl);
}
