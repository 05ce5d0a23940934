/*
 * Stand-in for the Urban Airship SDK (com.urbanairship:urbanairship-sdk), which is not served here.
 * Push service stand-in: it does no real work (no network, no push), it only lets the app code run.
 * Only the members the app calls are present.
 */
package com.urbanairship.actions;

/**
 * Opens the message center inbox.
 */
public class OpenRichPushInboxAction extends Action {

    @Override
    public ActionResult perform(ActionArguments arguments) {
        // This stub opens no inbox, unlike the SDK's action.
        return ActionResult.newEmptyResult();
    }
}
