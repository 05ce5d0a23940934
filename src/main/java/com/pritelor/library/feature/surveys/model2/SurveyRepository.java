/*
 * Runs a survey sync as an RxJava chain. It reads whether syncing is enabled from SurveysConfig
 * and drops the flow when syncing is off or no attendee is logged in; otherwise it subscribes to
 * the use case's sync result. An error anywhere in the chain becomes a single
 * SurveyResultDTO.Error item. The chain is built lazily, so the config and login checks run at
 * each subscription, not when syncSurveys is called.
 */
package com.pritelor.library.feature.surveys.model2;

import kotlin.jvm.internal.Intrinsics;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.Single;
import com.pritelor.library.feature.surveys.SurveysConfig;
import com.selbero.azimov.services.AttendeeApi;
import org.jetbrains.annotations.NotNull;

public class SurveyRepository {
    private final SurveyUseCase useCase;
    private final SurveysConfig config;

    /**
     * Calls syncSurveys, using AttendeeApi.getInstance() in place of the passed attendeeApi when
     * bit 1 of mask is set. A non-null handler is rejected with UnsupportedOperationException.
     */
    public static io.reactivex.Observable syncSurveys$default(SurveyRepository repository, AttendeeApi attendeeApi, int mask, Object handler) {
        if (handler != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: syncSurveys");
        } else {
            if ((mask & 1) != 0) {
                attendeeApi = AttendeeApi.getInstance();
                Intrinsics.checkExpressionValueIsNotNull(attendeeApi, "AttendeeApi.getInstance()");
            }

            return repository.syncSurveys(attendeeApi);
        }
    }

    public SurveyRepository(@NotNull SurveyUseCase repositoryUseCase, @NotNull SurveysConfig config) {
        Intrinsics.checkParameterIsNotNull(repositoryUseCase, "repositoryUseCase");
        Intrinsics.checkParameterIsNotNull(config, "config");
        this.useCase = repositoryUseCase;
        this.config = config;
    }

    @NotNull
    public io.reactivex.Observable<SurveyResultDTO.Error> syncSurveys(@NotNull AttendeeApi attendeeApi) {
        Intrinsics.checkParameterIsNotNull(attendeeApi, "attendeeApi");
        // The emitter reads the config once per subscriber. A false flag is removed by
        // IsTruePredicate, and the result then completes empty, as it also does for a logged-out
        // attendee.
        io.reactivex.Observable syncResult = Single.create((SingleOnSubscribe)(new SingleOnSubscribe() {
            @Override
            public final void subscribe(@NotNull SingleEmitter it) {
                Intrinsics.checkParameterIsNotNull(it, "it");
                it.onSuccess(config.isSyncEnabled());
            }
        })).toObservable().filter((io.reactivex.functions.Predicate)IsTruePredicate.INSTANCE).filter((io.reactivex.functions.Predicate)(new AttendeeReadyPredicate<Object>(attendeeApi))).flatMap((io.reactivex.functions.Function)(new io.reactivex.functions.Function() {
            // Reached only after both filters pass. The Boolean is ignored, and the use case's
            // Flowable of Error results is turned into an Observable and flattened into the
            // output.
            @NotNull
            public final io.reactivex.Observable fetchSyncResult(@NotNull Boolean it) {
                Intrinsics.checkParameterIsNotNull(it, "it");
                return useCase.getSyncResult().toObservable();
            }

            @Override
            public Object apply(Object value) {
                return fetchSyncResult((Boolean) value);
            }
        })).onErrorReturn((io.reactivex.functions.Function)ErrorToResultMapper.INSTANCE);
        Intrinsics.checkExpressionValueIsNotNull(syncResult, "Single.create<Boolean> {…rveyResultDTO.Error(it) }");
        return syncResult;
    }

    /**
     * These static accessors expose the private fields to code outside the class.
     */
    @NotNull
    public static final SurveysConfig getConfig(@NotNull SurveyRepository repository) {
        return repository.config;
    }

    @NotNull
    public static final SurveyUseCase getRepositoryUseCase(@NotNull SurveyRepository repository) {
        return repository.useCase;
    }
}
