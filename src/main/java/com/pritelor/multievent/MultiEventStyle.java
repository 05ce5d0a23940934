/*
 * Supplies the colors, drawables and text styles of the multi-event screens. Each value is read
 * from resources through the Context passed to that call, because the object holds no Context of
 * its own. The action bar background can come from a drawable looked up by name, with the action
 * bar color as a fallback.
 */
package com.pritelor.multievent;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.selbero.azimov.R;
import com.selbero.azimov.data.ResourceHelper;

public class MultiEventStyle {

  public Drawable getMultiEventIcon(Context context) {
    // Looked up by resource name; MultiEventThemer treats a null result as no custom icon.
    return ResourceHelper.getDrawableResource(context, "multievent_icon");
  }

  public Drawable getActionBarBackground(Context context) {
    Drawable drawable = ResourceHelper.getDrawableResource(context, "actionbar_me_bg");
    // When the named lookup yields null, a plain ColorDrawable filled with the action bar color is
    // used instead, so this method never returns null.
    if (drawable == null) {
      drawable = new ColorDrawable(getActionBarColor(context));
    }
    return drawable;
  }

  public int getActionBarColor(Context context) {
    return ContextCompat.getColor(context, R.color.actionbar_me_bg);
  }

  public int getSearchTextColor(Context context) {
    return ContextCompat.getColor(context, R.color.meg_search_textColor);
  }

  public int getSearchHintTextColor(Context context) {
    return ContextCompat.getColor(context, R.color.meg_search_hint_textColor);
  }

  public int getListTabTextStyle(Context context) {
    return context.getResources().getInteger(R.integer.meg_list_tab_textStyle);
  }

  public Drawable getSortButtonBackground(Context context) {
    return ContextCompat.getDrawable(context, R.drawable.meg_sort_button_bg);
  }

  public int getSortButtonNormalTextColor(Context context) {
    return ContextCompat.getColor(context, R.color.meg_sort_button_textColor_normal);
  }

  public int getSortButtonSelectedTextColor(Context context) {
    return ContextCompat.getColor(context, R.color.meg_sort_button_textColor_selected);
  }

  public int getSortButtonTextStyle(Context context) {
    return context.getResources().getInteger(R.integer.meg_sort_button_textStyle);
  }
}
