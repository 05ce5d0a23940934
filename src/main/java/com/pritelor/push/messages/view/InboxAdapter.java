/*
 * Diffing list adapter for push inbox rows. Rows are matched across list updates by message id.
 * Each bind fills the title, the optional subtitle, the relative sent time from
 * ResourceStringProvider and an unread mark tinted by the ColorProvider. A tap posts navigation to
 * /richpushmessage with the message id.
 */
package com.pritelor.push.messages.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;

import com.pritelor.mvi.view.DiffListAdapter;
import com.pritelor.mvi.view.ItemViewHolder;
import com.pritelor.push.inbox.badge.ColorProvider;
import com.pritelor.push.messages.inbox.model.InboxMessage;
import com.selbero.azimov.R;
import com.selbero.azimov.util.ActionDispatcher;
import com.selbero.azimov.navigation.Nav;

import java.util.List;

/**
 * Rows of the push inbox: title, subtitle, how long ago it was sent and a mark on unread
 * messages. A tap opens the message.
 */
public class InboxAdapter extends DiffListAdapter<InboxMessage> {

    private final ResourceStringProvider strings;
    private final ColorProvider unreadColor;

    public InboxAdapter(ResourceStringProvider strings, ColorProvider unreadColor) {
        this.strings = strings;
        this.unreadColor = unreadColor;
    }

    @Override
    protected DiffUtil.Callback createDiffCallback(List<? extends InboxMessage> oldList,
            List<? extends InboxMessage> newList) {
        return new DiffListAdapter.ListDiffCallback<InboxMessage>(oldList, newList) {
            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                // Identity is by id only, so the same message with a changed read flag counts as
                // the same item and is updated in place rather than removed and reinserted.
                return getOldList().get(oldItemPosition).getMessageId()
                        .equals(getNewList().get(newItemPosition).getMessageId());
            }
        };
    }

    @NonNull
    @Override
    public ItemViewHolder<InboxMessage> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_push_inbox_message, parent, false);
        return new MessageViewHolder(view);
    }

    private final class MessageViewHolder extends ItemViewHolder<InboxMessage> {
        private final TextView title;
        private final TextView subtitle;
        private final TextView date;
        private final View unread;

        MessageViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.push_inbox_title);
            subtitle = itemView.findViewById(R.id.push_inbox_subtitle);
            date = itemView.findViewById(R.id.push_inbox_date);
            unread = itemView.findViewById(R.id.push_inbox_unread);
        }

        @Override
        public void bind(final InboxMessage item) {
            title.setText(item.getTitle());
            subtitle.setText(item.getSubtitle());
            // GONE rather than INVISIBLE, so a message without a subtitle takes no space.
            subtitle.setVisibility(item.getSubtitle() == null ? View.GONE : View.VISIBLE);
            // A null sent date gives an empty text.
            date.setText(strings.formatSentDate(item.getSentDate()));
            // The colour is read from the ColorProvider on every bind, not once per holder.
            unread.setBackgroundColor(unreadColor.getColor());
            // INVISIBLE keeps the mark's space for read messages, so the texts line up across read
            // and unread rows.
            unread.setVisibility(item.isRead() ? View.INVISIBLE : View.VISIBLE);
            // Set on every bind so that a recycled row opens the message it now shows, not one it
            // showed before.
            itemView.setOnClickListener(v -> {
                Nav nav = new Nav("/richpushmessage");
                // The message id is passed as the serial of the /richpushmessage navigation.
                nav.setSerial(item.getMessageId());
                ActionDispatcher.post(nav);
            });
        }
    }
}
