/*
 * Passes reads and writes of answers straight to the local data source and adds one upload step,
 * sync, that ties the local, remote and sync-time stores together. sync reads the submitted but
 * unsynced answers, posts them in one request, marks exactly those ids as synced, and then records
 * the time under SYNC_KEY. Reads reflect local state only; nothing here fetches answers from the
 * server.
 */
package com.pritelor.library.feature.surveys.data.answer;

import com.pritelor.library.feature.surveys.data.DefaultSyncStateStore;
import com.pritelor.library.feature.surveys.data.answer.local.LocalAnswerDataSource;
import com.pritelor.library.feature.surveys.data.answer.remote.EbAnswerRemoteDataSource;
import com.pritelor.library.feature.surveys.model.answer.Answer;
import com.pritelor.library.feature.surveys.model2.LinkedObject;
import com.pritelor.library.feature.surveys.model2.answer.AnswerDTO;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Single;

/**
 * Answers are written to the local store; sync uploads the submitted ones and marks them synced.
 */
public class DefaultAnswerRepository implements AnswerRepository {
    /**
     * Key of the last answer upload in DefaultSyncStateStore, which stores it as the preference
     * surveys_last_sync_answers.
     */
    static final String SYNC_KEY = "answers";

    private final LocalAnswerDataSource localDataSource;
    private final EbAnswerRemoteDataSource remoteDataSource;
    private final DefaultSyncStateStore syncStateStore;

    public DefaultAnswerRepository(LocalAnswerDataSource localDataSource, EbAnswerRemoteDataSource remoteDataSource, DefaultSyncStateStore syncStateStore) {
        this.localDataSource = localDataSource;
        this.remoteDataSource = remoteDataSource;
        this.syncStateStore = syncStateStore;
    }

    @Override
    public Single<List<Answer<?>>> getAnswers(String surveyId, List<LinkedObject> linkedObjects) {
        return localDataSource.getAnswers(surveyId, linkedObjects);
    }

    @Override
    public Single<Boolean> isSubmitted(String surveyId, List<LinkedObject> linkedObjects) {
        return localDataSource.isSubmitted(surveyId, linkedObjects);
    }

    @Override
    public Completable saveAnswer(String surveyId, List<LinkedObject> linkedObjects, Answer<?> answer) {
        return localDataSource.saveAnswer(surveyId, linkedObjects, answer);
    }

    @Override
    public Completable submit(String surveyId, List<LinkedObject> linkedObjects) {
        return localDataSource.submit(surveyId, linkedObjects);
    }

    @Override
    public Completable sync() {
        return localDataSource.getUnsynced().flatMapCompletable(answers -> {
            // With nothing to upload no request is sent, but the sync still completes and its time
            // is recorded.
            if (answers.isEmpty()) {
                return Completable.complete();
            }
            // The ids are collected before the upload, so the answers that were posted are the
            // same ones that get marked synced.
            List<String> ids = new ArrayList<>();
            for (AnswerDTO<?> answer : answers) {
                ids.add(answer.getAnswerId());
            }
            // markSynced runs only after the post completes; a failed request errors the
            // Completable, which leaves the answers unsynced for the next attempt and skips the
            // time update.
            return remoteDataSource.postAnswers(answers).andThen(localDataSource.markSynced(ids));
        }).doOnComplete(() -> syncStateStore.setLastSyncTime(SYNC_KEY, System.currentTimeMillis()));
    }
}
