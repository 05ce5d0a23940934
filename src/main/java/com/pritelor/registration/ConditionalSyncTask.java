/*
 * Runs a registration download before finishing a favorite sync, and continues into callSuperSync
 * only when that download succeeded and moveData is true.
 */
package com.pritelor.registration;

import com.pritelor.proxy.sync.ProxyFavoriteSyncApi;
import com.selbero.azimov.interfaces.FinishCallback;
public class ConditionalSyncTask extends ProxyFavoriteSyncApi {

    @Override
    protected void finishSync(final FinishCallback finishCallback, final boolean moveData) {

        RegistrationSync.syncRegistration$default(new RegistrationSync(), new FinishCallback() {
            @Override
            public final void onFinish(Boolean success) {
                // A null or false result, or a false moveData, skips callSuperSync and passes the
                // same value, possibly null, to the callback when there is one.
                if (success != null && success && moveData) {
                    callSuperSync(finishCallback);
                } else if (finishCallback != null) {
                    finishCallback.onFinish(success);
                }
            }
        }, null, null, 6, null);
    }
}
