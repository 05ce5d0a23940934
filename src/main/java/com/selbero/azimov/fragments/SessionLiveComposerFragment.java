/*
 * Lets the user write a message for the current session's live stream and hand it off for sending.
 * A text watcher enables the post button only while the input has text. Cancel asks for
 * confirmation only when the trimmed text is non-empty. Posting stores the trimmed text as a
 * pending message with the anonymous flag, requests a stream sync, then finishes the hosting
 * activity. onStart focuses the input and opens the keyboard; onStop asks the panes to refresh.
 */
package com.selbero.azimov.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.pritelor.config.AppConfig;
import com.pritelor.config.LocalizedStrings;
import com.selbero.azimov.R;
import com.selbero.azimov.data.bus.BusProvider;
import com.selbero.azimov.favorites.LiveStreamMessages;
import com.selbero.azimov.navigation.events.CountsChangedEvent;
import com.selbero.azimov.screen.ScreenMode;
import com.selbero.azimov.services.SessionLiveApi;
import com.selbero.azimov.util.ActivityHelper;
import com.selbero.azimov.util.Util;

public class SessionLiveComposerFragment extends BaseFragment {

    private EditText messageInput;
    private CheckBox anonymousCheckBox;

    private TextView postButton;

    private String sessionId;

    /**
     * Reads the id from navigation only on first use and caches it, so later navigation changes
     * are not seen; if navigation returns null, the lookup repeats on the next call.
     */
    private String getSessionId() {

        if (sessionId == null) {

            sessionId = getNavigation().getSessionId();
        }

        return sessionId;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.session_live_stream_composer, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // Grab the reference to the view
        messageInput = (EditText) getView().findViewById(R.id.session_live_stream_composer_edit);
        // The button is enabled while the field holds at least one character, so a single space
        // enables it.
        messageInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                postButton.setEnabled(s.length() > 0);
            }
        });

        anonymousCheckBox = (CheckBox) getView().findViewById(R.id.checkbox_anonymous);

        // Should anonymous checkbox be hidden?
        if (AppConfig.isHideAnonymousStreamMessagingCheckBox()) {
            // INVISIBLE keeps the checkbox's space in the layout. Posting still reads isChecked,
            // so a hidden box sends whatever checked state it has.
            anonymousCheckBox.setVisibility(View.INVISIBLE);
        }

        View closeButton = view.findViewById(R.id.btn_cancel);
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(
                    View v) {

                // Trimming means input made only of whitespace closes the composer without the
                // confirmation dialog.
                String messageText = messageInput.getText().toString().trim();

                if (!TextUtils.isEmpty(messageText)) {

                    // Confirm the cancelation of the message
                    DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(
                                DialogInterface dialog, int which) {

                            // Close the message
                            closeComposer();
                        }
                    };

                    // The negative button has a null listener, so "no" just dismisses the dialog
                    // and leaves the composer open with its text.
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.cancel)
                            .setMessage(R.string.session_live_stream_composer_cancel_confirm)
                            .setPositiveButton(R.string.yes, confirmListener)
                            .setNegativeButton(R.string.no, null)
                            .create().show();

                } else {

                    // Close the message
                    closeComposer();
                }
            }
        });

        // Grab the reference to the post button
        postButton = (TextView) view.findViewById(R.id.btn_post);

        // Post button text
        postButton.setText(LocalizedStrings.getLiveStreamPostText());

        // Starts disabled because the input starts empty; the watcher above re-enables it once
        // text is typed.
        postButton.setEnabled(false);
        postButton.setOnClickListener(new View.OnClickListener() {

            // The empty check repeats the watcher's rule and shows an inline error if the button
            // is ever clicked with no text.
            @Override
            public void onClick(
                    View view) {

                // Check if the message is empty
                if (TextUtils.isEmpty(messageInput.getText())) {

                    // Set error
                    messageInput.setError(getString(R.string.error_empty_message));

                } else {

                    // Post the bus count changed event
                    BusProvider.post(new CountsChangedEvent());

                    // Save the message
                    LiveStreamMessages.insertPendingMessage(
                        getAppContext(),
                        getSessionId(),
                        messageInput.getText().toString().trim(),
                        LiveStreamMessages.LiveStreamType.MESSAGE,
                        null,
                        anonymousCheckBox.isChecked()
                    );

                    // Sync the stream
                    SessionLiveApi.getInstance().syncStreamMessages(getActivity(), getSessionId());

                    // Close the composer
                    closeComposer();
                }
            }
        });
    }

    @Override
    public void onStart() {

        Util.isSlaveVisible(getActivity());

        // Set focus
        messageInput.requestFocus();

        // Set the keyboard mode
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // Show the keyboard
        Util.showKeyboard(getActivity(), messageInput);

        super.onStart();
    }

    /**
     * Close the composer
     */
    private void closeComposer() {

        // Closing finishes the whole hosting activity rather than only removing this fragment.
        ActivityHelper.finishActivity(getActivity());
    }

    @Override
    public ScreenMode getScreenMode() {
        return ScreenMode.SLAVE;
    }

    @Override
    public void onStop() {

        // The panes are refreshed after super.onStop, once this composer has stopped.
        super.onStop();

        // Refresh the screen
        Util.refreshPanes(this);

        Util.isDualPane(getActivity());
    }
}
