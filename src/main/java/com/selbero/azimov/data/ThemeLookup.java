/*
 * Loads theme settings from the `theme` table into static per-type caches and answers lookups for
 * colours, numbers, strings, flags and drawables by name. Each getter consults its cache first
 * and, when asked, falls back to an Android resource of the same name through ResourceHelper. It
 * then stores the result in the cache even when it is null, so a name is resolved at most once
 * until clearCaches runs. The builder classes try prefix + key + suffix names in order before
 * falling back to a resource id. preloadRemoteImages checks in the background whether every remote
 * image URL in the table is already in CacheManager.
 */
package com.selbero.azimov.data;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.selbero.azimov.Controller;
import com.selbero.azimov.multievent.MultiEventMode;
import com.selbero.azimov.interfaces.FinishCallback;
import com.selbero.azimov.services.ThreadPools;
import com.selbero.azimov.util.CacheManager;
import com.selbero.azimov.util.CursorUtils;
import com.selbero.azimov.util.ImageUtils;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.SqliteDB;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteException;

/**
 * Serves as a DataObject for the `theme` table, but all lookups go through the static caches below
 * rather than through instance state.
 */
public class ThemeLookup extends DataObject {

    /**
     * Accepted spellings for a true flag, compared case-insensitively by parseBoolean.
     */
    private static final String[] TRUE_VALUES = {
            "1", "true", "yes"
    };

    /**
     * Accepted spellings for a false flag; any value in neither list parses to null.
     */
    private static final String[] FALSE_VALUES = {
            "0", "false", "no"
    };

    /**
     * A key mapped to null means "already looked up and not found", which is different from an
     * absent key; the getters rely on containsKey to tell the two apart.
     */
    private static final Map<String, Integer> colors = Collections.synchronizedMap(new HashMap<String, Integer>());
    private static final Map<String, Float> floats = Collections.synchronizedMap(new HashMap<String, Float>());
    private static final Map<String, Integer> ints = Collections.synchronizedMap(new HashMap<String, Integer>());
    private static final Map<String, String> strings = Collections.synchronizedMap(new HashMap<String, String>());
    private static final Map<String, Boolean> flags = Collections.synchronizedMap(new HashMap<String, Boolean>());
    private static final Map<String, String> images = Collections.synchronizedMap(new HashMap<String, String>());

    public enum ThemeType {
        color, dimen, font_spec, font, image, size, string, flag;

        /**
         * Matching ignores case because the input is lower-cased with Locale.US, so "COLOR" gives
         * color. Empty or unknown input such as "gradient" returns null after a debug log. Rows of
         * type font, font_spec or size are recognised here, but loadFromDatabase has no case for
         * them.
         */
        static ThemeType fromString(String type) {
            if (!TextUtils.isEmpty(type)) {
                try {
                    return ThemeType.valueOf(type.toLowerCase(Locale.US));
                } catch (Exception e) {
                    Logger.debug("Theme", "Unknown theme type " + type);
                }
            }
            return null;
        }
    }


    @Override
    protected void closeCursor() {
        // nothing to do
    }

    @Override
    public String getTableName() {
        return "theme";
    }

    /**
     * Also drops the remembered misses, so names that resolved to null are looked up again on the
     * next call.
     */
    public static void clearCaches() {
        colors.clear();
        floats.clear();
        ints.clear();
        strings.clear();
        flags.clear();
        images.clear();
    }

    /**
     * Reads only rows for android or all with requirement 'pre-main', and does nothing when no
     * database is open. Entries are added or overwritten and never removed, so call clearCaches
     * first for a full reload. SQLite errors are logged and swallowed, and the cursor is closed in
     * finally.
     */
    public static void loadFromDatabase() {
        SqliteDB db = DatabaseManager.getOpenDatabase();
        if (db != null) {
            Cursor cursor = null;
            try {
                cursor = db.rawQuery("SELECT name, type, value, resolution FROM theme WHERE (os='android' OR os='all') AND requirement='pre-main'");

                while (cursor.moveToNext()) {
                    final String name = cursor.getString(0);
                    final String type = cursor.getString(1);
                    final String value = cursor.getString(2);
                    // The resolution column is read, but its value is not used.
                    cursor.getString(3);

                    final ThemeType themeType = ThemeType.fromString(type);
                    if (themeType != null) {
                        switch (themeType) {
                            case color:
                                // An unparsable colour stores null, so later getCachedInteger
                                // calls for this name return null without trying a resource.
                                colors.put(name, parseColor(value));
                                break;
                            case dimen:
                                // A dimen value fills the float and int caches independently: "12"
                                // fills both, while "12.5" fills only floats because
                                // Integer.parseInt rejects it.
                                try {
                                    floats.put(name, Float.valueOf(value));
                                } catch (NumberFormatException e) {
                                    // Not a float
                                }
                                try {
                                    ints.put(name, Integer.parseInt(value));
                                } catch (NumberFormatException e) {
                                    // Not an integer
                                }
                                break;
                            case image:
                                images.put(name, value);
                                break;
                            case string:
                                strings.put(name, value);
                                break;
                            case flag:
                                // Unrecognised flag text leaves the name absent rather than null,
                                // so getBooleanValue can still try strings and resources.
                                final Boolean flag = parseBoolean(value);
                                if (flag != null) {
                                    flags.put(name, flag);
                                }
                                break;
                        }
                    } else {
                        Logger.warn("Theme", "Unrecognised theme type " + type);
                    }
                }
            } catch (SQLiteException sqLiteException) {
                Logger.debug("Theme", sqLiteException.getMessage());
            } finally {
                CursorUtils.close(cursor);
            }
        }
    }

    /**
     * The theme float wins, then a float resource of the same name, then defaultValue.
     */
    public static float getFloat(String name, float defaultValue) {
        Float value = getFloatValue(name, true);
        if (value == null) {
            value = defaultValue;
        }
        return value;
    }

    /**
     * defaultValue is passed on as an integer resource id, and the value of that resource becomes
     * the fallback.
     */
    public static int getIntOrDefault(Context context, String name, int defaultValue) {
        return getIntResourceWithKey(name, defaultValue);
    }

    /**
     * StateListDrawable uses the first state set that matches, so the order pressed, checked,
     * selected, focused, disabled, normal decides priority. Returns null when none of the six
     * names resolve, which lets callers fall back to a plain resource.
     */
    public static StateListDrawable getStateDrawable(String prefix, boolean useNativeLookup) {
        final StateListDrawable sld = new StateListDrawable();

        boolean added = false;
        Drawable drawable = ThemeLookup.getDrawable(prefix + "_pressed", useNativeLookup);
        if (drawable != null) {
            sld.addState(new int[]{
                            android.R.attr.state_pressed
                    },
                    drawable);
            added = true;
        }
        drawable = ThemeLookup.getDrawable(prefix + "_checked", useNativeLookup);
        if (drawable != null) {
            sld.addState(new int[]{
                            android.R.attr.state_checked
                    },
                    drawable);
            added = true;
        }

        drawable = ThemeLookup.getDrawable(prefix + "_selected", useNativeLookup);
        if (drawable != null) {
            sld.addState(new int[]{
                            android.R.attr.state_selected
                    },
                    drawable);
            added = true;
        }

        drawable = ThemeLookup.getDrawable(prefix + "_focused", useNativeLookup);
        if (drawable != null) {
            sld.addState(new int[]{
                            android.R.attr.state_focused
                    },
                    drawable);
            added = true;
        }

        drawable = ThemeLookup.getDrawable(prefix + "_disabled", useNativeLookup);
        if (drawable != null) {
            // The negated attribute matches when the view is not enabled.
            sld.addState(new int[]{
                            -android.R.attr.state_enabled
                    },
                    drawable);
            added = true;
        }

        drawable = ThemeLookup.getDrawable(prefix + "_normal", useNativeLookup);
        if (drawable != null) {
            // An empty state set matches every state, so normal must be added last or it would
            // hide the other entries.
            sld.addState(new int[]{
                            }, drawable);
            added = true;
        }

        return added ? sld : null;

    }

    /**
     * URL values are decoded only from the local CacheManager file and are not downloaded here.
     * Any other value is treated as a drawable resource name.
     */
    private static Drawable loadDrawable(Context context, String value) {
        Drawable drawable = null;

        if (!TextUtils.isEmpty(value)) {
            if (value.startsWith("http://") || value.startsWith("https://")) {
                Bitmap bmp = loadImage(value);
                if (bmp != null) {
                    drawable = ImageUtils.toDrawable(context, bmp);
                }
            } else {
                drawable = ResourceHelper.getDrawableResource(context, value);
            }
        }
        return drawable;
    }

    /**
     * With useNativeLookup false, a miss is cached as null. A later call with true for the same
     * name then returns that null without a resource lookup until clearCaches. For example,
     * getColorResource caches "accent" as null, and a later IntBuilder lookup of "accent" skips
     * resources.
     */
    public static Integer getCachedInteger(Context context, String name, boolean useNativeLookup) {
        Integer i = colors.get(name);
        if (i == null) {
            if (!colors.containsKey(name)) {
                if (useNativeLookup) {
                    i = ResourceHelper.getColorResource(context, name);
                }
                colors.put(name, i);
            }
        }
        return i;
    }

    /**
     * Resolution order is: literal colour, theme image, theme colour, then the native drawable and
     * native colour when allowed. Results are not cached here.
     */
    public static Drawable getDrawable(String name, boolean useNativeLookup) {
        Context ctx = Controller.getContext();
        Drawable result = null;

        if (!TextUtils.isEmpty(name)) {
            if (name.startsWith("#") || name.startsWith("0x")) {
                // Replaces every "0x", so "0xFF0000" becomes "#FF0000". An unparsable literal
                // returns null at once, skipping the native fallback.
                name = name.replace("0x", "#");
                try {
                    return new ColorDrawable(Color.parseColor(name));
                } catch (IllegalArgumentException e) {
                    Logger.error("Theme", "Illegal color", e);
                    return null;
                }
            } else {
                // Image entries take precedence over colour entries of the same name.
                String value = images.get(name);
                if (value != null) {
                    result = loadDrawable(ctx, value);
                }

                /**
                 * We can also have Images as 'colors' in the theme.
                 */
                if (result == null) {
                    Integer color = colors.get(name);
                    if (color != null) {
                        result = new ColorDrawable(color);
                    }
                }
            }
        }

        if ((useNativeLookup) && (result == null)) {
            result = ResourceHelper.getDrawableResource(ctx, name);

            /**
             * We can also have Images as 'colors' in the theme.
             */
            if (result == null) {
                Integer color = ResourceHelper.getColorResource(ctx, name);
                // A resolved colour of 0 is treated as not found.
                if ((color != null) && (color != 0)) {
                    result = new ColorDrawable(color);
                }
            }
        }

        return result;
    }

    /**
     * Gives the resource type such as "drawable" or "color", which DrawableBuilder uses to choose
     * its fallback.
     */
    public static String getResourceTypeName(Context context, int resId) {
        return context.getResources().getResourceTypeName(resId);
    }

    public static String getResourceEntryName(Context context, int resId) {
        // Returns only the entry part of the name, without package or type, or null when context
        // is null.
        return context != null ? context.getResources().getResourceEntryName(resId) : null;
    }

    public static String getResourceName(int resId) {
        return getResourceEntryName(Controller.getContext(), resId);
    }

    public static String getString(String key) {
        return getStringValue(key, true);
    }

    /**
     * The theme float is returned as stored. The resource fallback is its pixel size converted
     * with Util.toSp.
     */
    public static float getDimension(String name, int resourceId) {
        int dimension = Controller.getContext().getResources().getDimensionPixelSize(resourceId);
        float sp = Util.toSp(dimension);
        return getFloat(name, sp);
    }

    /**
     * The resource entry name is the theme key, so a theme int of that name overrides the
     * resource's integer.
     */
    public static int getIntResource(int resourceId) {
        int def = Controller.getContext().getResources().getInteger(resourceId);
        String name = getResourceName(resourceId);

        return getIntWithDefault(name, def);
    }

    /**
     * Get a drawable for the supplied resource ID.
     * The drawable may reference a theme setting,
     * which will be used in preference to the actual resource
     */
    public static Drawable getDrawableResource(Context context, int resourceId) {
        // The entry name acts as a prefix for theme-only state drawables, so a resource named btn
        // checks btn_pressed, btn_normal and so on. A missing resource yields null.
        String name = getResourceName(resourceId);
        Drawable drawable = getStateDrawable(name, false);
        if (drawable == null) {
            try {
                drawable = ContextCompat.getDrawable(context, resourceId);
            } catch (Resources.NotFoundException e) {
                // There's no point in continuing if there's no resource
                return drawable;
            }
        }

        return drawable;

    }

    /**
     * Apply a colour tint to a drawable.
     * The tint may be specified rather than the raw colour as the colour
     * may be subject to theme changes
     */
    public static void applyTint(Context context, Drawable drawable, int colourResId) {
        // The colour goes through getColorResource, so a theme colour with the resource's name
        // overrides the resource colour.
        ViewUtils.tintDrawable(drawable, getColorResource(context, colourResId));
    }

    /**
     * Returns without ever calling the callback when there is no database name, the database is
     * closed, its path does not contain the name, or multi-event mode is on. Otherwise the
     * callback receives the result on the main thread via onPostExecute.
     */
    public static void preloadRemoteImages(FinishCallback callback) {
        String dbName = StorageManager.getDbName();
        if (TextUtils.isEmpty(dbName)) {
            return;
        }
        if (!DatabaseManager.isDatabaseOpen()) {
            return;
        }
        SqliteDB db = DatabaseManager.getOpenDatabase();
        if ((db != null) && db.getDatabase().getPath().contains(dbName)) {
            if (MultiEventMode.isEnabled()) {
                return;
            }

            new AsyncTask<Void, Void, Boolean>() {

                @Override
                protected Boolean doInBackground(Void... voids) {
                    // The database is fetched again and the table's existence checked on the
                    // worker thread, because the state checked above may have changed.
                    SqliteDB db = DatabaseManager.getOpenDatabase();
                    Cursor cursor = null;
                    if ((db != null) && (SqliteDB.tableExistsUncached(db, "theme"))) {
                        try {
                            cursor = db.rawQuery("SELECT value FROM theme WHERE (os='android' OR os='all') AND (value LIKE 'http://%' OR value LIKE 'https://%') AND requirement='pre-main'");
                        } catch (SQLException e) {
                        }
                    }

                    // Stays false when the query failed or matched no rows, so zero remote images
                    // reports false.
                    boolean allDownloaded = false;
                    if (cursor != null) {
                        try {
                            if (cursor.getCount() > 0) {
                                allDownloaded = true;
                                while (cursor.moveToNext()) {
                                    String value = cursor.getString(0);

                                    CacheManager.CacheItem item = CacheManager.getInstance().find(value);
                                    // Once any URL is missing from the cache, &= keeps the result
                                    // false for the rest of the loop.
                                    allDownloaded &= (item != null);
                                }
                            }

                        } finally {
                            CursorUtils.close(cursor);
                        }
                    }
                    return allDownloaded;
                }

                @Override
                protected void onPostExecute(Boolean allImagesExist) {
                    super.onPostExecute(allImagesExist);

                    if (callback != null) {
                        callback.onFinish(allImagesExist);
                    }
                }
            }.executeOnExecutor(ThreadPools.getCpuPool().getExecutor());

        }
    }

    /**
     * Any Throwable from decoding, including out-of-memory errors, is logged and turns into a null
     * result.
     */
    private static Bitmap loadImage(String value) {
        if (value != null) {
            File file = CacheManager.getInstance().getFile(value);
            if (file != null) {
                try {
                    return ImageUtils.decodeFile(file.getPath(), ImageUtils.getDefaultOptions());
                } catch (Throwable e) {
                    Logger.error("Theme", e.getMessage());
                }
            }
        }

        return null;
    }

    /**
     * Follows the same negative caching as getCachedInteger: a miss is stored as null and later
     * calls reuse it whatever their useNativeLookup.
     */
    public static String getStringValue(String name, boolean useNativeLookup) {
        String value = strings.get(name);
        if (value == null) {
            if (!strings.containsKey(name)) {
                if (useNativeLookup && (value == null)) {
                    value = ResourceHelper.getStringResource(name);
                }
                strings.put(name, value);
            }
        }

        return value;
    }

    public static int getIntWithDefault(String name, int defValue) {
        // Uses native lookup, so an integer resource of the same name is tried before defValue.
        Integer value = getIntValue(name, true);
        if (value == null) {
            value = defValue;
        }
        return value;
    }

    public static int getIntResourceWithKey(String name, int defaultResource) {
        Context context = Controller.getContext();
        // The default resource is read even when the theme supplies a value, so an invalid id
        // throws NotFoundException either way.
        return getIntWithDefault(name, context.getResources().getInteger(defaultResource));
    }

    /**
     * A float resource is tried only when useNativeLookup is true, and the outcome is cached
     * either way.
     */
    public static Float getFloatValue(String name, boolean useNativeLookup) {
        Float value = floats.get(name);
        if (value == null) {
            if (!floats.containsKey(name)) {
                if (useNativeLookup) {
                    value = ResourceHelper.getFloatResource(name);
                }

                floats.put(name, value);
            }
        }

        return value;
    }

    public static int getColorResource(Context context, int resourceId) {
        String resName = ThemeLookup.getResourceName(resourceId);
        // No native lookup by name here, because the resource itself is read by id on the next
        // step. The miss is still cached as null.
        Integer color = getCachedInteger(context, resName, false);
        if (color == null) {
            color = ContextCompat.getColor(context, resourceId);
        }
        return color;
    }

    /**
     * Values come from the int cache filled by dimen rows, then from
     * ResourceHelper.getIntegerResourceForApp when allowed.
     */
    public static Integer getIntValue(String name, boolean useNativeLookup) {
        Integer value = ints.get(name);
        if (value == null) {
            if (!ints.containsKey(name)) {

                if (useNativeLookup) {
                    value = ResourceHelper.getIntegerResourceForApp(name);
                }

                ints.put(name, value);
            }
        }

        return value;
    }

    /**
     * Adds a missing "#", so "FF0000" becomes "#FF0000". "0xFF0000" becomes "#0xFF0000", fails and
     * returns null; a null input also returns null.
     */
    public static Integer parseColor(String color) {
        if (color != null) {
            if (!color.startsWith("#")) {
                color = "#" + color;
            }
            try {
                return Color.parseColor(color);
            } catch (IllegalArgumentException iae) {
                Logger.debug("Theme", "parseColor:" + iae.getMessage());
            }
        }

        return null;
    }

    /**
     * Examples: "Yes" gives true, "NO" gives false, and blank or "maybe" gives null.
     */
    private static Boolean parseBoolean(String value) {
        Boolean parsed = null;
        if (Util.isNotBlank(value)) {
            for (String trueVal : TRUE_VALUES) {
                if (value.equalsIgnoreCase(trueVal)) {
                    parsed = true;
                    break;
                }
            }
            if (parsed == null) {
                for (String falseVal : FALSE_VALUES) {
                    if (value.equalsIgnoreCase(falseVal)) {
                        parsed = false;
                        break;
                    }
                }
            }
        }
        return parsed;
    }

    /**
     * Tries the flag cache, then a theme string parsed as a boolean, then a boolean resource. The
     * cached result keeps the defaultValue of the first call, so a later call with a different
     * default gets the first outcome.
     */
    public static boolean getBooleanValue(String name, boolean defaultValue) {
        Boolean value = flags.get(name);
        if (value == null) {
            if (!flags.containsKey(name)) {
                value = parseBoolean(strings.get(name));
                if (value == null) {
                    value = ResourceHelper.getBooleanResource(name, defaultValue);
                }
                flags.put(name, value);
            }
        }
        return value == null ? defaultValue : value;
    }

    /**
     * Builds a drawable from an ordered list of candidate keys, with an optional prefix, suffix
     * and tint and a resource-id fallback.
     */
    public static class DrawableBuilder {
        private Context context;
        private int resId;
        private ArrayList<String> keys = new ArrayList<String>();
        private String prefix = "";
        private String suffix = "";
        private String resName;
        /**
         * A tint of 0 means no tint is applied.
         */
        private int tintColor;

        private DrawableBuilder(Context context) {
            super();
            this.context = context;
        }

        public static DrawableBuilder ofResource(int resId) {
            return new DrawableBuilder(Controller.getContext()).withResId(resId);
        }

        public static DrawableBuilder create(Context context) {
            return new DrawableBuilder(context);
        }

        public static DrawableBuilder ofName(String name) {
            return new DrawableBuilder(Controller.getContext()).withKey(name);
        }

        /**
         * For example, with prefix "dark_" and a drawable resource named icon, it tries
         * "dark_icon" with native lookup, then "icon" from the theme only, and finally loads the
         * drawable by id. A null context is replaced by the application context.
         */
        public Drawable getDrawable() {
            if (context == null) {
                context = Controller.getContext();
            }
            String resType = null;
            if (resId != 0) {
                resType = ThemeLookup.getResourceTypeName(context, resId);
            }
            Drawable drawable = null;
            for (String key : keys) {
                prefix = (prefix == null) ? "" : prefix;
                suffix = (suffix == null) ? "" : suffix;
                String styleableName = prefix + key + suffix;
                drawable = ThemeLookup.getDrawable(styleableName, true);
                if (drawable == null) {
                    // For a non-colour resource the native lookup of the plain key is skipped,
                    // because that same resource is loaded by id after the loop. Colour resources
                    // keep native lookup and so become ColorDrawables through getDrawable.
                    boolean skipNative = !TextUtils.equals(resType, "color") && (resName != null);
                    drawable = ThemeLookup.getDrawable(key, !skipNative);
                }
                if (drawable != null) {
                    break;
                }
            }

            if ((drawable == null) && (resId != 0)) {
                // Resource types other than drawable or color give no fallback, and the result
                // stays null.
                if (TextUtils.equals(resType, "drawable")) {
                    drawable = AppCompatResources.getDrawable(context, resId);
                } else if (TextUtils.equals(resType, "color")) {
                    Integer color = ResourceHelper.getResourceColor(context, resId);
                    if (color != null) {
                        drawable = new ColorDrawable(color);
                    }
                }
            }

            if ((drawable != null) && (tintColor != 0)) {
                // mutate makes the tint apply to this drawable's own state rather than to state
                // shared with other users of the same resource.
                drawable = DrawableCompat.wrap(drawable);
                DrawableCompat.setTint(drawable.mutate(), tintColor);
            }

            return drawable;
        }

        public DrawableBuilder withResId(int resId) {
            this.resId = resId;
            // An id of 0 adds no key, so the builder then uses only explicit keys.
            if (resId != 0) {
                resName = getResourceName(resId);
                keys.add(resName);
            }
            return this;
        }

        public DrawableBuilder withKey(String key) {
            keys.add(key);
            return this;
        }

        public DrawableBuilder withTint(int color) {
            this.tintColor = color;
            return this;
        }

        public DrawableBuilder withPrefix(String prefix) {
            this.prefix = prefix;
            return this;
        }

        public DrawableBuilder withSuffix(String suffix) {
            this.suffix = suffix;
            return this;
        }
    }

    /**
     * @return a colour lookup for a context ({@code from(c).color(res).resolve()})
     */
    public static IntBuilder from(Context context) {
        return IntBuilder.create(context);
    }

    /**
     * Resolves a colour int from candidate keys with an optional prefix and suffix, falling back
     * to the colour of resId.
     */
    public static class IntBuilder {
        Context context;
        int resId;
        ArrayList<String> keys = new ArrayList<String>();
        String prefix = "";
        String suffix = "";

        private IntBuilder(Context context) {
            this.context = context;
        }

        public static IntBuilder create(Context context) {
            return new IntBuilder(context);
        }

        /**
         * Same as {@link #withResId(int)}, for the fluent form {@code ThemeLookup.from(c).color(res).resolve()}.
         */
        public IntBuilder color(int resId) {
            return withResId(resId);
        }

        /**
         * Same as {@link #getInteger()}.
         */
        public Integer resolve() {
            return getInteger();
        }

        /**
         * The looked up colour as an int (same lookup as {@link #getInteger()}).
         */
        public int getColor() {
            Integer color = getInteger();
            return color == null ? 0 : color;
        }

        public IntBuilder withResId(int resId) {
            this.resId = resId;
            keys.add(getResourceName(resId));
            return this;
        }

        @Deprecated
        public IntBuilder withKey(String key) {
            keys.add(key);
            return this;
        }

        /**
         * A prefixed name is tried only when a prefix or suffix is set, and it always allows
         * native lookup. The plain key allows native lookup only when no resId is given, because
         * resId is read directly at the end. Misses are cached in the shared colour cache.
         */
        public Integer getInteger() {
            Integer color = null;
            for (String key : keys) {
                if (!TextUtils.isEmpty(prefix) || !TextUtils.isEmpty(suffix)) {
                    String styleableName = prefix + key + suffix;
                    color = ThemeLookup.getCachedInteger(this.context, styleableName, true);
                }
                if (color == null) {
                    color = ThemeLookup.getCachedInteger(this.context, key, (resId == 0));
                }
                if (color != null) {
                    break;
                }
            }
            if (color == null) {
                color = ResourceHelper.getResourceColor(this.context, resId);
            }

            return color;
        }

        public IntBuilder withPrefix(String prefix) {
            this.prefix = prefix;
            return this;
        }

        public IntBuilder withSuffix(String suffix) {
            this.suffix = suffix;
            return this;
        }

    }

    /**
     * A float builder supports the fluent/builder pattern for floats.
     * The methods {@link #getFloat()} returns the first occurrence as a float.
     * The methods {@link #getDimension()} tries to pick up an value in the theme with the given name. Then it will go by
     * a fall back.
     * If that is not found either it will look up the value by the resource id.
     *
     */
    public static class FloatBuilder {
        /**
         * Resolves floats and integers from theme keys, then an optional fallback, then resId.
         */
        Context context;
        int resId;
        String prefix = "";
        String suffix = "";
        ArrayList<String> keys = new ArrayList<String>();
        private String resName;
        Float fallback;

        private FloatBuilder(Context context) {
            super();
            this.context = context;
        }

        public static FloatBuilder create(Context context) {
            return new FloatBuilder(context);
        }

        public FloatBuilder withResId(int resId) {
            this.resId = resId;
            if (resId != 0) {
                resName = ThemeLookup.getResourceEntryName(context, resId);
                keys.add(resName);
            }
            return this;
        }

        public FloatBuilder withPrefix(String prefix) {
            this.prefix = prefix;
            return this;
        }

        public FloatBuilder withSuffix(String suffix) {
            this.suffix = suffix;
            return this;
        }

        /**
         * The resource fallback is Resources.getDimension, which returns pixels. The result is
         * null when nothing matches and resId is 0.
         */
        public Float getFloat() {
            Float result = null;
            for (String key : keys) {
                if (!TextUtils.isEmpty(prefix) || !TextUtils.isEmpty(suffix)) {
                    String styleableName = prefix + key + suffix;
                    result = ThemeLookup.getFloatValue(styleableName, true);
                }
                if (result == null) {
                    result = ThemeLookup.getFloatValue(key, (resId == 0));
                }
                if (result != null) {
                    break;
                }
            }
            if (result == null && fallback != null) {
                result = fallback;
            }
            if (result == null && resId != 0) {
                result = context.getResources().getDimension(resId);
            }

            return result;
        }

        public int getInt() {
            // Needs getFloat to return non-null, that is a match, a fallback or a non-zero resId.
            return getFloat().intValue();
        }

        /**
         * Prefixed names are read from the int cache, while plain keys are read from the float
         * cache and truncated, so 12.7 gives 12. The final resource read throws NotFoundException
         * when resId is not an integer resource.
         */
        public Integer getIntegerOrThrow() {
            Integer result = null;
            for (String key : keys) {
                if (!TextUtils.isEmpty(prefix) || !TextUtils.isEmpty(suffix)) {
                    String styleableName = prefix + key + suffix;
                    result = ThemeLookup.getIntValue(styleableName, true);
                }
                if (result == null) {
                    Float dim = ThemeLookup.getFloatValue(key, (resId == 0));
                    if (dim != null) {
                        result = dim.intValue();
                    }
                }
                if (result != null) {
                    break;
                }
            }
            if (result == null && resId != 0) {
                result = context.getResources().getInteger(resId);
            }
            return result;
        }

        /**
         * Like {@link #getIntegerOrThrow()}, but null rather than an exception when nothing matches and the
         * resource (e.g. an attr) is not an integer resource.
         */
        public Integer getIntegerOrNull() {
            try {
                return getIntegerOrThrow();
            } catch (android.content.res.Resources.NotFoundException e) {
                return null;
            }
        }

        /**
         * {@link #getIntegerOrNull()} as an int, 0 when nothing matches.
         */
        public int getInteger() {
            Integer result = getIntegerOrNull();
            return result == null ? 0 : result;
        }

        /**
         * Matches getFloat except for the resource fallback, which converts the pixel size with
         * Util.toSp in the same way as ThemeLookup.getDimension.
         */
        public Float getDimension() {
            Float result = null;
            for (String key : keys) {
                if (!TextUtils.isEmpty(prefix) || !TextUtils.isEmpty(suffix)) {
                    String styleableName = prefix + key + suffix;
                    result = ThemeLookup.getFloatValue(styleableName, true);
                }
                if (result == null) {
                    result = ThemeLookup.getFloatValue(key, (resId == 0));
                }
                if (result != null) {
                    break;
                }
            }
            if (result == null && fallback != null) {
                result = fallback;
            }
            if (result == null && resId != 0) {
                int dimension = context.getResources().getDimensionPixelSize(resId);
                result = Util.toSp(dimension);
            }
            return result;
        }
    }

}
