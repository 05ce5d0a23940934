/*
 * Adapts a bound DebugSettings to Kotlin's Function0, so callers get a Boolean each time they
 * invoke it. The name, owner and signature overrides are what Kotlin reflection reports for the
 * reference.
 */
package com.pritelor.core.activity;

import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Reflection;

import com.pritelor.core.app.DebugSettings;

/**
 * Wraps DebugSettings.isDebugEnabled as a no-argument Boolean supplier for NavPresenter.
 */
final class DebugModeReference extends FunctionReference implements kotlin.jvm.functions.Function0 {
   DebugModeReference(DebugSettings debugSettings) {
      // Arity 0, with the settings object as the bound receiver, which debugModeOrBuild reads back
      // through the inherited receiver field.
      super(0, debugSettings);
   }

   @Override
   public final String getName() {
      return "getDebugModeOrBuild";
   }

   @Override
   public final kotlin.reflect.KDeclarationContainer getOwner() {
      return Reflection.getOrCreateKotlinClass(DebugSettings.class);
   }

   @Override
   public final String getSignature() {
      return "getDebugModeOrBuild()Z";
   }

   public final boolean debugModeOrBuild() {
      return ((DebugSettings) receiver).isDebugEnabled();
   }

   @Override
   public Object invoke() {
      // Each call reads the setting again rather than caching it.
      return Boolean.valueOf(this.debugModeOrBuild());
   }
}
