/*
 * Builds the recommendations objects and keeps their shared inputs current across login and
 * logout. Two BehaviorSubjects hold the latest preferences and the latest opened user database;
 * since they replay their last value, objects created lazily or later still receive it, and each
 * later replacement as well. start registers for bus events, opens the database and pushes the
 * default preferences, and onLogin and onLogout push fresh preferences and reopen the database.
 * The two lazy properties are created once, while createUseCases, getLocalStore,
 * getRecommendationsCache, getTrackingSource and getConfig build a new object on every call.
 */
package com.pritelor.library.feature.recommendations

import com.pritelor.core.app.ProductBase
import com.pritelor.core.util.Logger
import com.pritelor.library.feature.recommendation.RecommendationsRepository
import com.pritelor.library.feature.recommendation.database.RecommendationDao
import com.pritelor.library.feature.recommendation.database.RecommendationTable
import com.pritelor.library.feature.recommendation.database.RecommendationRepository as RecommendationsLocalStore
import com.pritelor.library.feature.recommendation.source.RecommendationManagerImpl
import com.pritelor.library.feature.recommendation2.FilteredRecommendationsProvider
import com.pritelor.library.feature.recommendation2.RecommendationHider
import com.pritelor.library.feature.recommendation2.RecommendationHidingService
import com.pritelor.library.feature.recommendation2.RecommendationLoader
import com.pritelor.library.feature.recommendation2.RecommendationRatingService
import com.pritelor.library.feature.recommendation2.RecommendationRepository
import com.pritelor.library.feature.recommendation2.RecommendationTransformer
import com.pritelor.library.feature.recommendation2.RecommendationsFetcher
import com.pritelor.library.feature.recommendation2.RecommendationsLoader
import com.squareup.otto.Subscribe
import com.selbero.azimov.data.UserPrefs
import com.selbero.azimov.data.bus.BusProvider
import com.selbero.azimov.favorites.UserDataDatabase
import com.selbero.azimov.interfaces.Preferences
import com.selbero.azimov.services.AttendeeApi
import com.selbero.azimov.util.Util
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import net.sqlcipher.database.SQLiteDatabase
import java.util.Calendar
import java.util.concurrent.Executors

/**
 * Wires up the recommendations feature and reloads user data on login and logout.
 */
open class RecommendationsAppComponent(private val product: ProductBase)  :
        RecommendationsComponent {

    /**
     * Replays the latest preferences to each new subscriber, so consumers created after start
     * still get a value.
     */
    private val preferenceSubject = BehaviorSubject.create<Preferences>()
    /**
     * Holds the currently open user database; the DAO reads it from here, so a reopen after login
     * or logout reaches it without rebuilding anything.
     */
    private val databaseSubject: BehaviorSubject<SQLiteDatabase> = BehaviorSubject.create()
    private val newUserLocalStore = RecommendationManagerImpl()
    /**
     * Single thread, so database opens never overlap.
     */
    private val databaseScheduler = Schedulers.from(Executors.newSingleThreadExecutor())

    /**
     * Open so subclasses can swap it; getApiRegistry, the repository and the rating service all
     * take this value.
     */
    open val localStore2
        get() = newUserLocalStore

    override fun getApiRegistry() =
         localStore2

    /**
     * Built on first use and kept; it gets the subject rather than a database, so it always sees
     * the latest opened one.
     */
    open val recommendationsLocalStore: RecommendationsLocalStore by lazy {
        RecommendationDao(databaseSubject)
    }

    open val recommendationsRepository: RecommendationsRepository by lazy {
        // The cast only widens the subject to Observable; the same subject is still fed by start,
        // onLogin and onLogout.
        RecommendationsRepository(
                localStore2,
                recommendationsLocalStore,
                preferenceSubject as Observable<Preferences>)
    }

    override fun getConfig(): RecommendationsConfig =
         RecommendationsSettings()

    /**
     * A new loader on every call, so each getRecommendationsCache call wraps its own instance
     * around the shared lazy repository.
     */
    open fun createUseCases(): RecommendationRepository {
        return RecommendationsLoader(config, recommendationsRepository, RecommendationTransformer())
    }

    override fun getLocalStore(): RecommendationHider {
            // New on every call, sharing the single lazy recommendationsRepository.
            return RecommendationHidingService(recommendationsRepository, RecommendationTransformer())
        }

    override fun getRecommendationsCache(): FilteredRecommendationsProvider =
         RecommendationsFetcher(
                createUseCases(), config, preferenceSubject as Observable<Preferences>, Calendar.getInstance(), product.configSource)

    override fun getTrackingSource(): RecommendationLoader =
         RecommendationRatingService(localStore2)

    override fun start() {
        // Bus registration is posted to the main thread; the database open and the preference push
        // below do not wait for it.
        Util.runOnMainThread {
            BusProvider.register(this)
        }
        subscribeNewUserDatabase()
        preferenceSubject.onNext(UserPrefs.getDefault())
    }

    /**
     * A login brings fresh default preferences and a reopened database, so later reads use the new
     * user's data.
     */
    @Subscribe
    fun onLogin(loginState: AttendeeApi.LoginStateEvent) {
        preferenceSubject.onNext(UserPrefs.getDefault())
        subscribeNewUserDatabase()
    }

    /**
     * Same as onLogin: default preferences are pushed again and the database is reopened.
     */
    @Subscribe
    fun onLogout(logoutEvent: AttendeeApi.LogoutEvent) {
        preferenceSubject.onNext(UserPrefs.getDefault())
        subscribeNewUserDatabase()
    }


    private fun subscribeNewUserDatabase() {
        // Opens the database on a single background thread, one open after another in request
        // order. On failure the error is only logged and databaseSubject keeps its previous value.
        Single.create(UserDatabaseSource)
                .subscribeOn(databaseScheduler)
                .subscribe(Consumer<SQLiteDatabase> { database -> databaseSubject.onNext(database) }, DatabaseErrorLogger)
    }

    /**
     * Sets RecommendationTable.INSTANCE as the observer before opening, then emits the opened
     * database; anything thrown here reaches DatabaseErrorLogger through Single.create.
     */
    private object UserDatabaseSource: SingleOnSubscribe<SQLiteDatabase> {
        override fun subscribe(source: SingleEmitter<SQLiteDatabase>) {
            val base = UserDataDatabase.getInstance()
            base.setObserver(RecommendationTable.INSTANCE);
            source.onSuccess(base.openDatabase())
        }
    }

    /**
     * Only the message is logged, at debug level; the stack trace is not kept.
     */
    private object DatabaseErrorLogger: Consumer<Throwable> {
        override fun accept(error: Throwable) {
            Logger.logDebug("DefaultRecommendationsAppComponent", "newUserDatabase: " + error.message)
        }
    }

    companion object
}
