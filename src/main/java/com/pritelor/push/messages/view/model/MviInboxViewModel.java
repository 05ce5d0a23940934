/*
 * Turns each InboxIntent into a stream of InboxAction for the MVI base, starting from a Load with
 * no position. Each stream begins with a loading action, then carries every message list the
 * source emits (or one error) as actions. Exactly one position action follows the first of those.
 */
package com.pritelor.push.messages.view.model;

import com.pritelor.mvi.viewmodel.MviViewModel;
import com.pritelor.push.inbox.state.InboxAction;
import com.pritelor.push.inbox.state.InboxViewState;
import com.pritelor.push.messages.view.intent.InboxIntent;
import com.pritelor.push.messaging.inbox.InboxMessageSource;

import io.reactivex.Observable;

/**
 * View model of the push inbox: a load shows the loading state, then each list of messages the
 * source delivers (or the error), then the scroll position asked for.
 */
public class MviInboxViewModel extends MviViewModel<InboxIntent, InboxViewState, InboxAction> {

    private final InboxMessageSource source;

    public MviInboxViewModel(InboxMessageSource source) {
        this.source = source;
    }

    @Override
    protected Observable<InboxAction> mapIntent(InboxIntent intent) {
        // Any intent other than Load gives a null position.
        Integer position = intent instanceof InboxIntent.Load ? ((InboxIntent.Load) intent).getPosition() : null;
        // onErrorReturn turns a failure into one ErrorAction and ends the stream, so no lists
        // follow it. publish below subscribes to the source once for both branches. With lists L1
        // and L2 and position p, the output is Loading, Data(L1), Position(p), Data(L2). If the
        // first item is an error, Position(p) still follows the ErrorAction.
        Observable<InboxAction> data = source.getMessages()
                .toObservable()
                .map(messages -> (InboxAction) new InboxAction.DataAction(messages))
                .onErrorReturn(error -> new InboxAction.ErrorAction(error));
        // the scroll position is applied once, after the first list of messages
        return data.publish(shared -> Observable.merge(shared,
                        shared.take(1).map(first -> (InboxAction) new InboxAction.PositionAction(position))))
                .startWith(new InboxAction.LoadingAction());
    }

    @Override
    protected InboxIntent getInitialIntent() {
        // The first load restores no scroll position.
        return new InboxIntent.Load(null);
    }

    @Override
    protected InboxViewState getInitialState() {
        return new InboxViewState();
    }
}
