package com.selbero.azimov.data;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;

import androidx.fragment.app.FragmentActivity;

import com.pritelor.config.LocalizedStrings;
import com.pritelor.core.app.ProductBase;
import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.Util;

import java.io.Serializable;

/**
 * Event entry of the multi-event catalog
 * 
 */
public class CatalogEvent implements Serializable {

    private String pid;

    private String title;

    private String timeStart;

    private String timeStop;

    private String startDateTz;

    private String endDateTz;

    private String tz;

    private String city;

    private String country;

    private String gpsLat;

    private String gpsLng;

    private String pictureUrl;

    private String pictureThumb;

    private String backgroundImageUrl;

    private String description;

    private String website;

    private String venue;

    private String originalId;

    private String registrationLink;

    private String storeLink;

    private String passwordResetPageUrl;

    private String authUrl;
    
    private String authToken;
    
    private String originalCode;

    /**
     * Defaults match the feed and column defaults: active 1, category -1.
     */
    private int active = 1;

    private int category = -1;
    
    private boolean loginRequired;
    
    private String extra;
    
    private boolean magicLinkEnabled;

    /**
     * Constructor
     * 
     * @param cursor
     */
    public CatalogEvent(Cursor cursor) {
        // get from db
        this.pid = cursor.getString(cursor.getColumnIndexOrThrow("pid"));
        this.title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
        this.timeStart = cursor.getString(cursor
                .getColumnIndexOrThrow("time_start"));
        this.timeStop = cursor.getString(cursor
                .getColumnIndexOrThrow("time_stop"));
        this.startDateTz = cursor.getString(cursor
                .getColumnIndexOrThrow("start_date_tz"));
        this.endDateTz = cursor.getString(cursor
                .getColumnIndexOrThrow("end_date_tz"));
        this.tz = cursor.getString(cursor
                .getColumnIndexOrThrow("tz"));
        this.city = cursor.getString(cursor
                .getColumnIndexOrThrow("city"));
        this.country = cursor.getString(cursor
                .getColumnIndexOrThrow("country"));
        this.gpsLat = cursor.getString(cursor
                .getColumnIndexOrThrow("gps_lat"));
        this.gpsLng = cursor.getString(cursor
                .getColumnIndexOrThrow("gps_lng"));
        this.pictureUrl = cursor.getString(cursor
                .getColumnIndexOrThrow("picture_url"));
        this.pictureThumb = cursor.getString(cursor
                .getColumnIndexOrThrow("picture_thumb"));
        this.backgroundImageUrl = cursor.getString(cursor
                .getColumnIndexOrThrow("background_image_url"));
        this.description = cursor.getString(cursor
                .getColumnIndexOrThrow("description"));
        this.website = cursor.getString(cursor
                .getColumnIndexOrThrow("website"));
        this.venue = cursor.getString(cursor
                .getColumnIndexOrThrow("venue"));
        this.active = cursor.getInt(cursor.getColumnIndexOrThrow("active"));

        // category
        if (cursor.getColumnIndex("category") >= 0) {
            this.category = cursor.getInt(cursor
                    .getColumnIndexOrThrow("category"));
        }
        
        this.originalId = cursor.getString(cursor.getColumnIndexOrThrow("original_id"));
        this.registrationLink = cursor.getString(cursor.getColumnIndexOrThrow("registration_link"));
        this.storeLink = cursor.getString(cursor.getColumnIndexOrThrow("store_link"));
        this.passwordResetPageUrl = cursor.getString(cursor.getColumnIndexOrThrow("password_reset_page_url"));
        this.authUrl = cursor.getString(cursor.getColumnIndexOrThrow("auth_url"));
        this.authToken = cursor.getString(cursor.getColumnIndexOrThrow("auth_token"));
        this.originalCode = cursor.getString(cursor.getColumnIndexOrThrow("original_code"));
        
        this.loginRequired = cursor.getInt(cursor.getColumnIndexOrThrow("login_required")) > 0;
        
        this.extra = cursor.getString(cursor.getColumnIndexOrThrow("extra"));

        this.magicLinkEnabled = cursor.getInt(
                cursor.getColumnIndexOrThrow("magic_link_enabled")) > 0;
    }

    /**
     * Constructor
     */
    public CatalogEvent() {
    }

    /**
     * Get the start date timezone
     * 
     * @return the startDateTz
     */
    public String getStartDateTz() {
        return startDateTz;
    }

    /**
     * Get the end date timezone
     * 
     * @return the endDateTz
     */
    public String getEndDateTz() {
        return endDateTz;
    }

    /**
     * Get the timezone name
     * 
     * @return get the tz name
     */
    public String getTz() {
        return tz;
    }

    /**
     * @return whether login is needed
     */
    public boolean needsLogin() {
        // In test builds the catalog flag decides; otherwise only the attendee API does.
        if (ProductBase.getInstance().isTestBuild()) {
            return loginRequired;
        }
        else {
            return AttendeeApi.needsLoginOnStart(Controller.getContext());
        }
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return this.title;
    }

    /**
     * @param active the active to set
     */
    public void setActive(int active) {
        this.active = active;
    }

    public void open(final FragmentActivity context,
            final Runnable doAfterCallback) {
        openWithAuth(context, false, doAfterCallback);
    }
    
    public void openWithAuth(final FragmentActivity context, final boolean authAlways,
            final Runnable doAfterCallback) {
        // The database name and original id are set before login so login works against this
        // event's storage.
        StorageManager.setDbName(getPid());
        StorageManager.setPidOriginalId(getOriginalId());

        ProductBase.getInstance().applyPasswordConfig(this);

        AttendeeApi.getInstance().promptLogin(context, result -> {
            // A null result means the user logged out: the database name is cleared and the
            // callback runs only when authAlways is set.
            if (result != null) {
                if (!result) {
                    // login failed: show an error dialog
                    Util.runOnMainThread(() -> {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle(LocalizedStrings.getGenericLoginErrorMessage());
                        builder.setPositiveButton(R.string.ok,
                                (DialogInterface dialog, int which) -> {
                                });
                        builder.create().show();
                    });
                    // A failed login shows the dialog and never runs the callback.
                    return;
                }
            } else {
                AttendeeApi.getInstance().onAfterLogout();

                // clear the db name
                StorageManager.clearDbName();

                if (!authAlways) {
                    return;
                }
            }
            doAfterCallback.run();
        });
    }

    /**
     * @param magicLinkEnabled the magicLinkEnabled to set
     */
    public void setMagicLinkEnabled(Boolean magicLinkEnabled) {
        // Passing null fails on unboxing.
        this.magicLinkEnabled = magicLinkEnabled;
    }

    /**
     * @param title the title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Set login required
     * 
     * @param loginRequired
     */
    public void setLoginRequired(boolean loginRequired) {
        this.loginRequired = loginRequired;
    }

    /**
     * @return the timeStart
     */
    public String getTimeStart() {
        return timeStart;
    }

    /**
     * @param timeStart the timeStart to set
     */
    public void setTimeStart(String timeStart) {
        this.timeStart = timeStart;
    }

    /**
     * @param category the category to set
     */
    public void setCategory(int category) {
        this.category = category;
    }

    /**
     * @return the timeStop
     */
    public String getTimeStop() {
        return timeStop;
    }

    /**
     * @param timeStop the timeStop to set
     */
    public void setTimeStop(String timeStop) {
        this.timeStop = timeStop;
    }

    /**
     * @return the city
     */
    public String getCity() {
        return city;
    }

    /**
     * @param city the city to set
     */
    public void setCity(String city) {
        this.city = city;
    }

    /**
     * @return the country
     */
    public String getCountry() {
        return country;
    }

    /**
     * @param country the country to set
     */
    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * @return the pid
     */
    public String getPid() {
        return pid;
    }

    /**
     * @param pid the pid to set
     */
    public void setPid(String pid) {
        this.pid = pid;
    }

    /**
     * @return the gpsLat
     */
    public String getGpsLat() {
        return gpsLat;
    }

    /**
     * @param gpsLat the gpsLat to set
     */
    public void setGpsLat(String gpsLat) {
        this.gpsLat = gpsLat;
    }

    /**
     * @return the gpsLng
     */
    public String getGpsLng() {
        return gpsLng;
    }

    /**
     * @param gpsLng the gpsLng to set
     */
    public void setGpsLng(String gpsLng) {
        this.gpsLng = gpsLng;
    }

    /**
     * @return the pictureUrl
     */
    public String getPictureUrl() {
        return pictureUrl;
    }

    /**
     * @param pictureUrl the pictureUrl to set
     */
    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    /**
     * @return the pictureThumb
     */
    public String getPictureThumb() {
        return pictureThumb;
    }

    /**
     * @param pictureThumb the pictureThumb to set
     */
    public void setPictureThumb(String pictureThumb) {
        this.pictureThumb = pictureThumb;
    }

    /**
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    /**
     * @param description the description to set
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * @return the active
     */
    public int getActive() {
        return active;
    }

    /**
     * @param website
     */
    public void setWebsite(String website) {
        this.website = website;
    }
    
    /**
     * @return the pid's category
     */
    public int getCategory() {
        return category;
    }

    /**
     * @param venue
     */
    public void setVenue(String venue) {
        this.venue = venue;
    }

    /**
     * @return the pid's website
     */
    public String getWebsite() {
        return website;
    }
    
    /**
     * @param originalId
     */
    public void setOriginalId(String originalId) {
        this.originalId = originalId;
    }
    
    /**
     * @return the pid's venue
     */
    public String getVenue() {
        return venue;
    }
    
    /**
     * @param originalCode
     */
    public void setOriginalCode(String originalCode) {
        this.originalCode = originalCode;
    }
    
    /**
     * @return the pid's original ID
     */
    public String getOriginalId() {
        return originalId;
    }
    
    /**
     * @param registrationLink
     */
    public void setRegistrationLink(String registrationLink) {
        this.registrationLink = registrationLink;
    }
    
    /**
     * @return the pid's original code
     */
    public String getOriginalCode() {
        return originalCode;
    }
    
    /**
     * @param storeLink
     */
    public void setStoreLink(String storeLink) {
        this.storeLink = storeLink;
    }
    
    /**
     * @return the pid's registration URL link
     */
    public String getRegistrationLink() {
        return registrationLink;
    }
    
    /**
     * @param backgroundImageUrl
     */
    public void setBackgroundImageUrl(String backgroundImageUrl) {
        this.backgroundImageUrl = backgroundImageUrl;
    }
    
    /**
     * @return the pid's store link
     */
    public String getStoreLink() {
        return storeLink;
    }
    
    /**
     * @param passwordResetPageUrl
     */
    public void setPasswordResetPageUrl(String passwordResetPageUrl) {
        this.passwordResetPageUrl = passwordResetPageUrl;
    }
    
    /**
     * @return the pid's background image URL
     */
    public String getBackgroundImageUrl() {
        return backgroundImageUrl;
    }
    
    /**
     * @param authUrl
     */
    public void setAuthUrl(String authUrl) {
        this.authUrl = authUrl;
    }
    
    /**
     * @return the pid's password reset page URL
     */
    public String getPasswordResetPageUrl() {
        return passwordResetPageUrl;
    }
    
    /**
     * @param authToken
     */
    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }
    
    /**
     * @return the pid's auth URL
     */
    public String getAuthUrl() {
        return authUrl;
    }

    /**
     * @param extra
     */
    public void setExtra(String extra) {
        this.extra = extra;
    }
    
    /**
     * @return the pid's auth token
     */
    public String getAuthToken() {
        return authToken;
    }
    
    /**
     * @param startDateTz
     */
    public void setStartDateTz(String startDateTz) {
        this.startDateTz = startDateTz;
    }
    
    /**
     * @param endDateTz
     */
    public void setEndDateTz(String endDateTz) {
        this.endDateTz = endDateTz;
    }
    
    /**
     * @return the pid's login required value
     */
    public boolean isLoginRequired() {
        return loginRequired;
    }
    
    /**
     * @return the pid's extra JSON blob
     */
    public String getExtra() {
        return extra;
    }
    
    /**
     * @param tz
     */
    public void setTz(String tz) {
        this.tz = tz;
    }

    public Boolean getMagicLinkEnabled() {
        return magicLinkEnabled;
    }
}
