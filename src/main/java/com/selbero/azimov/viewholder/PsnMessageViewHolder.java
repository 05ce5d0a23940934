/*
 * Shows one social message: the author's avatar and name, a hashtag-linked body limited to a
 * themed number of lines, the relative time, the reply count, an attached image and a like
 * control. Tapping the author header posts the author as an EventAttendee. Tapping the whole row
 * plays a short bounce, posts navigation to /psn_message with the message uuid as serial, and
 * tracks an analytics event. Both listeners are replaced on each bind, so a recycled holder acts
 * on its newest message.
 */
package com.selbero.azimov.viewholder;

import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pritelor.analytics.events.AnalyticsEvent;
import com.pritelor.core.app.ProductBase;
import com.selbero.azimov.R;
import com.selbero.azimov.data.EventAttendee;
import com.selbero.azimov.data.Message;
import com.selbero.azimov.data.ThemeLookup;
import com.selbero.azimov.navigation.Nav;
import com.selbero.azimov.util.ActionDispatcher;
import com.selbero.azimov.util.HashtagSpans;
import com.selbero.azimov.util.ImageUtils;
import com.selbero.azimov.util.ViewUtils;
import com.selbero.azimov.view.LikeView;

public  class PsnMessageViewHolder extends RecyclerView.ViewHolder {

    public TextView messageView;
    public TextView nameView;
    public TextView timeView;
    public TextView likeCountView;
    public ImageView imageView;
    public TextView commentCountView;
    private final ImageView thumbnailView;
    private final LikeView likeView;
    private final View headerView;
    private final View root;
    private int maxLines;

    public PsnMessageViewHolder(View root) {
        super(root);

        //get the max line count in body text
        Integer maxLinesResource = ThemeLookup.getIntValue("psn_message_collection_body_max_lines", true);
        // The themed limit is read once per holder; without a theme value, messages show at most 4
        // lines.
        maxLines = maxLinesResource == null ? 4 : maxLinesResource.intValue();

        messageView = (TextView) root.findViewById(R.id.tv_message);
        nameView = (TextView) root.findViewById(R.id.tv_name);
        timeView = (TextView) root.findViewById(R.id.tv_time);
        likeCountView = (TextView) root.findViewById(R.id.tv_like_count);
        imageView = (ImageView) root.findViewById(R.id.iv_image);
        commentCountView = (TextView) root.findViewById(R.id.tv_comment_count);
        this.thumbnailView = (ImageView) root.findViewById(R.id.riv_thumb);
        this.likeView = (LikeView) root.findViewById(R.id.lv_likes);
        // The like count text view is handed to LikeView, so bind never sets the like count
        // itself.
        this.likeView.setTextView(likeCountView);
        this.headerView = root.findViewById(R.id.rl_attendee_header);
        this.root = root;
    }


    public void bind(final Message message) {
        this.likeView.setMessage(message);
        // Each bind creates a new listener that captures the current message, replacing the
        // previous one.
        this.headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActionDispatcher.post(new EventAttendee(message.getAuthorId()));
            }
        });

        //bind text and make *some" hashtags clickable
        messageView.setMaxLines(maxLines);
        // Text beyond maxLines is cut with an ellipsis at the end.
        messageView.setEllipsize(TextUtils.TruncateAt.END);
        // Needed so the clickable hashtag spans receive taps; without it, the links would show but
        // do nothing.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
        messageView.setText(HashtagSpans.linkifyHashtags(message));

        nameView.setText(message.getAuthorName());

        //check for comments
        int count = message.getReplyCount();
        // INVISIBLE rather than GONE keeps the view's space, so rows with and without replies
        // share the same layout.
        if (count > 0) {
            this.commentCountView.setText(String.valueOf(count));
            this.commentCountView.setVisibility(View.VISIBLE);

        } else {
            this.commentCountView.setVisibility(View.INVISIBLE);
        }

        //look at the date of creation here for displaying here
        CharSequence timeText = DateUtils.getRelativeTimeSpanString
                (message.getDate().getTime(),
                        System.currentTimeMillis(),
                        DateUtils.SECOND_IN_MILLIS);
        // The relative text is computed once at bind and does not update while the row stays on
        // screen.
        this.timeView.setText(timeText);

        //and the image
        HashtagSpans.loadSocialImage(message, imageView);
        // set avatar
        String url = message.getAuthorAvatar();
        ImageUtils.ImageLoader.with(this.thumbnailView, url).placeholder(ViewUtils.PlaceholderType.ATTENDEE).into();
        this.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Grows the row from 100% to 105% around its centre with a bounce interpolator.
                ScaleAnimation animation = new ScaleAnimation(1f,1.05f,1f,1.05f, Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
                animation.setInterpolator(new BounceInterpolator());
                root.startAnimation(animation);
                // Navigation is posted at once and does not wait for the animation.
                Nav action = new Nav("/psn_message");
                action.setSerial(message.getUuid());
                ActionDispatcher.post(action);
                ProductBase.getInstance().getAnalytics().track(new AnalyticsEvent("/psn_message","Selected PSN Message",null));
            }
        });
    }
}
