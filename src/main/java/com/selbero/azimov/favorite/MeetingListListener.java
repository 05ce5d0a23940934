/*
 * Callback notified when the meeting list has been updated.
 */
package com.selbero.azimov.favorite;

public interface MeetingListListener
{
    public void onMeetingListUpdate();
}
