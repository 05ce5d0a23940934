package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.selbero.azimov.R;
import com.selbero.azimov.util.ViewUtils;

/**
 * A fragment using the {@code dialog_listview_checkable} layout, which includes a list view with id
 * {@code android.R.id.list} and an empty progress view with id {@code empty_progress}
 */
public abstract class CheckableListFragment extends NavigableFragment {
    private View emptyProgressView;
    private View listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_listview_checkable, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emptyProgressView = view.findViewById(R.id.empty_progress);
        listView = view.findViewById(android.R.id.list);
    }

    /**
     * Sets a new list adapter
     *
     * @param adapter Adapter
     */
    protected void setListAdapter(ListAdapter adapter) {
        getListView().setAdapter(adapter);
    }

    /**
     * Looks the list up in the live view on every call, so this throws if called before the view
     * exists or after it is destroyed.
     */
    public ListView getListView() {
        return (ListView) getView().findViewById(android.R.id.list);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Styling is skipped when the inflated layout has no list with id android.R.id.list.
        if (getListView() != null) {
            ViewUtils.styleListView(getActivity(), getListView(), true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the adapter when the view goes away so the list no longer references it.
        if (getListView() != null)
            setListAdapter(null);
    }

    /**
     * Toggles between the progress view and the list
     * @param contentReady true to show the list, false to show the progress view
     */
    public void showProgress(boolean contentReady) {
        // Does nothing until the view has been created and both views were found.
        if (emptyProgressView != null && listView != null) {
            View visibleView;
            // The view being hidden is set GONE first, then the other is made visible, so exactly
            // one of the two shows.
            if (!contentReady) {
                listView.setVisibility(View.GONE);
                visibleView = emptyProgressView;
            }
            else {
                emptyProgressView.setVisibility(View.GONE);
                visibleView = listView;
            }
            visibleView.setVisibility(View.VISIBLE);
        }
    }

}
