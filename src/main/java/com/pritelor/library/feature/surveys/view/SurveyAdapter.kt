/*
 * Feeds a RecyclerView with survey rows (a title, several question kinds and a submit row),
 * choosing one holder and layout for each item class, and turns what the user does in those rows
 * into two hot streams. updateItems diffs each new list against the previous one off the main
 * thread, then swaps items and dispatches the changes on the main thread. A change whose payload
 * is the new question model is applied in place by the matching holder, and anything else falls
 * back to a full bind. Each bind subscribes to its holder's stream and stores the Disposable both
 * in the row view's tag and in a shared CompositeDisposable. unbind releases that subscription on
 * rebind or recycle, and dispose releases all of them.
 */
package com.pritelor.library.feature.surveys.view

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import com.pritelor.library.feature.surveys.R
import com.pritelor.library.feature.surveys.view.model.AnswerViewModel
import com.pritelor.library.feature.surveys.view.model.SurveyItem
import com.pritelor.library.feature.surveys.view.model.SurveyMultiSelectQuestionViewModel
import com.pritelor.library.feature.surveys.view.model.SurveyQuestionViewModel
import com.pritelor.library.feature.surveys.view.model.NumberItem as SurveyRatingQuestionViewModel
import com.pritelor.library.feature.surveys.view.model.MultiChoiceItem as SurveySingleSelectQuestionViewModel
import com.pritelor.library.feature.surveys.view.model.SubmitViewModel as SurveySubmitViewModel
import com.pritelor.library.feature.surveys.view.model.SingleChoiceItem as SurveyTextQuestionViewModel
import com.pritelor.library.feature.surveys.view.model.SurveyHeaderItem as SurveyTitleViewModel
import com.pritelor.library.feature.surveys.view.model.DateItem as SurveyTrueFalseQuestionViewModel
import com.pritelor.library.feature.surveys.view.holder.MultiSelectViewHolder
import com.pritelor.library.feature.surveys.view.holder.RatingViewHolder
import com.pritelor.library.feature.surveys.view.holder.SingleSelectViewHolder
import com.pritelor.library.feature.surveys.view.holder.SubmitViewHolder
import com.pritelor.library.feature.surveys.view.holder.SurveyItemViewHolder
import com.pritelor.library.feature.surveys.view.holder.TextQuestionViewHolder
import com.pritelor.library.feature.surveys.view.holder.TitleViewHolder
import com.pritelor.library.feature.surveys.view.holder.TrueFalseViewHolder

internal class SurveyAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

  /**
   * The list RecyclerView currently reads; it is replaced only on the main thread, inside the
   * updateItems callback.
   */
  private var items = emptyList<SurveyItem>()
  /**
   * The last list handed to updateItems, which can run ahead of items while a diff is still
   * pending; the next call diffs against it.
   */
  private var latestItems = emptyList<SurveyItem>()
  /**
   * Hot relays that never complete or error; a PublishRelay replays nothing, so answers or submits
   * emitted before anyone subscribes to answers() or submits() are lost.
   */
  private val answerRelay = com.jakewharton.rxrelay2.PublishRelay.create<AnswerViewModel<*>>()
  private val submitRelay = com.jakewharton.rxrelay2.PublishRelay.create<SurveySubmitViewModel>()
  /**
   * Tracks every live per-row subscription so dispose can release them together.
   */
  private val disposables = CompositeDisposable()

  /**
   * Maps each item class to a view type constant; onCreateViewHolder needs a branch for every
   * value returned here.
   */
  override fun getItemViewType(position: Int): Int = when (items[position]) {
    is SurveyTitleViewModel -> SURVEY_HEADER_TYPE
    is SurveyTextQuestionViewModel -> TEXT_QUESTION_TYPE
    is SurveySubmitViewModel -> SUBMIT_TYPE
    is SurveySingleSelectQuestionViewModel -> SINGLE_SELECT_QUESTION_TYPE
    is SurveyMultiSelectQuestionViewModel -> MULTI_SELECT_QUESTION_TYPE
    is SurveyRatingQuestionViewModel -> RATING_QUESTION_TYPE
    is SurveyTrueFalseQuestionViewModel -> TRUE_FALSE_QUESTION_TYPE
    else -> -1
  }

  /**
   * Each row is inflated with attachToRoot false because RecyclerView adds the view to the parent
   * itself.
   */
  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    val inflater = LayoutInflater.from(parent.context)
    // An unknown view type leaves no holder and fails the cast below
    return when (viewType) {
      SINGLE_SELECT_QUESTION_TYPE ->
        SingleSelectViewHolder(inflater.inflate(R.layout.survey_single_select_question_row, parent, false))
      MULTI_SELECT_QUESTION_TYPE ->
        MultiSelectViewHolder(inflater.inflate(R.layout.survey_multi_select_question_row, parent, false))
      RATING_QUESTION_TYPE ->
        RatingViewHolder(inflater.inflate(R.layout.survey_rating_question_row, parent, false))
      TEXT_QUESTION_TYPE ->
        TextQuestionViewHolder(inflater.inflate(R.layout.survey_text_question_row, parent, false))
      TRUE_FALSE_QUESTION_TYPE ->
        TrueFalseViewHolder(inflater.inflate(R.layout.survey_true_false_question_row, parent, false))
      SUBMIT_TYPE ->
        SubmitViewHolder(inflater.inflate(R.layout.survey_submit_row, parent, false))
      SURVEY_HEADER_TYPE ->
        TitleViewHolder(inflater.inflate(R.layout.survey_title_row, parent, false))
      else ->
        null
    } as RecyclerView.ViewHolder
  }

  override fun getItemCount() = items.size

  /**
   * Releases the row's subscription when RecyclerView recycles the view, so a pooled holder stops
   * pushing answers for its old item.
   */
  override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
    super.onViewRecycled(holder)
    unbind(holder)
  }

  /**
   * Full bind: the view's previous subscription is released first, then the holder is bound to the
   * item at position. The item's class must match the holder chosen through getItemViewType, or
   * the cast throws.
   */
  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    unbind(holder)
    when (holder) {
      is TitleViewHolder ->
        holder.bindTitle(items[position] as SurveyTitleViewModel)
      is TextQuestionViewHolder ->
        bindQuestion(holder, items[position] as SurveyTextQuestionViewModel)
      is SingleSelectViewHolder ->
        bindQuestion(holder, items[position] as SurveySingleSelectQuestionViewModel)
      is MultiSelectViewHolder ->
        bindQuestion(holder, items[position] as SurveyMultiSelectQuestionViewModel)
      is RatingViewHolder ->
        bindQuestion(holder, items[position] as SurveyRatingQuestionViewModel)
      is TrueFalseViewHolder ->
        bindQuestion(holder, items[position] as SurveyTrueFalseQuestionViewModel)
      is SubmitViewHolder ->
        bindSubmit(holder, items[position] as SurveySubmitViewModel)
    }
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
    // Only a lone payload is applied in place; if several changes reach the row before it is
    // rebound, or the payload is not a question model, the row is fully rebound. For example, if
    // question id 7 changes its contents, getChangePayload hands over the new model and the holder
    // updates itself, keeping its existing subscription.
    if (payloads.size == 1) {
      val payload = payloads[0]
      if (payload is SurveyQuestionViewModel<*, *>) {
        when (holder) {
          is TextQuestionViewHolder -> {
            holder.updateFromPayload(payload as SurveyTextQuestionViewModel)
            return
          }
          is SingleSelectViewHolder -> {
            holder.updateFromPayload(payload as SurveySingleSelectQuestionViewModel)
            return
          }
          is MultiSelectViewHolder -> {
            holder.updateFromPayload(payload as SurveyMultiSelectQuestionViewModel)
            return
          }
          is RatingViewHolder -> {
            holder.updateFromPayload(payload as SurveyRatingQuestionViewModel)
            return
          }
          is TrueFalseViewHolder -> {
            holder.updateFromPayload(payload as SurveyTrueFalseQuestionViewModel)
            return
          }
        }
      }
    }
    // The base implementation ignores payloads and calls the full onBindViewHolder.
    super.onBindViewHolder(holder, position, payloads)
  }

  fun updateItems(newItems: List<SurveyItem>) {
    // The diff runs on a single background thread, so results arrive in call order, and items is
    // only replaced on the main thread just before dispatching, so item count and the change
    // notifications always agree when RecyclerView reads them. Each call diffs against the list
    // passed by the previous call.
    val oldItems = latestItems
    latestItems = newItems
    // Building the callback here fixes the pair of lists this particular diff compares.
    Single.just(DiffCallback(oldItems, newItems))
      .map(DiffResultMapper)
      .subscribeOn(Schedulers.single())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe { diffResult, _ ->
        items = newItems
        diffResult.dispatchUpdatesTo(this@SurveyAdapter)
      }
  }

  /**
   * Accepts a null holder; a view whose tag is not a Disposable, such as one never bound, is left
   * as it is.
   */
  private fun unbind(holder: RecyclerView.ViewHolder?) {
    val tag = holder?.itemView?.tag
    if (tag is Disposable) {
      tag.dispose()
      disposables.remove(tag)
    }
  }

  /**
   * Subscribes to the holder's stream for this question and forwards every emitted value to
   * answerRelay on a computation thread, so subscribers of answers() are not called on the main
   * thread.
   */
  private fun <T : SurveyQuestionViewModel<*, *>> bindQuestion(holder: SurveyItemViewHolder<in T>, item: T) {
    val disposable = holder.buildModel(item)
        .observeOn(Schedulers.computation())
        .subscribe { answerRelay.accept(it) }
    // This overwrites any earlier tag, whose subscription onBindViewHolder has already released.
    holder.itemView.tag = disposable
    // Tracking the subscription in the composite lets dispose release bindings whose views were
    // never recycled.
    disposables.add(disposable)
  }

  /**
   * Same wiring as bindQuestion, but the holder's bind stream feeds submitRelay.
   */
  private fun bindSubmit(holder: SubmitViewHolder, item: SurveySubmitViewModel) {
    val disposable = holder.bind(item)
        .observeOn(Schedulers.computation())
        .subscribe { submitRelay.accept(it) }
    holder.itemView.tag = disposable
    disposables.add(disposable)
  }

  /**
   * The Observable return type hides accept, so callers can subscribe but not push into the relay.
   */
  fun answers(): Observable<AnswerViewModel<*>> {
    return answerRelay
  }

  fun submits(): Observable<SurveySubmitViewModel> = submitRelay

  /**
   * clear disposes every tracked subscription but leaves the composite usable, so rows bound
   * afterwards are tracked again.
   */
  fun dispose() {
    disposables.clear()
  }

  /**
   * calculateDiff runs inside map, so the diff work happens on the subscribeOn scheduler rather
   * than on the caller's thread.
   */
  private object DiffResultMapper : Function<DiffCallback, DiffUtil.DiffResult> {
    override fun apply(t: DiffCallback): DiffUtil.DiffResult = DiffUtil.calculateDiff(t)
  }

  private class DiffCallback(
      private val oldItems: List<SurveyItem>,
      private val newItems: List<SurveyItem>
  ) : DiffUtil.Callback() {

    override fun getOldListSize() = oldItems.size

    override fun getNewListSize() = newItems.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
      var first: Any? = oldItems[oldItemPosition]
      var second: Any? = newItems[newItemPosition]
      // Questions are the same item when their ids match
      if (first is SurveyQuestionViewModel<*, *> && second is SurveyQuestionViewModel<*, *>) {
        first = first.id
        second = second.id
      }
      // Any other pair, such as two titles, is the same only if the items are equal, which makes
      // their contents equal too, so only question rows can yield change payloads.
      return first == second
    }

    /**
     * Full equality of the items; for questions with matching ids, a difference here makes
     * DiffUtil report a change instead of a remove and insert.
     */
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) =
        oldItems[oldItemPosition] == newItems[newItemPosition]

    /**
     * The payload is the whole new item, which is the form the payload onBindViewHolder expects
     * for question rows.
     */
    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int) =
        newItems[newItemPosition]
  }

  /**
   * View type values returned by getItemViewType and matched in onCreateViewHolder.
   */
  companion object {
    private const val SURVEY_HEADER_TYPE = 0
    private const val TEXT_QUESTION_TYPE = 2
    private const val SINGLE_SELECT_QUESTION_TYPE = 3
    private const val MULTI_SELECT_QUESTION_TYPE = 4
    private const val RATING_QUESTION_TYPE = 5
    private const val TRUE_FALSE_QUESTION_TYPE = 6
    private const val SUBMIT_TYPE = 7
  }
}
