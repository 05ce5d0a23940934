/*
 * Builds a NavigationSections when a Single built from INSTANCE is subscribed. It gathers the open
 * content database, the user-data database, the beacon delegate manager, the attendee API and the
 * debug settings, wraps the two databases in a repository and a role store, and emits one result.
 * The work runs on whichever thread the Single subscribes on, which NavigationComponent sets to
 * io. Because Single.create catches what subscribe throws, a failure anywhere here reaches the
 * Single's error consumer rather than the caller.
 */
package com.pritelor.core.navigation;

import androidx.annotation.NonNull;

import com.pritelor.beacon.BeaconComponent;
import com.pritelor.beacon.BeaconDelegateManager;
import com.pritelor.core.account.RoleStore;
import com.pritelor.core.account.SqlRoleStore;
import com.pritelor.core.app.DebugSettings;
import com.pritelor.core.app.ProductBase;
import com.pritelor.core.navigation2.NavigationDao;
import com.pritelor.core.navigation2.NavigationRepository;
import com.pritelor.core.navigation.menu.NavigationSections;
import com.selbero.azimov.data.DatabaseManager;
import com.selbero.azimov.favorites.UserDataDatabase;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.SqliteDB;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import kotlin.jvm.internal.Intrinsics;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Data source to construct a {@link NavigationSections}
 */
final class NavigationDataSource implements SingleOnSubscribe<NavigationSections> {
    public static final NavigationDataSource INSTANCE;

    @Override
    public final void subscribe(@NonNull SingleEmitter<NavigationSections> emitter) {
        Intrinsics.checkParameterIsNotNull(emitter, "emitter");
        SqliteDB sqliteDb = DatabaseManager.getOpenDatabase();
        // When no content database is open, the repository receives null rather than the load
        // stopping here.
        SQLiteDatabase database = sqliteDb != null ? sqliteDb.getDatabase() : null;
        SQLiteDatabase openDatabase = UserDataDatabase.getInstance().openDatabase();
        // Requires BeaconComponent to be registered with ProductBase. The chained call fails when
        // getComponent returns nothing.
        BeaconDelegateManager beaconDelegateManager = ProductBase.getInstance().getComponent(BeaconComponent.class).getBeaconDelegateManager();
        NavigationDao navigationRepository = (NavigationDao) (new NavigationRepository(database));
        RoleStore roleStore = (RoleStore) (new SqlRoleStore(openDatabase));
        AttendeeApi attendeeApi = AttendeeApi.getInstance();
        // Throws when the singleton is null, which turns this load into an error.
        Intrinsics.checkExpressionValueIsNotNull(attendeeApi, "AttendeeApi.getInstance()");
        DebugSettings prefs = DebugSettings.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(prefs, "Prefs.getInstance()");
        NavigationSections sections = new NavigationSections(navigationRepository, roleStore, attendeeApi, prefs, beaconDelegateManager);
        // Emits exactly one value; any exception thrown above reaches the subscriber's error
        // consumer instead.
        emitter.onSuccess(sections);
    }

    static {
        // The instance holds no state, so one object serves every load.
        NavigationDataSource instance = new NavigationDataSource();
        INSTANCE = instance;
    }

    NavigationDataSource() {
    }
}
