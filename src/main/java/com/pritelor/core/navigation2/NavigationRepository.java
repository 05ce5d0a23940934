/*
 * Entry point for reading navigation data. Each observe method wraps a subscriber object in
 * Flowable.create, and that subscriber runs one of three lazily built queries and turns rows into
 * values with the matching read method here. The static ...Of methods give those helper classes
 * access to the private cursor walking and row readers. A null or closed database yields an empty
 * stream, and no query runs.
 */
package com.pritelor.core.navigation2;

import android.net.Uri;

import com.selbero.azimov.util.SqlQuery;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public final class NavigationRepository implements NavigationDao {

    private final SQLiteDatabase database;

    /**
     * Each query is built by its factory on first access and then reused for the life of this
     * repository. LazyKt.lazy synchronizes that first build.
     */
    private final Lazy itemQuery =
            LazyKt.lazy(NavigationItemQueryFactory.INSTANCE);

    private final Lazy sectionQuery =
            LazyKt.lazy(NavigationSectionQueryFactory.INSTANCE);

    private final Lazy roleQuery =
            LazyKt.lazy(NavigationRoleQueryFactory.INSTANCE);

    public NavigationRepository(SQLiteDatabase database) {
        this.database = database;
    }

    public final SqlQuery getItemQuery() {
        return (SqlQuery) itemQuery.getValue();
    }



    public final SqlQuery getSectionQuery() {
        return (SqlQuery) sectionQuery.getValue();
    }


    public final SqlQuery getRoleQuery() {
        return (SqlQuery) roleQuery.getValue();
    }



    /**
     * Returns a [Flowable] of [NavigationItem]s.
     */
    @Override
    public Flowable<NavigationItem> observeMenuSections() {

        Flowable flowable;

        SQLiteDatabase database = this.database;
        // The open check happens when this method is called, not when the Flowable is subscribed,
        // so a database closed in between is not caught here.
        if (database != null && (database.isOpen() ? database : null) != null) {

            // Nothing runs until subscription. BUFFER keeps every emitted item until downstream
            // requests it, because the subscriber pushes all rows in one pass without waiting for
            // demand.
            Flowable allNavigationItems = Flowable.create(new NavigationItemSubscriber(database, this), BackpressureStrategy.BUFFER);
            flowable = allNavigationItems;

        } else {
            flowable = Flowable.empty();
        }

        Flowable result = flowable;
        if (result == null) {
            result = Flowable.empty();
        }
        return result;
    }



    /**
     * Returns a [Flowable] of [NavigationSection]s.
     */
    @Override
    public Flowable<NavigationSection> observeNavigationSections() {

        Flowable flowable;

        SQLiteDatabase database = this.database;
        // Uses the same open-database guard and buffering as observeMenuSections, here with the
        // section subscriber.
        if (database != null && (database.isOpen() ? database : null) != null) {

            Flowable allNavigationItems = Flowable.create(new NavigationSectionSubscriber(database, this), BackpressureStrategy.BUFFER);
            flowable = allNavigationItems;

        } else {
            flowable = Flowable.empty();
        }

        Flowable result = flowable;
        if (result == null) {
            result = Flowable.empty();
        }
        return result;
    }



    /**
     * Returns a [Flowable] of [NavigationRole]s.
     */
    @Override
    public Flowable<NavigationRole> observeNavigationEntries() {

        Flowable flowable;

        SQLiteDatabase database = this.database;
        // Uses the same guard again, here for role rows. The role query has no filter, so every
        // stored role is emitted.
        if (database != null && (database.isOpen() ? database : null) != null) {

            Flowable allNavigationItems = Flowable.create(new NavigationRoleSubscriber(database, this), BackpressureStrategy.BUFFER);
            flowable = allNavigationItems;

        } else {
            flowable = Flowable.empty();
        }

        Flowable result = flowable;
        if (result == null) {
            result = Flowable.empty();
        }
        return result;
    }



    /**
     * Walks the cursor row by row; every element is the same cursor moved to its next row.
     */
    private Sequence<Cursor> cursorSequence(Cursor cursor) {
        // generateSequence keeps calling CursorAdvancer until it returns null, that is, until
        // moveToNext fails. An empty result set therefore gives an empty sequence.
        return SequencesKt.generateSequence(new CursorAdvancer(cursor));
    }

    /**
     * Static bridges like this one let the package's subscriber and mapper classes reach the
     * private helpers.
     */
    public static final Sequence cursorSequenceOf(NavigationRepository repository, Cursor cursor) {
        return repository.cursorSequence(cursor);
    }

    // Null text columns are read as empty strings.
    private NavigationItem readItem(Cursor cursor) {
        // Columns are read by fixed positions from NavigationTable, and these positions must match
        // the column order the item query selects.
        int id = cursor.getInt(NavigationTable.INSTANCE.getSerialIndex());
        int sectionId = cursor.getInt(NavigationTable.INSTANCE.getSectionRefIndex());
        String iconValue = cursor.getString(NavigationTable.INSTANCE.getIconIndex());
        String icon = iconValue == null ? "" : iconValue;
        String titleValue = cursor.getString(NavigationTable.INSTANCE.getTitleIndex());
        String title = titleValue == null ? "" : titleValue;
        String linkUrlValue = cursor.getString(NavigationTable.INSTANCE.getLinkUrlIndex());
        String linkUrl = linkUrlValue == null ? "" : linkUrlValue;
        String optionsValue = cursor.getString(NavigationTable.INSTANCE.getOptionsIndex());
        String options = optionsValue == null ? "" : optionsValue;
        // A null or empty link column becomes Uri.parse(""), whose text is empty.
        // NonEmptyLinkFilter later drops such items.
        Uri linkUri = Uri.parse(linkUrl);
        return new NavigationItem(id, sectionId, icon, title, linkUri, options);
    }

    public static final NavigationItem readItemOf(NavigationRepository repository, Cursor cursor) {
        return repository.readItem(cursor);
    }

    private NavigationSection readSection(Cursor cursor) {
        int id = cursor.getInt(NavigationSectionTable.INSTANCE.getSerialIndex());
        String titleValue = cursor.getString(NavigationSectionTable.INSTANCE.getNameIndex());
        String title = titleValue == null ? "" : titleValue;
        // Only a stored 1 counts as pinned. Values of 0, 2 or -1 all give false.
        boolean pinned = cursor.getInt(NavigationSectionTable.INSTANCE.getPinnedIndex()) == 1;
        return new NavigationSection(id, title, pinned);
    }

    public static final NavigationSection readSectionOf(NavigationRepository repository, Cursor cursor) {
        return repository.readSection(cursor);
    }

    private NavigationRole readRole(Cursor cursor) {
        // Reads positions 0, 1 and 2 from NavigationRoleTable, which match the order of its
        // columns array.
        int id = cursor.getInt(NavigationRoleTable.INSTANCE.getIdIndex());
        int navigationItemId = cursor.getInt(NavigationRoleTable.INSTANCE.getNavigationIdIndex());
        int roleId = cursor.getInt(NavigationRoleTable.INSTANCE.getRoleIdIndex());
        return new NavigationRole(id, navigationItemId, roleId);
    }

    public static final NavigationRole readRoleOf(NavigationRepository repository, Cursor cursor) {
        return repository.readRole(cursor);
    }
}
