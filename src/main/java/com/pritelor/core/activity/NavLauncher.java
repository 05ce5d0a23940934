/*
 * Builds and starts an Intent for NavActivity that carries a navigation Uri plus toolbar styling
 * extras. NavLauncherBuilder collects the toolbar colour resources and the visibility flag.
 * build() copies them into a Bundle held by the launcher, and launch() merges that Bundle into
 * each Intent it starts.
 */
package com.pritelor.core.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.core.content.ContextCompat;

import kotlin.jvm.internal.Intrinsics;

import com.selbero.azimov.R;

/** Launcher for the navigation activity with custom toolbar theming. */
public final class NavLauncher {
  /**
   * Toolbar extras used by every launch; filled once by the builder and not changed afterwards.
   */
  private final Bundle args;

  private NavLauncher(Bundle args) {
    this.args = args;
  }

  /** Launch navigation activity for the uri. */
  public final void launch(Context context, Uri uri) {
    Intrinsics.checkParameterIsNotNull(context, "context");
    Intrinsics.checkParameterIsNotNull(uri, "uri");
    Intent intent = new Intent(context, NavActivity.class);
    // The Uri goes under the "navigation" key; the toolbar keys from args are added alongside it.
    intent.putExtra("navigation", (Parcelable) uri);
    intent.putExtras(args);
    ContextCompat.startActivity(context, intent, null);
  }

  /** Builds launcher. */
  public static final class NavLauncherBuilder {
    private int toolbarColorRes;
    private int toolbarTextColorRes;
    private boolean showToolbar;

    public NavLauncherBuilder() {
      // Defaults are the app's action bar colours with the toolbar shown, so a builder with no
      // setters called still produces complete extras.
      toolbarColorRes = R.color.actionbar_bg;
      toolbarTextColorRes = R.color.actionbar_textColor;
      showToolbar = true;
    }

    public final NavLauncherBuilder setToolbarColorRes(int colorRes) {
      this.toolbarColorRes = colorRes;
      return this;
    }

    public final NavLauncherBuilder setToolbarTextColorRes(int colorRes) {
      this.toolbarTextColorRes = colorRes;
      return this;
    }

    public final NavLauncherBuilder setShowToolbar(boolean value) {
      this.showToolbar = value;
      return this;
    }

    public final NavLauncher build() {
      // A fresh Bundle is made on each call, so setters called after build() do not alter
      // launchers already built.
      Bundle args = new Bundle();
      args.putInt("TOOL_BAR_COLOR_RES", toolbarColorRes);
      args.putInt("TOOL_BAR_TEXT_COLOR_RES", toolbarTextColorRes);
      args.putBoolean("SHOW_TOOL_BAR", showToolbar);
      return new NavLauncher(args);
    }
  }
}
