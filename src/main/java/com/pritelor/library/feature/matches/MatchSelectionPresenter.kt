/*
 * Drives multi-select and rating for a list of match item views. A long click starts a support
 * action mode through the weakly held activity. While that mode is active, clicks and rating taps
 * toggle selection instead of opening the item or the rating dialog. The delete action tracks one
 * analytics event per selected match, hides those matches in the local store and emits true on
 * onMatchesDeleted. Ratings go through the tracking source on the io scheduler and report back on
 * the main thread. clearSelection ends the mode, and release drops the activity for good.
 */
package com.pritelor.library.feature.matches

import android.app.Activity
import android.app.AlertDialog
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import com.pritelor.analytics.Analytics
import com.pritelor.analytics.events.AnalyticsEvent
import com.pritelor.library.feature.recommendations.R
import com.pritelor.library.feature.recommendation2.RecommendationDTO
import com.pritelor.library.feature.recommendation.source.UnsupportedRecommendationException
import com.pritelor.library.feature.recommendations.settings.RecommendationsModule
import com.pritelor.library.feature.match.viewmodel.MatchViewModel
import com.pritelor.library.feature.match.viewmodel.MatchViewModelMapper
import com.selbero.azimov.navigation.Nav
import com.selbero.azimov.util.feedback.MessageBuilder
import com.selbero.azimov.util.feedback.MessageFactory
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.lang.ref.WeakReference

class MatchSelectionPresenter(
    private val component: RecommendationsModule,
    private val matchViewModelFactory: MatchViewModelMapper,
    private val analyticsManager: Analytics,
    private val source: String?,
    nav: Nav,
    activity: Activity?
) {

    /**
     * Non-null exactly while selection mode is active; the click listeners branch on it, and
     * onDestroyActionMode resets it.
     */
    private var actionMode: ActionMode? = null
    private val title: String = nav.titleOrPageLabel
    /**
     * Holds the views themselves so their activated state can be reset when the mode ends;
     * membership is toggled together with isActivated.
     */
    private val selectedMatchViews: MutableSet<MatchItemView> = HashSet()
    /**
     * A non-AppCompat activity becomes null here, so no action mode can start, and dialogs and
     * messages are skipped.
     */
    private val activityRef: WeakReference<AppCompatActivity?> = WeakReference(activity as? AppCompatActivity)
    private val disposables = CompositeDisposable()
    /**
     * Only ever emits true; as a BehaviorSubject it replays the last emission to late subscribers.
     */
    private val _onMatchesDeleted = io.reactivex.subjects.BehaviorSubject.create<Boolean>()
    val onMatchesDeleted: Observable<Boolean> = _onMatchesDeleted


    private val actionModeCallback = object : ActionMode.Callback {

        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            mode.menuInflater.inflate(R.menu.menu_delete, menu)
            return true
        }

        // Runs however the mode ends (delete, back, or clearSelection), so each selected view is
        // deactivated and the set emptied in one place.
        override fun onDestroyActionMode(mode: ActionMode) {
            actionMode = null
            // reset all selections
            for (it in selectedMatchViews) {
                it.isActivated = false
            }
            selectedMatchViews.clear()
        }

        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
            // False reports that the menu was not changed.
            return false
        }

        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            val id = item.itemId
            if (id == R.id.menu_item_delete) {
                // Snapshots the models before finish(), because finish triggers
                // onDestroyActionMode, which empties selectedMatchViews.
                val selectedMatches = selectedMatchViews.map { it.match }
                for (it in selectedMatches) {
                    analyticsManager.track(AnalyticsEvent(title, "Hide Match", it.label))
                }
                hideMatches(selectedMatches)
                actionMode?.finish()
                return true
            }
            return false
        }
    }


    val longClickListener = View.OnLongClickListener { v ->
        if (actionMode == null) {
            // The first long click both starts the mode and selects the pressed view; returning
            // true consumes the event.
            actionMode = activityRef.get()?.startSupportActionMode(actionModeCallback)
            toggleSelection(v)
            return@OnLongClickListener true
        }
        // With a mode already running, the long click is not consumed.
        false
    }

    val clickListener = View.OnClickListener { v ->
        if (actionMode != null) {
            toggleSelection(v)
        } else {
            (v as MatchItemView).onClick(v)
        }
    }

    /**
     * In selection mode, a rating tap selects the item instead of opening the dialog.
     */
    val matchClickListener = MatchItemView.RatingClickListener { matchView ->
        if (actionMode != null) {
            toggleSelection(matchView)
        } else {
            showRatingDialog(matchView.match)
        }
    }

    /**
     * add returns false when the view is already present, so a second tap removes it. For example,
     * tapping A twice activates and adds it, then deactivates and removes it.
     */
    private fun toggleSelection(v: View) {
        v.isActivated = !v.isActivated
        val matchView = v as MatchItemView
        if (!selectedMatchViews.add(matchView)) {
            selectedMatchViews.remove(matchView)
        }
    }

    private fun rate(rating: RecommendationDTO, positive: Boolean) {
        // Kept in disposables so clearSelection or release can cancel an in-flight rating before
        // its message appears.
        disposables.add(
                component.component.trackingSource.load(source, rating, positive)
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                {
                                    showResultMessage(positive)
                                }, { error ->
                            if (error is UnsupportedRecommendationException) {
                                // Any other error falls back to the default not-successful
                                // message.
                                showMessage("The ratings feature is not supported by this source")
                            } else {
                                showMessage()
                            }
                        }
                        )

        )
    }

    private fun showRatingDialog(match: MatchViewModel) {
        // No dialog appears if the match cannot be mapped to a DTO or the activity is gone.
        val dto = matchViewModelFactory.toMatchData(match) ?: return
        val activity = activityRef.get() ?: return
        val uiStrings = component.strings
        AlertDialog.Builder(activity)
                .setTitle(uiStrings.ratingAlertTitle)
                .setMessage(uiStrings.ratingAlertMessage)
                .setPositiveButton(uiStrings.ratingPositiveButton) { _, _ ->
                    rate(dto, true)
                }
                .setNegativeButton(uiStrings.ratingNegativeButton) { _, _ ->
                    rate(dto, false)
                }
                .setNeutralButton(uiStrings.ratingCancelButton, null)
                .show()
    }

    private fun showMessage(message: String = component.strings.ratingNotSuccessfulMessage) {
        activityRef.get()?.let {
            MessageFactory.forActivity(it)
                    ?.setMessage(message)
                    ?.setDuration(MessageBuilder.Duration.LONG)
                    ?.show()
        }
    }

    private fun hideMatches(list: List<MatchViewModel>) {
        // Not added to disposables, and its error handler does nothing, so onMatchesDeleted emits
        // only after a successful hide.
        component.component.localStore
                .hideRecommendations(matchViewModelFactory.toMatchDataList(list))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ _onMatchesDeleted.onNext(true) }, { })
    }

    private fun showResultMessage(positive: Boolean) {
        activityRef.get()?.let {

            // The message follows the user's choice, not the call outcome: a negative rating that
            // succeeds still shows ratingNegativeConfirmation.
            val message = if (positive) {
                component.strings.ratingPositiveConfirmation
            } else {
                component.strings.ratingNegativeConfirmation
            }

            MessageFactory
                    .forActivity(it)
                    ?.setMessage(message)
                    ?.setDuration(MessageBuilder.Duration.SHORT)
                    ?.show()
        }
    }

    fun clearSelection() {
        // Finishing runs onDestroyActionMode, which resets the selected views.
        actionMode?.finish()
        actionMode = null
        // clear() cancels pending ratings but leaves the container usable for later ones.
        disposables.clear()
    }

    fun release() {
        activityRef.clear()
        selectedMatchViews.clear()
        // After dispose(), anything added to the container is disposed at once, so the presenter
        // must not be reused.
        disposables.dispose()
    }

}
