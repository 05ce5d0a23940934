/*
 * Shows one message thread with its replies, lets the user append a reply and lets the author
 * delete the thread. onCreate reads the thread from MessageStore by the navigation serial and asks
 * MessageService for fresh detail, which replaces the thread when it arrives. onActivityCreated
 * builds a PsnAdapter over the thread and wires the send button, which appends the reply locally,
 * saves it and triggers a comment sync. Deleting goes through a confirmation dialog fragment
 * posted on the bus, which removes the message, finishes the activity and syncs.
 */
package com.selbero.azimov.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pritelor.analytics.events.AnalyticsEvent;
import com.pritelor.core.app.ProductBase;
import com.selbero.azimov.R;
import com.selbero.azimov.adapter.PsnAdapter;
import com.selbero.azimov.data.bus.BusProvider;
import com.selbero.azimov.data.EventItem;
import com.selbero.azimov.data.Message;
import com.selbero.azimov.data.ThemeLookup;
import com.selbero.azimov.filter.LabelledTarget;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.MessageService;
import com.selbero.azimov.storage.MessageStore;
import com.selbero.azimov.screen.ScreenMode;
import com.selbero.azimov.util.ActivityHelper;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.feedback.MessageFactory;

import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Private Social Network MESSAGE  fragment
 */

public class PrivateSocialNetworkMessageFragment extends BaseFragment {

    private RecyclerView messageList;

    private ImageView sendButton;
    private EditText commentInput;

    private MessageStore messageStore;
    /**
     * Starts as the stored copy from initStore and is replaced by the fetched thread in
     * loadThread.
     */
    private Message thread;

    private PsnAdapter repliesAdapter;

    private MessageService messageService;

    /**
     * Only the first returned message is used; an empty result keeps the stored copy. If the reply
     * comes before onActivityCreated, the adapter is later built over the updated thread.
     */
    private void loadThread() {
        messageService.fetchMessageDetail(thread.getUuid(), new MessageService.MessagesCallback() {
            @Override
            public void onMessagesLoaded(final List<Message> messages) {
                Util.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {

                        if (messages.isEmpty()) {
                            return;
                        }
                        Message container = messages.get(0);
                        if (container != null) {
                            thread = container;
                            if (repliesAdapter != null) {
                                repliesAdapter.setData(thread);
                                repliesAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
            }
        });

    }

    private void setupSendButton() {
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TextUtils.isEmpty only rejects zero-length text, so input made only of spaces is
                // still sent.
                String messageBody = commentInput.getText().toString();

                if (TextUtils.isEmpty(messageBody)) {
                    MessageFactory.forView(v)
                            .withMessage(R.string.error_psn_empty_message)
                            .show();
                } else {

                    // The reply gets a random UUID, the current time, the cached profile as author
                    // and the thread's UUID as its parent.
                    EventItem item = new EventItem(UUID.randomUUID().toString(),
                            messageBody,
                            "allowed",
                            AttendeeApi.getInstance().getCachedProfile(),
                            false,
                            new Date(),
                            false,
                            thread.getUuid(),
                            true);

                    /*
                        Append comment to topic
                     */
                    thread.addItem(item);
                    // The input is cleared only after the reply has taken its text.
                    commentInput.setText("");

                    /*
                        Save on DB
                     */
                    messageStore.save(thread, true, false);
                    // The adapter is notified after the save, then the list scrolls to the last
                    // index, so with 5 items it scrolls to position 4.
                    repliesAdapter.notifyDataSetChanged();

                    /*
                        Move to last comment
                     */
                    messageList.scrollToPosition(repliesAdapter.getItemCount() - 1);

                    //hide keyboard
                    Util.hideKeyboard(getActivity(), getView());

                    // The sync runs after the reply is stored locally.
                    MessageService.getInstance().syncComments();

                    // One analytics event is posted per sent reply, tagged with the current
                    // navigation.
                    postEvent(new AnalyticsEvent(getNavigation(), "Replied to PSN Message", null));


                }

            }
        });
    }

    private void initStore() {
        messageStore = new MessageStore();
        // The navigation serial is the store key; every later use of thread needs the store to
        // hold this message.
        thread = messageStore.getMessage(getNavigation().getSerial());
    }

    @Override
    public void onDestroyView() {
        messageService = null;
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_private_social_network_message, container, false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Clearing first drops any items already in the menu before super and the delete action
        // add theirs.
        menu.clear();
        super.onCreateOptionsMenu(menu, menuInflater);

        // The delete action appears only when the current attendee wrote the thread.
        if (thread.getAuthorId() == AttendeeApi.getInstance().getAttendeeId()) {
            // Item id 13 must match the check in onOptionsItemSelected.
            MenuItem deleteAction = menu.add(Menu.NONE, 13, 0, R.string.menu_delete);
            Drawable deleteIcon = getResources().getDrawable(R.drawable.icon_delete);
            ThemeLookup.applyTint(getAppContext(), deleteIcon, R.color.actionbar_icon);
            deleteAction.setIcon(deleteIcon);
            deleteAction.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        messageList = (RecyclerView) view.findViewById(R.id.rv_content);
        sendButton = (ImageView) view.findViewById(R.id.bn_send);
        commentInput = (EditText) view.findViewById(R.id.et_comment);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 13) {
            DialogFragment dialogfragment = new DeleteMessageDialogFragment();
            Bundle arguments = new Bundle();
            arguments.putString("arg_uuid", thread.getUuid());
            dialogfragment.setArguments(arguments);
            // The dialog is not shown here; it is posted on the bus with the "delete_message"
            // label for a subscriber to display.
            BusProvider.post(new LabelledTarget(dialogfragment, "delete_message"));
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        initStore();
        messageService = MessageService.getInstance();
        // loadThread needs messageService and thread, so it must follow initStore and getInstance.
        loadThread();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getAppContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        messageList.setLayoutManager(layoutManager);
        messageList.setHasFixedSize(true);

        // The adapter starts with the thread as it is now; loadThread later swaps data in through
        // setData.
        repliesAdapter = new PsnAdapter(thread, getActivity());
        messageList.setAdapter(repliesAdapter);

        setupSendButton();
    }

    /**
     * A static nested DialogFragment can be recreated by the framework without the outer fragment,
     * so it receives the UUID through its arguments.
     */
    public static class DeleteMessageDialogFragment extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return (new AlertDialog.Builder(getActivity())).setTitle(R.string.psn_dialog_delete_title).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int id) {
                    MessageStore messageStore = new MessageStore();
                    String uuid = getArguments().getString("arg_uuid");
                    messageStore.delete(uuid);
                    // Deletion is local and the hosting activity is closed before the detail sync
                    // and the analytics event run.
                    ActivityHelper.finishActivity(getActivity());

                    MessageService.getInstance().syncMessageDetails();
                    ProductBase.getInstance().getAnalytics().track(new AnalyticsEvent("/psn_message", "Deleted PSN Message", null));

                }

            }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }

            }).create();
        }
    }


    @Override
    public ScreenMode getScreenMode() {
        // SLAVE mode pairs this detail screen with the MASTER feed screen.
        return ScreenMode.SLAVE;
    }


}
