/*
 * Stores and reads recommendations in the "recommendations" table of a SQLCipher database that
 * arrives through an observable. The DAO keeps the latest emitted database, and until one arrives
 * every operation completes without touching storage. Reads and deletes share one WHERE builder,
 * which filters by an optional source and by a list of object types. Saving first deletes the rows
 * that match the same source and types, then writes the new list inside a transaction. Database
 * errors are logged, and the stream still completes.
 */
package com.pritelor.library.feature.recommendation.database

import android.content.ContentValues
import com.pritelor.core.util.closeSafely
import com.pritelor.core.util.rawQuery
import com.pritelor.library.feature.recommendation.Recommendation
import com.pritelor.library.feature.recommendation.RecommendationObjectType
import com.pritelor.library.util.toIterable
import com.selbero.azimov.util.Logger
import com.selbero.azimov.util.SqlQuery
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import net.sqlcipher.Cursor
import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SQLiteException

class RecommendationDao(private val databaseObservable: Observable<SQLiteDatabase>) :
    RecommendationRepository {
    /**
     * Null until the observable first emits; each method checks for null and for an open database
     * before use.
     */
    private var database: SQLiteDatabase? = null

    init {
        // keep a reference to the latest emitted database
        databaseObservable
            .subscribeOn(Schedulers.io())
            .subscribe { t -> database = t }
    }

    private fun toContentValues(
        recommendation: Recommendation,
        source: String
    ): ContentValues {
        // A null subtype is stored as the type itself, so a row always has a non-null
        // object_subtype.
        val contentValues = ContentValues()
        contentValues.put("source", source)
        contentValues.put("object_id", recommendation.objectId)
        contentValues.put("object_type", recommendation.objectType.type)
        contentValues.put(
            "object_subtype",
            recommendation.objectType.subtype ?: recommendation.objectType.type
        )
        contentValues.put(
            "recommendation_type",
            recommendation.recommendationType
        )
        contentValues.put("phrase", recommendation.recommendationPhrase)
        contentValues.put(
            "recommendation_ids",
            recommendation.recommendationIds.joinToString(",")
        )

        return contentValues
    }

    /**
     * Columns are read by position, so this depends on the order of RecommendationTable's columns;
     * index 0 is not read.
     */
    private fun cursorToRecommendation(cursor: Cursor): Recommendation {
        val oid = cursor.getString(1)
        val otype = cursor.getString(2)
        val osubtype = cursor.getString(3)
        val type = cursor.getString(4)
        val phrase = cursor.getString(5)
        // An empty column (a recommendation saved with no ids) gives an empty list, as a null
        // column does; splitting it would yield one empty id.
        val recos = cursor.getString(6)?.takeIf { it.isNotEmpty() }?.split(",") ?: emptyList<String>()

        return Recommendation(oid, RecommendationObjectType(otype, osubtype), type, phrase, recos)
    }


    /**
     * Rows come back in rowid order, which for rows written by saveRecommendations is normally the
     * order they were inserted.
     */
    private fun buildQuery(
        source: String?,
        objectTypes: List<RecommendationObjectType>
    ): SqlQuery {
        val builder = SqlQuery.Builder()
            .from("recommendations")
            .columns(RecommendationTable.INSTANCE.columns)
            .orderBy("rowid")

        val whereArgs = buildSelection(source, objectTypes)
        builder.whereArgs(whereArgs.first, *whereArgs.second)

        return builder.build()
    }

    /**
     * Returns a WHERE clause and its arguments in placeholder order. For example, source "home"
     * with types (book, null) and (book, novel) gives "source = ? AND ((object_type = ?) OR
     * (object_type = ? AND object_subtype = ?))" with arguments [home, book, book, novel]. A null
     * or blank source and an empty list give an empty clause.
     */
    private fun buildSelection(
        source: String?,
        objectTypes: List<RecommendationObjectType>
    ): Pair<String, Array<String>> {

        // arguments passed to the query
        val args = arrayListOf<String>()

        var selection = ""

        // A blank source is treated like null, so it adds no source condition.
        val recoSource = if (source.isNullOrBlank()) null else source

        if (recoSource != null) {

            // add the source selection
            selection += "source = ?"
            args.add(recoSource)
        }

        // build the object types selection
        if (objectTypes.isNotEmpty()) {

            // is there a source selection
            if (recoSource != null) {

                // need an "AND" before restricting the object types to the given source
                selection += " AND "
            }

            // open the object types restriction
            selection += "("

            // iterate the object types
            objectTypes.forEachIndexed { i, objectType ->

                // add an "OR" to join the next object type
                if (i > 0) {
                    selection += " OR "
                }

                // open object type statement
                selection += "("

                // add the type
                selection += "object_type = ?"
                args.add(objectType.type)

                // temp selection
                var temp = selection

                // restrict to the subtype, if there is one
                objectType.subtype?.let {
                    // A blank subtype adds no condition, so the entry matches every subtype of its
                    // type.
                    if (it.isNotBlank()) {
                        temp += " AND object_subtype = ?"
                        args.add(it)
                    }
                }

                // Closes this entry's parentheses after the subtype condition, if there was one.
                selection = "$temp)"

                // close the object types restriction after the last object type
                if (i == objectTypes.size - 1) {
                    // Closes the outer parenthesis opened before the first entry.
                    selection += ")"
                }
            }
        }

        return selection to args.toTypedArray()
    }

    /**
     * Emits each matching row, then always completes, even when there is no database or a query
     * error was logged.
     */
    override fun getRecommendations(source: String?, objectTypes: List<RecommendationObjectType>): Observable<Recommendation> {
        return Observable.create { t ->
            database?.let { db ->
                if (db.isOpen) {
                    var c: Cursor? = null

                    // The read runs inside a transaction that is committed only if iteration
                    // finishes without an SQLiteException.
                    db.beginTransaction()
                    try {

                        val cursor = db.rawQuery(buildQuery(source, objectTypes))
                        c = cursor
                        // After disposal the filter stops further rows from being emitted, but
                        // iteration still runs to the end of the cursor.
                        cursor.toIterable()
                            .asSequence()
                            .filter { !t.isDisposed }
                            .map { cursorToRecommendation(cursor) }
                            .forEach { t.onNext(it) }

                        db.setTransactionSuccessful()
                    } catch (e: SQLiteException) {
                        Logger.error(
                            "$db", "SQLException:  ${e.message}")
                    } finally {
                        db.endTransaction()
                        // The cursor is closed after the transaction ends, whether or not the read
                        // failed.
                        c?.closeSafely()
                    }
                }
            }
            t.onComplete()
        }
    }

    /**
     * Waits for the given stream to complete, stores its items under the source, then emits them
     * one by one. An empty stream still clears the matching rows and emits nothing.
     */
    override fun getRecommendationsOrDefault(source: String, objectTypes: List<RecommendationObjectType>, recommendations: Observable<Recommendation>): Observable<Recommendation> {
         return recommendations
            .toList()
            .toObservable()
            .flatMap { list -> saveRecommendations(source, objectTypes, list) }
            .flatMap { t -> Observable.fromIterable(t) }

    }

    fun saveRecommendations(source: String, objectTypes: List<RecommendationObjectType>, recommendations: List<Recommendation>) : Observable<List<Recommendation>> {
        // Deleting first means the saved list replaces what was stored for these types, not just
        // adds to it.
        return clearRecommendations(source, objectTypes)
            .andThen(Observable.create<List<Recommendation>> { t ->
                database?.let { db ->
                    if (db.isOpen) {
                        db.beginTransaction()

                        try {

                            recommendations
                                .map { toContentValues(it, source) }
                                .forEach { db.replace("recommendations", null, it) }

                            // The list is emitted before the commit. If a write throws first,
                            // nothing is emitted and the stream only completes.
                            t.onNext(recommendations)

                            db.setTransactionSuccessful()
                        } catch (e: SQLiteException) {
                            Logger.error(
                                "$db", "SQLException:  ${e.message}")

                        } finally {
                            db.endTransaction()
                        }
                    }
                }
                t.onComplete()
            })
    }

    /**
     * The delete runs outside any transaction and uses the same selection as reads, so it removes
     * exactly the rows getRecommendations would return.
     */
    fun clearRecommendations(source: String?, objectTypes: List<RecommendationObjectType>) : Completable {
        return Completable.create { t ->
            database?.let { db ->
                if (db.isOpen) {
                    val deleteRecommendations = buildSelection(source, objectTypes)

                    db.delete("recommendations", deleteRecommendations.first, deleteRecommendations.second)
                }
            }
            t.onComplete()
        }

    }


}
