/*
 * Ties one registration request to BaseApiRequest's run cycle. registerEvent stores the session,
 * serial, cancel flag and callback, clears the last result, and queues the request. The base class
 * then calls onResponse or onError, which fill result through handleOnRead or
 * handleInvalidErrorCode. onFinished falls back to a failure result when neither ran, then warns
 * and reports. onResult saves the new state in StatusCache before telling the callback.
 */
package com.selbero.azimov.services;

import android.app.Activity;

import com.selbero.azimov.cache.StatusCache;
import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.data.Event;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;

/**
 * Base of the registration service's request (registering for / cancelling a session that needs
 * registration): one HTTP request per registerEvent call, run on the request dispatcher. A subclass
 * gives the URL, the body ({@link #onWrite()}), the connection headers
 * ({@link #prepareConnection(HttpURLConnection)}) and reads the answer into a {@link Result}; this
 * class runs the request and hands the result to the caller's callback.
 */
public abstract class GlobalStatsChangedEvent extends BaseApiRequest implements RegistrationService {

    /**
     * Forgets the registration states known locally (on a data reset).
     */
    public static void clear() {
        StatusCache.getInstance().reset();
    }

    /** The outcome of a registration request. */
    public static class Result {
        public final boolean success;
        public final SyncTracker.SyncState state;

        public Result(boolean success, SyncTracker.SyncState state) {
            this.success = success;
            this.state = state;
        }
    }

    /** True when the request cancels the registration instead of registering. */
    protected boolean cancelRequest;

    /** The session registered for. */
    protected Event mEvent;

    /** The original serial of the session, as the server knows it. */
    protected String mOriginalSerial;

    private RegistrationCallback callback;

    private Result result;

    @Override
    public void registerEvent(WeakReference<Activity> activityRef, DataObject item, boolean cancel,
                              RegistrationCallback callback) {
        // The item must be an Event, because the cast throws otherwise.
        this.mEvent = (Event) item;
        this.mOriginalSerial = item.getOriginalSerial();
        this.cancelRequest = cancel;
        this.callback = callback;
        // Clearing result stops a reused instance from reporting the previous run's outcome.
        this.result = null;
        RequestDispatcher.dispatch(this);
    }

    /** The URL of the request. */
    public abstract String getUrl();

    /** The body to write to the connection (a JSON string, a map of form fields), or null. */
    protected abstract Object onWrite() throws IOException;

    @Override
    protected Object getBody() throws IOException {
        return onWrite();
    }

    /**
     * Sets the request's own headers on the connection.
     *
     * @return true when the connection needs nothing more from the base headers
     */
    protected boolean prepareConnection(HttpURLConnection conn) throws IOException {
        return false;
    }

    @Override
    protected boolean addHeaders(HttpURLConnection connection) throws IOException {
        // Returning true skips the base headers (X-EB headers and Accept). The base class ignores
        // the return value of addHeaders.
        if (prepareConnection(connection)) {
            return true;
        }
        return super.addHeaders(connection);
    }

    /** Reads a successful answer into the result of the request. */
    protected abstract Result handleOnRead(HttpURLConnection conn);

    /**
     * The result of a request the server refused (conn is the connection, or null when none was
     * made): it failed and the session stays as it was before.
     */
    protected Result handleInvalidErrorCode(HttpURLConnection conn) {
        // The state given back is whatever StatusCache holds now, so the session is shown
        // unchanged.
        return new Result(false, StatusCache.getInstance().getStatus(mEvent));
    }

    @Override
    protected void onResponse(HttpURLConnection con) throws IOException {
        // con can be null when the base class calls this from its IOException path.
        result = handleOnRead(con);
    }

    @Override
    protected void onError(HttpURLConnection connection) {
        result = handleInvalidErrorCode(connection);
    }

    /** Shows (or not) the user a warning that the request failed. */
    protected void showWarning(boolean warn) {
    }

    @Override
    protected void onFinished(boolean success) {
        // The success argument is ignored, and only result decides the outcome. For example, an
        // empty-string body makes the base return true without calling either hook, so this still
        // reports failure with the cached state.
        Result finished = result != null ? result : handleInvalidErrorCode(null);
        showWarning(!finished.success);
        onResult(finished);
    }

    /** Records the new state and tells the caller. */
    protected void onResult(Result syncResult) {
        // A null state is not stored, so StatusCache keeps its previous entry.
        if (syncResult.state != null && mEvent != null) {
            StatusCache.getInstance().putStatus(mEvent, syncResult.state);
        }
        if (callback != null) {
            // The callback runs on whatever thread the dispatcher ran the request on.
            callback.onRegistrationResult(syncResult.success, syncResult.state);
        }
    }
}
