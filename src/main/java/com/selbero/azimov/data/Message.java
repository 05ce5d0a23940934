/*
 * Holds one feed message and keeps the current user's like in step with LikeStore. The constructor
 * adjusts likers and likeCount once from the stored state when LikeStore reports it synced, and
 * setLiked changes them on each real toggle. Both build a lookup Attendee from the cached profile,
 * which works because Attendee equality rests on attendeeId alone. Items added through addItem
 * also raise replyCount. Author details are read from the EventAttendee on every call.
 */
package com.selbero.azimov.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.selbero.azimov.database.MessageDraft;
import com.selbero.azimov.navigation.Picture;
import com.selbero.azimov.services.AttendeeApi;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Keeps its own uuid, title, text and subtitle, so the defaults of MessageDraft that fall back to
 * title and subtitle are overridden by real values.
 */
public class Message implements MessageDraft {


    private final String uuid;
    private final String text;
    private EventAttendee author;
    private Date date;

    private Picture primaryImage, secondaryImage;
    private String title;
    private String subtitle;
    private final List<Attendee> likers;
    private final List<EventItem> items;
    private int likeCount;
    private int replyCount;
    private final boolean flagged;
    private boolean highlighted;
    private final List<String> tags;
    private boolean notLiked = false;

    public Message(String uuid, String text, EventAttendee author, Date date,
                    int likeCount, int replyCount, Picture primaryImage,
                    Picture secondaryImage, String title,
                    List<Attendee> likers, List<EventItem> items, boolean highlighted, List<String> tags, boolean flagged, String subtitle) {
        this.uuid = uuid;
        this.text = text;
        this.author = author;
        this.date = date;

        this.primaryImage = primaryImage;
        this.secondaryImage = secondaryImage;
        // A null or empty title is stored as "", so getTitle never returns null.
        this.title = TextUtils.isEmpty(title) ? "" : title;

        // likers and items may be the caller's own lists and are changed in place by this class.
        this.likers = likers == null ? new ArrayList<>() : likers;
        this.items = items == null ? new ArrayList<>() : items;
        this.highlighted = highlighted;
        this.likeCount = likeCount;
        this.replyCount = replyCount;
        this.tags = tags;
        this.flagged = flagged;
        // Unlike title, tags and subtitle are kept as given and may be null.
        this.subtitle = subtitle;
        // notLiked comes from LikeStore, not from whether the user is in likers.
        this.notLiked = !LikeStore.getInstance().isLiked(uuid);

        // The lookup attendee carries only an id and a name. With no cached profile, the stored
        // like state is not applied at all.
        final Attendee currentUser = new Attendee();
        final EventAttendee attendee = AttendeeApi.getInstance().getCachedProfile();
        if (attendee != null) {
            currentUser.attendeeId = attendee.getSerial();
            currentUser.name = attendee.getName();
            // Apply the current user's stored like state to the likers
            if (LikeStore.getInstance().isSynced(uuid)) {
                if (notLiked) {
                    // likeCount is only lowered when the user was actually present, and never
                    // below 0.
                    if (this.likers.remove(currentUser) && this.likeCount > 0) {
                        this.likeCount--;
                    }
                } else if (!this.likers.contains(currentUser)) {
                    // For example, an empty likers list with likeCount 0 becomes one liker with
                    // likeCount 1.
                    this.likers.add(currentUser);
                    this.likeCount++;
                }
            }
        }
    }

    public EventItem getItem(int index) {
        // An index that is negative or past the end returns null instead of throwing.
        if (items.size() > index && index >= 0) {
            return items.get(index);
        }

        return null;
    }

    @Override
    public String getUuid() {
        return uuid;
    }

    public void addItem(EventItem item) {
        items.add(item);
        // Adding an item counts as a reply, so replyCount stays in step with items.
        replyCount++;
    }

    public void setSecondaryImage(Picture secondaryImage) {
        this.secondaryImage = secondaryImage;
    }

    public void setLiked(boolean liked) {
        final Attendee currentUser = new Attendee();
        final EventAttendee attendee = AttendeeApi.getInstance().getCachedProfile();
        if (attendee != null) {
            currentUser.attendeeId = attendee.getSerial();
            currentUser.name = attendee.getName();
            // This only changes likers and likeCount on a real state change, so repeated calls do
            // not double count. It does nothing without a current attendee.
            if (liked && notLiked) {
                likers.add(currentUser);
                likeCount++;
            } else if (!liked && !notLiked) {
                likers.remove(currentUser);
                likeCount--;
            }
            // notLiked is set even when nothing changed, so while a profile is cached it always
            // matches the last call.
            notLiked = !liked;
        }
    }

    @Override
    public Date getDate() {
        return date;
    }

    public void setPrimaryImage(Picture primaryImage) {
        this.primaryImage = primaryImage;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public List<String> getTags() {
        return tags;
    }

    public String getText() {
        return text;
    }

    public String getAuthorName() {
        // author must be non-null for the author getters; the constructor stores it as given.
        return author.getName();
    }

    public boolean isAuthorVerified() {
        return author.hasSerial();
    }

    public int getLikeCount() {
        return likeCount;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public Picture getPrimaryImage() {
        return primaryImage;
    }

    public Picture getSecondaryImage() {
        return secondaryImage;
    }

    public long getAuthorId() {
        return author.getSerial();
    }

    public String getAuthorAvatar() {
        return author.getPictureUrl();
    }

    public List<Attendee> getLikers() {
        // Returns the live list, so changes made by setLiked show up in it and changes made by
        // callers affect this message.
        return likers;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public int getItemCount() {
        return items.size();
    }

    public boolean isFlagged() {
        return flagged;
    }

    /**
     * True when the current user has not liked the message, by LikeStore at construction or by the
     * last setLiked call.
     */
    public boolean isUnliked() {
        return notLiked;
    }

    /**
     * A liker in the likers list; visible starts as true.
     */
    public static class Attendee implements Parcelable {
        public String name;
        public long attendeeId;
        public boolean visible = true;

        public Attendee() {
        }

        protected Attendee(Parcel in) {
            name = in.readString();
            attendeeId = in.readLong();
        }

        public static final Creator<Attendee> CREATOR = new Creator<Attendee>() {
            @Override
            public Attendee createFromParcel(Parcel in) {
                return new Attendee(in);
            }

            @Override
            public Attendee[] newArray(int size) {
                return new Attendee[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Only name and id are written to the parcel. visible is not, so an unparceled Attendee is
         * always visible.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeLong(attendeeId);
        }

        /**
         * Identity is attendeeId alone, which lets list remove and contains find the current user
         * regardless of name. hashCode matches.
         */
        @Override
        public boolean equals(Object obj) {
            return obj instanceof Attendee && ((Attendee) obj).attendeeId == attendeeId;
        }

        @Override
        public int hashCode() {
            return Long.valueOf(attendeeId).hashCode();
        }
    }
}
