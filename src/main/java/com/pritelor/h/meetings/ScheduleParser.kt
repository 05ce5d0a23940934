/*
 * Turns a meetings JSON response into Meeting objects: Gson reads it as MeetingsResponse, then
 * each meeting's description is built from its own text, a mapped status, its organizer and its
 * participants. The headings and the status mapping come from the ProxyConfig passed in, which
 * subclasses read through mConfig. A parse failure or a response carrying an error code yields an
 * empty list rather than null.
 */
package com.pritelor.h.meetings

import android.util.Log
import com.pritelor.proxy.config.ProxyConfig
import com.selbero.azimov.interfaces.ParserContract
import com.selbero.azimov.data.Meeting
import com.selbero.azimov.util.DateUtil
import org.json.JSONArray
import org.json.JSONObject

open class ScheduleParser (val mConfig: ProxyConfig = ProxyConfig()) : ParserContract<Meeting> {

    private val logTag = ScheduleParser::class.java.simpleName

    override fun parseArray(array: JSONArray?): List<Meeting>? = null

    /**
     * A null json becomes the text "null", which Gson reads as null, so the loop below is skipped
     * and an empty list is returned.
     */
    override fun parseObject(json: JSONObject?): List<Meeting>? {
        val meetingList: MutableList<Meeting> = mutableListOf()

        val gson = com.google.gson.Gson()
        val meetingResult: MeetingsResponse?

        try {
            meetingResult = gson.fromJson(json.toString(), MeetingsResponse::class.java)
        } catch (e: com.google.gson.JsonParseException) {
            Log.d(logTag, "parseObject: " + e.toString())
            return meetingList
        }

        // A null response also passes this test, so the else branch runs only when the response
        // exists, which is why the !! there cannot throw.
        if (meetingResult?.errorCode == null) {

            meetingResult?.data?.meetings?.forEach { meeting ->
                val databaseMeeting = Meeting(meeting.id)
                databaseMeeting.name = meeting.name
                // Start and end arrive as ISO 8601 strings and are converted through DateUtil.
                databaseMeeting.startTime = DateUtil.parseIso8601(meeting.startTime)
                databaseMeeting.endTime = DateUtil.parseIso8601(meeting.endTime)
                databaseMeeting.topRightImage = meeting.picture
                databaseMeeting.location = meeting.location.name

                // A null or blank description starts the builder empty; a non-blank one is
                // followed by two line breaks before the next block.
                val descriptionBuilder = StringBuilder(
                    meeting.description?.let {
                        if (it.isNotBlank()) it else ""
                    } ?: "")

                if (descriptionBuilder.isNotEmpty()) {
                    descriptionBuilder
                        .appendLine()
                        .appendLine()
                }

                // Append the meeting status if it has one
                val meetingStatus : String =
                        mConfig.meetingStatusMapping?.optString(meeting.status.lowercase(), meeting.status) ?: ""

                if (meetingStatus.isNotBlank()) {
                    descriptionBuilder
                        .append(mConfig.meetingStatusTitle)
                        .appendLine()
                        .append(meetingStatus)
                }

                // Append the meeting organizer info if it has it
                meeting.organizer?.let {
                    // Each organizer and participant line reads "name, title - company", dropping
                    // the title or company part when it is blank; this block always opens with two
                    // line breaks, even when nothing precedes it.
                    descriptionBuilder
                        .appendLine()
                        .appendLine()
                        .append(mConfig.meetingOrganizerTitle)
                        .appendLine()
                        .append(it.name)
                        .apply { if(!it.title.isNullOrBlank()) append(", ").append(it.title) }
                        .apply { if(!it.company.isNullOrBlank()) append(" - ").append(it.company) }

                }

                // Append the meeting participants info if it has them
                meeting.participants?.let {
                    if(it.isNotEmpty()) {
                        descriptionBuilder
                            .appendLine()
                            .appendLine()
                            .append(mConfig.meetingParticipantsTitle)
                            .appendLine()
                        it.forEachIndexed { index, participant ->
                            descriptionBuilder
                                .append(participant.name)
                                .apply {
                                    if(!participant.title.isNullOrBlank())
                                        append(", ").append(participant.title)
                                }
                                .apply {
                                    if(!participant.company.isNullOrBlank())
                                        append(" - ").append(participant.company)
                                }
                            // Participants are separated by single line breaks with none after the
                            // last, so two participants X and Y give "X" and then "Y" on the next
                            // line.
                            if (index < it.size - 1) {
                                descriptionBuilder
                                    .appendLine()
                            }

                        }
                    }

                }

                databaseMeeting.description = descriptionBuilder.toString()
                meetingList.add(databaseMeeting)
            }

        } else {
            Log.d(logTag, "parseObject: Error returned from server. Error code: " + meetingResult!!.errorCode + " Message: " + meetingResult.message)
        }

        return meetingList
    }


}
