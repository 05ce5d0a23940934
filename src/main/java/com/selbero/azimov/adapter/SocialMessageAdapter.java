package com.selbero.azimov.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.selbero.azimov.R;
import com.selbero.azimov.data.Message;
import com.selbero.azimov.data.UserPrefs;
import com.selbero.azimov.menu.AttendeeLoader;
import com.selbero.azimov.util.HashtagSpans;
import com.selbero.azimov.viewholder.PsnMessageViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the social message list; binding a row can report the last seen message to the
 * listener.
 */
public class SocialMessageAdapter extends RecyclerView.Adapter {

    private String eventKey;
    List<Message> messages = new ArrayList<>();

    private AttendeeLoader listener;

    /**
     * Report the last seen message to the listener
     */
    private void updateLastSeen(String msgUuid, int position) {
        // The stored id is kept per event, with a key suffix derived from eventKey.
        String lastSeenMsgUuid =
            UserPrefs.getDefault().getString("last_social_message_id" +
                                             HashtagSpans.suffix(eventKey), "");
        if (listener != null) {

            // A message that is not the stored last seen one is skipped,
            // except on the last row, which falls back on the stored
            // latest message id
            if (!lastSeenMsgUuid.equals(msgUuid)) {
                // On the last row the stored latest message id is used instead, so reaching the
                // end of the list still reports something.
                if (position == getItemCount() - 1) {
                    msgUuid =
                        UserPrefs.getDefault().getString(HashtagSpans.lastMessageKey(eventKey), "");
                }
                else {
                    msgUuid = null;
                }
            }
            // An empty or null id never triggers a search.
            if (!TextUtils.isEmpty(msgUuid)) {
                listener.searchAsync(msgUuid);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                                          int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((PsnMessageViewHolder) holder, position);
    }

    /**
     * Assign the listener
     */
    public void setListener(AttendeeLoader fragment) {
        this.listener = fragment;
    }

    /**
     * Bind a view item
     *
     * @param holder   the view holder
     * @param position the position
     */
    public void bindItem(PsnMessageViewHolder holder, final int position) {
        // The holder is bound before the last seen check, so the row shows even if the lookup is
        // skipped.
        Message message = messages.get(position);
        holder.bind(message);
        updateLastSeen(message.getUuid(), position);
    }

    /**
     * Assign an event key
     *
     * @param key the key
     */
    public void setEventKey(String key) {
        this.eventKey = key;
    }

    /**
     * Bind the data
     *
     * @param data the data
     */
    public void setMessages(List<Message> data) {
        // The list is held as given, not copied, so later changes by the caller show up only after
        // another notify.
        this.messages = data;
        notifyDataSetChanged();
    }

    /**
     * Create a view holder
     *
     * @param parent   parent group
     * @param viewType the view type
     * @return instance of {@link PsnMessageViewHolder}
     */
    public PsnMessageViewHolder createHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view =
            inflater.inflate(R.layout.social_message, parent,
                                    false);

        return new PsnMessageViewHolder(view);
    }

}
