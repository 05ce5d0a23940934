/*
 * Sends the same meetings request and credentials as its parent but parses the reply with
 * PersonalScheduleParser.
 */
package com.pritelor.h.recommendations;

import com.pritelor.h.meetings.MeetingsRequestProvider;
import com.selbero.azimov.interfaces.ParserContract;

public class RecommendationsRequestProvider extends MeetingsRequestProvider {

    @Override
    public ParserContract createParser() {
        return new PersonalScheduleParser();
    }

}
