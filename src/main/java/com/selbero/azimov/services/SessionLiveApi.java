package com.selbero.azimov.services;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.pritelor.config.AppConfig;
import com.selbero.azimov.Controller;
import com.selbero.azimov.api.ApiEndpoint;
import com.selbero.azimov.callback.ActionCallback;
import com.selbero.azimov.interfaces.FinishCallback;
import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.data.UserPrefs;
import com.selbero.azimov.data.bus.BusProvider;
import com.selbero.azimov.favorites.LivePoll;
import com.selbero.azimov.favorites.LiveStreamMessages;
import com.selbero.azimov.types.SessionCountType;
import com.selbero.azimov.navigation.events.CountsChangedEvent;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.StreamTimings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manages the "live" session features.
 */
public class SessionLiveApi {

    /** The log tag */
    private static final String TAG = "SessionLiveApi";

    /** The instance */
    protected static SessionLiveApi instance;

    /** Cached session counts */
    private int              userCount;      // The number of users in the session
    private int              pollCount;      // The number of polls in the session
    private int              messageCount;   // The number of messages in the session
    /**
     * The milliseconds of the last allowed refresh; 0 makes the first shouldRefresh() call always
     * return true.
     */
    private long             lastRequestTime = 0;
    /**
     * lastSessionId is static while the counts are per instance; -1 means no session has been
     * requested yet.
     */
    private static long      lastSessionId   = -1;

    /**
     * Constructor
     */
    protected SessionLiveApi() {
    }

    /**
     * Return the count for the given count type
     *
     * @param type the type of count to return
     * @return the count
     */
    private int countFor( SessionCountType type ) {

        // Each SessionCountType must have a case here, or the exception below is thrown.
        switch( type ) {

            case users:
                return userCount;
            case polls:
                return pollCount;
            case messages:
                return messageCount;

        }

        throw new RuntimeException( "Should never get here" );

    }

    /**
     * Parse the session object from its serial key ("type:::id").
     */
    public static DataObject parseSession( String s ) {

        // the data for the session
        final String[] data    = s.split( ":::" );

        // the id and type
        final String   type    = data[0];
        // The key must be "type:::id" with a numeric id; a key without the separator throws
        // ArrayIndexOutOfBoundsException, and a non-numeric id throws NumberFormatException.
        final long     id      = Long.parseLong( data[1] );

        // create the object
        return DataObject.createObjectByType( type, id );
    }

    /**
     * Return the instance
     *
     * @return the instance
     */
    public static SessionLiveApi getInstance() {

        // ensure created
        if( instance == null ) {
            // The lazy creation is not synchronized, so two threads calling at first use could
            // each create an instance.
            instance = new SessionLiveApi();
        }

        // return the instance
        return instance;
    }

    /**
     * Convert to an array callback
     *
     * @param c        the context
     * @param callback the original callback
     * @return the adapted callback
     */
    private ApiRequest.JsonArrayCallback toArrayCallback( final Context c, final RadarDetailsCallback callback ) {

        // return the adapted callback
        return ( status, data ) -> handleRadarDetails(callback, status, data);

    }

    /**
     * Handle polls being synced
     */
    private static void handlePollsSync( final Context context, final String sessionId, final List<Integer> ids, final FinishCallback callback, boolean status, JSONObject data ) {

        // has the status been set
        boolean statusSet = false;
        try {

            // is the data correct
            if( status ) {

                // read the polls array
                JSONArray  array = data.getJSONArray( "polls" );

                // do we have some items
                if( array.length() > 0 ) {

                    // process
                    int        c = array.length();

                    // iterate
                    for( int i = 0; i < c; i++ ) {

                        JSONObject poll     = array.getJSONObject( i );

                        // read the fields
                        Integer id       = poll.optInt( "id" );
                        String  question = poll.optString( "question" );
                        // "type" and "layout" are upper-cased with Locale.US before valueOf, so
                        // "single" and "SINGLE" map to the same constant; an unknown name throws
                        // IllegalArgumentException, which the catch below logs like a JSON error.
                        LivePoll.PollType type = poll.has( "type" ) ? LivePoll.PollType.valueOf( poll.getString( "type" ).toUpperCase( Locale.US ) ) : null;
                        String options   = poll.optString( "options", null  );
                        String added     = poll.optString( "added", null );
                        String results   = poll.optString( "results", null );
                        int    numUsers  = poll.optInt( "num_users", -1 );
                        String closed    = poll.optString( "closed", null );
                        String opened    = poll.optString( "open", null );
                        // "active" is tri-state: absent gives null, "1" gives true, and any other
                        // string gives false.
                        Boolean isActive = poll.has( "active" ) ? ( poll.getString( "active" ).equals( "1" ) ? true : false ) : null;
                        // A present but JSON-null "group" becomes null instead of failing in
                        // Integer.parseInt; a non-numeric string still throws
                        // NumberFormatException.
                        Integer group    = poll.has( "group" ) && !poll.isNull( "group" ) ? Integer.parseInt( poll.getString( "group" ) ) : null;
                        LivePoll.ChartType layout  = poll.has( "layout" ) ? LivePoll.ChartType.valueOf( poll.getString( "layout" ).toUpperCase( Locale.US ) ) : null;
                        String pvalue    = poll.optString( "pvalue", null );

                        // save the specific sessionId
                        LivePoll.savePoll( context, sessionId, id, question, type, options, added, results, numUsers, opened, closed, isActive, group, layout, pvalue );

                        // set the status
                        statusSet = true;

                    }

                }

                // read the answers array
                JSONArray answers = data.getJSONArray( "answers" );

                // do we have some items
                if( answers.length() > 0 ) {

                    // process
                    int c = answers.length();

                    // iterate
                    for( int i = 0; i < c; i++ ) {

                        // read the answer
                        JSONObject answer  = answers.getJSONObject( i );
                        int        pollId  = answer.getInt( "poll_id" );

                        // save the answer against the poll
                        LivePoll.saveAnswers( context, sessionId, pollId, answer.getJSONArray( "answers" ), true );

                        // set the status
                        statusSet = true;

                    }

                }

                // process the agreed answers
                if( !ids.isEmpty() ) {

                    // write marking so that they're not dirty, and set the status
                    LivePoll.markAnswersSent( context, ids );
                    // Marking sent answers counts as a change, so PollsSyncedEvent is posted even
                    // when the server returns no polls or answers.
                    statusSet = true;

                }

                // was the status set
                if( statusSet ) {

                    // send bus event
                    BusProvider.getBus().post( new PollsSyncedEvent( sessionId ) );

                }

            }

        } catch( JSONException | IllegalArgumentException e ) {

            // A malformed response is logged and the callback below still reports the request
            // status, which may be true even though nothing was saved.
            Logger.error( TAG, "Error when reading the polls sync response", e );

        }

        // callback
        if( callback != null ) {
            // The callback gets the network status, not whether anything was parsed or saved.
            callback.onFinish( status );
        }

    }

    /**
     * Handle messages being synced
     */
    private static void handleMessagesSync( final Context context, final String sessionId, final List<Integer> ids, boolean status, JSONObject data ) {

        try {

            // is the data correct
            if( status ) {

                // read the messages array
                JSONArray array = data.getJSONArray( "messages" );

                // do we have some items
                if( array.length() > 0 ) {

                    // process
                    int c = array.length();

                    // iterate
                    for( int i = 0; i < c; i++ ) {

                        // read the stream message
                        JSONObject message = array.getJSONObject( i );

                        // read the fields
                        String                                id         = message.getString( "uuid" );
                        // Unlike the poll fields, most message fields are read with getX, so one
                        // missing field aborts the rest of the batch and skips both the
                        // synced-messages event and the marking of sent ids.
                        int                                   sender     = message.getInt( "sender_id" );
                        LiveStreamMessages.LiveStreamType     type       = LiveStreamMessages.LiveStreamType.fromShortName( message.getString( "stream_type" ) );
                        String                                text       = message.getString( "message" );
                        String                                stamp      = message.getString( "timestamp" );
                        String                                parent     = message.optString( "parent_uuid", null );
                        LiveStreamMessages.ModerationStatus   moderation = LiveStreamMessages.ModerationStatus.valueOf( message.getString( "status" ).toUpperCase( Locale.US ) );
                        int                                   vis        = message.getInt( "visible" );
                        boolean anon   = message.optInt( "anonymous", 0 ) == 1;

                        // save the message
                        LiveStreamMessages.insertMessage( context, id, sender, sessionId, text, type, stamp, moderation, vis, parent, anon );

                    }

                    // send bus event
                    BusProvider.getBus().post( new StreamMessagesSyncedEvent( sessionId ) );

                }

                // process the agreed
                if( !ids.isEmpty() ) {

                    // marking so that they're not dirty
                    LiveStreamMessages.markSynchronised( context, ids );

                }

            }

        } catch( JSONException | IllegalArgumentException e ) {

            // Any parse failure, an unknown status name included, is only logged;
            // StreamSyncedEvent is still posted below so listeners can stop waiting.
            Logger.error( TAG, "Error when reading the stream messages sync response", e );

        }

        // send bus event
        BusProvider.getBus().post( new StreamSyncedEvent( sessionId ) );

    }

    /**
     * Handle getting guids back from the server
     */
    private static void handleGuids( final ActionCallback<ArrayList<String>> callback, final boolean status, final JSONArray data ) {

        // A failed request, a missing array, or any element without "guid" all give
        // onResult(false, null), never a partial list.
        if( status && ( data != null ) ) {

            try {

                // resulting guids
                int  len  = data.length();
                ArrayList<String> guids = new ArrayList<>( len );
                for( int i = 0; i < len; i++ ) {

                    // get the object
                    JSONObject sessionJson = data.getJSONObject( i );
                    guids.add( sessionJson.getString( "guid" ) );

                }

                // trigger the outcome
                callback.onResult( true, guids );
                // The return keeps the failure call below from running after a success.
                return;

            } catch( JSONException e ) {
                // nothing to do here - the result will be a failure
            }

        }

        // trigger the failure outcome
        callback.onResult( false, null );

    }

    /**
     * Triggered when a radar is joined
     */
    private void onRadarJoined( final DataObject obj, final String sessionId, boolean result, ApiRequest request, JSONObject data ) {

        // A true status with a null body is not treated as joined, so neither the join time nor
        // the left list changes.
        if( result && ( data != null ) ) {

            // save the joined time
            saveJoinedTime( obj );

            // remove from the left sessions
            removeLeftSerial( obj );

            // post the join event
            BusProvider.getBus().post( new RadarJoinEvent( sessionId ) );

        }

    }

    /**
     * Triggered when radar is left
     */
    private void onRadarLeft( final DataObject obj, final String sessionId, boolean result, JSONObject data ) {

        // Leaving is recorded only when the server confirms; a failed request leaves the local
        // state as it was.
        if( result ) {
            addLeftSerial( obj );
            BusProvider.getBus().post( new RadarLeaveEvent( sessionId ) );
        }

    }

    /**
     * Add or remove the object's serial key in the comma-separated list of left serials
     */
    private void updateLeftSerials( final DataObject obj, boolean addOrRemove ) {

        // get the user prefs
        final UserPrefs prefs    = UserPrefs.getDefault();
        final String    serials  = prefs.getString( "pref_session_live_left_serials", "" );
        // An empty pref splits into [""], so the list can hold an empty entry that is joined back
        // into the stored value.
        final String[]  sessions = serials.split( "," );

        // convert to a list
        final List<String> list = new ArrayList<>( Arrays.asList( sessions ) );

        // the current serial
        final String serial = serialKey( obj );

        // add / remove
        if( addOrRemove ) {
            // Adding does not check for duplicates, so leaving the same session twice stores its
            // key twice.
            list.add( serial );
        } else {
            // List.remove(Object) removes only the first match, so a key stored twice still counts
            // as left after one rejoin.
            list.remove( serial );
        }

        // comma-separated
        final String result = TextUtils.join( ",", list );

        // write back
        prefs.putString( "pref_session_live_left_serials", result );

    }

    /**
     * Handle radar details being loaded
     */
    private static void handleRadarDetails( final RadarDetailsCallback callback, boolean status, JSONArray data ) {

        if( status && ( data != null ) ) {
            callback.onSuccess( data );
        } else {
            callback.onFailure();
        }

    }

    /**
     * Handle session info being returned from the server
     */
    private void handleSessionInfo( final SessionInfoCallback callback, boolean status, JSONObject data ) {

        if( status && ( data != null ) ) {


            // read the counts
            final int users = data.optInt( "users", 0 );
            final int messages = data.optInt( "messages", 0 );
            final int polls = data.optInt( "polls", 0 );

            // have the counts changed
            if(( users != userCount ) || ( messages != messageCount ) || ( polls != pollCount ) ) {

                // save the counts
                userCount = users;
                pollCount = polls;
                messageCount = messages;

                // send bus event
                BusProvider.post( new CountsChangedEvent() );

            }

            // callback on success
            if( callback!=null ) {
                // The argument order is users, messages, polls, which differs from the order the
                // fields are assigned just above.
                callback.onSuccess( userCount, messageCount, pollCount );
            }

        } else {

            // do we need to trigger a callback
            if( callback != null ) {
                callback.onFailure();
            }

        }

    }

    /**
     * Returns whether the attendee stream is enabled
     *
     * @param context the context
     * @return true if attendee stream is enabled
     */
    public static boolean isAttendeeStreamEnabled( Context context ) {
        return FeatureFlags.getInstance().isEnabled( FeatureFlags.Feature.attendee_stream );
    }

    /**
     * Returns whether the live session information should be refreshed
     *
     * @return true if the live information is expired
     */
    private boolean shouldRefresh() {

        final long t = System.currentTimeMillis();
        // The check also stamps lastRequestTime, so calling it claims the refresh window; only one
        // caller per window gets true.
        if( ( t - lastRequestTime ) > StreamTimings.getStreamUpdateFrequency() ) {
            lastRequestTime = t;
            return true;
        }

        return false;
    }

    /**
     * Return the serial key used for our session serial
     * <p>
     * attendees are stored as attendee:::serial
     * other objects are stored as table:::serial
     *
     * @return the serial key
     */
    public static String serialKey( DataObject object ) {

        // check the type
        if( object.isType( "attendee" ) || object.isType( "a" ) ) {
            // Both "attendee" and "a" types share the "attendee" prefix, so either one gives the
            // same key for the same serial.
            return "attendee:::" + object.getSerial();
        } else {
            return object.getTableName() + ":::" + object.getSerial();
        }

    }

    /**
     * Marks the given object as having joined the radar
     */
    private void saveJoinedTime( DataObject obj ) {

        // set the value
        UserPrefs.getDefault().putString( "pref_session_live_joined_serial_time", obj.getSerial() + ":::" + System.currentTimeMillis() );

    }

    /**
     * Add the object to the left serials
     */
    private void addLeftSerial( DataObject obj ) {
        updateLeftSerials( obj, true );
    }

    /**
     * Remove the object from the left serials
     */
    private void removeLeftSerial( DataObject obj ) {
        updateLeftSerials( obj, false );
    }

    /**
     * Return the cached values or update them
     *
     * @param obj  the object to get the cached count for
     * @param type the type of count to get
     * @return the count
     */
    public int getCount(DataObject obj, SessionCountType type) {

        // get the serial
        final long serial = obj.getSerial();

        // the count
        int count = ( lastSessionId == serial ) ? countFor( type ) : 0;

        // should we update
        if( ( lastSessionId != serial ) || shouldRefresh() ) {

            // refresh the count
            fetchSessionInfo( obj, null );

        }

        // cache the last session id
        lastSessionId = serial;

        // return the count
        return count;

    }

    /**
     * Call the API to sync the live stream messages for the given sessions
     *
     * @param context   the context
     * @param sessionId The eventbase id of the session
     */
    public void syncStreamMessages( Context context, String sessionId ) {

        // read from the database
        Cursor         cur        = LiveStreamMessages.getUnsynchronisedMessages( context, sessionId );

        // the ids to be marked as synchronised
        List<Integer>  deleteIds  = new ArrayList<>( cur.getCount() );

        // the request object
        Map<String, Object> params = new HashMap<>();
        ApiRequest          api    = EbApiRequest.create( ApiEndpoint.stream_sync );

        // process the cursor
        JSONArray           array  = new JSONArray();
        if( cur.getCount() > 0 ) {

            try {

                // counter
                int i = 0;
                // The cursor always opens with getCount() > 0 here, so moveToNext() starts from
                // before the first row and visits each unsynchronised message exactly once; the
                // leading columns are read by position, so the query's column order must stay uid,
                // type, message, date after the id.
                while( cur.moveToNext() ) {

                    // read the fields
                    int     id      = cur.getInt( 0 );
                    String  uid     = cur.getString( 1 );
                    String  type    = cur.getString( 2 );
                    String  message = cur.getString( 3 );
                    String  date    = cur.getString( 4 );
                    String  parent  = cur.getString( cur.getColumnIndex( "orig_uuid" ) );
                    boolean anon    = cur.getInt( cur.getColumnIndex( "anonymous" ) ) == 1;

                    // The id is recorded before the JSON is built, so the ids sent to
                    // handleMessagesSync are exactly the rows in the payload, and only these rows
                    // get marked as synchronised once the response arrives.
                    deleteIds.add( id );

                    // the object
                    JSONObject messageJson = new JSONObject();

                    // add the fields
                    messageJson.put( "uuid", uid );
                    messageJson.put( "stream_type", type );
                    messageJson.put( "message", message );
                    messageJson.put( "timestamp", DateUtil.formatIso8601( DateUtil.parseDatabaseDate( date ) ) );
                    messageJson.put( "parent_uuid", parent );
                    messageJson.put( "anonymous", ( anon ? 1 : 0 ) );

                    // add to the array
                    array.put( i++, messageJson );

                }

            } catch( JSONException e ) {
                Logger.error( TAG, "Error when building the stream messages JSON payload", e );
                // Returning here skips cur.close() and sends no request, so nothing is marked
                // synchronised and the same rows are tried again on the next sync.
                return;
            }

        } else {

            // build the get request
            api.get();

        }

        // close the cursor
        cur.close();

        // add the params
        params.put( "messages", array.toString() );
        params.put( "stream_id", sessionId );

        // send the request
        final String version = "PREF_STREAM_MESSAGES_SYNC_VERSION" + sessionId;
        // The version key is per session, so each session keeps its own sync position;
        // handleMessagesSync always posts StreamSyncedEvent, even when the request fails.
        api.setVersionKey( version ).setParams( params ).setJsonObjectListener( ( boolean success, JSONObject response ) -> handleMessagesSync( context, sessionId, deleteIds, success, response ) ).send();

    }

    /**
     * Call the API to sync all the locally stored answers for polls
     *
     * @param context   the context
     * @param sessionId The EventBase id for the session
     */
    public void syncPolls( Context context, String sessionId, FinishCallback callback ) {

        // read from the database
        Cursor        cur       = LivePoll.getUnsentAnswers( context, sessionId );
        List<Integer> deleteIds = new ArrayList<>( cur.getCount() );

        // the request params
        Map<String, Object> params = new HashMap<>();
        ApiRequest          api    = EbApiRequest.create( ApiEndpoint.poll_sync );

        // process the cursor
        JSONArray           array  = new JSONArray();
        if( cur.getCount() > 0 ) {

            try {

                // counter
                int i = 0;
                while( cur.moveToNext() ) {

                    // the poll id and answers
                    int       id         = cur.getInt( 0 );
                    // Each stored answer must be a JSON array string; a malformed row throws
                    // JSONException and aborts the whole sync with no request sent and no callback
                    // called.
                    JSONArray jsonAnswer = new JSONArray( cur.getString( 1 ) );
                    deleteIds.add( id );

                    // the object
                    JSONObject answerJson = new JSONObject();
                    answerJson.put( "poll_id", id );
                    answerJson.put( "answers", jsonAnswer );

                    // add to the array
                    array.put( i++, answerJson );

                }

            } catch( JSONException e ) {
                Logger.error( TAG, "Error when building the pollAnswers JSON payload", e );
                // This early return also skips callback.onFinish, so a caller waiting on the
                // FinishCallback is never notified of this failure.
                return;
            }

        } else {

            // build the get request
            api.get();

        }

        // close the cursor
        cur.close();

        // add the params
        params.put( "answers", array.toString() );
        params.put( "session_id", sessionId );

        // send the request
        final String version = "PREF_POLLS_SYNC_VERSION" + sessionId;
        // deleteIds holds the poll ids that were sent, and handlePollsSync marks them as sent only
        // when the response status is true.
        api.setVersionKey( version )
           .setParams( params )
           .setJsonObjectListener( ( boolean success, JSONObject response ) -> handlePollsSync( context, sessionId, deleteIds, callback, success, response ) ).send();

    }

    /**
     * Perform an API request to load in session information.
     *
     * @param obj      the object to fetch session information for
     * @param callback the callback to use when complete
     */
    public void fetchSessionInfo( DataObject obj, SessionInfoCallback callback ) {

        final HashMap<String, Object> params    = new HashMap<>();
        final String                  serialKey = serialKey( obj );
        params.put( "session_id", serialKey );

        // send the api request
        EbApiRequest.create( ApiEndpoint.session_info )
                    .setParams( params )
                    .get()
                    .includePidParam()
                    .setJsonObjectListener( ( boolean success, JSONObject response ) -> handleSessionInfo( callback, success, response ) )
                    .send();

    }

    /**
     * Fetch a list of GUIDs serials for all sessions that have live polls
     */
    public void fetchSessionsWithPolls( String status, ActionCallback<ArrayList<String>> callback ) {

        // params
        final Map<String, Object> params = new HashMap<>( 1 );
        params.put( "status", status );

        // send request
        EbApiRequest.create( ApiEndpoint.sessions_with_polls ).get().setParams( params ).setJsonArrayListener( ( boolean success, JSONArray response ) -> handleGuids( callback, success, response ) ).send();

    }

    /**
     * Call the API to get radar details on the specified session
     *
     * @param sessionId The EventBase id for the session
     * @param callback  the callback called on success / fail
     */
    public void fetchRadarDetails( String sessionId, RadarDetailsCallback callback ) {

        // the request params
        final HashMap<String, Object> params = new HashMap<>();
        params.put( "session_id", sessionId );

        // send the api request
        EbApiRequest.create( ApiEndpoint.radar_details ).get().includePidParam().setParams( params ).setJsonArrayListener( toArrayCallback( Controller.getContext(), callback ) ).send();

    }

    /**
     * Return true if the session has been joined
     *
     * @param obj the object to check for being joined
     * @return true if joined
     */
    public boolean isJoined( DataObject obj ) {

        // read the pref value
        final String   s    = UserPrefs.getDefault().getString( "pref_session_live_joined_serial_time", "" );
        // The stored value is "serial:::millis"; an empty or malformed pref gives a length other
        // than 2 and is treated as not joined.
        final String[] data = s.split( ":::" );

        // we need serial and time
        if( data.length != 2 ) {
            return false;
        }

        // does the serial match
        if( data[0].equals( obj.getSerial() + "" ) ) {

            // ensure it hasn't expired
            long t = Long.parseLong( data[1] );
            // A join stays valid for the configured frequency in seconds, converted to ms; for
            // example with 300 s, a join at t=1,000,000 ms is valid until t=1,300,000 ms.
            return t >= System.currentTimeMillis() - ( AppConfig.getSessionLiveApiJoinFrequency() * 1000L );

        }

        // not joined
        return false;

    }

    /**
     * Join the customer radar for the given object
     *
     * @param obj the object
     */
    public void joinRadar( DataObject obj ) {

        final HashMap<String, Object> params    = new HashMap<>();
        final String                  serialKey = serialKey( obj );
        params.put( "session_id", serialKey );

        // send the request
        EbApiRequest.create( ApiEndpoint.radar_join )
                    .includePidParam()
                    .setParams( params )
                    .setJsonObjectCallback( ( boolean success, ApiRequest request, JSONObject response ) -> onRadarJoined( obj, serialKey, success, request, response ) )
                    .send();

    }

    /**
     * Return true if the session has been left
     *
     * @param obj the object to check for being left
     * @return true if left
     */
    public boolean isLeft( DataObject obj ) {

        // get the user prefs
        final String       serials  = UserPrefs.getDefault().getString( "pref_session_live_left_serials", "" );
        // The match is exact on the full "type:::serial" key, so the same serial under a different
        // table does not count as left.
        final List<String> sessions = Arrays.asList( serials.split( "," ) );

        // check for the serial
        return sessions.contains( serialKey( obj ) );

    }

    /**
     * Leave the customer radar for the given object
     *
     * @param obj the object
     */
    public void leaveRadar( DataObject obj ) {

        final Context                 context   = Controller.getContext();
        final HashMap<String, Object> params    = new HashMap<>();
        final String                  serialKey = serialKey( obj );
        params.put( "session_id", serialKey );

        // send the request
        EbApiRequest.create( ApiEndpoint.radar_leave )
                    .includePidParam()
                    .setParams( params )
                    .setJsonObjectListener( ( boolean success, JSONObject response ) -> onRadarLeft( obj, serialKey, success, response ) )
                    .send();

    }

    /**
     * Callback for fetching session info
     */
    public interface SessionInfoCallback {

        void onSuccess( int users, int messages, int polls );

        void onFailure();

    }

    /**
     * Callback for radar error/success
     */
    public interface RadarDetailsCallback {

        void onSuccess( JSONArray details );

        void onFailure();

    }

    /**
     * Event triggered when the poll data is synced
     */
    public static class PollsSyncedEvent {

        public String sessionSerial;

        public PollsSyncedEvent( String sessionSerial ) {
            this.sessionSerial = sessionSerial;
        }

    }

    /**
     * Event triggered when stream data is synced
     */
    public static class StreamSyncedEvent {

        public String sessionSerial;

        public StreamSyncedEvent( String sessionSerial ) {
            this.sessionSerial = sessionSerial;
        }

    }

    /**
     * Event triggered when new stream messages were received
     */
    public static class StreamMessagesSyncedEvent {

        public String sessionSerial;

        public StreamMessagesSyncedEvent( String sessionSerial ) {
            this.sessionSerial = sessionSerial;
        }

    }

    /**
     * Event triggered when the radar is joined
     */
    public static class RadarJoinEvent {

        public String sessionSerial;

        public RadarJoinEvent( String sessionSerial ) {
            this.sessionSerial = sessionSerial;
        }

    }

    /**
     * Event triggered when the radar is left
     */
    public static class RadarLeaveEvent {

        public String sessionSerial;

        public RadarLeaveEvent( String sessionSerial ) {
            this.sessionSerial = sessionSerial;
        }

    }

}
