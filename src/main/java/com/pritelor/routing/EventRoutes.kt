/*
 * Builds the routing pipeline stages that open an event from a deeplink. Each stage takes a
 * RoutingContext and returns an Observable that emits either an updated context or one marked as
 * failed or cancelled through failWith or cancel. Stages share state only through the context's
 * data map. checkEventExists stores "pid", which the later stages read, and getCurrentEventAction
 * stores "currentEvent", which deselectEvent may clear so that selectEventUseCase makes a fresh
 * selection. Several stages also change global storage, cache and login state as side effects.
 */
package com.pritelor.routing

import androidx.fragment.app.FragmentActivity
import com.pritelor.config.AppConfig
import com.pritelor.config.LocalizedStrings
import com.pritelor.core.app.ProductBase
import com.pritelor.core.navigation.NavigationComponent
import com.pritelor.multievent.MultiEventComponentContract
import com.pritelor.multievent.provider.EventMapper
import com.pritelor.routing.error.ControlFlow
import com.pritelor.routing.error.InvalidRoutingContextStateException
import com.pritelor.routing.error.PipelineStageFailedException
import com.pritelor.routing.model.PipelineStage
import com.pritelor.routing.model.RoutingContext
import com.pritelor.routing.model.cancel
import com.pritelor.routing.model.failWith
import com.selbero.azimov.R
import com.selbero.azimov.Loader
import com.selbero.azimov.cache.StatusCache
import com.selbero.azimov.data.CacheSettings
import com.selbero.azimov.data.CatalogEvent
import com.selbero.azimov.data.DatabaseManager
import com.selbero.azimov.data.StorageManager
import com.selbero.azimov.cache.db.CachePidTable
import com.selbero.azimov.fragments.dialogs.LogoutDialogFragment
import com.selbero.azimov.interfaces.FinishCallback
import com.selbero.azimov.menu.DialogController
import com.selbero.azimov.services.AttendeeApi
import com.selbero.azimov.services.SyncPrefs
import com.selbero.azimov.util.ApiAuth
import com.selbero.azimov.util.feedback.MessageFactory
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import java.lang.ref.WeakReference

/**
 * Implementation of routing actions.
 */
class EventRoutes {

    /**
     * Routing actions pipeline stage lambda expressions.
     */
    companion object Actions {
        /**
         * Looks up events by the "eventCode" value and stores the first mapped CatalogEvent under
         * "pid". When no event matches, the failed context is marked ControlFlow.Cancellation.
         */
        fun checkEventExists(): PipelineStage =
                PipelineStage("Check if event exists"){ routingContext ->
                    if(routingContext.data["eventCode"] == null) {
                        // A missing key is reported as a failed context, not as an Observable
                        // error, so the stream still emits exactly one value.
                        Observable.just(failWith(routingContext,
                                InvalidRoutingContextStateException("eventCode key not populated.", Throwable())))
                    } else {
                        // The value must be a String, because any other type makes this cast
                        // throw.
                        val eventCode: String = routingContext.data["eventCode"] as String
                        val megComponent = ProductBase.getInstance().getComponent<MultiEventComponentContract>(
                                MultiEventComponentContract::class.java)
                        // When the query completes without a result, defaultIfEmpty supplies the
                        // failed context instead, so subscribers always receive one context.
                        megComponent.getEventQuery().getEventsByTitle(eventCode).map {
                            routingContext.withUpdates(mapOf("pid" to EventMapper.toSyncEvent(it)))
                        }.defaultIfEmpty(failWith(routingContext,
                                PipelineStageFailedException("Could not find event code specified in deeplink.",
                                        ControlFlow.Cancellation.INSTANCE) ))
                                .toObservable()
                    }
                }

        /**
         * Lets the context through unchanged only when the event's active field equals exactly 1.
         * A value of 0 or 2, for example, fails with ControlFlow.Interruption rather than the
         * Cancellation used when no event is found.
         */
        fun checkEventComingSoon(): PipelineStage =
                PipelineStage("Check if event is coming soon") { routingContext ->
                    if (routingContext.data["pid"] == null) {
                        Observable.just(failWith(routingContext,
                                InvalidRoutingContextStateException("pid key not populated.", Throwable())))
                    } else {
                        val pid: CatalogEvent = routingContext.data["pid"] as CatalogEvent
                        Observable.just(if (pid.active != 1)
                                failWith(routingContext,
                                        PipelineStageFailedException(
                                                "Event code is not active.",
                                                ControlFlow.Interruption.INSTANCE))
                            else
                                routingContext)
                    }
                }

        /**
         * Uses Observable.create because the login prompt finishes through a callback, and every
         * branch emits exactly one context followed by onComplete.
         */
        fun checkLoginRequired(): PipelineStage =
                PipelineStage("Check if event requires login and prompt user") { routingContext ->
                    if (routingContext.data["pid"] == null) {
                        Observable.just(failWith(routingContext,
                                InvalidRoutingContextStateException("pid key not populated.", Throwable())))
                    } else {
                        // The activity is resolved inside the subscribe block, so it is checked
                        // when the stage runs, not when it is built.
                        Observable.create(ObservableOnSubscribe<RoutingContext> { emitter ->
                            val activity: FragmentActivity? =
                                    (routingContext.data["currentActivity"] as
                                            WeakReference<FragmentActivity>).get()
                            // A cleared WeakReference leaves nothing to show a prompt on, so the
                            // stage fails instead of waiting.
                            if (activity == null) {
                                emitter.onNext(
                                        failWith(routingContext,
                                                InvalidRoutingContextStateException("Reference to activity lost.", Throwable()))
                                )
                                emitter.onComplete()
                            } else {
                                val pid: CatalogEvent = routingContext.data["pid"] as CatalogEvent
                                // A prompt is needed only when the event requires login and no
                                // sync token is stored for its pid. In every other case the
                                // context passes through unchanged.
                                if (pid.needsLogin() && !SyncPrefs.hasSyncTokenFor(pid.pid)) {
                                    //check for magic link routing and skip if so
                                    val rawPath = routingContext.data["rawPath"] as String
                                    // A magic-link path that carries both "token" and "refresh"
                                    // skips the prompt. It sets "passwordlessLoginRequired"
                                    // instead, and passwordlessStage later acts on that key's
                                    // presence.
                                    if (rawPath.contains("/magic-link")
                                            && routingContext.data.containsKey("token")
                                            && routingContext.data.containsKey("refresh")) {
                                        emitter.onNext(
                                                routingContext.withUpdates(mapOf("passwordlessLoginRequired" to true))
                                        )
                                        emitter.onComplete()
                                    } else {
                                        // Emission waits until openWithAuth invokes its callback,
                                        // and then the original context is passed on without
                                        // changes.
                                        pid.openWithAuth(activity, true) {
                                            emitter.onNext(routingContext)
                                            emitter.onComplete()
                                        }
                                    }
                                } else {
                                    emitter.onNext(routingContext)
                                    emitter.onComplete()
                                }
                            }
                        })
                    }
                }

        /**
         * A null and an empty stored database name both count as no current event. In that case
         * the context is passed on unchanged and no "currentEvent" key is added.
         */
        fun getCurrentEventAction(): PipelineStage =
            PipelineStage("Get currently selected event") { routingContext ->
                val currentEvent = StorageManager.getDbName()
                if (currentEvent != null && !currentEvent.isEmpty()) {
                    Observable.just(routingContext.withUpdates(mapOf(
                            "currentEvent" to currentEvent
                    )))
                } else {
                    Observable.just(routingContext)
                }
            }

        /**
         * Acts only when "currentEvent" and "eventCode" are both present and differ. For example,
         * "abc" and "xyz" trigger a deselect, while equal values or a missing key leave the
         * context untouched.
         */
        fun deselectEvent(): PipelineStage =
            PipelineStage("Deselect current event") { routingContext ->
                val map = routingContext.data
                if (map["currentEvent"] != null
                        && map["eventCode"] != null
                        && map["currentEvent"] != map["eventCode"]) {
                    val api = AttendeeApi.getInstance()
                    // Logged-in multi-profile users outside demo mode must confirm through the
                    // logout dialog. Everyone else is deselected without being asked.
                    if (api.isLoggedIn
                            && AppConfig.isAttendeeMultiProfile()
                            && !ProductBase.getInstance().isDemoMode) {
                        // The stage emits nothing until the dialog's listener runs, so the
                        // pipeline stays suspended while the user decides.
                        Observable.create(ObservableOnSubscribe<RoutingContext> {emitter ->
                            val dialog = DialogController.createLogoutDialog(
                                    false,
                                    LocalizedStrings.getLogoutSwitchEventsText(),
                                    true
                            )
                            (dialog as LogoutDialogFragment).setListener(FinishCallback { b ->
                                if (b == true) {
                                    // Clears cache settings and the stored database name and
                                    // resets Loader.firstActivityRouted. It then nulls
                                    // "currentEvent" so that selectEventAction performs a new
                                    // selection.
                                    CacheSettings.getInstance().clear()
                                    StorageManager.clearDbName()
                                    Loader.firstActivityRouted = false
                                    emitter.onNext(
                                            routingContext.withUpdates(mapOf(
                                                    "currentEvent" to null
                                            ))
                                    )
                                } else {
                                    // Declining cancels routing with the reason "User cancelled",
                                    // and no stored state is cleared on this path.
                                    emitter.onNext(
                                            cancel(routingContext,
                                                    "User cancelled")
                                    )
                                }
                                // Runs after either answer, so the stage always ends after a
                                // single emission.
                                emitter.onComplete()
                            })
                        })
                    } else {
                        // Performs the same clearing as the confirmed-dialog path, but without a
                        // prompt.
                        CacheSettings.getInstance().clear()
                        StorageManager.clearDbName()
                        Loader.firstActivityRouted = false
                        Observable.just(routingContext.withUpdates(mapOf(
                           "currentEvent" to null
                        )))
                    }
                } else {
                    Observable.just(routingContext)
                }
            }

        /**
         * Wraps selectEventAction as a function reference so that its early returns and error
         * chain stay readable.
         */
        fun selectEventUseCase(): PipelineStage =
            PipelineStage("Select event", ::selectEventAction)

        /**
         * When "currentEvent" is still set, the selection is kept and only passwordlessStage runs.
         * Otherwise it validates the context and persists the chosen event. Each failure yields a
         * Throwable from the if/else chain, while the successful path returns early.
         */
        private fun selectEventAction(routingContext: RoutingContext): Observable<RoutingContext> {
            if (routingContext.data["currentEvent"] == null) {
                // Checks run in order: "pid", then "currentActivity", then whether the activity is
                // still alive. The first one missing decides the error.
                val error: Throwable = if (routingContext.data["pid"] == null)
                    InvalidRoutingContextStateException("pid key not populated.", Throwable())
                else if (routingContext.data["currentActivity"] == null)
                    InvalidRoutingContextStateException("currentActivity key not populated.", Throwable())
                else {
                    val pid = routingContext.data["pid"] as CatalogEvent
                    val activity = routingContext.data["currentActivity"] as WeakReference<FragmentActivity>
                    val rxActivity = activity.get()
                    if (rxActivity == null) {
                        InvalidRoutingContextStateException("Reference to FragmentActivity was lost.", Throwable())
                    } else {
                        val applicationContext = rxActivity.applicationContext
                        // The event is persisted before availability is checked. This step stores
                        // the database name and original id, applies the password config, updates
                        // the access timestamp and resets StatusCache.
                        StorageManager.setDbName(pid.pid)
                        StorageManager.setPidOriginalId(pid.originalId)
                        ProductBase.getInstance().applyPasswordConfig(pid)
                        CachePidTable.getInstance(applicationContext)
                                .updateAccessTimestamp(pid.pid)
                        StatusCache.getInstance().reset()
                        // restoreExistingDatabase runs first, and ApiAuth.isOnline is consulted
                        // only if it returns false. Either one returning true lets the selection
                        // proceed.
                        if (DatabaseManager.restoreExistingDatabase(applicationContext) || ApiAuth.isOnline()) {
                            return passwordlessStage(routingContext)
                        } else {
                            // With neither a local database nor connectivity, the user sees a
                            // toast, the database name set above is cleared again, and the stage
                            // fails.
                            MessageFactory.createToast()
                                    .setMessage(R.string.internet_connection_required)
                                    .show()
                            StorageManager.clearDbName()
                            PipelineStageFailedException("Event code is not available offline", Throwable())
                        }
                    }
                }
                // Every error branch of the chain ends here as a failed context rather than an
                // Observable error.
                return Observable.just(failWith(routingContext, error))
            } else {
                return passwordlessStage(routingContext)
            }
        }

        /**
         * Completes a passwordless login to the event when the routing context asks for one.
         */
        private fun passwordlessStage(routingContext: RoutingContext): Observable<RoutingContext> {
            // Only the presence of "passwordlessLoginRequired" matters, not its value. When the
            // key is present, "token" and "refresh" must both be Strings.
            return Observable.create(ObservableOnSubscribe<RoutingContext> { emitter ->
                if (routingContext.data.containsKey("passwordlessLoginRequired")) {
                    val token: String = routingContext.data["token"] as String
                    val refresh: String = routingContext.data["refresh"] as String
                    // storeSyncTokens reports its outcome through the callback. Any result other
                    // than true, including null, counts as failure.
                    AttendeeApi.getInstance()
                            .storeSyncTokens(token, refresh) { b ->
                                if (b != true) {
                                    // Clearing the database name undoes the event selection made
                                    // by selectEventAction before the failure is emitted.
                                    StorageManager.clearDbName()
                                    emitter.onNext(
                                            failWith(routingContext,
                                                    PipelineStageFailedException("Passwordless authentication failed", Throwable())
                                            )
                                    )
                                    emitter.onComplete()
                                } else {
                                    // On success the callback's true result is recorded as
                                    // "passwordlessResult".
                                    emitter.onNext(
                                            routingContext.withUpdates(mapOf(
                                                    "passwordlessResult" to b
                                            ))
                                    )
                                    emitter.onComplete()
                                }
                            }
                } else {
                    emitter.onNext(routingContext)
                    emitter.onComplete()
                }
            })
        }

        /**
         * Resolves the navigation use case through ProductBase and stores the default item's URI
         * string under "firstScreenUri".
         */
        fun getFirstScreenAction(): PipelineStage =
            PipelineStage("Get First Screen for Event") { routingContext ->
                val navUseCase = ProductBase.getInstance()
                        .getComponent<NavigationComponent>(NavigationComponent::class.java)
                        .navigationUseCase
                // Only the first navigation use case emission is used. If it or its default item
                // is empty, toSingle(routingContext) emits the context unchanged, so the stage
                // never fails here.
                navUseCase.firstElement().flatMap {
                    it.observeDefaultItem()
                }.map {
                    routingContext.withUpdates(mapOf("firstScreenUri" to it.uri.toString()))
                }.toSingle(routingContext).toObservable()
            }
    }
}
