package com.selbero.azimov.navigation;

import com.selbero.azimov.access.Visibility;

/**
 * Access restriction holder
 */
public class AccessRestriction {

    /**
     * Immutable apart from access, which starts enabled until a validator sets it.
     */
    private final long serial;
    private final String restriction;
    private final String effect;

    private Visibility access = Visibility.enabled;

    /**
     * C'tor
     *
     * @param serial
     * @param restriction
     * @param effect
     */
    public AccessRestriction(long serial, String restriction, String effect) {
        super();
        this.serial = serial;
        this.restriction = restriction;
        this.effect = effect;
    }

    /**
     * @return the effect
     */
    public String getEffect() {
        return effect;
    }

    /**
     * @param access the access to set
     */
    public void setAccess(Visibility access) {
        this.access = access;
    }

    /**
     * @return the restriction
     */
    public String getRestriction() {
        return restriction;
    }

    /**
     * Get the value of the access
     *
     * @return {@link java.lang.Integer} the access view
     */
    public int getAccessValue() {
        return access.getColumnValue();
    }

    /**
     * Get the type of the object
     *
     * @return {@link java.lang.String} the type
     */
    public String getType() {
        return "event";
    }

    /**
     * Return the serial number
     *
     * @return {@link java.lang.Long} the serial number
     */
    public long getSerial() {
        return serial;
    }
}
