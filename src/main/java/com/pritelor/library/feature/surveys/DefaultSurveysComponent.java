/*
 * Builds and holds the surveys feature's object graph. One OkHttpClient, the local and remote data
 * sources and the survey and answer repositories are each built lazily on first use and then
 * shared, while presenters, use cases and config objects are made new on every call. Local data
 * sources read the database through a BehaviorSubject that initDatabase fills on a background
 * thread, and start, onRelease and the logout event each call it again. Bus events for attendee
 * login and cleared data start background survey syncs.
 */
package com.pritelor.library.feature.surveys;

import io.reactivex.Single;

import android.content.Context;

import com.pritelor.core.account.UserSyncManager;
import com.pritelor.core.app.AppInfoProvider;
import com.pritelor.core.app.ProductBase;
import com.pritelor.core.product.ProductPreferences;
import com.pritelor.library.feature.surveys.data.DefaultSyncStateStore;
import com.pritelor.library.feature.surveys.data.answer.AnswerRepository;
import com.pritelor.library.feature.surveys.data.answer.DefaultAnswerRepository;
import com.pritelor.library.feature.surveys.data.answer.local.LocalAnswerDataSource;
import com.pritelor.library.feature.surveys.data.answer.remote.EbAnswerRemoteDataSource;
import com.pritelor.library.feature.surveys.data.survey.DefaultSurveyRepository;
import com.pritelor.library.feature.surveys.data.survey.SurveyMapper;
import com.pritelor.library.feature.surveys.data.survey.SurveyRepository;
import com.pritelor.library.feature.surveys.data.survey.local.LocalDataSource;
import com.pritelor.library.feature.surveys.data.survey.remote.EbRemoteDataSource;
import com.pritelor.library.feature.surveys.model2.DefaultSurveyFetcher;
import com.pritelor.library.feature.surveys.model2.DefaultSurveyUseCase;
import com.pritelor.library.feature.surveys.model2.SurveyFetcher;
import com.pritelor.library.feature.surveys.model2.SurveyItemMapper;
import com.pritelor.library.feature.surveys.model2.SurveyUseCase;
import com.pritelor.library.feature.surveys.model2.detail.DefaultSurveyDetailPresenter;
import com.pritelor.library.feature.surveys.model2.detail.SurveyDetailMapper;
import com.pritelor.library.feature.surveys.model2.detail.SurveyDetailPresenter;
import com.pritelor.library.feature.surveys.model2.list.DefaultSurveyListPresenter;
import com.pritelor.library.feature.surveys.model2.list.SurveyListPresenter;
import com.pritelor.library.feature.surveys.model2.submit.DefaultSurveySubmitPresenter;
import com.pritelor.library.feature.surveys.model2.submit.SurveySubmitMapper;
import com.pritelor.library.feature.surveys.model2.submit.SurveySubmitPresenter;
import com.pritelor.library.http.HttpClientFactory;
import com.selbero.azimov.data.StorageManager;
import com.selbero.azimov.services.AttendeeApi;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import net.sqlcipher.database.SQLiteDatabase;

import okhttp3.OkHttpClient;

/**
 * Implements StorageManager.CloseListener as well as SurveysComponent, and the injector registers
 * a component on the bus and as a close listener only when it has that second interface.
 */
public class DefaultSurveysComponent implements SurveysComponent, StorageManager.CloseListener {
    // Property metadata of the lazily created dependencies below.
    static final KProperty[] delegates = {Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(DefaultSurveysComponent.class), "okHttpClient", "getOkHttpClient()Lokhttp3/OkHttpClient;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(DefaultSurveysComponent.class), "localSurveyDataSource", "getLocalSurveyDataSource()Lcom/pritelor/library/feature/surveys/data/survey/local/LocalDataSource;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(DefaultSurveysComponent.class), "remoteSurveyDataSource", "getRemoteSurveyDataSource()Lcom/pritelor/library/feature/surveys/data/survey/remote/EbRemoteDataSource;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(DefaultSurveysComponent.class), "ebSurveyRepository", "getEbSurveyRepository()Lcom/pritelor/library/feature/surveys/data/survey/DefaultSurveyRepository;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(DefaultSurveysComponent.class), "localAnswerDataSource", "getLocalAnswerDataSource()Lcom/pritelor/library/feature/surveys/data/answer/local/LocalAnswerDataSource;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(DefaultSurveysComponent.class), "remoteAnswerDataSource", "getRemoteAnswerDataSource()Lcom/pritelor/library/feature/surveys/data/answer/remote/EbAnswerRemoteDataSource;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(DefaultSurveysComponent.class), "ebAnswerRepository", "getEbAnswerRepository()Lcom/pritelor/library/feature/surveys/data/answer/DefaultAnswerRepository;"))};
    public static final DefaultSurveysComponentCompanion companion = new DefaultSurveysComponentCompanion(null);
    private final Context context;
    /**
     * Replays the most recently opened database to every subscriber, including late ones; before
     * the first initDatabase succeeds it holds no value, so subscribers receive nothing until one
     * is published.
     */
    private final BehaviorSubject<SQLiteDatabase> databaseSubject;
    private final Lazy ebAnswerRepository$delegate;
    private final Lazy ebSurveyRepository$delegate;
    private final Lazy localAnswerDataSource$delegate;
    private final Lazy localSurveyDataSource$delegate;
    private final Lazy okHttpClient$delegate;
    private final ProductBase product;
    private final Lazy remoteAnswerDataSource$delegate;
    private final Lazy remoteSurveyDataSource$delegate;

    public static final class DefaultSurveysComponentCompanion {
        private DefaultSurveysComponentCompanion() {
        }

        public DefaultSurveysComponentCompanion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public DefaultSurveysComponent(Context context, ProductBase product) {
        this.context = context;
        this.product = product;
        BehaviorSubject<SQLiteDatabase> subject = BehaviorSubject.create();
        this.databaseSubject = subject;
        // LazyKt.lazy with no mode is synchronized, so each dependency here is built at most once
        // even when getters are called from several threads.
        this.okHttpClient$delegate = LazyKt.lazy(() -> {
            // Looked up when the client is first needed, not at construction, so the product only
            // has to provide AppInfoProvider and UserSyncManager by then.
            AppInfoProvider appInfoProvider = this.product.getComponent(AppInfoProvider.class);
            UserSyncManager userManager = this.product.getComponent(UserSyncManager.class);
            HttpClientFactory.Builder builder = new HttpClientFactory.Builder(null, 1, null).withDefaults();
            HttpClientFactory.Builder appInfoBuilder = builder.withAppInfo(appInfoProvider);
            // The mask 12 is 4 plus 8, so the third and fourth parameters, passed here as null,
            // take their declared defaults; the builder constructor's mask 1 does the same for its
            // first argument.
            return HttpClientFactory.Builder.withAuthentication$default(appInfoBuilder.withUser(userManager), userManager, appInfoProvider, null, null, 12, null).build();
        });
        // Receives the subject rather than a database, so a database republished by a later
        // initDatabase reaches this source without rebuilding it.
        this.localSurveyDataSource$delegate = LazyKt.lazy(() -> new LocalDataSource(this.databaseSubject, new SurveyMapper(null, 1, null)));
        // The base URL is read once, when this source is first built, so later changes to the
        // setting do not reach it.
        this.remoteSurveyDataSource$delegate = LazyKt.lazy(() -> new EbRemoteDataSource(new SurveyMapper(null, 1, null), getOkHttpClient(), getSurveysConfig().getBaseUrl()));
        // The survey and answer repositories each get their own DefaultSyncStateStore with a new
        // ProductPreferences.
        this.ebSurveyRepository$delegate = LazyKt.lazy(() -> new DefaultSurveyRepository(getLocalSurveyDataSource(), getRemoteSurveyDataSource(), new DefaultSyncStateStore(new ProductPreferences())));
        this.localAnswerDataSource$delegate = LazyKt.lazy(() -> new LocalAnswerDataSource(this.databaseSubject));
        this.remoteAnswerDataSource$delegate = LazyKt.lazy(() -> new EbAnswerRemoteDataSource(getOkHttpClient(), getSurveysConfig().getBaseUrl()));
        this.ebAnswerRepository$delegate = LazyKt.lazy(() -> new DefaultAnswerRepository(getLocalAnswerDataSource(), getRemoteAnswerDataSource(), new DefaultSyncStateStore(new ProductPreferences())));
    }

    /**
     * These private getters are how the lambdas and public methods reach the shared instances, and
     * each one triggers its build on its first call.
     */
    private final OkHttpClient getOkHttpClient() {
        return (OkHttpClient) this.okHttpClient$delegate.getValue();
    }

    private final LocalDataSource getLocalSurveyDataSource() {
        return (LocalDataSource) this.localSurveyDataSource$delegate.getValue();
    }

    private final EbRemoteDataSource getRemoteSurveyDataSource() {
        return (EbRemoteDataSource) this.remoteSurveyDataSource$delegate.getValue();
    }

    private final DefaultSurveyRepository getEbSurveyRepository() {
        return (DefaultSurveyRepository) this.ebSurveyRepository$delegate.getValue();
    }

    private final LocalAnswerDataSource getLocalAnswerDataSource() {
        return (LocalAnswerDataSource) this.localAnswerDataSource$delegate.getValue();
    }

    private final EbAnswerRemoteDataSource getRemoteAnswerDataSource() {
        return (EbAnswerRemoteDataSource) this.remoteAnswerDataSource$delegate.getValue();
    }

    @Override
    public SurveyDetailPresenter getSurveyDetailPresenter() {
        // A new presenter on each call, sharing the one answer repository.
        return new DefaultSurveyDetailPresenter(getEbAnswerRepository(), new SurveyDetailMapper());
    }

    private final DefaultAnswerRepository getEbAnswerRepository() {
        return (DefaultAnswerRepository) this.ebAnswerRepository$delegate.getValue();
    }

    // Opens the user data database off the main thread and publishes it to the data sources.
    private final void initDatabase() {
        // Each call opens the database again on an io thread and pushes it into databaseSubject,
        // replacing the value replayed to new subscribers; on failure ErrorLogger only logs, and
        // the previous value stays in place.
        Single.create(DatabaseInitializer.INSTANCE).subscribeOn(Schedulers.io()).subscribe(new Consumer() {
            public final void onDatabaseOpened(SQLiteDatabase database) {
                databaseSubject.onNext(database);
            }

            @Override
            public void accept(Object value) {
                onDatabaseOpened((SQLiteDatabase) value);
            }
        }, ErrorLogger.INSTANCE);
    }

    /**
     * A new config is built on each call, and it reads its values from Settings only when asked.
     */
    public SurveysConfig getSurveysConfig() {
        return new DefaultSurveysConfig(this.context);
    }

    /**
     * Returns the interface type, while the private getter keeps the concrete type for the
     * internal wiring.
     */
    public SurveyRepository getSurveyRepository() {
        return getEbSurveyRepository();
    }

    public AnswerRepository getAnswerRepository() {
        return getEbAnswerRepository();
    }

    @Override
    public void onRelease() {
        // When the storage manager calls onRelease, the database is opened again and republished
        // to the data sources.
        initDatabase();
    }

    @Override
    public SurveyUseCase getSurveyPresenter() {
        // A new use case on each call, over the shared survey and answer repositories.
        return new DefaultSurveyUseCase(getSurveyRepository(), getAnswerRepository());
    }

    public com.pritelor.library.feature.surveys.model2.SurveyRepository getSurveySyncManager() {
        // This SurveyRepository is the model2 class, not the data-layer interface returned by
        // getSurveyRepository, so it needs its full name.
        return new com.pritelor.library.feature.surveys.model2.SurveyRepository(getSurveyPresenter(), getSurveysConfig());
    }

    @Override
    public SurveyListPresenter getSurveyListPresenter() {
        // Mask 2 leaves the presenter's second parameter at its default.
        return new DefaultSurveyListPresenter(getSurveyListInteractor(), null, 2, null);
    }

    public SurveyFetcher getSurveyListInteractor() {
        return new DefaultSurveyFetcher(getEbSurveyRepository(), getEbAnswerRepository(), new SurveyItemMapper());
    }

    @Override
    public void start() {
        // Start only opens the database, and the other dependencies stay unbuilt until first
        // requested.
        initDatabase();
    }

    @Override
    public SurveySubmitPresenter getSurveySubmitPresenter() {
        return new DefaultSurveySubmitPresenter(getSurveyPresenter(), getEbAnswerRepository(), new SurveySubmitMapper());
    }

    @com.squareup.otto.Subscribe
    public void onAttendeeLogin(AttendeeApi.LoginStateEvent loginStateEvent) {
        // Runs the use case's sync on an io thread, sends success values to LoginResultIgnorer and
        // logs errors; the event's contents are not read.
        getSurveyPresenter().getSyncResult().subscribeOn(Schedulers.io()).subscribe(LoginResultIgnorer.INSTANCE, LoginErrorLogger.INSTANCE);
    }

    @com.squareup.otto.Subscribe
    public void onAttendeeLogout(AttendeeApi.LogoutEvent logoutEvent) {
        // Logout reopens the database so the subject publishes a newly opened handle.
        initDatabase();
    }

    @com.squareup.otto.Subscribe
    public void onAttendeeSyncAllData(AttendeeApi.DataClearedEvent dataClearedEvent) {
        // On the data cleared event, surveys are resynced in the background through a new sync
        // manager whose first argument keeps its default, and the value the sync emits goes to
        // SyncFailureLogger.
        com.pritelor.library.feature.surveys.model2.SurveyRepository.syncSurveys$default(getSurveySyncManager(), null, 1, null).subscribeOn(Schedulers.io()).subscribe(SyncFailureLogger.INSTANCE);
    }
}
