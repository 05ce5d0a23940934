/*
 * Contract between a match list fragment and its presenter. The fragment gets the adapter, the
 * empty view, the header and the bottom bar from the presenter, and forwards each lifecycle
 * callback and the back press to it. The Bundle methods let the presenter save and restore its
 * state when the fragment is recreated.
 */
package com.pritelor.library.feature.matches;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selbero.azimov.interfaces.LifecycleListener;
import com.selbero.azimov.view.BottomBarView;

/**
 * Presenter of a matches list screen: it supplies the list adapter, the header, the bottom bar and
 * the empty view, and follows the hosting fragment's lifecycle.
 */
public interface MatchListPresenter extends LifecycleListener {
    BaseAdapter getAdapter();

    View getEmptyView();

    void bindHeader(ViewGroup container);

    void setBottomBar(BottomBarView bottomBarView);

    void clearSelection();

    void onCreate(Bundle savedInstanceState);

    void onSaveInstanceState(Bundle savedInstanceState);

    void onRestoreInstanceState(Bundle savedInstanceState);

    void onStart();

    void onStop();

    void onResume();

    void onPause();

    void onDestroy();

    boolean onBackPressed();
}
