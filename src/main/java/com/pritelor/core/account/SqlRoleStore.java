/*
 * SQLCipher-backed RoleStore over the user_roles table. Each operation checks, when it is called,
 * that the database is non-null and open. If it is not, the operation returns an empty Flowable or
 * false without touching the database. Otherwise the returned stream does its SQL work on each
 * subscription. A SQL failure surfaces differently per operation: as an error for replace, as
 * false for delete, and as an early normal completion for read.
 */
package com.pritelor.core.account;

import android.content.ContentValues;

import com.selbero.azimov.util.CursorUtils;
import com.selbero.azimov.util.Logger;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

public final class SqlRoleStore implements RoleStore {

    private final SQLiteDatabase database;

    public SqlRoleStore(SQLiteDatabase database) {
        this.database = database;
    }

    @Override
    public Flowable<Role> replaceRoles(final List<Role> roles) {
        Flowable<Role> roleFlowable;

        // The open check happens when the method is called, not at subscription, so the created
        // stream still uses a database that is closed later.
        if (database != null && database.isOpen()) {
            // BUFFER queues roles the subscriber has not yet requested, so none of the emitted
            // roles is dropped.
            roleFlowable = Flowable.create(new FlowableOnSubscribe<Role>() {
                @Override
                public void subscribe(FlowableEmitter<Role> subscriber) {
                    database.beginTransaction();
                    SQLException failure = null;

                    try {
                        // replace inserts a row, or overwrites a row with the same id because id
                        // is the primary key. Rows whose ids are not in the list are kept, which
                        // is why RoleSyncer deletes first.
                        for (Role role : roles) {

                            ContentValues values = new ContentValues();
                            values.put(UserRolesTable.COMPANION.getIdColumn(), role.getRoleId());
                            values.put(UserRolesTable.COMPANION.getNameColumn(), role.getRoleName());

                            database.replace(UserRolesTable.COMPANION.getTableName(), null, values);

                            // Skipping onNext after cancellation does not stop the loop: the
                            // remaining rows are still written and the transaction is still
                            // committed.
                            if (!subscriber.isCancelled()) {
                                subscriber.onNext(role);
                            }
                        }

                        // Not reached on SQLException, so endTransaction rolls back every row
                        // written in this call, and the stream ends with that error.
                        database.setTransactionSuccessful();
                    } catch (SQLException e) {
                        Logger.debug(COMPANION.getTag(), "SQLException: " + e.getMessage());
                        failure = e;
                    } finally {
                        database.endTransaction();
                        // Signals the error after a rollback so subscribers can tell it from
                        // success.
                        if (failure != null) {
                            subscriber.onError(failure);
                        } else {
                            subscriber.onComplete();
                        }
                    }
                }
            }, BackpressureStrategy.BUFFER);
        } else {
            roleFlowable = Flowable.empty();
        }

        return roleFlowable;
    }

    @Override
    public Single<Boolean> deleteAllRoles() {
        Single<Boolean> booleanSingle;

        if (database != null && database.isOpen()) {
            booleanSingle = Single.create(new SingleOnSubscribe<Boolean>() {
                @Override
                public void subscribe(SingleEmitter<Boolean> subscriber) {
                    // Starts as false, so a caught SQLException leads to onSuccess(false). It
                    // becomes true only when both the delete and the commit mark return normally.
                    boolean deletedAll = false;

                    database.beginTransaction();

                    try {
                        // A null where clause deletes every row in the table.
                        database.delete(UserRolesTable.COMPANION.getTableName(), null, null);
                        database.setTransactionSuccessful();
                        deletedAll = true;
                    } catch (SQLException e) {
                        Logger.debug(COMPANION.getTag(), "SQLException: " + e.getMessage());
                    } finally {
                        database.endTransaction();
                        // The Single receives its result only after endTransaction has run,
                        // whichever way the transaction ended.
                        subscriber.onSuccess(deletedAll);
                    }
                }
            });
        } else {
            // A null or closed database reports false, which RoleSyncer's filter turns into an
            // empty sync.
            booleanSingle = Single.just(false);
        }

        return booleanSingle;
    }

    @Override
    public Flowable<Role> getRoles() {
        Flowable<Role> roleFlowable;

        if (database != null && database.isOpen()) {
            roleFlowable = Flowable.create(new FlowableOnSubscribe<Role>() {
                @Override
                public void subscribe(FlowableEmitter<Role> subscriber) {
                    Cursor cursor = null;

                    try {
                        // Requests the columns in the order given by getColumns, so the fixed id
                        // and name indexes used below line up with the cursor.
                        cursor = database.query(UserRolesTable.COMPANION.getTableName(),
                                UserRolesTable.COMPANION.getColumns(), null, null, null, null, null);

                        while (cursor.moveToNext()) {
                            String id = cursor.getString(UserRolesTable.COMPANION.getIdIndex());
                            String name = cursor.getString(UserRolesTable.COMPANION.getNameIndex());

                            // Rows with a null id or a null name are skipped rather than emitted.
                            if (id != null && name != null) {
                                if (!subscriber.isCancelled()) {
                                    subscriber.onNext(new Role(id, name));
                                }
                            }
                        }
                    } catch (SQLiteException e) {
                        // A SQLiteException ends the read quietly: roles already emitted stay
                        // delivered, and the stream still completes normally rather than with an
                        // error.
                        Logger.debug(COMPANION.getTag(), "SQLException:  " + e.getMessage());
                    } finally {
                        // The cursor is closed before onComplete, so the subscriber does not see
                        // completion while the cursor is still open.
                        CursorUtils.closeQuietly(cursor);
                        subscriber.onComplete();
                    }

                }
            }, BackpressureStrategy.BUFFER);
        } else {
            roleFlowable = Flowable.empty();
        }

        return roleFlowable;
    }

    public final SQLiteDatabase getDatabase() {
        return this.database;
    }

    /**
     * Static holder that exposes the log tag through one shared instance, COMPANION.
     */
    public static final class Companion {
        public final String getTag() {
            return SqlRoleStore.TAG;
        }

        private Companion() {
        }
    }

    private static String TAG = "DefaultRoleStore";
    public static final SqlRoleStore.Companion COMPANION;

    static {
        COMPANION = new SqlRoleStore.Companion();
        // TAG is assigned by its initializer and again here; getTag reads the field at each call.
        TAG = "DefaultRoleStore";
    }
}
