/*
 * Builds and sends HTTP requests through a fluent builder and turns the text response into JSON
 * for callbacks. Setters only record state; the inherited request cycle later asks this class for
 * the URL, headers and body, and those methods read that state. GET and DELETE put the parameter
 * map into the query string, while POST and PUT turn it into a body whose shape depends on the
 * content type. Each JSON setter installs a listener that parses the response text and hands the
 * result on, and the deprecated object listener hands it on the main thread. send() passes the
 * request to a RequestListener, by default RequestDispatcher, and a version preference key, when
 * given, is read into a request parameter and refreshed from the response.
 */
package com.selbero.azimov.services;

import android.content.Context;
import android.text.TextUtils;

import com.selbero.azimov.data.UserPrefs;
import com.selbero.azimov.favorite.ValueFilter;
import com.selbero.azimov.interfaces.EventCallback;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.Util;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiRequest extends StringDownloader {

    /**
     * Caller's parameter map; buildParams writes the version and pid entries into this same map,
     * creating an empty one when it is null.
     */
    private Map<String, Object> params;
    private String contentType;
    /**
     * Set on every buildPostBody call to the body that call returns.
     */
    protected Object builtPostBody;
    /**
     * Set by the JSON listener setters; when true, addHeaders asks for application/json through
     * the Accept header.
     */
    private boolean expectJson = false;
    private JSONObject jsonBody;
    private JSONArray jsonArrayBody;
    /**
     * Preference key under which the version is read at setup and stored again from responses.
     */
    private String versionKey;
    private String version;
    /**
     * When set, response codes it accepts bypass the base response-code handling.
     */
    private ValueFilter validator;
    private boolean includePid = false;
    private File uploadFile;
    /**
     * Extra headers applied last in addHeaders; adding the same name twice keeps the later value.
     */
    private HashMap<String, String> headers = new HashMap<>();
    /**
     * POST unless get() or delete() is called; it decides whether params go into the URL or into
     * the body.
     */
    protected BaseApiRequest.HttpMethod method = BaseApiRequest.HttpMethod.POST;
    private String bodyText;
    private String cacheKey;
    /**
     * Names a member of the response to unwrap before the result is handed on.
     */
    private String jsonRootKey;
    /**
     * Used both as the request parameter name and as the response member read back as the new
     * version.
     */
    private String versionParamName = "version";
    private String extraHeaderValue;
    private boolean isArrayResponse = false;
    protected Context context;
    /**
     * Decides how send() schedules this request; the default hands it to RequestDispatcher.
     */
    private RequestListener requestListener = new DefaultRequestListener();

    /**
     * Adapts the plain array callback to the one that also receives this request.
     */
    private void notifyJsonArray(final JsonArrayWithRequestCallback callback, boolean success, JSONArray array) {
        callback.onJsonArrayReady(success, this, array);
    }

    private void notifyJsonObject(final JsonObjectWithRequestCallback callback, boolean success, JSONObject object) {
        callback.onJsonObjectReady(success, this, object);
    }

    /**
     * Parses either the whole text as an array or the array under jsonRootKey. A missing key or
     * malformed text is logged and turns success false with a null array; an empty response keeps
     * the incoming success and yields null.
     */
    private void parseArrayResponse(final JsonArrayCallback callback, boolean success, final String response, boolean isJson) {
        JSONArray array = null;

        if (!TextUtils.isEmpty(response)) {
            try {
                if (!TextUtils.isEmpty(jsonRootKey)) {
                    JSONObject jsonObject = new JSONObject(response);
                    array = jsonObject.getJSONArray(jsonRootKey);
                } else {
                    array = new JSONArray(response);
                }
            } catch (JSONException e) {
                Logger.debug("ApiRequest", "Error when parsing JSON Array: " + e.getMessage() + " Response:" + response);
                success = false;
            }
        }

        if (callback != null) {
            callback.onJsonArrayReady(success, array);
        }
    }

    /**
     * Parses an object, then optionally unwraps jsonRootKey and saves the version. An empty
     * response passes a null object with success unchanged, so a callback may see success true
     * with a null result.
     */
    private void parseObjectResponse(final JsonObjectCallback callback, boolean success, final String response, boolean isJson) {
        JSONObject object = null;

        if (!TextUtils.isEmpty(response)) {
            try {
                // With isArrayResponse set, text starting with [ yields its first element; an
                // empty array throws here and ends as a failure.
                if (isArrayResponse && response.startsWith("[")) {
                    JSONArray array = new JSONArray(response);
                    object = array.getJSONObject(0);
                } else {
                    object = new JSONObject(response);
                }

                // Unlike the array path, a missing root key is not an error: the whole object is
                // handed on.
                if (jsonRootKey != null && !TextUtils.isEmpty(jsonRootKey)) {
                    if (object.has(jsonRootKey)) {
                        object = object.getJSONObject(jsonRootKey);
                    }
                }
                // Stores the server's version under versionKey, where setVersionKey reads it back
                // for the next request; for example a response with version 7 is stored, and a
                // later request built with the same key sends version=7.
                if (!TextUtils.isEmpty(versionKey)) {
                    if (object.has(versionParamName)) {
                        try {
                            UserPrefs.getDefault().putString(versionKey, object.getString(versionParamName));
                        } catch (JSONException e) {
                            Logger.debug("ApiRequest", "Error when parsing the new version: " + e.getMessage());
                            success = false;
                        }
                    }
                }
            } catch (JSONException e) {
                Logger.debug("ApiRequest", "Error when parsing JSON Object: " + e.getMessage() + " Response:" + response);
                success = false;
            }
        }

        if (callback != null) {
            callback.onJsonObjectReady(success, object);
        }
    }

    @Deprecated
    public interface JsonObjectCallback {
        void onJsonObjectReady(boolean success, JSONObject result);
    }

    @Deprecated
    public interface JsonArrayCallback {
        void onJsonArrayReady(boolean success, JSONArray result);
    }

    protected ApiRequest(Context context, String url) {
        super(url);
        this.context = context;
    }

    public static ApiRequest create(Context context, String url) {
        return new ApiRequest(context, url);
    }

    /**
     * Delivers the deprecated object result on the main thread; a null callback drops it.
     */
    private static void postObjectResult(final JsonObjectCallback callback, final boolean success, final JSONObject result) {
        if (callback != null) {
            Util.runOnMainThread(() -> deliverObject(callback, success, result));
        }
    }

    /**
     * Routes the raw response text through parseObjectResponse, so every object callback gets the
     * same unwrapping and version handling.
     */
    private void setLegacyListener(JsonObjectCallback callback) {
        listener = (success, response, isJson) -> parseObjectResponse(callback, success, response, isJson);
    }

    /**
     * All listener setters write the same field, so only the one called last takes effect.
     */
    public ApiRequest setResponseListener(EventCallback callback) {
        listener = callback;
        return this;
    }

    public ApiRequest setValidator(ValueFilter validator) {
        this.validator = validator;
        return this;
    }

    /**
     * Goes through setJsonArrayListener, which also sets expectJson; the result is not posted to
     * the main thread here.
     */
    public ApiRequest setJsonArrayCallback(final JsonArrayWithRequestCallback callback) {
        setJsonArrayListener((success, result) -> notifyJsonArray(callback, success, result));
        return this;
    }

    /**
     * Unlike the deprecated object listener, the result is not moved to the main thread here.
     */
    public ApiRequest setJsonObjectCallback(final JsonObjectWithRequestCallback callback) {
        expectJson = true;
        setLegacyListener((success, result) -> notifyJsonObject(callback, success, result));
        return this;
    }

    @Deprecated
    public ApiRequest setJsonArrayListener(JsonArrayCallback callback) {
        expectJson = true;
        listener = (success, response, isJson) -> parseArrayResponse(callback, success, response, isJson);
        return this;
    }

    @Deprecated
    public ApiRequest setJsonObjectListener(final JsonObjectCallback callback) {
        expectJson = true;
        setLegacyListener((success, result) -> postObjectResult(callback, success, result));
        return this;
    }

    public ApiRequest setFile(File file) {
        this.uploadFile = file;
        return this;
    }

    public ApiRequest setVersion(String version) {
        this.version = version;
        return this;
    }

    public ApiRequest addHeader(String name, String value) {
        this.headers.put(name, value);
        return this;
    }

    public ApiRequest setParams(Map<String, Object> params) {
        this.params = params;
        return this;
    }

    public ApiRequest setJsonArray(JSONArray array) {
        this.contentType = "application/json";
        this.jsonArrayBody = array;
        return this;
    }

    public ApiRequest setJsonObject(JSONObject json) {
        this.contentType = "application/json";
        this.jsonBody = json;
        return this;
    }

    /**
     * Reads the stored version at once, so the value stored when this is called is the one sent; a
     * later setVersion call overrides it.
     */
    public ApiRequest setVersionKey(String versionPrefKey) {
        this.versionKey = versionPrefKey;
        this.version = UserPrefs.getDefault().getString(versionPrefKey, null);
        return this;
    }

    /**
     * A successful request then records its finish time under this key, see onFinished.
     */
    public ApiRequest setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
        return this;
    }

    public ApiRequest setPngContentType() {
        this.contentType = "image/png";
        return this;
    }

    public ApiRequest setBodyText(String bodyText) {
        this.bodyText = bodyText;
        return this;
    }

    /**
     * Moves the params from the body into the query string, see getUrl.
     */
    public ApiRequest get() {
        this.method = BaseApiRequest.HttpMethod.GET;
        return this;
    }

    public ApiRequest delete() {
        this.method = BaseApiRequest.HttpMethod.DELETE;
        return this;
    }

    /**
     * Makes buildParams send the inherited userAgent value as pid.
     */
    public ApiRequest includePidParam() {
        this.includePid = true;
        return this;
    }

    public ApiRequest setJsonContentType() {
        this.contentType = "application/json";
        return this;
    }

    private void ensureParams() {
        if (this.params == null) {
            this.params = new HashMap<>();
        }
    }

    private static void deliverObject(final JsonObjectCallback callback, final boolean success, final JSONObject result) {
        callback.onJsonObjectReady(success, result);
    }

    /**
     * The timestamp is written only on success, and before the base finish handling runs.
     */
    @Override
    protected void onFinished(boolean success) {
        if (success && !TextUtils.isEmpty(cacheKey)) {
            UserPrefs.getDefault().putString(cacheKey, DateUtil.DateWrapper.ofNow().toDatabaseString());
        }
        super.onFinished(success);
    }

    /**
     * An accepted code returns true at once and skips the base check; a null validator or a
     * refused code falls back to the base handling.
     */
    @Override
    protected boolean handleResponseCode(int responseCode, HttpURLConnection hconn) throws IOException {
        if (validator != null) {
            if (validator.accepts(responseCode)) {
                return true;
            }
        }
        return super.handleResponseCode(responseCode, hconn);
    }

    /**
     * Headers go on in this order: base, Content-Type, Accept, then custom ones.
     * setRequestProperty replaces same-named values, so a custom header overrides any earlier one,
     * including Content-Type.
     */
    @Override
    protected boolean addHeaders(HttpURLConnection connection) throws
            IOException {
        super.addHeaders(connection);

        applyContentType(connection);

        if (expectJson) {
            connection.setRequestProperty("Accept", "application/json");
        }

        for (String key : headers.keySet()) {
            connection.setRequestProperty(key, headers.get(key));
        }

        return false;
    }

    private void applyContentType(HttpURLConnection connection) {
        if (!TextUtils.isEmpty(contentType)) {
            connection.setRequestProperty("Content-Type", contentType);
        }
    }

    /**
     * Only POST and PUT build a body; for GET and DELETE the params are already in the URL.
     */
    @Override
    protected Object getBody() throws IOException {
        if ((method == BaseApiRequest.HttpMethod.POST) || (method == BaseApiRequest.HttpMethod.PUT)) {
            return buildPostBody();
        }
        return super.getBody();
    }

    /**
     * After the base timeouts are set, the SSL pin setup receives extraHeaderValue.
     */
    @Override
    protected void configureTimeouts(HttpURLConnection conn) {
        super.configureTimeouts(conn);
        applySslPins(conn, extraHeaderValue);

    }

    @Override
    public String getUrl() {
        // A missing base URL yields null before any params are added.
        if (TextUtils.isEmpty(requestUrl)) {
            return null;
        }

        String url = requestUrl;

        if (method == BaseApiRequest.HttpMethod.GET || method == BaseApiRequest.HttpMethod.DELETE) {
            Map<String, Object> queryParams = buildParams();
            StringBuilder sb = new StringBuilder(url);
            for (Map.Entry<String, Object> entry : queryParams.entrySet()) {
                // The first parameter gets "?" unless the URL already has a query, and every later
                // one gets "&". Values are URL-encoded: a map with a=1 and b=2 on /x can give
                // /x?a=1&b=2, in map order.
                if (sb.length() == requestUrl.length() && !requestUrl.contains("?")) {
                    sb.append("?");
                } else {
                    sb.append("&");
                }
                // A null value is sent as the text null, so a map holding a=null gives ?a=null.
                String value = String.valueOf(entry.getValue());
                try {
                    // Every Java platform supports UTF-8, so the catch does not run in practice; a
                    // space becomes + and & becomes %26.
                    value = URLEncoder.encode(value, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                sb.append(entry.getKey()).append("=").append(value);
            }
            url = sb.toString();
        }

        Logger.debugFeature("ApiRequest", "uri()=" + url);
        return url;
    }

    /**
     * Writes into the caller's map itself, so repeated calls from getUrl and buildPostBody put the
     * same entries again, and the caller's map keeps them afterwards.
     */
    protected Map<String, Object> buildParams() {
        ensureParams();

        // add the version params
        if (!TextUtils.isEmpty(version)) {
            params.put(versionParamName, version);
        }

        if (includePid) {
            // Include the PID as a parameter
            params.put("pid", this.userAgent);
        }
        return params;
    }

    /**
     * The content type picks the body, and the first match wins: JSON, then PNG file, then form
     * encoding, then bodyText. With no match, the params map itself is the body.
     */
    protected Object buildPostBody() {
        Map<String, Object> params = buildParams();

        Object body = params;

        if ("application/json".equals(contentType)) {
            // A JSON array body is sent as it is, and the params are left out.
            if (jsonArrayBody != null) {
                body = jsonArrayBody.toString();
            } else {
                // Use our existing JSON Object
                JSONObject json = jsonBody != null ? jsonBody : new JSONObject();
                // Params are written into the given JSONObject itself, overwriting members with
                // the same name; a failing put is logged and the body is sent with the entries
                // added so far.
                try {
                    for (Map.Entry<String, Object> entry : params.entrySet()) {
                        json.put(entry.getKey(), entry.getValue());
                    }
                } catch (JSONException e) {
                    Logger.error("ApiRequest",
                            "onWrite", e);
                }
                body = json.toString();
            }
        } else if ("image/png".equals(contentType)) {
            // The PNG branch sends the file from setFile, and the params are not sent.
            body = uploadFile;
        } else if ("application/x-www-form-urlencoded".equals(contentType)) {
            StringBuilder sb = new StringBuilder();

            // Null values are skipped and & goes only between pairs; for example a=1, b=null, c=x
            // y gives a=1&c=x+y, in map order.
            for (Map.Entry<String, Object> entries : params.entrySet()) {
                Object value = entries.getValue();
                if (value == null) {
                    continue;
                }
                try {
                    value = URLEncoder.encode(value.toString(), "utf-8");
                    if (sb.length() > 0) {
                        sb.append("&");
                    }
                    sb.append(entries.getKey()).append("=").append(value);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            body = sb.toString();
        } else if (bodyText != null) {
            body = bodyText;
        }

        this.builtPostBody = body;

        Logger.debugFeature("ApiRequest", "getPost()=" + this.builtPostBody);
        return builtPostBody;
    }

    @Override
    public String getHttpMethod() {
        return method.name();
    }

    /**
     * Variant of the array callback that also receives the request that produced the result.
     */
    public interface JsonArrayWithRequestCallback {
        void onJsonArrayReady(boolean success, ApiRequest request, JSONArray result);
    }

    public interface JsonObjectWithRequestCallback {
        void onJsonObjectReady(boolean success, ApiRequest request, JSONObject result);
    }

    public static class DefaultRequestListener implements RequestListener {
        @Override
        public void deliver(PrioritizedTask task) {
            RequestDispatcher.dispatch(task);
        }
    }

    public interface RequestListener {
        void deliver(PrioritizedTask task);
    }

    public void send() {
        requestListener.deliver(this);
    }

}
