/*
 * Holds one attached document's file name, cache key and formatted size, all fixed at
 * construction, plus a download URL that can be set later. getTitle and getSubtitle return the
 * name and the size under list-style names.
 */
package com.selbero.azimov.data;

/**
 * A document (PDF) attached to a detail row: its file name, the id the server and the file cache
 * know it by, its formatted size and its download URL.
 */
public class Document {

    private final String name;
    private final String cacheKey;
    private final String size;
    /**
     * This is the only mutable field. It stays null until setUrl is called, so getUrl can return
     * null.
     */
    private String url;

    /**
     * @param name     the file name
     * @param cacheKey the document's id (checksum), also the key of its cached file
     * @param size     the formatted size, e.g. "1.2 MB"
     */
    public Document(String name, String cacheKey, String size) {
        this.name = name;
        this.cacheKey = cacheKey;
        this.size = size;
    }

    public String getTitle() {
        return name;
    }

    /**
     * @return the formatted size
     */
    public String getSubtitle() {
        return size;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
