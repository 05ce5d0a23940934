/*
 * Shows a list of matches whose content, header, bottom bar and empty view all come from a
 * presenter that each subclass supplies. The presenter is built in onCreate, the list view is
 * found in onViewCreated, and onActivityCreated then wires the presenter into the view. The list
 * view's resume and pause follow the fragment's start and stop, and the presenter reference is
 * dropped in onDestroy.
 */
package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selbero.azimov.R;
import com.selbero.azimov.screen.ScreenMode;
import com.pritelor.library.feature.matches.MatchListPresenter;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.BottomBarUtils;
import com.selbero.azimov.view.AzimovAdListView;
import com.selbero.azimov.view.BottomBarView;

public abstract class TagMatchesFragment extends BaseFragment {

    protected MatchListPresenter presenter;

    /**
     * The list view
     */
    protected AzimovAdListView<BaseAdapter> listView;

    @Override
    public void onDestroy() {
        this.presenter = null;

        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tag_matches, container, false);
    }

    /**
     * Called only from onCreate, before any view exists, so an implementation must not depend on
     * getView().
     */
    protected abstract MatchListPresenter createPresenter();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView = (AzimovAdListView) view.findViewById(R.id.lv_matches);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The presenter is built before the view-dependent setup in onActivityCreated(), which attaches it and
        // reads its adapter.
        this.presenter = createPresenter();
    }

    /**
     * Needs both presenter and listView, so it only works after onCreate and onViewCreated have
     * run.
     */
    protected void setupEmptyView() {
        View emptyView = this.presenter.getEmptyView();

        this.listView.setEmptyView(emptyView);
    }

    protected void addHeader(View view) {
        // A null view is ignored and the presenter gets no header layout.
        if (view != null) {
            ViewGroup headerLayout = (ViewGroup) view.findViewById(R.id.layout_header);
            this.presenter.bindHeader(headerLayout);
        }
    }

    protected void addBottomBar(View view) {
        // A null view is ignored and the presenter gets no bottom bar.
        if (view != null) {
            BottomBarView bottomBar = BottomBarUtils.findBottomBar(view, R.id.bbv_bottom_bar);
            this.presenter.setBottomBar(bottomBar);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View view = getView();

        // Without a view, nothing is attached or bound and the list keeps no adapter.
        if (view == null) {
            return;
        }

        AttendeeApi.getInstance().hasDb();

        attachListener(this.presenter, savedInstanceState);

        addHeader(view);
        addBottomBar(view);

        // Set after the header and bottom bar are bound, using whatever adapter the presenter
        // holds at this point.
        this.listView.setAdapter(this.presenter.getAdapter());

        setupEmptyView();
    }

    @Override
    public void onStart() {
        super.onStart();

        // listView is null until onViewCreated has run, so it is guarded here and in onStop.
        if (listView != null) {
            listView.resume();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (listView != null) {
            listView.pause();
        }
    }

    @Override
    public ScreenMode getScreenMode() {
        return ScreenMode.MASTER;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
