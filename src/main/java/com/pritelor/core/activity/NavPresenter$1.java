package com.pritelor.core.activity;

import b.f.b.i;
import b.f.b.p;

import com.pritelor.core.app.DebugSettings;

/**
 * Wraps DebugSettings.getDebugModeOrBuild as a no-argument Boolean supplier for NavPresenter.
 */
final class NavPresenter$1 extends i implements b.f.a.a_2 {
   NavPresenter$1(DebugSettings debugSettings) {
      super(0, debugSettings);
   }

   @Override
   public final String d() {
      return "getDebugModeOrBuild";
   }

   @Override
   public final b.h.c_2 c() {
      return p.a(DebugSettings.class);
   }

   @Override
   public final String e() {
      return "getDebugModeOrBuild()Z";
   }

   public final boolean debugModeOrBuild() {
      return ((DebugSettings) b_4).getDebugModeOrBuild();
   }

   @Override
   public Object a() {
      // Each call reads the setting again rather than caching it.
      return Boolean.valueOf(this.debugModeOrBuild());
   }
}
