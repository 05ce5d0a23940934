/*
 * Holds a titled list of Instagram photos as a serializable value; the constructor keeps the given
 * list reference and getPhotos returns that same list.
 */
package com.selbero.gallery.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A set of photos
 */
public class PhotoSet implements Serializable
{
    ArrayList<InstagramPhoto> photos;
    String title;

    public PhotoSet(ArrayList<InstagramPhoto> photos, String title)
    {
        this.photos = photos;
        this.title = title;
    }

    public ArrayList<InstagramPhoto> getPhotos()
    {
        return this.photos;
    }

    public String getTitle()
    {
        return this.title;
    }
}
