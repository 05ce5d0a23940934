/*
 * Provides the search text field and posts its text on the event bus as a SearchQuery after a
 * debounce delay. Each edit, or the IME search action when live search is off, cancels any pending
 * message with what 0 and queues a new one delayed by the configured number of seconds. The
 * handler posts the query only while the activity is alive and not finishing. The arguments set
 * the hint, whether to search on every change, and an optional navigation URI whose stored query
 * fills the field when nothing has been typed yet. Pausing hides the keyboard and drops any
 * pending search.
 */
package com.selbero.azimov.fragments;


import com.selbero.azimov.R;
import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pritelor.config.AppConfig;
import com.selbero.azimov.data.EventHub;
import com.selbero.azimov.navigation.Nav;
import com.selbero.azimov.util.Util;

public class SearchBarFragment extends androidx.fragment.app.Fragment {

    /**
     * This arguments key for the hint is written by newInstance and read in onCreate.
     */
    public static String searchHintKey = "com.selbero.azimov.fragments.Search_Bar_F.EXTRA_SEARCH_HINT";

    public EditText searchEdit;

    /**
     * Makes sure the field takes focus and shows the keyboard only on the first resume of this
     * instance.
     */
    private boolean focusRequested;

    /**
     * Sizes are in sp: 15 while the field is empty and shows the hint, and 18 (largeTextSize) once
     * it has text.
     */
    private final int smallTextSize = 15;

    private final int largeTextSize = 18;

    private String hint = "";

    /**
     * Defaults to true; the EXTRA_SEARCH_ON_TEXT_CHANGE argument can turn it off so that only the
     * IME search action triggers a search.
     */
    private boolean searchOnTextChange = true;

    private final long delayMillis;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
     * handleMessage runs on that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // get activity
            final androidx.fragment.app.FragmentActivity activity = getActivity();

            // on avoid after destroying
            if (activity == null || activity.isFinishing()) {
                return;
            }

            // handle according to message
            switch (msg.what) {
                // What 0 is the only message sent; obj carries the term string captured by
                // scheduleSearch.
                case 0:
                    final String query = (String)msg.obj;
                    // Queries are posted as BaseSearchListFragment.SearchQuery; SearchResultsFragment
                    // receives them in onSearchTextAvailable.
                    EventHub.BusProvider.getBus().post(new BaseSearchListFragment.SearchQuery(query));
                    break;
            }
        }
    };

    private Nav navigation;

    /**
     * Updated only with non-empty text, so clearing the field keeps the previous term here.
     */
    private String lastQuery = "";

    public static SearchBarFragment newInstance(String hint) {
        final SearchBarFragment f = new SearchBarFragment();
        final Bundle args = new Bundle();
        args.putString(searchHintKey, hint);
        f.setArguments(args);
        return f;
    }

    {
        // The config value is in seconds and is converted to milliseconds, for example 0.5 gives
        // 500; the cast drops any fraction of a millisecond.
        delayMillis = (long)(AppConfig.getSearchAutomaticExecutionDelay() * 1000);
    }

    /**
     * The stored navigation query is used only while lastQuery is empty, so text already typed
     * wins. setText may also trigger the watcher, but scheduleSearch drops any pending message
     * first, so only one search is left queued.
     */
    private void restoreQuery() {
        final Nav nav = getNavigation();
        if (TextUtils.isEmpty(lastQuery) && nav != null) {
            lastQuery = nav.getSearchQuery();
        }
        searchEdit.setText(lastQuery);
        scheduleSearch();

    }

    /**
     * Removing pending messages first means that only the text present after a quiet spell of
     * delayMillis is posted; typing "a" and then "ab" within the delay sends only "ab".
     */
    private void scheduleSearch() {
        // get the last term
        String term = this.searchEdit.getText().toString();

        // this always constructs a message, but handling depends on if/how the
        // message is added to the message queue
        handler.removeMessages(0);
        Message msg = Message.obtain(handler, 0, term);
        handler.sendMessageDelayed(msg, delayMillis);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!focusRequested) {
            focusRequested = true;
            searchEdit.requestFocus();
            Util.showKeyboard(getActivity(), searchEdit);
        }
    }

    @Override
    public void onPause() {
        // Dropping the pending message stops a queued query from being posted while the fragment
        // is paused; it is not re-queued on resume.
        Util.hideKeyboard(getActivity(), getView());
        handler.removeMessages(0);
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_searchbar, container, false);
    }

    /**
     * Built lazily from the "navigation" URI argument; it stays null when there are no arguments
     * or no URI, and the lookup is tried again on the next call.
     */
    protected Nav getNavigation() {
        if (navigation == null) {
            final Bundle args = getArguments();
            if (args != null) {
                final Uri uri = args.getParcelable("navigation");
                if (uri != null) {
                    navigation = new Nav(uri);
                }
            }

        }
        return navigation;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        if (args != null && args.containsKey("com.selbero.azimov.fragments.Search_Bar_F.EXTRA_SEARCH_ON_TEXT_CHANGE")) {
            searchOnTextChange = args.getBoolean("com.selbero.azimov.fragments.Search_Bar_F.EXTRA_SEARCH_ON_TEXT_CHANGE");
        }

        if (args != null && args.containsKey(searchHintKey)) {
            hint = args.getString(searchHintKey);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Needs the view from onCreateView; the field starts at the small size that matches its
        // empty state.
        this.searchEdit = (EditText)getView().findViewById(R.id.search_edit);
        searchEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, smallTextSize);
        this.searchEdit.setHint(hint);

        // request focus to start
        this.searchEdit.requestFocus();

        // handle text change event
        if (searchOnTextChange) {
            this.searchEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // An empty field still schedules a search, so clearing the text posts an empty
                    // query.
                    if (s.length() == 0) {
                        searchEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, smallTextSize);
                    }
                    else {
                        searchEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, largeTextSize);
                        lastQuery = s.toString();
                    }
                    scheduleSearch();
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }

        // set done action for "enter" key
        this.searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // under following conditions, we don't handle the action
                if (actionId != EditorInfo.IME_ACTION_SEARCH) {
                    return false;
                }

                // hide keyboard & we are done
                Util.hideKeyboard(getActivity(), getView());

                // schedule it only if we're not searching on text change
                if (!searchOnTextChange) {
                    scheduleSearch();
                }

                // swallow event
                return true;
            }
        });

        ((ImageButton)getView().findViewById(R.id.search_clear)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A first tap clears the text; a tap on an already empty field pops the back stack (getFragmentManager().popBackStack()).
                if (searchEdit != null && searchEdit.getText().toString().equals("")) {
                    getFragmentManager().popBackStack();
                }
                else {
                    searchEdit.setText("");
                }
            }
        });
        // Called after the listeners are attached, so the restored text passes through the same
        // watcher and scheduling.
        restoreQuery();
    }
}
