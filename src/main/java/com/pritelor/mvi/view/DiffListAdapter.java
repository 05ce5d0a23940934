/*
 * Keeps a RecyclerView adapter's items in step with new lists by computing a DiffUtil diff off the
 * main thread and applying it on the main thread. submitList builds a diff callback from the
 * current and new lists, turns it into a DiffResult on the computation scheduler, and on the main
 * thread swaps in the new list and dispatches the change notifications. A counter shared between
 * calls lets only the latest submission take effect, so an older diff that finishes late cannot
 * overwrite a newer list.
 */
package com.pritelor.mvi.view;

import android.annotation.SuppressLint;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public abstract class DiffListAdapter<VM> extends RecyclerView.Adapter<ItemViewHolder<VM>> {

    /**
     * Subclasses still have to supply areItemsTheSame. Content equality here is a null-safe equals
     * on the two items.
     */
    public abstract static class ListDiffCallback<VM> extends DiffUtil.Callback {

        private final List<VM> oldList;

        private final List<VM> newList;

        @Override
        public int getOldListSize() {
            return this.getOldList().size();
        }

        @Override
        public int getNewListSize() {
            return this.getNewList().size();
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            return Intrinsics.areEqual(this.getOldList().get(oldItemPosition), this.getNewList().get(newItemPosition));
        }

        /**
         * For an item whose contents changed, the new item itself is handed to the adapter as the
         * change payload.
         */
        @Override
        public Object getChangePayload(int oldItemPosition, int newItemPosition) {
            return this.getNewList().get(newItemPosition);
        }

        protected List<VM> getOldList() {
            return oldList;
        }

        protected List<VM> getNewList() {
            return newList;
        }

        public ListDiffCallback(List<? extends VM> oldList, List<? extends VM> newList) {
            super();
            this.oldList = (List) oldList;
            this.newList = (List) newList;
        }
    }

    private List<? extends VM> items;

    /**
     * Counts calls to submitList; only the diff of the latest call is applied.
     */
    private int latestSubmission;

    protected abstract DiffUtil.Callback createDiffCallback(List<? extends VM> oldList, List<? extends VM> newList);

    @SuppressLint("CheckResult")
    public Completable submitList(final List<? extends VM> list) {
        // This number is taken on the calling thread before any async work. The callback below
        // also captures the current items at this moment, so the diff is always against the list
        // shown at call time.
        final int submission = ++this.latestSubmission;
        // share lets the internal subscriber below and the returned Completable use one diff
        // computation instead of running it twice.
        Observable updates = Observable.just(this.createDiffCallback(this.getItems(), list)).map(DiffResultMapper.INSTANCE).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).share();
        updates.subscribe(new Consumer<DiffUtil.DiffResult>() {
            public final void dispatchUpdates(DiffUtil.DiffResult result) {
                // A later submitList has raised the counter, so this result is dropped without
                // touching the items. For example, calls 1 and 2 made in quick order leave
                // latestSubmission at 2, and result 1 is ignored.
                if (submission != DiffListAdapter.this.latestSubmission) {
                    return;
                }
                // The list is replaced before dispatching so that getItemCount and binding see the
                // new items while the notifications are handled.
                DiffListAdapter.this.setItems(list);
                result.dispatchUpdatesTo(DiffListAdapter.this);
            }

            @Override
            public void accept(DiffUtil.DiffResult result) {
                this.dispatchUpdates(result);
            }
        });
        return updates.ignoreElements();
    }

    @Override
    public void onBindViewHolder(ItemViewHolder<VM> holder, int position) {
        holder.bind(this.getItems().get(position));
    }

    @Override
    public int getItemCount() {
        return this.getItems().size();
    }

    protected List<VM> getItems() {
        return (List) this.items;
    }

    protected void setItems(List<? extends VM> items) {
        this.items = items;
    }

    public DiffListAdapter() {
        super();
        // Starts empty, so getItemCount is 0 and the first submitList diffs against an empty list.
        this.items = CollectionsKt.emptyList();
    }
}
