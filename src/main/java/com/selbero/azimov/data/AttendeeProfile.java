/*
 * Immutable holder of a name and two picture URLs, with several getter names that return the same
 * fields.
 */
package com.selbero.azimov.data;

/**
 * The profile shown for the signed-in user: the name and pictures from the external profile
 * (sign-in provider), falling back to the user's attendee record.
 */
public class AttendeeProfile {

    private final String name;
    private final String pictureUrl;
    private final String bigPictureUrl;

    public AttendeeProfile(String name, String pictureUrl, String bigPictureUrl) {
        this.name = name;
        this.pictureUrl = pictureUrl;
        this.bigPictureUrl = bigPictureUrl;
    }

    /**
     * The display name and the full name are the same stored value; no separate first or last name
     * is kept.
     */
    public String getDisplayName() {
        return name;
    }

    public String getFullName() {
        return name;
    }

    /**
     * @return the small picture
     */
    public String getPictureUrl() {
        return pictureUrl;
    }

    public String getThumbnailUrl() {
        return pictureUrl;
    }

    /**
     * @return the big picture
     */
    public String getBigPictureUrl() {
        return bigPictureUrl;
    }

    /**
     * getPictureBigUrl and getPhotoUrl both return the big picture, as getThumbnailUrl returns the
     * small one; none falls back to the other when null.
     */
    public String getPictureBigUrl() {
        return bigPictureUrl;
    }

    public String getPhotoUrl() {
        return bigPictureUrl;
    }
}
