/*
 * Runs one HTTP call each time the task runs, on top of PrioritizedTask. run first checks an
 * optional expiry. runRequest then picks the URL, opens a connection through connectionFactory,
 * and applies timeouts, endpoint pinning and headers. It writes a String, multipart Map or File
 * body and classifies the response or exception. Subclasses shape the call through the hooks
 * getUrl, getBody, addHeaders, handleResponseCode, shouldProcessResponse, onResponse and onError,
 * and get the final boolean through onFinished. Per-run state (errorBody, lastResult, durationMs
 * and the redirect url) lives in instance fields that every run of the same instance shares.
 */
package com.selbero.azimov.services;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.pritelor.core.app.AppInfo;
import com.pritelor.core.app.AppInfoProvider;
import com.pritelor.core.app.DebugSettings;
import com.pritelor.core.app.ProductBase;
import com.pritelor.core.ssl.EndpointPinner;
import com.pritelor.core.ssl.SSLPinningRegistry;
import com.pritelor.core.ssl.SSLTrustFactory;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model.Priority;
import com.selbero.azimov.util.DataUtil;
import com.selbero.azimov.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

public abstract class BaseApiRequest
    extends PrioritizedTask
{
    /**
     * Class.toString yields "class " followed by the full class name, so log lines under TAG carry
     * that text. The warnings use the simple name instead.
     */
    private static final String TAG = BaseApiRequest.class.toString();
    /**
     * Static, so every request in the process shares it. buildUserAgent sets it once, and nothing
     * shown resets it.
     */
    private static String cachedUserAgent;
    protected final com.pritelor.core.app.AppInfoProvider deviceInfoProvider;
    private final com.pritelor.core.ssl.SSLPinningRegistry sslPinning;
    protected String userAgent = "";
    protected String url;
    private Date lastRunDate;
    private boolean expiryEnabled;
    private ExpiryMode expiryMode;
    private ResultCallback retryHandler;
    private int retryCount;
    /**
     * Timeouts are in milliseconds. connectTimeout has no setter here, so it stays at 20000.
     * readTimeout can only be raised through setReadTimeout.
     */
    private int connectTimeout = 20000;
    private int readTimeout = 20000;
    /**
     * Holds the server's error-stream text, or an exception message on the IO failure path.
     * runRequest clears it once a status code arrives.
     */
    private String errorBody;
    /**
     * Replaced on every run that gets a response or catches an exception. A run that stops early,
     * because the URL is missing or the body is empty, keeps the previous value.
     */
    private RequestResult lastResult;
    private Long durationMs;
    /**
     * Both hooks are protected, so a subclass or caller can swap in another connection source or
     * pinning step. The constructor sets the defaults below.
     */
    protected ConnectionFactory connectionFactory;
    protected EndpointPinner endpointPinner;

    public BaseApiRequest(int priority, String userAgent, AppInfoProvider deviceInfoProvider, SSLPinningRegistry sslPinning)
    {
        super(priority);
        this.userAgent = userAgent;
        this.deviceInfoProvider = deviceInfoProvider;
        this.sslPinning = sslPinning;
        // The defaults open a plain URL connection and pin through the SSLPinningRegistry given
        // here.
        this.connectionFactory = BaseApiRequest::openConnection;
        this.endpointPinner = this::pinHost;
    }

    @Deprecated
    public BaseApiRequest(Priority source) {
        this(0, Controller.getContext() == null ? "" : com.selbero.azimov.data.StorageManager.getDbName(), ProductBase.getInstance().getComponent(AppInfoProvider.class), ProductBase.getInstance().getComponent(SSLPinningRegistry.class));
    }

    /**
     * Takes the components from the ProductBase registry and uses priority 0.
     */
    public BaseApiRequest() {
        this(0, Controller.getContext() == null ? "" : com.selbero.azimov.data.StorageManager.getDbName(), ProductBase.getInstance().getComponent(AppInfoProvider.class), ProductBase.getInstance().getComponent(SSLPinningRegistry.class));
    }

    /**
     * URL.openConnection does not connect yet. The cast assumes an http or https URL. Any other
     * scheme throws ClassCastException, which runRequest's Throwable catch turns into status 3.
     */
    private static HttpURLConnection openConnection(String url) throws IOException {
        return (HttpURLConnection) new URL(url).openConnection();
    }

    public static String buildUserAgent(AppInfo deviceInfo) {
        // Only the device and app fields are cached, from the first AppInfo ever passed in. The
        // CID, PID, schedule and attendee fields are rebuilt on every call.
        if (cachedUserAgent == null) {
            cachedUserAgent = String.format("Brightmeet (DeviceID=%s; Platform=Android; PlatformVersion=%s; Device=%s; AppID=%s; ProductVersion=%s; Build=%s; ",
                    deviceInfo.getDeviceId(),
                    deviceInfo.getOsVersion(),
                    deviceInfo.getDevice(),
                    deviceInfo.getPackageId(),
                    deviceInfo.getProductVersion(),
                    Integer.toString(deviceInfo.getAppVersion())
            );
        }
        // For example, the tail part reads "CID=a; PID=b; Schedule=3; Attendees=c; )", so the
        // whole string always ends with "; )".
        return cachedUserAgent + String.format("CID=%s; PID=%s; Schedule=%s; Attendees=%s; )",
                deviceInfo.getClusterGroup(),
                deviceInfo.getAppCode(),
                deviceInfo.getScheduleDbVersion(),
                deviceInfo.getAttendeeDbVersion()
        );
    }

    /**
     * Pins are applied only to https connections with a pin registered for the host. The debug
     * setting can turn them off.
     */
    private void pinHost(HttpURLConnection connection, Uri uri) throws GeneralSecurityException {
        if (connection instanceof HttpsURLConnection && !DebugSettings.getInstance().isDisableSslPinning()) {
            HttpsURLConnection httpsConnection = (HttpsURLConnection) connection;
            String host = uri.getHost();
            SSLPinningRegistry.Pin pin = this.sslPinning.findPin(host);
            if (pin != null) {
                // The socket factory and the hostname verifier both come from the same pin, so
                // certificate checks and host checks agree.
                httpsConnection.setSSLSocketFactory(this.sslPinning.getSocketFactory(pin));
                httpsConnection.setHostnameVerifier(this.sslPinning.getHostnameVerifier(pin));
            }
        }
    }

    /**
     * Builds a fresh AppInfo from the global provider on each call. Only the tail fields of the
     * result reflect it once the cached prefix exists.
     */
    public static String getDefaultUserAgent() {
        final AppInfo deviceInfo = ProductBase.getInstance().getComponent(AppInfoProvider.class).buildInfo();
        return buildUserAgent(deviceInfo);
    }

    public BaseApiRequest setReadTimeout(int readTimeout) {
        // Values below 20000 ms are raised to 20000, so the read timeout can only be made longer
        // than the default. For example, 5000 becomes 20000.
        readTimeout = readTimeout < 20000 ? 20000 : readTimeout;
        this.readTimeout = readTimeout;
        return this;
    }

    /**
     * Subclasses override this. runRequest applies it only when there is a body, or when the
     * method is DELETE.
     */
    public String getHttpMethod() {
        return HttpMethod.POST.name();
    }

    public abstract String getUrl();

    /**
     * The X-EB headers go first, so a subclass that calls super gets both them and Accept.
     */
    protected boolean addHeaders(HttpURLConnection httpURLConnection) throws IOException {
        addEbHeaders(httpURLConnection);
        httpURLConnection.setRequestProperty("Accept","*/*");
        // The return value is not read by runRequest.
        return false;
    }

    protected void setUserAgent(HttpURLConnection connection, AppInfo deviceInfo) {
        connection.setRequestProperty("User-Agent", BaseApiRequest.buildUserAgent(deviceInfo));
    }

    /**
     * Supported body types are String, Map (multipart) and File. null sends no body, and the empty
     * string skips the request entirely.
     */
    protected Object getBody() throws IOException {
        return null;
    }

    /**
     * This uses SSLTrustFactory instead of the pin registry. If key or algorithm errors occur,
     * they are logged and the connection keeps its default factory.
     */
    public void applySslPins(HttpURLConnection connection, String urlString) {
        if (connection instanceof HttpsURLConnection) {
            HttpsURLConnection httpsConnection = (HttpsURLConnection) connection;

            try {
                httpsConnection.setSSLSocketFactory(SSLTrustFactory.INSTANCE.createSocketFactory(urlString));
            } catch (KeyManagementException e) {
                Logger.error(TAG, "Key error creating TlsSocketFactory", e);
            } catch (NoSuchAlgorithmException e) {
                Logger.error(TAG, "Algorithm error creating TlsSocketFactory", e);
            }
        }

    }

    /**
     * The connection follows redirects it can handle on its own. A 302 therefore reaches
     * runRequest's manual redirect step only when the connection did not follow it.
     */
    protected void configureTimeouts(HttpURLConnection connection) {

        connection.setInstanceFollowRedirects(true);
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
    }

    protected boolean handleResponseCode(int responseCode, HttpURLConnection connection) throws IOException {
        // Return true if response is handled and we should not process it further.
        return false;
    }

    protected boolean shouldProcessResponse(HttpURLConnection connection) throws IOException {
        // True to look for body and process
        return true;
    }

    /**
     * onError runs only for a status that is not OK and has no exception. onResponse runs for an
     * OK status, and also from the IOException path, where con can still be null if getBody or
     * createConnection threw.
     */
    protected void onError(HttpURLConnection connection) { }
    protected void onResponse(HttpURLConnection con) throws IOException { }

    /**
     * If the connection or its error stream is null, errorBody keeps whatever it held before.
     */
    protected final void readErrorStream(HttpURLConnection connection) {
        if (connection != null) {
            final InputStream errStr = connection.getErrorStream();
            if (errStr != null) {
                errorBody = DataUtil.readString(errStr);
            }
        }
    }

    protected byte[] buildBitmapPart(String name, Bitmap bitmap) throws IOException {
        // The part is written with a leading CRLF and a trailing boundary, and without a
        // Content-Type line. The JPEG is compressed at quality 100.
        final String BITMAP_CHUNK = "Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + name + ".jpg\"";
        ByteArrayOutputStream outstream = new ByteArrayOutputStream();

        outstream.write("\r\n".getBytes());
        outstream.write(BITMAP_CHUNK.getBytes());
        outstream.write("\r\n".getBytes());
        outstream.write("\r\n".getBytes());
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outstream);
        outstream.write("\r\n".getBytes());
        outstream.write("--".getBytes());
        outstream.write("**********".getBytes());
        return outstream.toByteArray();
    }

    /**
     * Same framing as buildBitmapPart: a leading CRLF and a trailing boundary. For example, name
     * "a" and value "b" give CRLF, Content-Disposition with name="a", a blank line, b, CRLF, then
     * "--" and the boundary. Here the bytes are UTF-8.
     */
    protected byte[] buildFieldPart(String name, String value) throws UnsupportedEncodingException {
        final String FIELD_CHUNK = "Content-Disposition: form-data; name=\"" + name + "\";";
        String data = "\r\n" + FIELD_CHUNK + "\r\n\r\n" + value  + "\r\n--**********";
        return data.getBytes("UTF-8");
    }

    /**
     * Returns true when handleResponseCode claims the response, when the status is OK and
     * shouldProcessResponse agrees, or when the body is the empty string. Every other outcome
     * returns false. The result code and tag are stored through the inherited setters for callers
     * to read afterwards.
     */
    protected boolean runRequest() {

        String urlString;
        // url is set only by the manual 302 step, so once set it takes precedence over getUrl.
        if (url != null) {
            urlString = url;
        } else {
            urlString = getUrl();
        }

        if (TextUtils.isEmpty(urlString)) {
            // This exit leaves lastResult, the result code and the tag untouched.
            Logger.error(TAG, "Request Missing URL");
            return false;
        }

        // Spaces are encoded and newlines stripped before parsing. Other unsafe characters are
        // passed through unchanged.
        urlString = urlString
                .replaceAll(" ","%20")
                .replaceAll("\n","");
        Uri uri = Uri.parse(urlString);
        String host = uri.getHost();
        String scheme = uri.getScheme();
        // The https upgrade and the X-EB headers use the same substring match on the host, so any
        // host containing that text gets them.
        if (!TextUtils.isEmpty(host) && host.contains("brightmeet.example")) {
            if ("http".equals(scheme)) { // change to https for the service's own domains (safety net).
                urlString = uri.buildUpon().scheme("https").build().toString();
            }
        }
        // Declared outside the try so that the catch blocks and finally can reach it. It stays
        // null if anything before createConnection throws.
        HttpURLConnection con = null;
        try {
            // The start time is taken before getBody, so durationMs also counts building the body.
            final long startTime = System.currentTimeMillis();
            Object body = getBody();
            // An empty-string body means there is nothing to send. The request reports success
            // without opening a connection.
            if(body!= null && body.equals("")){
                return true;
            }
            // This replaces the process-wide default cookie handler on every request, and it
            // accepts all cookies. It affects every HttpURLConnection in the app, not just this
            // one.
            CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));

            con = createConnection(urlString);
            configureTimeouts(con);
            // Pinning must run after the connection is created and before any header, body or
            // connect call. After that, HttpsURLConnection no longer accepts a socket factory.
            endpointPinner.pinEndpoint(con, uri);

            addHeaders(con);

            // DELETE is set even with no body. Other methods are applied only when a body exists,
            // so a bodyless request falls back to the connection's default method, GET.
            if (HttpMethod.DELETE.name().equals(this.getHttpMethod())) {
                con.setRequestMethod(HttpMethod.DELETE.name());
            }



            if (body != null) {
                con.setRequestMethod(getHttpMethod());
                con.setDoOutput(true);
                // Only a String body goes through jsonToSend. Map and File bodies are written
                // straight to the output stream inside their branches.
                byte[] jsonToSend = null;
                if (body instanceof String) {
                    // getBytes() here uses the platform default charset. Multipart fields are
                    // encoded as UTF-8 explicitly.
                    jsonToSend = ((String) body).getBytes();
                } else if (body instanceof Map) {
                    // The boundary string in this header must match the one written between parts
                    // by buildBitmapPart and buildFieldPart.
                    con.setRequestProperty("Content-Type", "multipart/form-data; charset=UTF-8; boundary=**********");
                    // writeBytes writes only the low byte of each char, which is enough for the
                    // ASCII markers. Part contents come from the part builders as raw bytes.
                    DataOutputStream wr = new DataOutputStream(con.getOutputStream());
                    Map<String, Object> map = (Map<String, Object>)body;
                    wr.writeBytes("--");
                    wr.writeBytes("**********");
                    // Values that are neither Bitmap nor String are skipped without notice. Each
                    // part ends with a boundary, and the final "--" after the loop closes the
                    // body.
                    for (Object keyObj : map.keySet()) {
                        String key = keyObj.toString();
                        final Object property = map.get(key);
                        if (property instanceof Bitmap) {
                            wr.write(buildBitmapPart(key, (Bitmap) property));
                        } else if (property instanceof String) {
                            wr.write(buildFieldPart(key, (String) property));
                        }
                    }
                    wr.writeBytes("--");
                    wr.writeBytes("\r\n");
                    wr.flush();
                    wr.close();
                } else if (body instanceof File){
                    InputStream myInputStream;
                    // The file is read from its start and sent with no Content-Type set here.
                    myInputStream = new FileInputStream((File)body);
                    // The file is streamed in chunks of 512000 bytes. Each chunk is flushed before
                    // the next read.
                    byte[] buffer = new byte[512000];
                    int read;

                    while ((read = myInputStream.read(buffer, 0, buffer.length)) > 0) {
                        con.getOutputStream().write(buffer, 0, read);
                        con.getOutputStream().flush();

                    }
                    myInputStream.close();

                }
                // Opening the output stream connects the request implicitly, so by this point the
                // request line and headers are already sent.
                if (jsonToSend != null) {
                    con.getOutputStream().write(jsonToSend);
                }
            }

            // connect is ignored if the connection is already open, as it is after a body was
            // written. This is what opens a bodyless request.
            con.connect();

            // getResponseCode can throw IOException, and that is handled in the IOException path
            // below.
            int responseCode = con.getResponseCode();
            setResultCode(responseCode);
            setTag(con.getResponseMessage());
            // errorBody is cleared so that getErrorText and readResponse do not see text from an
            // earlier run.
            errorBody = null;
            // Status values: 4 means a response arrived, 0 timeout, 1 malformed URL, 5 SSL, 2
            // other IO, 3 anything else. detail holds the HTTP code, or -1 when there is none.
            lastResult = new RequestResult(4, responseCode);

            boolean result;
            // When the hook claims the response, the redirect step, error-stream read, isStatusOk
            // check and both onResponse and onError are all skipped.
            if (handleResponseCode(responseCode, con)) {
                result = true;
            } else {
                // A 302 is followed by hand only on the first attempt. Setting url stops a second
                // redirect from recursing again. The field also stays set, so later runs go to the
                // Location target.
                if (responseCode == 302 && url == null) {
                    String location = con.getHeaderField("Location");
                    if (!TextUtils.isEmpty(location)) {
                        url = location;
                        con.disconnect();
                        // The connection is closed before the recursive call. The finally block
                        // closes it again.
                        return runRequest();
                    }
                }
                readErrorStream(con);
                // A 302 that was not followed (no Location, or already redirected) still counts as
                // success, because isStatusOk accepts HTTP_MOVED_TEMP.
                if (isStatusOk()) {
                    // When shouldProcessResponse returns false, onResponse is not called and
                    // runRequest returns false even though the status was OK.
                    boolean shouldProcess = shouldProcessResponse(con);
                    if (shouldProcess) {
                        onResponse(con);
                    }
                    result = shouldProcess;
                } else {
                    onError(con);

                    String errMsg =
                            "Accessing " + urlString + ": HTTP Error " + getResultCode() +
                                    " - " + getTag() + " - " + (errorBody != null ? errorBody : "");
                    Logger.warn(BaseApiRequest.this.getClass().getSimpleName(), errMsg);
                    result = false;
                }
            }
            // The duration is recorded only when a response is handled without an exception.
            // Redirects and failures leave the previous value.
            durationMs = System.currentTimeMillis() - startTime;
            return result;
        } catch (java.net.SocketTimeoutException e) {
            // SocketTimeoutException, MalformedURLException and SSLException all extend
            // IOException, so their catches must stay above the IOException catch. The compiler
            // rejects them below it.
            lastResult = new RequestResult(0,-1);
            //stop when reaching connection time-out
            Logger.warn(getClass().getSimpleName(),
                    "msg: timed out runRequest( " + urlString + " ), throw: " + e);
            setTag("Connection timed out");
        } catch(java.net.MalformedURLException e) {
            lastResult = new RequestResult(1,-1);
            Logger.warn(getClass().getSimpleName(),
                    "msg: malformed URL: " + urlString + ", throw: " + e);
            // A malformed URL is also tagged as a timeout, so callers cannot tell the two apart by
            // the tag alone.
            setTag("Connection timed out");
        } catch (javax.net.ssl.SSLException e) {
            lastResult = new RequestResult(5, -1);
            Logger.error(TAG, "Error", e);
            Logger.info(BaseApiRequest.this, "msg: runRequest( " + urlString + " )" + e);
            setTag(e.getMessage());
        } catch (IOException e) {
            // Status 2 is set before any recovery attempt. A recovered HTTP code goes only into
            // the result code, and lastResult.detail stays -1.
            lastResult = new RequestResult(2,-1);
            Logger.warn(getClass().getSimpleName(),
                    "msg: error runRequest( " + urlString + " ), throw: " + e);

            try {
                if (con != null) {
                    // After an IO failure the server may still have sent a status, for example a
                    // 4xx that makes getInputStream throw. The code tries to recover it.
                    setResultCode(con.getResponseCode());
                }
            } catch (IOException errEx) {
                // quite expected to not have a response code
                Logger.info(getClass().getSimpleName(), "runRequest: " + e);
            }

            // Try to parse response as an error
            try {
                // The server's error text is preferred. The exception message is used only when
                // there is no connection or no error stream.
                if (con != null && con.getErrorStream() != null) {
                    readErrorStream(con);
                } else {
                    errorBody = e.getMessage();
                }
                // Still call onResponse
                if (getResultCode() != 0 || !TextUtils.isEmpty(getErrorText())) {
                   // onResponse can run here with a null connection, when an exception message
                   // exists but no connection was made.
                   onResponse(con);
                }
            } catch (IOException errEx) {
                Logger.error(this, "runRequest", errEx);
            }
         } catch (Throwable t) {
            // This catch also handles RuntimeExceptions from subclass hooks and the
            // ClassCastException from openConnection.
            lastResult = new RequestResult(3, -1);
            Logger.error(TAG, "Error", t);
            Logger.warn(getClass().getSimpleName(),
                    "msg: runRequest( " + urlString + " )" + t);
            setTag(t.getMessage());
            // With no connection and no exception message, the tag falls back to the timeout text
            // so it is never left null.
            if (con == null && getTag() == null) {
                setTag("Connection timed out");
            }
        } finally {
            // This runs for every exit, including the empty-body return (con is still null there)
            // and the return after a recursive redirect.
            if (con != null) {
                con.disconnect();
            }
        }

        // Every exception path ends here, so any caught failure returns false.
        return false;
    }

    /**
     * Never returns null. Absent error text is the empty string.
     */
    public final String getErrorText() {
        return errorBody == null ? "" : errorBody;
    }

    /**
     * Subclasses can override this or replace connectionFactory. Either way, runRequest configures
     * and pins the connection it returns.
     */
    protected HttpURLConnection createConnection(String urlString) throws IOException {
        return connectionFactory.getHttpURLConnection(urlString);
    }



    /**
     * The host is taken from the connection's URL, after the https upgrade. One AppInfo is built
     * and shared by all headers and the User-Agent. Hosts that do not contain the service domain
     * text get none of them, not even a User-Agent.
     */
    public void addEbHeaders(HttpURLConnection urlConnection) {
        String host = urlConnection.getURL().getHost();
        if (!TextUtils.isEmpty(host) && host.contains("brightmeet.example")) {
            AppInfo deviceInfo = deviceInfoProvider.buildInfo();
            urlConnection.setRequestProperty("X-EB-DeviceID", deviceInfo.getDeviceId());
            urlConnection.setRequestProperty("X-EB-Platform","Android");
            urlConnection.setRequestProperty("X-EB-PlatformVersion",deviceInfo.getOsVersion());
            urlConnection.setRequestProperty("X-EB-Device",deviceInfo.getDevice());
            urlConnection.setRequestProperty("X-EB-AppID",deviceInfo.getPackageId());
            urlConnection.setRequestProperty("X-EB-ProductVersion",deviceInfo.getProductVersion());
            urlConnection.setRequestProperty("X-EB-Build",Integer.toString(deviceInfo.getAppVersion()));
            urlConnection.setRequestProperty("X-EB-CID",deviceInfo.getClusterGroup());
            urlConnection.setRequestProperty("X-EB-PID",deviceInfo.getAppCode());
            urlConnection.setRequestProperty("X-EB-Schedule",Integer.toString(deviceInfo.getScheduleDbVersion()));
            urlConnection.setRequestProperty("X-EB-Attendees", deviceInfo.getAttendeeDbVersion());
            setUserAgent(urlConnection, deviceInfo);
        }
    }

    /**
     * May return null when getInputStream gives null. For a status of 400 or above, getInputStream
     * throws IOException, which is one reason the error text is checked first.
     */
    protected String readResponse(HttpURLConnection httpCon) throws IOException {
        // Error text left over from this run is returned instead of reading the input stream. An
        // empty string counts as absent.
        String responseString = getErrorText();
        if (TextUtils.isEmpty(responseString)) {
            InputStream inStream = httpCon.getInputStream();
            responseString = null;
            if (inStream != null) {
                String encoding = httpCon.getHeaderField("Content-Encoding");
                InputStream is = inStream;
                // Only an exact "gzip" header, with matching case, is unwrapped. Other encodings
                // are read as raw bytes.
                if (TextUtils.equals(encoding, "gzip")) {
                    is = new GZIPInputStream(inStream);
                }
                byte[] rawData = DataUtil.readBytes(is);
                // The bytes are decoded with the platform default charset.
                responseString = new String(rawData);
                try {
                    is.close();
                } catch (IOException e) {
                    Logger.warn("readString", e.toString());
                }
            }
        }
        return responseString;
    }

    @Override
    public String getKey() {
        // The queue key is the abstract URL, so it ignores any redirect URL stored in the url
        // field.
        return getUrl();
    }

    /**
     * runRequest compares and applies these through name(), so each constant's spelling is the
     * HTTP method string.
     */
    public enum HttpMethod {
        PUT,
        GET,
        POST,
        DELETE,
        HEAD,
        TRACE,
        CONNECT,
        OPTIONS
    }

    /**
     * equals and hashCode compare both status and detail, so two results match only when both
     * fields are equal.
     */
    public static class RequestResult {
        public int status = -1;

        // Code returned by the server (last one / final one).
        public int detail;

        public RequestResult(int status, int detail) {
            this.status = status;
            this.detail = detail;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            RequestResult that = (RequestResult) o;

            if (status != that.status) return false;
            return detail == that.detail;

        }

        @Override
        public int hashCode() {
            int result = status;
            result = 31 * result + detail;
            return result;
        }
    }

    /**
     * Only EXTERNAL has an expiry source in run.
     */
    public enum ExpiryMode {
        EXTERNAL,
        EB
    }


    /**
     * For example, 204 and 302 pass, while 301 and 304 fail.
     */
    protected boolean isStatusOk() {
        // Accepts any 2xx code, plus 302.
        int resultCode = getResultCode();
        return (resultCode >= 200 && resultCode < 300)
               || resultCode == HttpURLConnection.HTTP_MOVED_TEMP;
    }

    @Override
    public final void run() {
        // Recorded even when the request is skipped because it has expired.
        lastRunDate = new Date();

        boolean shouldRun = true;
        // Only EXTERNAL mode reads an expiry time. For EB, ms stays -1 and the request always
        // runs.
        if (expiryEnabled && expiryMode != null) {
            long ms = -1;
            // The switch has no other cases, so for EB ms keeps -1.
            switch (expiryMode) {
                case EXTERNAL:
                    // Compared with System.currentTimeMillis, so the stored value is read as epoch
                    // milliseconds. A negative value disables the check.
                    ms = SyncPrefs.getExternalTokenExpires();
            }
            // Check against ms
            if (ms >= 0) {
                // Once the expiry time has passed, the request is skipped. It is handed to
                // retryHandler at most 3 times, and after that it finishes with false.
                if (System.currentTimeMillis() >= ms) {
                    shouldRun = false;
                }
            }

        }

        if (shouldRun) {
            boolean status = runRequest();
            onFinished(status);
        } else {
            // retryCount is never reset in the shown code. For example, the fourth skipped run
            // makes it 4, which exceeds 3, so the request finishes with false.
            retryCount++;
            if (retryHandler != null && retryCount <= 3) {
                retryHandler.onResult(this);
            } else {
                // Fail
                onFinished(false);
            }
        }
    }
}
