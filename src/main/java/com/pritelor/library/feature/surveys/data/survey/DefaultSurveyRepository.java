/*
 * Serves surveys from local storage and refreshes them from the server in sync. sync downloads the
 * surveys, passes the result to localDataSource.save, and records the sync time under SYNC_KEY
 * only once both have finished. An error in either the download or the save leaves the recorded
 * time unchanged.
 */
package com.pritelor.library.feature.surveys.data.survey;

import com.pritelor.library.feature.surveys.data.DefaultSyncStateStore;
import com.pritelor.library.feature.surveys.data.survey.local.LocalDataSource;
import com.pritelor.library.feature.surveys.data.survey.remote.EbRemoteDataSource;
import com.pritelor.library.feature.surveys.model.SurveyWithItems;
import com.pritelor.library.feature.surveys.model2.SurveyLinkDTO;

import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Single;

/**
 * Reads surveys from the local store; sync downloads them from the server and stores them.
 */
public class DefaultSurveyRepository implements SurveyRepository {
    /**
     * DefaultSyncStateStore stores this key as surveys_last_sync_surveys.
     */
    static final String SYNC_KEY = "surveys";

    private final LocalDataSource localDataSource;
    private final EbRemoteDataSource remoteDataSource;
    private final DefaultSyncStateStore syncStateStore;

    public DefaultSurveyRepository(LocalDataSource localDataSource, EbRemoteDataSource remoteDataSource, DefaultSyncStateStore syncStateStore) {
        this.localDataSource = localDataSource;
        this.remoteDataSource = remoteDataSource;
        this.syncStateStore = syncStateStore;
    }

    @Override
    public Single<List<SurveyWithItems>> getSurveys(SurveyLinkDTO link) {
        return localDataSource.getSurveys(link);
    }

    @Override
    public Completable sync() {
        return remoteDataSource.getSurveys()
                .flatMapCompletable(localDataSource::save)
                .doOnComplete(() -> syncStateStore.setLastSyncTime(SYNC_KEY, System.currentTimeMillis()));
    }
}
