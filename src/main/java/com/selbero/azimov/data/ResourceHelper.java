package com.selbero.azimov.data;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.StatFs;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;

import com.selbero.azimov.Controller;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.Util;

import java.util.HashMap;

public class ResourceHelper {

    private static final String [] TRUE_VALUES = new String[] { "1", "true", "yes" };

    private static final String [] FALSE_VALUES = new String[] { "0", "false", "no" };

    /**
     * Keyed by "type__name", for example "color__primary". It is shared and unsynchronized, and
     * names that fail to resolve are cached as 0 too.
     */
    public static HashMap<String, Integer> RESOURCE_ID_CACHE = new HashMap<String, Integer>();

    /**
     * Get the width of the seek bar thumb, or a default width if the bar has no thumb
     *
     * @param context
     *            the context
     * @param seekBar
     *            the seek bar to measure
     * @return the thumb width in pixels
     */
    public static int getThumbWidth(Context context, SeekBar seekBar) {
        Drawable thumb = seekBar.getThumb();
        // A boxed Integer lets a missing thumb fall through to the 32dp default.
        Integer width = thumb != null ? thumb.getIntrinsicWidth() : null;
        return width == null ? Util.dpToPx(32) : width;
    }

    /**
     * Attempt to find a resource id using its name. Found ids are cached.
     * 
     * @return 0 if the id is not found
     * @param type
     *            the type of the resource to refer to
     * @param resourceName
     *            the name of the resource
     */
    public static int getResourceId(String type, String resourceName) {
        String packageName = Controller.getContext().getPackageName();
        String cacheKey = type + "__" + resourceName;
        Integer id = RESOURCE_ID_CACHE.get(cacheKey);
        if (id == null) {
            // A null name is not looked up or cached. It simply yields 0.
            if (resourceName != null) {
                RESOURCE_ID_CACHE.put(cacheKey, id = Controller.getContext().getResources().getIdentifier(resourceName,
                        type, packageName));
            } else {
                id = 0;
            }
        }

        return id;
    }

    /**
     * Gets the amount of bytes occupied by the passed in bitmap
     * 
     * @param value
     *            The {@link Bitmap} to get the size of
     * @return The number of bytes occupied by the supplied {@link Bitmap}
     */
    public static long getBitmapSize(Bitmap value) {
        return value.getByteCount();
    }



    /**
     * Get the size of the current filesystems logical block size
     *
     * @param statFs
     *           The {@link StatFs} object to get the size from
     * @return The size in bytes of the filesystems logical block size
     */
    public static long getBlockSize(StatFs statFs) {
        return statFs.getBlockSizeLong();
    }

    /**
     * Get a color id from the resources
     * 
     * @param resourceId
     *            the id of the color to get
     * @param context
     *            the context to get the resources from
     * @return the color value if found, or null
     */
    public static Integer getResourceColor(Context context, int resourceId) {
        try {
            return context.getResources().getColor(resourceId);
        } catch (Resources.NotFoundException e) {
            Logger.error("Reflect", "getResourceColor", e);
        }
        return null;
    }

    /**
     * Get a color from the resources using its name
     *
     * @param context
     *            the context to get the resources from
     * @param colorName
     *            the name of the color to get
     * @return the color value if found, or null
     */
    public static Integer getColorResource(Context context, String colorName) {
        int resourceId = getResourceId("color", colorName);
        // getIdentifier returns 0 when no resource matches, so only positive ids are treated as
        // found.
        if (resourceId > 0) {
            return context.getResources().getColor(resourceId);
        }
        return null;
    }

    /**
     * Get a integer id from the resources
     * 
     * @param resourceName
     *            the id of the int to get
     * @return the int value if found, or null
     */
    public static Integer getIntegerResource(Context context, String resourceName) {
        int resourceId = getResourceId("integer", resourceName);
        if (resourceId > 0) {
            return context.getResources().getInteger(resourceId);
        }
        return null;
    }

    /**
     * Get a integer id from the resources Using current app context
     * 
     * @param resourceName
     *            the id of the int to get
     * @return the int value if found, or null
     */
    public static Integer getIntegerResourceForApp(String resourceName) {
        return getIntegerResource(Controller.getContext(), resourceName);
    }

    /**
     * Get a string from the resources
     * 
     * @param resourceId
     *            the id of the string to get
     * @return the string value if found, or null
     */
    public static String getStringResource(String resourceId) {
        int resourceIdInt = getResourceId("string", resourceId);
        if (resourceIdInt > 0) {
            return Controller.getContext().getString(resourceIdInt);
        }

        return null;
    }

    /**
     * Remove the global layout listener from the observer
     */
    public static void removeLayoutListener(ViewTreeObserver obs, ViewTreeObserver.OnGlobalLayoutListener listener) {
        obs.removeOnGlobalLayoutListener(listener);
    }

    /**
     * Set drawable as background on view
     */
    public static void setBackground(View view, Drawable drawable) {
        if (view != null) {
            view.setBackground(drawable);
        }
    }

    /**
     * Get a float resource value using a name. Similar to string resources but will convert to a float.
     * 
     * @param floatResourceName
     *            the name of the float to resolve.
     * 
     * @return the Float value or <code>null</code> if not found
     */
    public static Float getFloatResource(String floatResourceName) {
        String floatString = getStringResource(floatResourceName);
        if (floatString != null) {
            try {
                return Float.parseFloat(floatString);
            } catch (NumberFormatException e) {
                Logger.error("Reflect", "getResourceFloat", e);
            }
        }
        return null;
    }

    /**
     * Get a boolean resource value using a name. Similar to string resources but will convert to a boolean.
     * 
     * @param booleanResourceName
     *            the name of the boolean to resolve.
     * 
     * @param defaultValue
     *            the value to return if the boolean cannot be resolved or parsed
     * 
     * @return the Boolean value
     */
    public static boolean getBooleanResource(String booleanResourceName, boolean defaultValue) {
        // A real bool resource wins. Otherwise the value falls back to a string resource of the
        // same name.
        int resourceId = getResourceId("bool", booleanResourceName);
        if (resourceId > 0) {
            return Controller.getContext().getResources().getBoolean(resourceId);
        }

        // Check if it is a string and we interpret the value
        String boolString = getStringResource(booleanResourceName);
        if (boolString != null) {
            // First check for trues
            for (String current : TRUE_VALUES) {
                // Matching ignores case, so "TRUE", "Yes" and "1" all read as true. Any other text
                // returns defaultValue.
                if (current.equalsIgnoreCase(boolString)) {
                    return true;
                }
            }
            // Then check for falses
            for (String current : FALSE_VALUES) {
                if (current.equalsIgnoreCase(boolString)) {
                    return false;
                }
            }
        }
        return defaultValue;
    }

    /**
     * Get a array resource value using a name.
     * 
     * @param context the context used to resolve the array
     * @param arrayResourceName
     *            the name of the array to resolve.
     * 
     * @return the Array if found, or null
     */
    public static String [] getStringArrayResource(Context context, String arrayResourceName) {
        int resourceId = getResourceId("array", arrayResourceName);
        if (resourceId > 0) {
            return context.getResources().getStringArray(resourceId);
        }
        return null;
    }

    /**
     * Get the number of available blocks on the file system
     * @param statFs
     *           The {@link StatFs} object to get the count from
     */
    public static long getAvailableBlocks(StatFs statFs) {
        return statFs.getAvailableBlocksLong();
    }

    /**
     * Checks the validity of the resource and returns it if valid or null.
     */
    public static Drawable getDrawableById(Context context, int resourceValue) {
        Drawable resourceDrawable = null;
        // Id 0 means not found, so lookup is skipped. A missing resource or running out of memory
        // while decoding both give null instead of throwing.
        if (resourceValue != 0) {
            try {
                resourceDrawable = ContextCompat.getDrawable(context, resourceValue);
            } catch (Resources.NotFoundException e) {
                Logger.warn("Reflect", "getResourceDrawable. Resources.NotFoundException", e);
            } catch (OutOfMemoryError e) {
                Logger.error("Reflect", "getResourceDrawable. OutOfMemoryError", e);
            }
        }

        return resourceDrawable;
    }

    /**
     * Get a drawable resource using its name.
     * 
     * @param context
     *          The context to find the drawable resource
     * @return
     *          The drawable, or null if not found
     */
    public static Drawable getDrawableResource(Context context, String drawableName) {
        return getDrawableById(context, getResourceId("drawable", drawableName));
    }
}
