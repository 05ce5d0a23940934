/*
 * Supplies a sync run with its API request, the parser for the response and the payload type it
 * expects.
 */
package com.selbero.azimov.interfaces;

import com.selbero.azimov.services.ApiRequest;
import com.selbero.azimov.services.ApiSyncService;

/**
 * Gives what a sync of a remote list needs: the request, the parser of its answer and the kind
 * of payload it carries.
 */
public interface SyncProvider {
    ApiRequest createRequest();

    ParserContract createParser();

    ApiSyncService.PayloadType getPayloadType();
}
