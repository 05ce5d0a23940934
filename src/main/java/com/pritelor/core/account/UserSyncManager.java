/*
 * Keeps the signed-in user's SyncState in memory and writes its parts to several preference
 * stores. On start, the executor rebuilds the state from stored preferences and the role store,
 * and the manager registers on the event bus. Attendee sync and profile events then schedule a
 * refresh from EventAttendee, which goes through updateProfile. The public methods reset,
 * mergeAccounts, replaceItems and updateProfile swap the state under this object's monitor. They
 * also persist the profile fields, persist the tokens, or push roles through RoleSyncer on the
 * RxJava io scheduler, whose completion posts a Marker on the bus.
 */
package com.pritelor.core.account;

import android.util.Log;

import com.pritelor.core.AppComponent;
import com.pritelor.core.app.ProductBase;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.interfaces.Preferences;
import com.selbero.azimov.data.EventAttendee;
import com.selbero.azimov.data.bus.BusProvider;
import com.selbero.azimov.data.GlobalSettings;
import com.selbero.azimov.data.StorageManager;
import com.selbero.azimov.favorites.UserDataDatabase;
import com.selbero.azimov.filter.Marker;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.SyncPrefs;
import com.selbero.azimov.services.TagSyncService;
import com.selbero.azimov.services.ThreadPools;
import com.selbero.azimov.util.HashUtils;
import com.selbero.azimov.util.Util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Keeps track of the logged in user's sync state.
 */
public class UserSyncManager implements AppComponent {

    private static final String TAG = "m";

    /**
     * Gathers every outside lookup (preference stores, database name, profile service, role store)
     * behind overridable methods, so the package-private constructor can receive a replacement.
     * defaultPrefs and sessionPrefs both call SyncPrefs.getExternalPrefs().
     */
    static class SyncDependencies {

        Preferences defaultPrefs() {
            return SyncPrefs.getExternalPrefs();
        }

        Preferences prefsNamed(String s) {
            return SyncPrefs.getPrefs(s);
        }

        Preferences globalPrefs() {
            return GlobalSettings.getInstance();
        }

        Preferences sessionPrefs() {
            return SyncPrefs.getExternalPrefs();
        }

        /**
         * loadLocalState reads Sync_user_id from the prefs with this name. Values that reset or
         * mergeAccounts wrote under a different prefsName are not found on the next start.
         */
        String getUserKey() {
            return StorageManager.getDbName();
        }

        TagSyncService getProfileService() {
            return ProductBase.getInstance().getComponent(TagSyncService.class);
        }

        /**
         * The observer is set before openDatabase is called. Each call opens the database and
         * wraps it in a new SqlRoleStore.
         */
        RoleStore createStore() {
            UserDataDatabase dataDb = UserDataDatabase.getInstance();
            dataDb.setObserver(new UserRolesTable());

            SQLiteDatabase database = dataDb.openDatabase();

            return new SqlRoleStore(database);
        }

    }

    private final SyncDependencies dependencies;
    private final ExecutorService executor;
    /**
     * Created lazily by uploadItems or loadLocalState, and replaced on logout.
     */
    private RoleStore store;
    /**
     * Read and written only under this object's monitor, through the synchronized accessors or the
     * synchronized public methods.
     */
    private SyncState state;

    public UserSyncManager() {
        this(new SyncDependencies(), ThreadPools.getSecondary().getExecutor());
    }

    /**
     * Package-private so dependencies and the executor can be supplied directly.
     */
    UserSyncManager(SyncDependencies dependencies, ExecutorService pool) {
        this.dependencies = dependencies;
        executor = pool;
    }

    /**
     * Each non-null field is written to the session prefs and, except the full name, to SyncPrefs
     * user data. Null fields leave any earlier stored value in place. These session keys are the
     * ones loadLocalState reads back, so a field skipped here returns its old value after a
     * restart.
     */
    private void applyProfile(UserProfile profile) {

        if (profile == null) {
            return;
        }

        String profilePicture = profile.getPictureUrl();
        String profilePictureLg = profile.getPictureBigUrl();
        String email = profile.getEmail();
        String firstName = profile.getFirstName();
        String lastName = profile.getLastName();
        String profileName = profile.getFullName();

        Preferences sessionPrefs = dependencies.sessionPrefs();

        if (profilePicture != null) {
            sessionPrefs.put("external_user_picture_url", profilePicture);

            SyncPrefs.setUserData("picture_url", profilePicture);
        }
        if (profilePictureLg != null) {
            sessionPrefs.put("external_user_picture_big_url", profilePictureLg);

            SyncPrefs.setUserData("picture_big_url", profilePictureLg);
        }

        if (email != null) {
            sessionPrefs.put("external_user_profile_email", email);
            // Stored as a string: "1" for a non-blank email and "0" otherwise, so "" gives "0".
            SyncPrefs.setUserData("has_email",
                    (Util.isNotBlank(email) ? 1 : 0) + "");
            SyncPrefs.setUserData("email", email);
        }

        if (firstName != null) {
            sessionPrefs.put("external_user_first_name", firstName);
            SyncPrefs.setUserData("first_name", firstName);
        }

        if (lastName != null) {
            sessionPrefs.put("external_user_last_name", lastName);
            SyncPrefs.setUserData("last_name", lastName);
        }

        if (profileName != null) {
            sessionPrefs.put("external_user_profile_name", profileName);
        }

    }

    /**
     * Receives each item emitted by the role sync and ignores it. Only the error and completion
     * callbacks act.
     */
    private static void checkItem(Role item) throws Exception {
        // Do nothing
    }


    private synchronized void setState(SyncState state) {
        this.state = state;
    }

    /**
     * The token's runtime type picks the target store. A ServerToken goes to the prefs named
     * prefsName under Sync_ keys. An ExternalSyncAccount goes to the default prefs under external_
     * keys. A ProviderToken is saved only as a combined id in the global prefs. Any other type is
     * ignored.
     */
    private void syncAccount(String prefsName, final AuthToken account) {

        Preferences prefs;
        String lastKey;
        String lastValue;

        if (account instanceof ServerToken) {
            prefs = dependencies.prefsNamed(prefsName);

            // A user id that is not a long, such as "abc", is stored as -1. loadLocalState treats
            // -1 as not logged in.
            prefs.put("Sync_user_id",
                    HashUtils.parseLongOr(account.getUserId(), -1L));
            prefs.put("Sync_token", account.getToken());
            prefs.put("Sync_token_expires", account.getExpiresAt());
            lastKey = "Sync_refresh_token";
            lastValue = account.getRefreshToken();
        } else if (account instanceof ExternalSyncAccount) {

            prefs = dependencies.defaultPrefs();

            prefs.put("external_provider_id", account.getProviderId());
            prefs.put("external_token", account.getToken());
            prefs.put("external_token_expires", account.getExpiresAt());
            prefs.put("external_refresh_token", account.getRefreshToken());
            lastKey = "external_user_id";
            lastValue = account.getUserId();
        } else {
            if (account instanceof ProviderToken) {
                // Persist in global settings
                String socialId = account.getProviderId() + ":::" + account.getUserId();
                dependencies.globalPrefs().put("Sync_social_network_id", socialId);
            }
            return;
        }

        // Writes the last key for both the ServerToken and the ExternalSyncAccount branches.
        prefs.put(lastKey, lastValue);

    }

    /**
     * Error callback of the role sync. It logs only the message at debug level; String.valueOf
     * turns a null message into "null".
     */
    private static void logError(Throwable e) throws Exception {
        Log.d(TAG, String.valueOf(e.getMessage()));
    }

    /**
     * Returns at once: subscribeOn moves the RoleSyncer work to the io scheduler, so a
     * synchronized caller does not hold the monitor while roles upload. On completion,
     * notifySyncComplete posts a Marker.
     */
    private void uploadItems(long userId, String prefsName, final List<Role> items) {

        if (store == null) {
            store = dependencies.createStore();
        }

        RoleSyncer syncer = new RoleSyncer(dependencies.prefsNamed(prefsName), store,
                dependencies.getProfileService());
        syncer.syncRoles(userId, items).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(
                UserSyncManager::checkItem,
                UserSyncManager::logError,
                UserSyncManager::notifySyncComplete);
    }

    private void scheduleSync() {
        // Runs the remote profile refresh on the executor instead of the bus thread.
        executor.submit(this::syncRemoteProfile);
    }

    private void scheduleLocalSync() {
        executor.submit(this::loadLocalState);
    }

    private synchronized SyncState getState() {
        return state;
    }

    private static void notifySyncComplete() throws Exception {
        BusProvider.post(new Marker());
    }

    /**
     * Runs on the executor. blockingGet holds that thread until the store's roles are collected,
     * falling back to an empty list. If no user id is stored, it returns without touching the
     * current state.
     */
    private void loadLocalState() {

        if (store == null) {
            store = dependencies.createStore();
        }

        // Load the local sync state
        List<Role> items = store.getRoles()
                .toList()
                .toMaybe()
                .blockingGet(new ArrayList<>());

        String prefsName = dependencies.getUserKey();
        Preferences prefs = dependencies.prefsNamed(prefsName);

        long userId = prefs.get("Sync_user_id", -1L);

        // The roles already read are discarded in this case.
        if (-1L == userId) {
            // unknown user, user isn't even logged in
            return;
        }

        Preferences sessionPrefs = dependencies.sessionPrefs();

        // Now build the SyncState from locally cached values
        String firstName =
                sessionPrefs.get("external_user_first_name", "");
        String lastName =
                sessionPrefs.get("external_user_last_name", "");
        String profileName =
                sessionPrefs.get("external_user_profile_name", "");
        String profilePic =
                sessionPrefs.get("external_user_picture_url", "");
        String profilePicLg =
                sessionPrefs.get("external_user_picture_big_url", "");
        String profileEmail =
                sessionPrefs.get("external_user_profile_email", "");
        UserProfile profile =
                new UserProfileImpl(firstName, lastName, profileName, profilePic, profilePicLg,
                        profileEmail);

        List<AuthToken> accounts = new ArrayList<>();
        String userToken = prefs.get("Sync_token", "");
        String refreshToken = prefs.get("Sync_refresh_token", "");
        long tokenAge = prefs.get("Sync_token_expires", 0L);

        // The server token is always added once a user id exists, even when the token fields are
        // empty.
        ServerToken userSyncAccount = new ServerToken(userId, userToken, refreshToken, tokenAge);
        accounts.add(userSyncAccount);


        Preferences defPrefs = dependencies.defaultPrefs();

        String externalId = defPrefs.get("external_provider_id", "");
        String extUserId = defPrefs.get("external_user_id", "");

        // The external account is added only when both the provider id and the user id are
        // non-blank.
        if (Util.isNotBlank(externalId) && Util.isNotBlank(extUserId)) {
            String extUserToken = defPrefs.get("external_token", "");
            long extUserAge = defPrefs.get("external_token_expires", 0L);
            String extTokenRefresh = defPrefs.get("external_refresh_token", "");


            ExternalSyncAccount providerSyncAccount =
                    new ExternalSyncAccount(externalId, extUserId, extUserToken, extTokenRefresh, extUserAge);
            accounts.add(providerSyncAccount);
        }

        Preferences globalPrefs = dependencies.globalPrefs();

        String lastUsedId = globalPrefs.get("Sync_social_network_id", "");

        if (Util.isNotBlank(lastUsedId) && lastUsedId.contains(":::")) {
            // "p:::42" splits into ["p", "42"] and is kept. "p:::" splits into ["p"] because
            // String.split drops trailing empty strings, so it is skipped, and so is a value with
            // more than one separator.
            String[] parts = lastUsedId.split(":::");
            if (parts.length == 2) {
                ProviderToken trackingAccount =
                        new ProviderToken(parts[0], parts[1]);
                accounts.add(trackingAccount);
            }
        }


        // Replaces whatever state is current, including one set by a public method since this task
        // was queued.
        setState(new SyncState(userId, profile, items, accounts));
    }

    /**
     * Needs a state with a real user id and an EventAttendee whose hasSerial() is true; otherwise
     * nothing changes.
     */
    private void syncRemoteProfile() {

        SyncState state = getState();
        if (state == null || -1L == state.getUserId()) {
            return;
        }

        EventAttendee user = new EventAttendee(state.getUserId());
        if (!user.hasSerial()) {
            return;
        }

        String firstName = user.getFirstName();
        String lastName = user.getLastName();
        String fullName = user.getFullName();
        String pictureUrl = user.getPictureUrl();
        String pictureBigUrl = user.getPictureBigUrl();
        String hasEmail = user.getValue("has_email");
        // When has_email is not "1", the email stays "". That passes applyProfile's null check, so
        // it overwrites the stored email with "" and stores has_email "0".
        String email = "";

        if (Util.isNotBlank(hasEmail) && hasEmail.equals("1")) {
            // Only remember an email from the server sync if "has_email" is "1"
            email = user.getValue("email");
        }

        UserProfile profile = new UserProfileImpl(
                firstName,
                lastName,
                fullName,
                pictureUrl,
                pictureBigUrl,
                email);

        updateProfile(state.getUserId(), profile);
    }

    /**
     * Mutates existingProfile in place, copying each non-null field of newDetails, and returns the
     * same object. A null existingProfile throws NullPointerException.
     */
    public UserProfile mergeProfile(UserProfile existingProfile, UserProfile newDetails) {

        if (existingProfile.equals(newDetails)) {
            return existingProfile;
        }

        String firstName = newDetails.getFirstName();
        String lastName = newDetails.getLastName();
        String fullName = newDetails.getFullName();
        String pictureUrl = newDetails.getPictureUrl();
        String pictureBigUrl = newDetails.getPictureBigUrl();
        String email = newDetails.getEmail();

        if (firstName != null) {
            existingProfile.setFirstName(firstName);
        }

        if (lastName != null) {
            existingProfile.setLastName(lastName);
        }

        if (fullName != null) {
            existingProfile.setFullName(fullName);
        }

        if (pictureUrl != null) {
            existingProfile.setPictureUrl(pictureUrl);
        }

        if (pictureBigUrl != null) {
            existingProfile.setPictureBigUrl(pictureBigUrl);
        }

        if (email != null) {
            existingProfile.setEmail(email);
        }

        return existingProfile;
    }

    /**
     * @return The current state of the application sync
     */
    public SyncState currentState() {
        return getState();
    }

    /**
     * Get the SyncState for a specific user
     *
     * @param userId The provided user identifier
     * @return The current sync state if it belongs to the provided user, otherwise null
     */
    public SyncState stateForUser(long userId) {
        // getState takes the monitor, so the returned snapshot is the one current at that moment.
        SyncState state = getState();
        if (state == null || state.getUserId() != userId) {
            return null;
        }
        return state;
    }

    /**
     * Update the synced user profile.
     *
     * @param userId  The provided user identifier
     * @param details The provided user details associated
     */
    public synchronized void updateProfile(long userId, UserProfile details) {

        // Null details are ignored. Otherwise items and accounts carry over from the current
        // state, or are empty when there is none, and the user id is replaced by the given one.
        if (details == null) {
            return;
        }

        SyncStateBuilder builder = new SyncStateBuilder().load(state);
        state = new SyncState(userId, details, builder.items, builder.accounts);

        applyProfile(details);
    }

    /**
     * Replace the current state with the details provided
     *
     * @param userId   The provided user identifier
     * @param profile  The provided user profile
     * @param accounts The authentication accounts associated with this sync
     * @param roles    The roles associated with user profile/access
     */
    public synchronized void reset(long userId, String prefsName, UserProfile profile,
                                   List<Role> roles,
                                   List<AuthToken> accounts) {

        // The state is set first, then the profile is written to prefs, then the role upload
        // starts asynchronously, then each account is persisted in list order.
        state = new SyncState(userId, profile, roles, accounts);

        applyProfile(profile);

        uploadItems(userId, prefsName, roles);

        for (AuthToken account : accounts) {
            syncAccount(prefsName, account);
        }
    }

    /**
     * Add social authentication accounts to the local sync cache
     *
     * @param accounts List of additional accounts that may not have been included with the local
     *                 sync
     */
    public synchronized void mergeAccounts(
            long userId,
            String prefName,
            Collection<AuthToken> accounts) {

        SyncStateBuilder builder = new SyncStateBuilder().load(state);

        // The builder's set is a fresh copy from getAccounts, or its own empty set when no state
        // exists, so editing it leaves the old snapshot unchanged.
        Set<AuthToken> accountsToSync = builder.accounts;

        // An incoming account equal to a stored one must replace it. addAll alone would keep the
        // stored instance, so equal entries are removed first.
        accountsToSync.removeAll(accounts);
        accountsToSync.addAll(accounts);

        state = new SyncState(userId, builder.profile, builder.items, accountsToSync);

        // Every account in the merged set is rewritten to prefs, not only the new ones.
        for (AuthToken account : accountsToSync) {
            syncAccount(prefName, account);
        }

    }

    /**
     * Replace the roles in the local sync state
     *
     * @param items The items to be stored and sync'd
     */
    public synchronized void replaceItems(long userId, String prefName, List<Role> items) {

        // The upload starts before the state swap. The items list is stored by reference in the
        // new state.
        uploadItems(userId, prefName, items);

        SyncStateBuilder builder = new SyncStateBuilder().load(state);

        state = new SyncState(userId, builder.profile, items, builder.accounts);
    }

    /**
     * Clear out the sync state
     */
    public synchronized void clearState() {
        state = null;
    }

    // Lifecycle methods

    @Override
    public void start() {

        // Local syncing is done on startup
        scheduleLocalSync();

        // Now register for global sync events
        BusProvider.register(this);
    }

    /**
     * If the local load has not set a state yet, syncRemoteProfile returns without doing anything.
     */
    @Subscribe
    public void onAttendeeDbReady(AttendeeApi.SyncCompletedEvent event) {
        scheduleSync();
    }

    @Subscribe
    public void onAttendeeLogout(AttendeeApi.LogoutEvent event) {
        // Runs createStore again, which opens the database, but leaves the in-memory state as it
        // is; clearState is separate.
        store = dependencies.createStore();
    }

    @Subscribe
    public void onAttendeeProfileUpdated(AttendeeApi.ProfileChangedEvent event) {
        scheduleSync();
    }


    /**
     * load copies references from a state. A null state leaves the defaults: no profile, an empty
     * list and an empty set.
     */
    private class SyncStateBuilder {

        private UserProfile profile = null;

        private List<Role> items = new ArrayList<>();

        private Set<AuthToken> accounts = new HashSet<>();

        public SyncStateBuilder load(SyncState state) {

            if (state != null) {

                // Unwraps the Optional so a missing profile becomes null for the next SyncState
                // constructor.
                profile = state.getProfile().orElse(null);
                items = state.getItems();
                accounts = state.getAccounts();
            }

            return this;
        }

    }
}
