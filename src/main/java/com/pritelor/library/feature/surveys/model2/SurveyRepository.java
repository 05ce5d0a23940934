package com.pritelor.library.feature.surveys.model2;

import a.a.aa;
import a.a.ac;
import a.a.z;
import com.pritelor.library.feature.surveys.SurveysConfig;
import com.selbero.azimov.services.AttendeeApi;
import org.jetbrains.annotations.NotNull;

public class SurveyRepository {
    private final SurveyUseCase useCase;
    private final SurveysConfig config;

    /**
     * Bit 1 of mask replaces the given attendeeApi with the shared AttendeeApi instance; a
     * non-null handler always throws.
     */
    public static a.a.r syncSurveys$default(SurveyRepository repository, AttendeeApi attendeeApi, int mask, Object handler) {
        if (handler != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: syncSurveys");
        } else {
            if ((mask & 1) != 0) {
                attendeeApi = AttendeeApi.getInstance();
                b.f.b.j.a(attendeeApi, "AttendeeApi.getInstance()");
            }

            return repository.syncSurveys(attendeeApi);
        }
    }

    public SurveyRepository(@NotNull SurveyUseCase repositoryUseCase, @NotNull SurveysConfig config) {
        b.f.b.j.b(repositoryUseCase, "repositoryUseCase");
        b.f.b.j.b(config, "config");
        this.useCase = repositoryUseCase;
        this.config = config;
    }

    @NotNull
    public a.a.r<SurveyResultDTO.Error> syncSurveys(@NotNull AttendeeApi attendeeApi) {
        b.f.b.j.b(attendeeApi, "attendeeApi");
        // Emits the current sync setting once; when sync is disabled or no attendee is logged in,
        // the stream ends with no fetch.
        a.a.r syncResult = z.a((ac)(new ac() {
            @Override
            public final void a(@NotNull aa it) {
                b.f.b.j.b(it, "it");
                it.a(config.isSyncEnabled());
            }
        })).d().a((a.a.e.i)IsTruePredicate.INSTANCE).a((a.a.e.i)(new AttendeeReadyPredicate<Object>(attendeeApi))).c((a.a.e.g)(new a.a.e.g() {
            @NotNull
            public final a.a.r fetchSyncResult(@NotNull Boolean it) {
                b.f.b.j.b(it, "it");
                // Each check that passes starts a new fetch of the sync result from the use case.
                return useCase.getSyncResult().o();
            }

            @Override
            public Object apply(Object value) {
                return fetchSyncResult((Boolean) value);
            }
        })).f((a.a.e.g)ErrorToResultMapper.INSTANCE);
        b.f.b.j.a(syncResult, "Single.create<Boolean> {…rveyResultDTO.Error(it) }");
        return syncResult;
    }

    @NotNull
    public static final SurveysConfig getConfig(@NotNull SurveyRepository repository) {
        return repository.config;
    }

    @NotNull
    public static final SurveyUseCase getRepositoryUseCase(@NotNull SurveyRepository repository) {
        return repository.useCase;
    }
}
