/*
 * Holds one photo's caption, author, three image URLs and like and comment counts. All values are
 * set once in the constructor and are only read afterwards through getters. The fixed
 * serialVersionUID keeps serialized copies readable as long as the fields stay as they are.
 */
package com.selbero.gallery.model;

import java.io.Serializable;

/**
 * One photo of an Instagram feed: caption, author, the three image sizes and its counts.
 * Serializable, as the gallery passes it in fragment arguments.
 */
public class InstagramPhoto implements Serializable
{
    /**
     * Kept fixed at 1, so a serialized photo reads back only while the field set still matches.
     */
    private static final long serialVersionUID = 1L;

    private final String description;
    private final String author;
    private final String thumbnailUrl;
    private final String mediumUrl;
    private final String imageUrl;
    private final int likeCount;
    private final int commentCount;

    /**
     * Nothing is checked: null strings and negative counts are stored as given.
     */
    public InstagramPhoto(String description, String author, String thumbnailUrl, String mediumUrl,
                          String imageUrl, int likeCount, int commentCount)
    {
        this.description = description;
        this.author = author;
        this.thumbnailUrl = thumbnailUrl;
        this.mediumUrl = mediumUrl;
        this.imageUrl = imageUrl;
        this.likeCount = likeCount;
        this.commentCount = commentCount;
    }

    /** The caption. */
    public String getDescription()
    {
        return description;
    }

    /** The author's user name. */
    public String getAuthor()
    {
        return author;
    }

    public String getThumbnailUrl()
    {
        return thumbnailUrl;
    }

    public String getMediumUrl()
    {
        return mediumUrl;
    }

    /** The full-size ("standard resolution") picture. */
    public String getImageUrl()
    {
        return imageUrl;
    }

    public int getLikeCount()
    {
        return likeCount;
    }

    public int getCommentCount()
    {
        return commentCount;
    }
}
