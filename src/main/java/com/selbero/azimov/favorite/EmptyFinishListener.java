package com.selbero.azimov.favorite;

import com.selbero.azimov.interfaces.FinishCallback;

/**
 * Empty finish listener that provides a default behavior i.e. no-op for class
 * implementations
 */
public class EmptyFinishListener implements FinishCallback
{

    /**
     * Ignores the result, so it can be passed wherever a callback is required.
     */
    @Override
    public void onFinish(Boolean unused_finishedSuccessfully)
    {

    }
}
