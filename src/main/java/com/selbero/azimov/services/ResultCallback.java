/*
 * Callback interface that receives a BaseApiRequest through onResult.
 */
package com.selbero.azimov.services;

public interface ResultCallback {
    void onResult(BaseApiRequest request);
}
