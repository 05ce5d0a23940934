/*
 * Shows the push inbox list on an MVI base fragment. The view model is taken at activity scope and
 * driven with Load intents, while the adapter is built in onAttach from resource-backed providers.
 * A load with no position is requested when data is loaded, and a saved scroll position is sent as
 * a Load carrying it. From onStart to onStop a receiver for clock ticks and time changes rebinds
 * every row, as onResume does.
 */
package com.pritelor.push.messages.view

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.pritelor.core.app.ProductBase
import com.pritelor.push.ui.PushPreferencesScreen
import com.pritelor.mvi.view.MviFragment
import com.pritelor.push.PushComponents
import com.pritelor.push.messages.InboxScreenComponent
import com.pritelor.push.inbox.badge.UnreadColorProvider
import com.pritelor.push.messages.view.intent.InboxIntent
import com.pritelor.push.messages.inbox.model.InboxMessage
import com.pritelor.push.messages.view.model.MviInboxViewModel
import com.pritelor.push.inbox.state.InboxAction
import com.pritelor.push.inbox.state.InboxViewState
import com.pritelor.library.feature.surveys.R
import com.selbero.azimov.view.emptyview.EmptyView

/**
 * Inbox fragment
 */
class InboxFragment : MviFragment<InboxMessage, InboxIntent, InboxViewState, InboxAction>(), InboxView {

  /**
   * Lazy because requireActivity and screenComponent are only usable once attached; activity scope
   * shares one instance with other fragments of the same activity.
   */
  private val inboxViewModel: MviInboxViewModel by lazy {
    ViewModelProviders
        .of(requireActivity(), screenComponent.viewModelFactory())
        .get(MviInboxViewModel::class.java)
  }

  override fun getViewModel(): MviInboxViewModel = inboxViewModel

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    return inflater.inflate(R.layout.fragment_push_inbox, container, false)
  }

  override fun onAttach(context: Context) {
    super.onAttach(context)
    // Rebuilt on each attach, so the providers use the current context's resources.
    listAdapter = InboxAdapter(
        ResourceStringProvider(context.resources),
        UnreadColorProvider(context)
    )
  }

  override fun onDataLoaded() {
    inboxViewModel.processIntent(InboxIntent.Load(null))
  }

  override fun createRecyclerView(view: View): RecyclerView {
    // Fails fast if the inflated layout lacks the list view.
    return view.findViewById<RecyclerView>(R.id.rv_push_inbox)!!
  }

  override fun createEmptyView(view: View): EmptyView {
    val emptyView = view.findViewById<View>(R.id.ev_push_inbox) as EmptyView
    val strings = appComponent.strings

    // Both builds configure the same view, one title per state value: 0 gets the empty title, -1
    // the error title.
    EmptyView.Builder.of(emptyView)
        .setState(0)
        .setTitle(strings.emptyTitle)
        .build()

    EmptyView.Builder.of(emptyView)
        .setState(-1)
        .setTitle(strings.errorTitle)
        .build()

    return emptyView
  }

  override fun saveScrollPosition(position: Int) {
    // The position travels inside a Load intent, so the view model receives it with the next load.
    inboxViewModel.processIntent(InboxIntent.Load(position))
  }

  override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
    // Removes any items contributed by the activity or other fragments while this screen shows.
    menu.clear()
  }

  override fun onResume() {
    super.onResume()
    listAdapter.notifyDataSetChanged()
  }

  override fun onStart() {
    super.onStart()
    val intentFilter = IntentFilter()
    intentFilter.run {
      // Time ticks are only delivered to receivers registered in code, which is why registration
      // happens here rather than in a manifest.
      addAction(Intent.ACTION_TIME_TICK)
      addAction(Intent.ACTION_TIME_CHANGED)
    }
    // With no activity attached, no receiver is registered.
    activity?.registerReceiver(refreshReceiver, intentFilter)
  }

  override fun onStop() {
    super.onStop()
    // Pairs with the registration in onStart().
    activity?.unregisterReceiver(refreshReceiver)
  }

  /**
   * Refreshes the list when the clock ticks or the time is changed.
   */
  protected val refreshReceiver = object : BroadcastReceiver() {
    override fun onReceive(
        context: Context,
        intent: Intent
    ) {
      // Clock ticks each minute and time changes re-run the same adapter call as onResume().
      listAdapter.notifyDataSetChanged()
    }
  }


  //region Convenience

  /**
   * Push component reference.
   */
  protected val appComponent: PushComponents = ProductBase.getInstance()
      .getComponent(PushComponents::class.java)

  /**
   * Push screen component reference.
   */
  protected val screenComponent: InboxScreenComponent = ProductBase.getInstance()
      .getScreen(PushPreferencesScreen::class.java)

  //endregion
}
