/*
 * Shows one social message and its comments in a RecyclerView. Position 0 is the message itself,
 * drawn by PsnMainViewHolder, and every later position is one of the message's items, drawn by
 * CommentViewHolder at index position minus one. Both holders read the adapter's shared data field
 * each time they bind, so after setData every later bind shows the new message. Taps become events
 * posted through ActionDispatcher, such as an attendee profile or the image viewer. Tapping a list
 * of several likers instead posts a picker dialog through BusProvider.
 */
package com.selbero.azimov.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.component.EllipseContent;
import com.selbero.azimov.data.EventAttendee;
import com.selbero.azimov.data.EventItem;
import com.selbero.azimov.data.bus.BusProvider;
import com.selbero.azimov.data.Message;
import com.selbero.azimov.data.ThemeLookup;
import com.selbero.azimov.filter.LabelledTarget;
import com.selbero.azimov.navigation.Nav;
import com.selbero.azimov.navigation.Picture;
import com.selbero.azimov.util.ActionDispatcher;
import com.selbero.azimov.util.HashtagSpans;
import com.selbero.azimov.util.ImageUtils.ImageLoader;
import com.selbero.azimov.util.ViewUtils.PlaceholderType;
import com.selbero.azimov.view.AzimovTextView;
import com.selbero.azimov.view.EllipseFlowLayout;
import com.selbero.azimov.view.LikeView;

import java.util.ArrayList;
import java.util.List;

public class PsnAdapter extends RecyclerView.Adapter {

    private Message data;
    private Activity activity;

    public PsnAdapter(Message msg,Activity activity) {
        this.data = msg;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {

        // Adds one row for the main message at position 0, so a message with no items still shows
        // a single row; data must not be null here.
        return data.getItemCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the main message and type 1 is a comment; createHolder picks the layout and
        // holder from these same two values.
        if (position == 0) {
            return 0;
        }

        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder only ever returns BaseViewHolder subclasses.
        bindItem((BaseViewHolder) holder, position);
    }

    public void bindItem(BaseViewHolder viewHolder, int position) {
        viewHolder.bind(position);
    }

    public void setData(Message data) {
        // Nothing is notified here; the caller must refresh the list for the new message to
        // appear.
        this.data = data;
    }

    public BaseViewHolder createHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Any viewType other than 0 gets the comment layout and holder.
        if (viewType == 0) {

            View view = inflater
                                .inflate(R.layout.view_psn_main,
                                    parent,
                                    false);

            return new PsnMainViewHolder(view);
        }
        else {
            View view = inflater
                                .inflate(
                                    R.layout.social_message_comment,
                                    parent,
                                    false);

            return new CommentViewHolder(view);
        }

    }
    /**
     * Subclasses read the adapter's data field when they bind rather than keeping a copy, so a
     * bind after setData uses the new message.
     */
    protected abstract class BaseViewHolder extends RecyclerView.ViewHolder {

        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void bind(int position);

    }

    private class PsnMainViewHolder extends BaseViewHolder {

        private final TextView messageView;
        private final View headerView;
        private final TextView nameView;
        private final EllipseFlowLayout likedUsersView;
        private final ImageView thumbView;
        private final ImageView pictureView;
        private final TextView timeView;
        private final LikeView likeView;

        public PsnMainViewHolder(View itemView) {
            super(itemView);
            messageView =
                (TextView) itemView.findViewById(R.id.tv_message);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            likedUsersView =
                (EllipseFlowLayout) itemView
                                        .findViewById(R.id.efl_liked_users);
            thumbView = (ImageView) itemView.findViewById(R.id.riv_thumb);
            pictureView =
                (ImageView) itemView.findViewById(R.id.iv_picture);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            likeView = (LikeView) itemView.findViewById(R.id.lv_icon);
            headerView =
                itemView.findViewById(R.id.rl_attendee_header);
        }

        private void bindMessage() {
            // linkifyHashtags builds spans from the message, and LinkMovementMethod is what lets
            // those spans react to taps inside the TextView.
            SpannableString message = HashtagSpans.linkifyHashtags(data);
            messageView.setMovementMethod(LinkMovementMethod.getInstance());
            messageView.setText(message);
        }

        private void setupLikeView() {
            // Liked names wrap over at most two lines. The ellipse view defined below shows
            // whatever size it is handed followed by a plus sign, so a size of 5 reads "5+".
            likedUsersView.setMaxLines(2);

            likedUsersView.setEllipseView(new EllipseContent() {

                // A single text view is created for this ellipse content and reused, which is why
                // getView sets its colour again each time it is called.
                TextView textView = new AzimovTextView(activity);

                @Override
                public View getView() {
                    textView
                        .setTextColor(ThemeLookup
                                            .getColorResource(activity,
                                                R.color.psn_like_text_color));
                    return textView;
                }

                @Override
                public void setEllipseSize(int size) {
                    textView.setText(size + "+");
                }
            });
            // Tapping the name list opens the single liker's profile or the liker picker; see
            // likeClickListener.
            likedUsersView.setOnClickListener(likeClickListener);
            likeView.setMessage(data);
            // The like view gets the message first; each tap on it then rebuilds the liker names
            // from data.getLikers().
            likeView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    populateLikedUsers();
                }
            });
        }

        private void populateLikedUsers() {
            // Cleared first because holders are recycled and every call appends new views.
            likedUsersView.removeAllViews();
            List<Message.Attendee> likers = data.getLikers();
            if (likers.size() > 0) {
                for (int i = 0; i < likers.size(); ++i) {
                    String likeUsername = likers.get(i).name;
                    if (i > 0)
                        likeUsername += ",";

                    TextView tv = new AzimovTextView(Controller.getContext());
                    tv
                        .setTextColor(ThemeLookup.getColorResource(activity,
                            R.color.psn_like_text_color));
                    tv.setText(likeUsername);
                    likedUsersView.addView(tv);
                }
            }
            else {
                // With no likers, one placeholder text is shown in place of names.
                TextView tv = new AzimovTextView(Controller.getContext());
                tv
                    .setTextColor(ThemeLookup
                                        .getColorResource(activity,
                                            R.color.psn_like_text_color));
                tv.setText(R.string.psn_no_likes);
                likedUsersView.addView(tv);
            }
        }

        @Override
        public void bind(int position) {

            bindMessage();
            // Tapping the author header posts an attendee event with the message author's id.
            headerView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    ActionDispatcher.post(new EventAttendee(data.getAuthorId()));
                }
            });
            nameView.setText(data.getAuthorName());
            pictureView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Nav nav = new Nav("/view_image");
                    String url = "";
                    // The secondary image takes priority over the primary one. If neither image
                    // gives a non-empty URL, nothing is posted and the tap does nothing.
                    if (data.getSecondaryImage() != null) {
                        Picture pic = data.getSecondaryImage();
                        url = pic.getUrl();
                    }
                    else if (data.getPrimaryImage() != null) {
                        url = data.getPrimaryImage().getUrl();
                    }

                    if (!TextUtils.isEmpty(url)) {
                        nav.setTargetUrl(url);
                        ActionDispatcher.post(nav);
                    }
                }
            });
            HashtagSpans.loadSocialImage(data, pictureView);

            ImageLoader
                        .load(thumbView, data.getAuthorAvatar())
                        .placeholder(
                            PlaceholderType.ATTENDEE)
                        .show();
            // Relative time at second granularity against the current clock, for example "5
            // minutes ago"; it is worked out at bind time only.
            CharSequence timestamp =
                DateUtils.getRelativeTimeSpanString(data.getDate().getTime(),
                    System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS);
            timeView.setText(timestamp);
            // setupLikeView wires the listeners and ellipse view, then populateLikedUsers fills in
            // the names.
            setupLikeView();
            populateLikedUsers();

        }

    }

    private class CommentViewHolder extends BaseViewHolder {

        private final TextView nameView;
        private final TextView messageView;
        private final ImageView thumbView;
        private final TextView timeView;
        private final View headerView;

        public CommentViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            messageView =
                (TextView) itemView.findViewById(R.id.tv_message);
            thumbView = (ImageView) itemView.findViewById(R.id.riv_thumb);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            headerView =
                itemView.findViewById(R.id.rl_attendee_header);
        }

        @Override
        public void bind(int position) {

            // Position 0 is the main row, so comment rows map to item index position minus one. A
            // null item leaves every field blank and gives the header no listener.
            final EventItem item = data.getItem(position - 1);
            // Passing null for a missing item clears any listener left over from an earlier
            // binding of this recycled holder.
            headerView.setOnClickListener(item == null ? null : new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The item's serial is used as the attendee serial for the profile event.
                    ActionDispatcher.post(new EventAttendee(item.getItemSerial()));
                }
            });
            CharSequence timestamp =
                item == null
                    ? ""
                    : DateUtils.getRelativeTimeSpanString(item.getDate().getTime(),
                        System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS);
            timeView.setText(timestamp);
            nameView.setText(item == null ? "" : item.getItemName());
            messageView.setText(item == null ? "" : item.getText());

            // The item category is passed as the image source, with the ATTENDEE placeholder.
            ImageLoader
                        .load(thumbView, item == null
                            ? null
                            : item.getItemCategory())
                        .placeholder(
                            PlaceholderType.ATTENDEE)
                        .show();

        }

    }

    /**
     * Static so the fragment manager can recreate it from its arguments alone. It reads the liker
     * list stored under "arg_likes" and lists their names.
     */
    public static class LikedListDialogFragment extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle args = getArguments();
            List<Message.Attendee> likes =
                args.getParcelableArrayList("arg_likes");
            // A missing list gives an empty array, so the dialog shows only its title.
            String[] likedNames =
                new String[likes == null ? 0 : likes.size()];
            if (likes != null) {
                for (int i = 0; i < likes.size(); ++i) {
                    likedNames[i] = likes.get(i).name;
                }
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder
                   .setTitle(R.string.dialog_title_psn_message_liked_list)
                   .setItems(likedNames, new DialogInterface.OnClickListener() {

                       @Override
                       public void onClick(DialogInterface dialog, int which) {
                           // The index of the tapped row matches the index in likes, because the
                           // names were copied in the same order.
                           if (likes != null) {
                               long serial =
                                   likes.get(which).attendeeId;
                               ActionDispatcher.post(new EventAttendee(serial));
                           }
                       }
                   });
            return builder.create();
        }

    }

    /**
     * With zero likers a tap does nothing, and with exactly one it opens that attendee directly.
     * With two or more it builds the picker dialog and posts it under the label "like_picker" for
     * a subscriber on the bus to show.
     */
    private OnClickListener likeClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            // Copied into an ArrayList because putParcelableArrayList takes an ArrayList.
            ArrayList<Message.Attendee> likes =
                new ArrayList<>(data.getLikers());
            if (likes.size() == 1) {
                long serial =
                    likes.get(0).attendeeId;
                ActionDispatcher.post(new EventAttendee(serial));
            }
            else if (likes.size() > 1) {
                DialogFragment fragment =
                    new LikedListDialogFragment();
                Bundle args = new Bundle();
                args.putParcelableArrayList("arg_likes", likes);
                fragment.setArguments(args);
                BusProvider.post(new LabelledTarget(fragment, "like_picker"));
            }
        }
    };
}
