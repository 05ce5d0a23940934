/*
 * Produces one list holding the meetings parsed from a JSON response followed by the user's
 * personal times. createObservable emits the network meetings using the same conversion as the
 * parent, loadPersonalTimes maps fetched personal time records into Meeting objects through
 * toMeeting, and parseObject concatenates the two streams and blocks until both finish. Any error
 * in either stream makes parseObject return null instead of a partial list.
 */
package com.pritelor.h.recommendations

import io.reactivex.functions.Function
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import android.util.Log
import com.pritelor.core.app.ProductBase
import com.pritelor.g.api.PersonalTimeProvider
import com.pritelor.g.api.personaltime.PersonalTimeDto
import com.pritelor.proxy.config.ProxyConfig
import com.pritelor.h.meetings.MeetingsResponse
import com.selbero.azimov.data.Meeting
import com.selbero.azimov.util.DateUtil
import org.json.JSONObject

open class PersonalScheduleParser(config: ProxyConfig = ProxyConfig()) : com.pritelor.h.meetings.ScheduleParser (config) {

    private val logTag2 = PersonalScheduleParser::class.java.simpleName

    /**
     * Looked up once when the parser is built, so ProductBase must already provide a
     * PersonalTimeProvider component at construction.
     */
    private val personalTimesComponent: PersonalTimeProvider = ProductBase.getInstance().getComponent(
            PersonalTimeProvider::class.java)

    /**
     * Each fetched record is converted one by one; completion and errors of the fetch pass through
     * map unchanged.
     */
    private fun loadPersonalTimes(): Observable<Meeting> {
        return personalTimesComponent.personalTimeSource
                .fetch()
                .map(Function<PersonalTimeDto, Meeting> { personalTime ->
                    toMeeting(personalTime)
                })

    }


    protected open fun toMeeting(personalTime: PersonalTimeDto) : Meeting {
        val personalTimeMeeting = Meeting(personalTime.id)

        personalTimeMeeting.name = personalTime.name
        // Times are copied as they are, unlike network meetings, whose ISO 8601 strings go through
        // DateUtil.
        personalTimeMeeting.startTime = personalTime.startTime
        personalTimeMeeting.endTime = personalTime.endTime
        personalTimeMeeting.location = personalTime.location
        // Tags every personal time meeting with the pair meeting_type = personal_time through
        // buildDiscoverSelect.
        personalTimeMeeting.buildDiscoverSelect("meeting_type", "personal_time")

        // Only the description text is kept: a non-blank one gains two trailing line breaks and a
        // null or blank one becomes empty. No status, organizer or participant blocks are added
        // here.
        val descriptionBuilder = StringBuilder(
                personalTime.description?.let {
                    if (it.isNotBlank()) it else ""
                } ?: "")

        if (descriptionBuilder.isNotEmpty()) {
            descriptionBuilder.appendLine().appendLine()
        }

        personalTimeMeeting.description = descriptionBuilder.toString()
        return personalTimeMeeting
    }

    /**
     * Nothing runs until subscription; the JSON is then parsed and the items emitted on the
     * subscribing thread.
     */
    protected open fun createObservable(json: JSONObject?) : Observable<Meeting>  {
        return Observable.create(ObservableOnSubscribe<Meeting> {
            val gson = com.google.gson.Gson()
            var meetingResult: MeetingsResponse? = null

            // Unlike the parent, a parse failure only logs: meetingResult stays null, so the
            // stream completes empty and the personal times are still loaded.
            try {
                meetingResult = gson.fromJson(json.toString(), MeetingsResponse::class.java)
            } catch (e: com.google.gson.JsonParseException) {
                Log.d(logTag2, "parseObject: " + e.toString())
            }

            if (meetingResult?.errorCode == null) {

                meetingResult?.data?.meetings?.forEach { meeting ->
                    val databaseMeeting = Meeting(meeting.id)
                    databaseMeeting.name = meeting.name
                    databaseMeeting.startTime = DateUtil.parseIso8601(meeting.startTime)
                    databaseMeeting.endTime = DateUtil.parseIso8601(meeting.endTime)
                    databaseMeeting.topRightImage = meeting.picture
                    databaseMeeting.location = meeting.location.name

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
                                if (index < it.size - 1) {
                                    descriptionBuilder
                                            .appendLine()
                                }

                            }
                        }

                    }

                    databaseMeeting.description = descriptionBuilder.toString()
                    // Here it is the emitter, because forEach names its parameter meeting; inside
                    // the organizer and participant lets it is shadowed by those values.
                    it.onNext(databaseMeeting)
                }
                it.onComplete()

            } else {
                // An error code ends the stream with onError, which makes concat skip the personal
                // times and parseObject return null.
                it.onError(Exception("parseObject: Error returned from server. Error code: " + meetingResult!!.errorCode + " Message: " + meetingResult.message))
            }

        })
    }


    override fun parseObject(json: JSONObject?): List<Meeting>? {
        // generate the network meetings and personal meetings
        val networkMeetingSrc = createObservable(json)
        val personalTimeSrc = loadPersonalTimes()

        try {
            // wait - blocking until we get all the messages
            val meetings = Observable.concat(networkMeetingSrc, personalTimeSrc).toList().blockingGet() as List<Meeting>

            return meetings
        } catch(ex: Throwable) {
            Log.d(logTag2, ex.toString())
        }

        return null
    }
}
