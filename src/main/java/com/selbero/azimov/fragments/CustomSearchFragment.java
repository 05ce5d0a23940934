/*
 * Runs a free-text event search against the local cache and shows the matches in a list. Each
 * change in the search field, or a SearchQuery posted on the Otto bus, goes to onQueryChanged in
 * the base class. restartLoader shows the progress wheel and restarts loader 0, whose cursor comes
 * from CachePidTable.searchEvents. onLoadFinished hides the wheel and hands the cursor to the
 * adapter built in setupAdapter, and tapping a row opens ContainerActivity for that event.
 */
package com.selbero.azimov.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.ContainerActivity;
import com.selbero.azimov.data.CatalogEvent;
import com.selbero.azimov.cache.db.CachePidTable;
import com.selbero.azimov.multievent.EventCursorAdapter;
import com.selbero.azimov.util.QueryCursorLoader;

public class CustomSearchFragment extends BaseSearchListFragment {

    /**
     * Created in setupAdapter. onLoadFinished uses it without a null check, so setupAdapter must
     * run before the first load finishes.
     */
    private EventCursorAdapter adapter;
    /**
     * Set in onViewCreated. restartLoader and onLoadFinished both use it, so a load must not start
     * before the view exists.
     */
    private View loadingView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_custom_search, container, false);
    }

    /**
     * Returns the cursor loader for the given search text.
     */
    @Override
    protected QueryCursorLoader createLoader(int id, String arg) {
        // The anonymous subclass overrides loadInBackground, so the query runs on the loader's
        // background thread and never reads the database or selection values given to the
        // constructor. arg is the raw search text: typing "key" queries searchEvents with "key".
        return new QueryCursorLoader(getActivity(), (net.sqlcipher.database.SQLiteDatabase) null, null, null) { @Override public Cursor loadInBackground() { return CachePidTable.getInstance(getContext()).searchEvents(getContext(), arg); } };
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // set empty view
        getListView().setEmptyView(view.findViewById(R.id.txt_empty));

        // add text change listener
        ((EditText) view.findViewById(R.id.txt_search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // restart with the new query
                CustomSearchFragment.this.onQueryChanged(new SearchQuery(s.toString()));
            }
        });

        // get wheel
        loadingView = view.findViewById(R.id.pb_loading);
    }

    @Override
    public void onLoaderReset(androidx.loader.content.Loader<Cursor> loader) {
        if (null != adapter) {
            // Passing null here lets the loader release its cursor without the list still reading
            // from it. The null check covers a reset that comes before setupAdapter has run.
            adapter.changeCursor(null);
        }
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Cursor> cursorLoader, Cursor cursor) {
        super.onLoadFinished(cursorLoader, cursor);

        // swap
        loadingView.setVisibility(View.GONE);
        adapter.changeCursor(cursor);
    }

    @Override
    protected void setupAdapter(com.commonsware.cwac.merge.MergeAdapter data) {
        // Rows carry their CatalogEvent in the view tag. A click on a row whose tag is null or of
        // any other type is ignored.
        adapter = new EventCursorAdapter(getActivity(), R.layout.row_2lines, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object tag = v.getTag();
                if (null != tag && tag instanceof CatalogEvent) {
                    // start containerActivity
                    Bundle args = new Bundle();
                    // ContainerActivity receives the event as a serializable extra under this
                    // fixed key, so the key must match whatever reads the extra there.
                    args.putSerializable("com.selbero.azimov.fragments.PidDetails_F.EXTRA_PID_OBJ", (CatalogEvent) tag);

                    Intent i = new Intent(getActivity(), ContainerActivity.class);
                    i.putExtras(args);
                    CustomSearchFragment.this.startActivity(i);
                }
            }
        });
        data.addAdapter(adapter);
    }

    @Override
    public void setEmptyText(CharSequence emptyMsg) {
        // This can be called before onViewCreated or after the view is gone. Without a view there
        // is no empty text to set, so the call is dropped.
        if (null == getView()) {
            return;
        }

        ((TextView) getView().findViewById(R.id.txt_empty)).setText(emptyMsg);
    }

    @Override
    public void setListShown(boolean visible) {
        // INVISIBLE, unlike GONE, keeps the list's space in the layout while it is hidden.
        getListView().setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected int getMinQueryLength() {
        // No minimum: every query, even an empty one, is searched (the loader id 0 in
        // restartLoader makes each new search replace the running loader).
        return 0;
    }

    @Override
    protected void restartLoader(Bundle bundle) {
        // The wheel is shown before each restart. onLoadFinished is the only place in this class
        // that hides it again.
        loadingView.setVisibility(View.VISIBLE);
        // start loading
        getLoaderManager().restartLoader(0, bundle, this);
    }

    /**
     * Search text posted on the Otto bus takes the same path as text typed into the field.
     */
    @com.squareup.otto.Subscribe
    public void onSearchTextAvailable(SearchQuery event) {
        onQueryChanged(event);
    }
}
