/*
 * Builds and publishes the app's dynamic launcher shortcuts from the items a ShortcutLoader
 * supplies. publishShortcuts works on a background pool. It loads the items and reads the system's
 * per-activity limit and maximum icon size. For each titled item it builds an intent that reopens
 * the given activity class at the item's link, and draws a bitmap icon with createShortcutIcon. It
 * then replaces the whole dynamic set in one call. clearShortcuts empties that set, using the same
 * ShortcutManager obtained at construction.
 */
package com.pritelor.core.app;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.selbero.azimov.R;
import com.selbero.azimov.data.ThemeLookup;
import com.selbero.azimov.services.ThreadPools;

import java.util.ArrayList;
import java.util.List;

public class ShortcutHelper {

    private final Context context;
    private final ShortcutManager shortcutManager;
    private final Class activityClass;

    public ShortcutHelper(Context context, Class activityClass) {
        this.context = context;
        this.shortcutManager = context.getSystemService(ShortcutManager.class);
        this.activityClass = activityClass;
    }

    /**
     * Create shortcut icon.
     *
     * @param item Shortcut item.
     * @param iconSize Icon size.
     * @param iconDrawablePadding Bounds of the embedded drawable.
     * @param iconCirclePaint Paint for the background circle.
     * @param iconFillColor Icon tint color.
     * @return Icon.
     */
    private Icon createShortcutIcon(ShortcutItem item, Point iconSize, Rect iconDrawablePadding, Paint iconCirclePaint, int iconFillColor) {

        // The picture url is used as a theme drawable name; an empty or null value falls back to
        // the default navigation icon name.
        String iconName = item.getPictureUrl();
        if (TextUtils.isEmpty(iconName)) {
            iconName = "nav_eventbase";
        }

        final Bitmap bm = Bitmap.createBitmap(iconSize.x, iconSize.y, Bitmap.Config.ARGB_8888);

        final Canvas canvas = new Canvas(bm);
        // The circle is centered with a radius of 45% of the height, so it spans 90% of the icon;
        // for a 192x192 icon the center is (96, 96) and the radius is 86.4.
        canvas.drawCircle(iconSize.x / 2, iconSize.y / 2, iconSize.y * 0.45f, iconCirclePaint);

        Drawable embeddedDrawable = ThemeLookup.getDrawable(iconName, true);
        // When the theme has no drawable of that name, the packaged default drawable is used
        // instead.
        if (embeddedDrawable == null) {
            // use fallback
            embeddedDrawable = ContextCompat.getDrawable(this.context, R.drawable.nav_eventbase);
        }
        // The bounds come from the caller's rect, which publishShortcuts sets to the middle 60% of
        // the icon; a width of 192 gives left 38 and right 153.
        embeddedDrawable.setBounds(iconDrawablePadding.left, iconDrawablePadding.top, iconDrawablePadding.right, iconDrawablePadding.bottom);
        // The tint recolors the drawable to the fill color whatever its own colors are.
        embeddedDrawable.setTint(iconFillColor);
        embeddedDrawable.draw(canvas);

        return Icon.createWithBitmap(bm);
    }

    /**
     * Remove all dynamic shortcuts.
     */
    public void clearShortcuts() {
        this.shortcutManager.removeAllDynamicShortcuts();
    }

    /**
     * Publish shortcut requests.
     * @param loader Loader.
     */
    public void publishShortcuts(ShortcutLoader loader) {

        // Loading and drawing run on the default pool, so this method returns before any shortcut
        // is published.
        ThreadPools.getDefault().execute(new Runnable() {
            @Override
            public void run() {
                final List<ShortcutItem> shortcutItems = loader.loadShortcuts();

                final List<ShortcutInfo> shortcuts = new ArrayList<>();

                final int maxShortcuts = shortcutManager.getMaxShortcutCountPerActivity();
                final int iconWidth = shortcutManager.getIconMaxWidth();
                final int iconHeight = shortcutManager.getIconMaxHeight();

                final Point iconSize = new Point(iconWidth, iconHeight);

                final Rect iconDrawablePadding = new Rect(
                        (int) (iconWidth * 0.2),
                        (int) (iconHeight * 0.2),
                        (int) (iconWidth * 0.8),
                        (int) (iconHeight * 0.8)
                );

                final int iconFillColor = ContextCompat.getColor(context, R.color.colorAccent);
                final int iconCircleColor = ContextCompat.getColor(context, R.color.shortcut_fill);

                final Paint iconCirclePaint = new Paint();
                iconCirclePaint.setColor(iconCircleColor);

                // The loop ends at the last item or once maxShortcuts are built, and skipped
                // untitled items don't count. With a limit of 4 and six items, two of them
                // untitled, all four titled items are published.
                for (int i = 0; i < shortcutItems.size() && shortcuts.size() < maxShortcuts; i++) {
                    ShortcutItem item = shortcutItems.get(i);
                    final String shortcutLabel = item.getTitle();
                    if (TextUtils.isEmpty(shortcutLabel)) {
                        continue;
                    }

                    // SINGLE_TOP with CLEAR_TOP reuses an existing instance of the activity and
                    // clears anything above it, instead of stacking a new copy.
                    Intent shortcutIntent = new Intent(context, activityClass)
                            .setAction(Intent.ACTION_VIEW)
                            .setData(item.getLinkUri())
                            .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    final Icon icon = createShortcutIcon(item, iconSize, iconDrawablePadding, iconCirclePaint, iconFillColor);

                    // The shortcut id is the item's serial as text, so the same serial maps to the
                    // same shortcut across publishes.
                    shortcuts.add(new ShortcutInfo.Builder(context, String.valueOf(item.getSerial()))
                            .setShortLabel(shortcutLabel)
                            .setIcon(icon)
                            .setIntent(shortcutIntent)
                            .build());
                }

                // This replaces every existing dynamic shortcut with the new list; an empty list
                // leaves none.
                shortcutManager.setDynamicShortcuts(shortcuts);
            }
        });
    }
}
