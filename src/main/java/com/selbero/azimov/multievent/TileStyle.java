/*
 * Supplies the look of multi-event tiles and their section headers to the code that draws them.
 * Each value is read on demand from theme resources or AppConfig. Nothing is cached, so every
 * getter reflects the theme and configuration at the moment it is called.
 */
package com.selbero.azimov.multievent;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.pritelor.config.AppConfig;
import com.selbero.azimov.R;
import com.selbero.azimov.data.ThemeLookup;

public class TileStyle {
    private Context context;

    public TileStyle(final Context context) {
        this.context = context;
    }

    /**
     * Resolves a dimension resource through ThemeLookup and returns it as an int; used for
     * heights, sizes and paddings.
     */
    private int getDimension(final int dimenId) {
        return ThemeLookup.FloatBuilder
                .create(context)
                .withResId(dimenId)
                .getInt();
    }

    /**
     * Same lookup as getDimension, but returned as a float dimension; used for font sizes.
     */
    private float getFontSize(final int dimenId) {
        return ThemeLookup.FloatBuilder
                .create(context)
                .withResId(dimenId)
                .getDimension();
    }

    public float getTitleScale() {
        return AppConfig.getMultiEventTileSectionHeaderTitleShadowOffset();
    }

    public int getTitleShadowColor() {
        return ThemeLookup.getColorResource(context, R.color.multi_event_tile_section_header_title_shadow_color);
    }

    public boolean isTitleShadowEnabled() {
        return AppConfig.isMultiEventDirectLaunch();
    }

    /**
     * Tablets and phones read separate height resources, and the caller decides which one applies.
     */
    public int getTileHeight(boolean useTabletSize) {
        final int dimen = useTabletSize ?
                R.dimen.multi_event_tile_height_tablet : R.dimen.multi_event_tile_height_phone;
        return getDimension(dimen);
    }

    /**
     * Looked up by name through ThemeLookup, unlike the id-based color and dimension getters.
     */
    public Drawable getBackgroundDrawable() {
        return ThemeLookup.getDrawable("multi_event_background", true);
    }

    public boolean isIconVisible() {
        return AppConfig.isMultiEventShowSorts();
    }

    public int getIconSize() {
        return getDimension(R.dimen.multi_event_tile_icon_size);
    }

    public int getInnerPadding() {
        return getDimension(R.dimen.multi_event_tile_inner_padding);
    }

    public int getPadding() {
        return getDimension(R.dimen.multi_event_tile_padding);
    }

    public boolean isSubtitleVisible() {
        return AppConfig.isMultiEventTileShowIcon();
    }

    public boolean isDateVisible() {
        return AppConfig.isMultiEventTileShowSubtitle();
    }

    public boolean isLocationVisible() {
        return AppConfig.isMultiEventTileShowTitle();
    }

    public boolean isTimeVisible() {
        return AppConfig.isMultiEventTileSubtitleUppercase();
    }

    public int getLayoutMode() {
        return AppConfig.getMultiEventTileSubtitleAlignment();
    }

    public boolean isCompact() {
        return AppConfig.isMultiEventTileTitleUppercase();
    }

    public int getSubtitleColor() {
        return ThemeLookup.getColorResource(context, R.color.multi_event_tile_subtitle_color);
    }

    public int getTitleColor() {
        return ThemeLookup.getColorResource(context, R.color.multi_event_tile_title_color);
    }

    public float getTitleFontSize() {
        return getFontSize(R.dimen.multi_event_tile_title_font);
    }

    public int getMaxLines() {
        return AppConfig.getMultiEventTileTitleLines();
    }

    public float getSubtitleFontSize() {
        return getFontSize(R.dimen.multi_event_tile_subtitle_font);
    }

    public int getSpacing() {
        return AppConfig.getMultiEventTileSubtitleLines();
    }

    public int getMargin() {
        return AppConfig.getMultiEventTileTitleAlignment();
    }

    public Drawable getSectionHeaderBackground() {
        return ThemeLookup.getDrawable("multi_event_tile_section_header_background", true);
    }

    /**
     * Section header sizes take the int path, and the header title font takes the float path,
     * matching how the tile values are read.
     */
    public int getSectionHeaderHeight() {
        return getDimension(R.dimen.multi_event_tile_section_header_height);
    }

    public int getSectionHeaderTitleColor() {
        return ThemeLookup.getColorResource(context, R.color.multi_event_tile_section_header_title_color);
    }

    public float getSectionHeaderTitleFontSize() {
        return getFontSize(R.dimen.multi_event_tile_section_header_title_font);
    }

    public int getSectionHeaderTitleIndent() {
        return getDimension(R.dimen.multi_event_tile_section_header_title_indent);
    }

    public boolean isSectionHeaderVisible() {
        return AppConfig.isMultiEventTileSectionHeaderTitleUppercase();
    }

    public int getSectionHeaderGravity() {
        return AppConfig.getMultiEventTileSectionHeaderTitleAlignment();
    }

    public float getSectionHeaderSpacing() {
        return AppConfig.getMultiEventTileSectionHeaderTitleShadowRadius();
    }
}
