/*
 * Gives the sync service a GET request to the meetings endpoint, with the stored external user id
 * and token sent as sso_id and sso_token. It also supplies a ScheduleParser for the reply and the
 * OBJECT payload type.
 */
package com.pritelor.h.meetings;

import com.pritelor.core.app.PrefsProvider;
import com.pritelor.remote.Endpoint;
import com.pritelor.remote.RequestFactory;
import com.pritelor.proxy.config.ProxyConfig;
import com.selbero.azimov.interfaces.ParserContract;
import com.selbero.azimov.interfaces.SyncProvider;
import com.selbero.azimov.services.ApiRequest;
import com.selbero.azimov.services.ApiSyncService;
import com.selbero.azimov.services.SyncPrefs;

import java.util.HashMap;

public class MeetingsRequestProvider implements SyncProvider {
    @Override
    public ApiRequest createRequest() {
        RequestFactory factory = new RequestFactory(new ProxyConfig(), new PrefsProvider());

        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("sso_id", getSsoId());
        parameters.put("sso_token", getSsoToken());

        return factory.createRequest(Endpoint.MEETINGS).get()
                .setParams(parameters);
    }

    /**
     * Called from createRequest, so a subclass that overrides it changes the sso_id parameter that
     * is sent.
     */
    public String getSsoId() {
        return SyncPrefs.getExternalUserId();
    }

    public String getSsoToken() {
        return SyncPrefs.getExternalToken();
    }

    @Override
    public ParserContract createParser() {
        return new ScheduleParser();
    }

    @Override
    public ApiSyncService.PayloadType getPayloadType() {
        return ApiSyncService.PayloadType.OBJECT;
    }
}
