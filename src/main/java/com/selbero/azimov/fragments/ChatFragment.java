/*
 * Base for a chat screen where subclasses supply the adapter, the posting of a message, the
 * refresh and the empty-message error text. onViewCreated finds the message field and send button.
 * restoreState then builds the adapter, binds the send button and pins the list to its newest row.
 * It also keeps the soft keyboard hidden on the hosting window, starts the cursor loader and
 * refreshes. Each sent message restarts the loader and refreshes again so the new row can appear.
 */
package com.selbero.azimov.fragments;

import android.app.Dialog;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.adapter.RowAdapter;
import com.selbero.azimov.common.DrawableTint;
import com.selbero.azimov.util.Util;

/**
 * Fragment for sending and receiving chat messages.
 */
public abstract class ChatFragment extends CheckableListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Created in restoreState and null before that, which onLoaderReset checks for.
     */
    private RowAdapter adapter;

    private EditText messageField;

    private Button sendButton;

    /**
     * Sends the given message.
     */
    protected abstract void postMessage(String message);

    /**
     * Create and return new adapter for this fragment
     */
    protected abstract RowAdapter createAdapter();

    /**
     * Refreshes the chat data.
     */
    protected abstract void refresh();

    /**
     * Returns the string resource id of the error shown when the messageField is empty
     */
    protected abstract int getEmptyErrorResId();

    /**
     * Sets up the send button so that a click sends the trimmed text of the messageField.
     */
    protected void setupSendButton() {
        // Without a view the button found in onViewCreated may not exist, so binding is skipped.
        if (getView() == null) {
            return;
        }

        sendButton.setOnClickListener(view -> onSendClicked(view));
    }

    /**
     * On send message call
     */
    private void onSendClicked(View v) {
        // Trimming makes a message of only spaces count as empty, so it gets the error instead of
        // being sent.
        String message = messageField.getText().toString().trim();

        if (TextUtils.isEmpty(message)) {
            messageField.setError(getString(getEmptyErrorResId()));
        } else {
            Util.hideKeyboard(getActivity(), v.getWindowToken());
            messageField.setText("");
            sendMessage(message);
        }
    }

    private boolean onRefreshClicked(MenuItem item) {
        refresh();
        // Returning true marks the menu click as handled.
        return true;
    }

    /**
     * Starts the loader.
     */
    protected void startLoader() {
        // restartLoader drops any existing loader with id 0 and starts a new query, so the list
        // picks up fresh data each time.
        getLoaderManager().restartLoader(0, null, this);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        Drawable drawable = ContextCompat.getDrawable(Controller.getContext(), R.drawable.ic_action_refresh);
        DrawableTint.tint(getAppContext(), drawable, R.color.actionbar_icon);
        MenuItemCompat.setShowAsAction(menu.add(R.string.refresh).setIcon(drawable)
                .setOnMenuItemClickListener(item -> onRefreshClicked(item)), 2);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        messageField = (EditText) view.findViewById(R.id.edit_text_message);
        sendButton = (Button) view.findViewById(R.id.btn_send);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (adapter != null) {
            // Clearing the cursor on reset stops the adapter from holding a cursor the loader is
            // about to release.
            adapter.swapCursor(null);
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // swapCursor, unlike changeCursor, leaves the old cursor open.
        adapter.swapCursor(data);

        showProgress(true);
    }

    @Override
    protected void restoreState(Bundle savedState) {
        super.restoreState(savedState);

        adapter = createAdapter();
        setupSendButton();
        ListView listView = getListView();

        listView.setAdapter(adapter);

        // Stacking from the bottom with always-scroll transcript mode keeps the newest message in
        // view as rows arrive.
        listView.setStackFromBottom(true);
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        listView.getAdapter().registerDataSetObserver(
                new DataSetObserver() {
                    @Override
                    public void onChanged() {
                        super.onChanged();
                        // On every data change the last row is selected; with an empty adapter the
                        // position passed is -1.
                        getListView().setSelection(getListView().getAdapter().getCount() - 1);
                    }
                }
        );

        Window window;
        // When the fragment is shown as a dialog, the dialog's window gets the soft input mode;
        // otherwise the activity's window does.
        Dialog dialog = Util.getDialog(this);
        if (dialog != null) {
            window = dialog.getWindow();
        } else {
            window = getActivity().getWindow();
        }

        if (window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }

        startLoader();
        refresh();
    }

    protected void sendMessage(String message) {
        // After posting, the loader is restarted and refresh runs so the list queries again and
        // can show the new message.
        postMessage(message);
        startLoader();
        refresh();
    }
}
