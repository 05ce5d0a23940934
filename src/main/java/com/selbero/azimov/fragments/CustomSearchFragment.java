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

public class CustomSearchFragment extends BaseListFragment2 {

    private EventCursorAdapter adapter;
    private View loadingView;

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_custom_search, container, false);
    }

    /**
     * Returns the cursor loader for the given search text.
     */
    @Override
    protected QueryCursorLoader createLoader(int id, String arg) {
        return CachePidTable.getInstance(s()).searchEvents(s(), arg);
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);

        // set empty view
        a().setEmptyView(view.findViewById(R.id.txt_empty));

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
                CustomSearchFragment.this.search(new SearchTextEvent(s.toString()));
            }
        });

        // get wheel
        loadingView = view.findViewById(R.id.pb_loading);
    }

    @Override
    public void a(androidx.g.b.c_2<Cursor> loader) {
        // The loader's cursor is going away, so the adapter drops its reference first; the adapter
        // may not exist yet.
        if (null != adapter) {
            adapter.c(null);
        }
    }

    @Override
    public void a(androidx.g.b.c_2<Cursor> cursorLoader, Cursor cursor) {
        super.a(cursorLoader, cursor);

        // swap
        loadingView.setVisibility(View.GONE);
        adapter.c(cursor);
    }

    @Override
    protected void populateList(com.b.a.a.a_2 data) {
        adapter = new EventCursorAdapter(s(), R.layout.row_2lines, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object tag = v.getTag();
                // Only rows tagged with a CatalogEvent open details; the event is passed as a
                // serializable extra under the details key.
                if (null != tag && tag instanceof CatalogEvent) {
                    // start containerActivity
                    Bundle args = new Bundle();
                    args.putSerializable("com.selbero.azimov.fragments.PidDetails_F.EXTRA_PID_OBJ", (CatalogEvent) tag);

                    Intent i = new Intent(s(), ContainerActivity.class);
                    i.putExtras(args);
                    CustomSearchFragment.this.a(i);
                }
            }
        });
        data.a(adapter);
    }

    @Override
    public void a(CharSequence emptyMsg) {
        // The message is dropped when the fragment has no view yet.
        if (null == H()) {
            return;
        }

        ((TextView) H().findViewById(R.id.txt_empty)).setText(emptyMsg);
    }

    @Override
    public void a(boolean visible) {
        a().setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected int getLoaderId() {
        // The same id 0 is used in startLoader, so each new search replaces the running loader
        // instead of adding one.
        return 0;
    }

    @Override
    protected void startLoader(Bundle bundle) {
        loadingView.setVisibility(View.VISIBLE);
        // start loading
        G().b(0, bundle, this);
    }

    @com.g.a.h
    public void onSearchTextAvailable(SearchTextEvent event) {
        search(event);
    }
}
