/*
 * Reads the drawer menu's look once, at construction, from ThemeLookup: text and header colors,
 * sizes, uppercase flags and a divider drawable. The values are kept in final fields, and
 * NavMenuView reads them when it sets up its two adapters and the list dividers.
 */
package com.pritelor.core.menu.drawer;

import android.content.Context;
import android.graphics.drawable.Drawable;

import kotlin.jvm.internal.Intrinsics;

import com.selbero.azimov.R;
import com.selbero.azimov.data.ThemeLookup;

public final class NavMenuStyle {
   private final int textColor;
   private final float textSize;
   private final boolean textUppercase;
   private final int headerTextColor;
   private final float headerTextSize;
   private final boolean headerTextUppercase;
   private final Drawable divider;

   public final int getTextColor() {
      return this.textColor;
   }

   public final float getTextSize() {
      return this.textSize;
   }

   public final boolean isTextUppercase() {
      return this.textUppercase;
   }

   public final int getHeaderTextColor() {
      return this.headerTextColor;
   }

   public final float getHeaderTextSize() {
      return this.headerTextSize;
   }

   public final boolean isHeaderTextUppercase() {
      return this.headerTextUppercase;
   }

   public final Drawable getDivider() {
      return this.divider;
   }

   public NavMenuStyle(Context context) {
      Intrinsics.checkParameterIsNotNull(context, "context");
      this.textColor = ThemeLookup.getColorResource(context, R.color.menudrawer_textColor);
      this.textSize = ThemeLookup.getDimension("menudrawer_textSize", R.dimen.menudrawer_textSize);
      boolean uppercase;
      // Only exactly 1 turns uppercase on; 0, 2 or any other value leaves it off.
      if(ThemeLookup.getIntResourceWithKey("menudrawer_textUppercase", R.integer.menudrawer_textUppercase) == 1) {
         uppercase = true;
      } else {
         uppercase = false;
      }

      this.textUppercase = uppercase;
      this.headerTextColor = ThemeLookup.getColorResource(context, R.color.menudrawer_header_textColor);
      this.headerTextSize = ThemeLookup.getDimension("menudrawer_header_textSize", R.dimen.menudrawer_header_textSize);
      // The same rule as for the item text: only the value 1 sets header text to uppercase. The
      // local is reused and is reassigned on both branches.
      if(ThemeLookup.getIntResourceWithKey("menudrawer_header_textUppercase", R.integer.menudrawer_header_textUppercase) == 1) {
         uppercase = true;
      } else {
         uppercase = false;
      }

      this.headerTextUppercase = uppercase;
      // Built from a color resource; NavMenuView adds list dividers only when this is non-null.
      this.divider = ThemeLookup.DrawableBuilder.create(context).withResId(R.color.menudrawer_divider).getDrawable();
   }
}
