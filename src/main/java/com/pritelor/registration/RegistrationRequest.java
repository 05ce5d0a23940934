package com.pritelor.registration;

import kotlin.jvm.internal.Intrinsics;

import com.pritelor.core.AppComponent;
import com.pritelor.core.app.AppInfoProvider;
import com.pritelor.core.app.PrefsProvider;
import com.pritelor.core.app.ProductBase;
import com.pritelor.core.sync.FavoriteSync;
import com.pritelor.remote.Endpoint;
import com.pritelor.remote.RequestFactory;
import com.pritelor.proxy.config.ProxyConfig;
import com.pritelor.proxy.registration.ProxyRegistrationRequest;
import com.pritelor.proxy.response.BaseResponse;
import com.pritelor.proxy.response.RegistrationStatus;
import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.data.Event;
import com.selbero.azimov.data.bus.BusProvider;
import com.selbero.azimov.favorites.TimedItem;
import com.selbero.azimov.services.BaseApiRequest;
import com.selbero.azimov.services.GlobalStatsChangedEvent;
import com.selbero.azimov.services.SyncPrefs;
import com.selbero.azimov.services.SyncTracker;
import com.selbero.azimov.services.SyncTracker.SyncState;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.feedback.MessageBuilder;
import com.selbero.azimov.util.feedback.MessageFactory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class RegistrationRequest extends GlobalStatsChangedEvent {

    private final ProxyConfig config;
    private final PrefsProvider prefsHelper;
    private final String logTag;
    private final RequestFactory urlFactory;

    /**
     * Default constructor.
     */
    public RegistrationRequest() {
        // Mask 3 sets bits 1 and 2, so both arguments are replaced by a fresh ProxyConfig and
        // PrefsProvider.
        this(null, null, 3, null);
    }

    /**
     * Constructor for injection.
     *
     * @param config      the current proxy configuration.
     * @param prefsHelper the preferences used to build the request headers.
     */
    public RegistrationRequest(ProxyConfig config, PrefsProvider prefsHelper) {
        super();

        Intrinsics.checkParameterIsNotNull(config, "config");
        Intrinsics.checkParameterIsNotNull(prefsHelper, "prefsHelper");
        this.config = config;
        this.prefsHelper = prefsHelper;
        String simpleName = RegistrationRequest.class.getSimpleName();
        this.logTag = simpleName;
        this.urlFactory = new RequestFactory(this.config, this.prefsHelper);
    }

    /**
     * Replaces the arguments whose bits are set in the mask with their defaults.
     */
    public RegistrationRequest(ProxyConfig config, PrefsProvider prefsHelper, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        // Bit 1 replaces config and bit 2 replaces prefsHelper; the marker argument is ignored.
        this((mask & 1) != 0 ? new ProxyConfig() : config, (mask & 2) != 0 ? new PrefsProvider() : prefsHelper);
    }

    /**
     * @return the HTTP method pertaining to this request.
     */
    @Override
    public String getHttpMethod() {
        return BaseApiRequest.HttpMethod.PUT.name();
    }

    /**
     * A waitlisted result is reported as registered and saved as a waitlisted favorite.
     */
    @Override
    protected void onResult(Result syncResult) {
        Intrinsics.checkParameterIsNotNull(syncResult, "result");
        // The waitlist case is stored as a favorite with status 2, which FavoriteStatusDataObject
        // shows as favorited.
        if (syncResult.state == SyncState.PENDING) {
            super.onResult(new Result(true, SyncState.REGISTERED));
            new FavoriteSync().addFavorite(new TimedItem<Event>(null, (Event) mEvent, 2), 2, null);
            BusProvider.post(new SyncTracker.StateChanged(SyncState.REGISTERED));
        } else {
            super.onResult(syncResult);
        }

    }

    /**
     * Left empty so that no warning is shown from this request.
     */
    @Override
    protected void showWarning(boolean warn) {
    }

    /**
     * Adds the proxy headers and the JSON content type to the connection.
     *
     * @param conn the connection to write to
     * @return always false
     */
    @Override
    protected boolean prepareConnection(HttpURLConnection conn) throws IOException {
        Intrinsics.checkParameterIsNotNull(conn, "conn");
        // A new random id is made on every call, so each attempt carries its own request id in the
        // headers.
        String requestId = UUID.randomUUID().toString();
        Map<String, String> headerMap = urlFactory.buildHeaders(requestId, userAgent);
        Intrinsics.checkExpressionValueIsNotNull(headerMap, "headerMap");
        for (Map.Entry<String, String> entry : headerMap.entrySet()) {
            conn.setRequestProperty(entry.getKey(), entry.getValue());
        }

        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        // Returning false leaves the rest of the connection handling to the base class.
        return false;
    }

    /**
     * Parse JSON response body from registration proxy.
     *
     * @param conn a connection that has a data stream
     * @return instance that represents JSON response body.
     */
    protected final BaseResponse parseResponse(HttpURLConnection conn) {
        Intrinsics.checkParameterIsNotNull(conn, "conn");

        BaseResponse response = null;
        try {
            String data = readResponse(conn);
            // Returns null on a read or parse failure; handleOnRead then falls back to the failure
            // message and defaultResult.
            response = new com.google.gson.Gson().fromJson(data, BaseResponse.class);
        } catch (IOException | com.google.gson.JsonSyntaxException e) {
            Logger.debug(logTag, "handleOnRead: " + e);
        }

        return response;
    }

    /**
     * Reads the response when there is a connection, else falls back to the default handling.
     *
     * @param conn the connection made or null if something went wrong
     */
    @Override
    protected Result handleInvalidErrorCode(HttpURLConnection conn) {
        Result result = null;
        if (conn != null) {
            // A non-success HTTP code can still carry a proxy error body, so it is parsed to get
            // the mapped error message.
            result = handleOnRead(conn);
        } else {
            result = super.handleInvalidErrorCode(conn);
            Intrinsics.checkExpressionValueIsNotNull(result, "super.handleInvalidErrorCode(conn)");
        }

        return result;
    }

    /**
     * Callback used to write to a URL connection
     *
     * @return data to write to URL connection
     */
    @Override
    protected Object onWrite() throws IOException {
        // Stays null if serialization throws, so the body write receives null.
        Object jsonStr = null;
        String ssoId = getSsoId();
        String ssoToken = getSsoToken();
        String objectId = mOriginalSerial;
        Intrinsics.checkExpressionValueIsNotNull(objectId, "mOriginalSerial");
        String type = mEvent.getTypeShort();
        Intrinsics.checkExpressionValueIsNotNull(type, "mEvent.typeShort");
        String detailType = mEvent.getDetailsDisplayType();
        Intrinsics.checkExpressionValueIsNotNull(detailType, "mEvent.detailsDisplayType");
        ProxyRegistrationRequest.RegistrationData data =
                new ProxyRegistrationRequest.RegistrationData(objectId, type, detailType, null, 8, null);
        ProxyRegistrationRequest request = new ProxyRegistrationRequest(ssoId, ssoToken, data);
        com.google.gson.Gson gson = new com.google.gson.Gson();
        // Serialize the object to a JSON string and use that object for the body
        try {
            jsonStr = gson.toJson(request);
        } catch (com.google.gson.JsonIOException e) {
            Logger.debug(logTag, "onWrite: " + e);
        }
        return jsonStr;
    }

    @Override
    protected Result handleOnRead(HttpURLConnection conn) {
        Intrinsics.checkParameterIsNotNull(conn, "conn");
        BaseResponse response = parseResponse(conn);
        String message = null;
        Result syncResult = null;
        if (response != null) {
            if (response.getErrorCode() != 0) {
                Logger.debug(logTag, "handleOnRead: registrations call failed with errorcode: " +
                        response.getErrorCode() + ",msg: " + response.getMessage());

                JSONObject jsonObj = config.getRegistrationErrorMapping();
                // The error mapping is keyed by the numeric code as a string, for example "42";
                // optString yields an empty string when the key is missing.
                message = jsonObj != null ? jsonObj.optString(String.valueOf(response.getErrorCode())) : null;

                // If the message doesn't exist, default to the response message.
                CharSequence mapped = message;
                if (mapped == null || mapped.length() == 0) {
                    message = response.getMessage();
                }
            } else if (!cancelRequest) {
                // Reached only for register requests; only the "Waitlisted" and "Registered"
                // statuses give a result, and any other status falls through to defaultResult.
                RegistrationStatus status = response.getData();
                String statusStr = status != null ? status.getStatus() : null;
                SyncState syncState = null;

                // Extract and verify status string
                if (statusStr != null) {
                    // The hashCode switch is confirmed by equals, so a hash collision cannot match
                    // the wrong status.
                    switch (statusStr.hashCode()) {
                        case -2066034798: {
                            if (statusStr.equals("Waitlisted")) {
                                syncState = SyncState.PENDING;
                            }
                            break;
                        }
                        case 123533986: {
                            if (statusStr.equals("Registered")) {
                                syncState = SyncState.REGISTERED;
                            }
                            break;
                        }
                    }
                }

                if (syncState != null) {
                    syncResult = new Result(true, syncState);

                    message = syncState == SyncState.REGISTERED ?
                            config.getRegistrationAddSuccessMessage() : config.getRegistrationAddWaitlistMessage();
                }

            } else {
                RegistrationStatus status = response.getData();
                // For cancel requests only "Cancelled" counts; the result is false with
                // UNREGISTERED.
                if (Intrinsics.areEqual(status != null ? status.getStatus() : null, "Cancelled")) {
                    syncResult = new Result(false, SyncState.UNREGISTERED);
                    message = config.getRegistrationRemoveSuccessMessage();
                }
            }
        }

        // A failure message replaces a blank one only when no result was produced, so a success
        // without a configured message shows no toast.
        if (syncResult == null) {
            // Check the message, and provide a default if necessary
            CharSequence text = message;
            boolean blank = text == null || kotlin.text.StringsKt.isBlank(text);
            if (blank) {
                message = getFailureMessage();
            }
        }

        CharSequence text = message;
        boolean blank = text == null || kotlin.text.StringsKt.isBlank(text);
        if (!blank) {
            MessageFactory.createToast().setText(message).setDuration(MessageBuilder.Duration.LONG).show();
        }

        // With no usable status, defaultResult keeps the state the item had before the request.
        return syncResult == null ? defaultResult() : syncResult;
    }


    /**
     * @return the url to call
     */
    @Override
    public String getUrl() {
        String action = cancelRequest ? "cancel" : "register";
        AppComponent component = ProductBase.getInstance().getComponent(AppInfoProvider.class);
        Intrinsics.checkExpressionValueIsNotNull(component, "Product.getInstance().ge\u2026InfoProvider::class.java)");
        String eventCode = ((AppInfoProvider) component).buildInfo().getEventCode();

        // A missing event code is sent as an empty path segment instead of null.
        if (eventCode == null)
            eventCode = "";

        String url = urlFactory.getUrl(Endpoint.REGISTRATIONS, eventCode, action);
        Intrinsics.checkExpressionValueIsNotNull(url, "factory.getUrl(ProxyEndp\u2026TIONS, eventCode, action)");
        return url;
    }

    /**
     * Get the message that should be shown to the user on error.
     *
     * @return the failure message
     */
    protected String getFailureMessage() {
        String message = config.registrationFailureMessage();
        Intrinsics.checkExpressionValueIsNotNull(message, "config.registrationFailureMessage()");
        return message;
    }

    /**
     * Result used when the response gave no usable status.
     *
     * @return the result
     */
    protected final Result defaultResult() {
        Result result;

        // A failed register leaves the item unregistered, and a failed cancel leaves it registered
        // or, when the favorite state is 2, waitlisted.
        if (!cancelRequest) {
            result = new Result(false, SyncState.UNREGISTERED);
        } else {
            Event event = this.mEvent;
            Intrinsics.checkExpressionValueIsNotNull(event, "mEvent");
            int favoriteState = event.getFavoriteState();
            boolean waitlist = favoriteState == 2;
            SyncState syncState = waitlist ? SyncState.PENDING : SyncState.REGISTERED;
            result = new Result(true, syncState);
        }

        return result;
    }

    public String getSsoId() {
        String ssoId = SyncPrefs.getExternalUserId();
        Intrinsics.checkExpressionValueIsNotNull(ssoId, "SyncPrefs.getExternalUserId()");
        return ssoId;
    }

    public String getSsoToken() {
        String ssoToken = SyncPrefs.getExternalToken();
        Intrinsics.checkExpressionValueIsNotNull(ssoToken, "SyncPrefs.getExternalToken()");
        return ssoToken;
    }
}
