/*
 * Immutable row data for one answered event on the certificate screen. The date and credits arrive
 * as strings and are returned unformatted.
 */
package com.pritelor.screen.certificate;

/**
 * An answered event listed for its certificate: the event's id, name, subtitle, start time and the
 * credits (score) the attendee claimed.
 */
public class CertificateEvaluation {

    private final long id;
    private final String name;
    private final String subtitle;
    private final String date;
    /**
     * Held as text, so no parsing or summing of credits happens here.
     */
    private final String credits;

    public CertificateEvaluation(long id, String name, String subtitle, String date, String credits) {
        this.id = id;
        this.name = name;
        this.subtitle = subtitle;
        this.date = date;
        this.credits = credits;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSubtitle() {
        return subtitle;
    }

    /**
     * @return the event's start time, as stored.
     */
    public String getDate() {
        return date;
    }

    public String getCredits() {
        return credits;
    }
}
