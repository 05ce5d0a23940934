/*
 * Stand-in for the Urban Airship SDK (com.urbanairship:urbanairship-sdk), which is not served here.
 * Push service stand-in: it does no real work (no network, no push), it only lets the app code run.
 * Only the members the app calls are present.
 */
package com.urbanairship.actions;

/**
 * Opens a deep link.
 */
public class DeepLinkAction extends Action {

    @Override
    public ActionResult perform(ActionArguments arguments) {
        // This stub opens nothing, unlike the SDK's action.
        return ActionResult.newEmptyResult();
    }
}
