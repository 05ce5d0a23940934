/*
 * Immutable value holding a friend's network id, display name and two image URLs. The id-only
 * constructor fills the other three with empty strings rather than null. The public field and
 * getId() expose the same id, and toString() leaves out both URLs.
 */
package com.pritelor.core.module;

/**
 * A friend from a social network (or an attendee shown as one): the network id, the name and
 * the thumbnail and picture URLs, as stored in the friends table (_id, name, thumb_url, pic_url).
 */
public class Friend {

    public final String id;
    public final String name;
    public final String thumbUrl;
    public final String picUrl;

    /**
     * A friend known only by id.
     */
    public Friend(String id) {
        this(id, "", "", "");
    }

    public Friend(String id, String name, String thumbUrl, String picUrl) {
        this.id = id;
        this.name = name;
        this.thumbUrl = thumbUrl;
        this.picUrl = picUrl;
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return "Friend(id=" + id + ", name=" + name + ")";
    }
}
