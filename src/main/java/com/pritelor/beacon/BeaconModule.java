/*
 * Wires the beacon component into the app when run with a BeaconComponent. It creates a
 * BeaconUpdateUseCase, applies it once right away, then registers it with StorageManager so it
 * runs again on every release.
 */
package com.pritelor.beacon;

import com.pritelor.core.ValueRunnable;
import com.pritelor.core.app.AppInfoProvider;
import com.pritelor.core.app.ProductBase;
import com.selbero.azimov.data.StorageManager;

import kotlin.jvm.internal.Intrinsics;

public class BeaconModule extends ValueRunnable<BeaconComponent> {
   private final ProductBase product;
   public BeaconUpdateUseCase updateUseCase;

   public BeaconModule(ProductBase product) {
      Intrinsics.checkParameterIsNotNull(product, "product");
      this.product = product;
   }

   @Override
   protected void execute(BeaconComponent component) {
      Intrinsics.checkParameterIsNotNull(component, "component");
      // setBeaconDelegateManager only rejects a null manager.
      this.setBeaconDelegateManager(component.getBeaconDelegateManager());
      AppInfoProvider appInfoProvider = this.product.getComponent(AppInfoProvider.class);
      Intrinsics.checkExpressionValueIsNotNull(appInfoProvider, "appInfoProvider");
      this.updateUseCase = new BeaconUpdateUseCase(component, appInfoProvider);
      BeaconUpdateUseCase useCase = this.updateUseCase;
      if (useCase == null) {
         Intrinsics.throwUninitializedPropertyAccessException("updateUseCase");
      }

      // Running onRelease before registering applies the current availability now instead of
      // waiting for the first storage release.
      useCase.onRelease();
      BeaconUpdateUseCase listener = this.updateUseCase;
      if (listener == null) {
         Intrinsics.throwUninitializedPropertyAccessException("updateUseCase");
      }

      StorageManager.registerCloseListener(listener);
   }

   public void setBeaconDelegateManager(BeaconDelegateManager beaconDelegateManager) {
      Intrinsics.checkParameterIsNotNull(beaconDelegateManager, "beaconDelegateManager");
   }
}
