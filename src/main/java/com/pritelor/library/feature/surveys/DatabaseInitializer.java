/*
 * Opens the user data database for the surveys feature as an RxJava Single source. It registers
 * the six survey and answer table definitions on the shared UserDataDatabase, opens the database,
 * turns on foreign key checks and emits the open handle once.
 */
package com.pritelor.library.feature.surveys;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import com.pritelor.library.feature.surveys.data.answer.local.AnswerItemTable;
import com.pritelor.library.feature.surveys.data.answer.local.AnswerLinkTable;
import com.pritelor.library.feature.surveys.data.answer.local.AnswerTable;
import com.pritelor.library.feature.surveys.model.db.LinkTable;
import com.pritelor.library.feature.surveys.model.db.SurveyItemTable;
import com.pritelor.library.feature.surveys.model.db.SurveyTable;
import com.selbero.azimov.favorites.TableDefinition;
import com.selbero.azimov.favorites.UserDataDatabase;

import net.sqlcipher.database.SQLiteDatabase;

final class DatabaseInitializer implements SingleOnSubscribe<SQLiteDatabase> {
    /**
     * Holds no state, so this single instance can back every Single.create call.
     */
    public static final DatabaseInitializer INSTANCE = new DatabaseInitializer();

    DatabaseInitializer() {
    }

    @Override
    public final void subscribe(SingleEmitter<SQLiteDatabase> source) {
        UserDataDatabase instance = UserDataDatabase.getInstance();
        instance.setObserver((TableDefinition) SurveyTable.INSTANCE);
        instance.setObserver((TableDefinition) SurveyItemTable.INSTANCE);
        instance.setObserver((TableDefinition) LinkTable.INSTANCE);
        instance.setObserver((TableDefinition) AnswerTable.INSTANCE);
        instance.setObserver((TableDefinition) AnswerItemTable.INSTANCE);
        instance.setObserver((TableDefinition) AnswerLinkTable.INSTANCE);
        SQLiteDatabase database = instance.openDatabase();
        // SQLite leaves foreign key enforcement off by default on each connection, so it is
        // switched on for this handle before any subscriber receives it.
        database.execSQL("PRAGMA foreign_keys=ON;");
        source.onSuccess(database);
    }
}
