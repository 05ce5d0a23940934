/*
 * Reads and replaces the surveys stored in an SQLCipher database, whose handle arrives through a
 * BehaviorSubject. getSurveys first loads every active item into a map keyed by survey id. It then
 * runs one parameterized SELECT on the survey table, filtered by the link, and builds each
 * SurveyWithItems from its row and that map. save empties the three tables and inserts a bundle in
 * one transaction. Both take the database only when subscribed.
 */
package com.pritelor.library.feature.surveys.data.survey.local;

import com.pritelor.library.feature.surveys.data.survey.SurveyMapper;
import com.pritelor.library.feature.surveys.model.Survey;
import com.pritelor.library.feature.surveys.model.SurveyItem;
import com.pritelor.library.feature.surveys.model.SurveyLink;
import com.pritelor.library.feature.surveys.model.SurveyWithItems;
import com.pritelor.library.feature.surveys.model.db.LinkTable;
import com.pritelor.library.feature.surveys.model.db.SurveyItemTable;
import com.pritelor.library.feature.surveys.model.db.SurveyMappersKt;
import com.pritelor.library.feature.surveys.model.db.SurveyTable;
import com.pritelor.library.feature.surveys.model2.LinkedObject;
import com.pritelor.library.feature.surveys.model2.SurveyLinkDTO;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.subjects.BehaviorSubject;

/**
 * The surveys stored in the user data database (tables survey, survey_item and link). The
 * database is taken from the subject, so the latest opened handle is used.
 */
public class LocalDataSource {
    private final BehaviorSubject<SQLiteDatabase> database;
    private final SurveyMapper mapper;

    public LocalDataSource(BehaviorSubject<SQLiteDatabase> database, SurveyMapper mapper) {
        this.database = database;
        this.mapper = mapper;
    }

    /**
     * A survey applies to the link's object when it has an active link row for that object, or
     * when it has no link rows at all.
     */
    public Single<List<SurveyWithItems>> getSurveys(SurveyLinkDTO link) {
        // firstOrError waits until the subject holds a handle and fails only if the subject
        // completes without one; the query then runs on the subscribing thread.
        return database.firstOrError().map(db -> readSurveys(db, link));
    }

    private List<SurveyWithItems> readSurveys(SQLiteDatabase db, SurveyLinkDTO link) {
        SurveyTable s = SurveyTable.INSTANCE;
        LinkTable l = LinkTable.INSTANCE;
        LinkedObject object = link.getLinkedObject();
        StringBuilder sql = new StringBuilder("SELECT ")
                .append(String.join(", ", s.getQualifiedColumns()))
                .append(" FROM \"").append(s.getTableName()).append("\" WHERE ")
                .append(s.getTableName()).append('.').append(s.getTypeColumn()).append(" = ? AND ")
                .append(s.getTableName()).append('.').append(s.getLinkTypeColumn()).append(" = ? AND ")
                .append(s.getTableName()).append('.').append(s.getActiveColumn()).append(" = 1 AND ")
                .append(s.getTableName()).append('.').append(s.getVisibleColumn()).append(" = 1");
        // Arguments are added in the same order as the ? placeholders are appended. For example,
        // survey type "feedback", link type "session", no link parent and object (session, "42")
        // give [feedback, session, session, 42].
        List<String> args = new ArrayList<>();
        args.add(link.getSurveyType());
        args.add(link.getLinkType());
        // A null link parent adds no condition, so surveys with any link parent match.
        if (link.getLinkParent() != null) {
            sql.append(" AND ").append(s.getTableName()).append('.').append(s.getLinkParentColumn()).append(" = ?");
            args.add(link.getLinkParent());
        }
        // Without a linked object the link table is never read, and every survey matching the
        // other filters is returned, linked or not.
        if (object != null) {
            // A correlated condition that ties link rows to the outer survey row by survey id,
            // shared by the EXISTS and NOT EXISTS subqueries.
            String linkWhere = " FROM \"" + l.getTableName() + "\" WHERE " + l.getTableName() + "." + l.getSurveyIdColumn()
                    + " = " + s.getTableName() + "." + s.getIdColumn();
            sql.append(" AND (EXISTS (SELECT 1").append(linkWhere).append(" AND ").append(l.getActiveColumn())
                    .append(" = 1 AND ").append(l.getObjectTypeColumn()).append(" = ? AND ").append(l.getObjectIdColumn())
                    .append(" = ?) OR NOT EXISTS (SELECT 1").append(linkWhere).append("))");
            args.add(object.getType());
            args.add(object.getId());
        }
        // Active items of all surveys are loaded, not only those of the matched surveys; each
        // survey row then looks up its own list in this map.
        Map<String, List<SurveyItem>> items = readItems(db);
        List<SurveyWithItems> surveys = new ArrayList<>();
        Cursor cursor = db.rawQuery(sql.toString(), args.toArray(new String[0]));
        try {
            while (cursor.moveToNext()) {
                surveys.add(SurveyMappersKt.cursorToSurveyWithItems(cursor, items));
            }
        } finally {
            cursor.close();
        }
        return surveys;
    }

    /**
     * The active questions of every survey, by survey id, in position order.
     */
    private Map<String, List<SurveyItem>> readItems(SQLiteDatabase db) {
        SurveyItemTable t = SurveyItemTable.INSTANCE;
        Map<String, List<SurveyItem>> items = new HashMap<>();
        // Ordering by position and appending rows in cursor order keep each survey's list in
        // position order: rows (A, 1), (B, 2), (A, 3) give A → [1, 3] and B → [2].
        Cursor cursor = db.rawQuery("SELECT " + String.join(", ", t.getColumns()) + " FROM \"" + t.getTableName()
                + "\" WHERE " + t.getActiveColumn() + " = 1 ORDER BY " + t.getPositionColumn(), new String[0]);
        try {
            while (cursor.moveToNext()) {
                Survey row = SurveyMappersKt.cursorToSurvey(cursor);
                SurveyItem item = mapper.toSurveyItem(row);
                // Rows the mapper turns into null are dropped, so a survey can get fewer items
                // than it has active rows, or no map entry.
                if (item != null) {
                    List<SurveyItem> list = items.get(row.getSurveyId());
                    if (list == null) {
                        list = new ArrayList<>();
                        items.put(row.getSurveyId(), list);
                    }
                    list.add(item);
                }
            }
        } finally {
            cursor.close();
        }
        return items;
    }

    /**
     * Replaces all stored surveys with the bundle's in one transaction; items and links of removed
     * surveys go with them (ON DELETE CASCADE).
     */
    public Completable save(SurveyMapper.Bundle bundle) {
        // If a delete or insert throws before setTransactionSuccessful, endTransaction rolls the
        // whole replacement back and the Completable errors.
        return database.firstOrError().flatMapCompletable(db -> Completable.fromAction(() -> {
            db.beginTransaction();
            try {
                // Child tables are emptied before the survey table, so they are cleared without
                // depending on the cascade.
                db.delete(LinkTable.INSTANCE.getTableName(), null, null);
                db.delete(SurveyItemTable.INSTANCE.getTableName(), null, null);
                db.delete(SurveyTable.INSTANCE.getTableName(), null, null);
                // Surveys are inserted before items and links, so those rows find their parent
                // survey id already present.
                for (SurveyWithItems survey : bundle.getSurveys()) {
                    db.insertOrThrow(SurveyTable.INSTANCE.getTableName(), null, SurveyMappersKt.surveyWithItemsToContentValues(survey));
                }
                for (Survey item : bundle.getItems()) {
                    db.insertOrThrow(SurveyItemTable.INSTANCE.getTableName(), null, SurveyMappersKt.surveyToContentValues(item));
                }
                for (SurveyLink link : bundle.getLinks()) {
                    db.insertOrThrow(LinkTable.INSTANCE.getTableName(), null, SurveyMappersKt.linkToContentValues(link));
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }));
    }
}
