/*
 * Starts or stops beacon scanning to match current availability each time the release callback
 * runs. When scanning starts, it passes the build info's beacon action to footfall handling.
 */
package com.pritelor.beacon;

import com.pritelor.core.app.AppInfoProvider;
import com.selbero.azimov.data.StorageManager;

import kotlin.jvm.internal.Intrinsics;

public class BeaconUpdateUseCase implements StorageManager.CloseListener {
   private final BeaconComponent beaconComponent;
   private final AppInfoProvider appInfoProvider;

   @Override
   public void onRelease() {
      BeaconDelegateManager beaconDelegateManager = this.beaconComponent.getBeaconDelegateManager();
      if(beaconDelegateManager.isAvailable()) {
         beaconDelegateManager.start();
         // handleFootFall ignores a null action or one that is not in range, so only an in-range
         // action changes the active venues.
         this.beaconComponent.getBeaconTriggerManager().handleFootFall(this.appInfoProvider.buildInfo().getBeaconAction());
      } else {
         beaconDelegateManager.stop();
      }

   }

   public BeaconUpdateUseCase(BeaconComponent beaconComponent, AppInfoProvider appInfoProvider) {
      Intrinsics.checkParameterIsNotNull(beaconComponent, "beaconComponent");
      Intrinsics.checkParameterIsNotNull(appInfoProvider, "appInfoProvider");
      this.beaconComponent = beaconComponent;
      this.appInfoProvider = appInfoProvider;
   }
}
