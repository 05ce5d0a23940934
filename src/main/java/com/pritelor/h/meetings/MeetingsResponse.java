/*
 * Gson model for the meetings endpoint reply: an envelope with message and error code wraps a data
 * object holding an array of meetings. Each meeting nests its location, organizer and participants
 * as small value classes. Fields are filled by reflection from the keys in the SerializedName
 * annotations and are read only through getters, so a key missing from the JSON leaves its field
 * null.
 */
package com.pritelor.h.meetings;

import com.google.gson.annotations.SerializedName;

public final class MeetingsResponse {

    @SerializedName("data")
    private MeetingsData data;

    @SerializedName("msg")
    private String message;

    /**
     * Boxed Integer, so a reply without error_code reads as null rather than zero.
     */
    @SerializedName("error_code")
    private Integer errorCode;

    public final String getMessage() {
        return message;
    }

    public final MeetingsData getData() {
        return data;
    }

    public final Integer getErrorCode() {
        return errorCode;
    }

    public static final class MeetingsData {

        /**
         * Null, not an empty array, when the data object has no meetings key.
         */
        @SerializedName("meetings")
        private Meeting[] meetings;

        public final Meeting[] getMeetings() {
            return meetings;
        }

        public static final class Meeting {

            @SerializedName("id")
            private String id;

            @SerializedName("name")
            private String name;

            /**
             * Start and end times stay as the raw JSON strings; no parsing or time-zone handling
             * happens in this class.
             */
            @SerializedName("start_time")
            private String startTime;

            @SerializedName("end_time")
            private String endTime;

            @SerializedName("status")
            private String status;

            @SerializedName("location")
            private MeetingLocation location;

            @SerializedName("description")
            private String description;

            /**
             * Picture is kept as a plain string; nothing here resolves or loads it.
             */
            @SerializedName("picture")
            private String picture;

            @SerializedName("organizer")
            private MeetingParticipant organizer;

            /**
             * Participants share the MeetingParticipant type with the organizer, so both carry
             * name, title and company.
             */
            @SerializedName("participants")
            private MeetingParticipant[] participants;


            public final String getId() {
                return id;
            }

            public final String getName() {
                return name;
            }

            public final String getStartTime() {
                return startTime;
            }

            public final String getEndTime() {
                return endTime;
            }

            public final String getStatus() {
                return status;
            }

            public final MeetingLocation getLocation() {
                return location;
            }

            public final String getDescription() {
                return description;
            }

            public final String getPicture() {
                return picture;
            }

            public final MeetingParticipant getOrganizer() {
                return organizer;
            }

            public final MeetingParticipant[] getParticipants() {
                return participants;
            }

            /**
             * Only the location's name is mapped; Gson skips any other keys inside the location
             * object.
             */
            public  static final class MeetingLocation {

                @SerializedName("name")
                private String name;

                public final String getName() {
                    return name;
                }

            }

            public static final class MeetingParticipant {

                @SerializedName("name")
                private String name;

                @SerializedName("title")
                private String title;

                @SerializedName("company")
                private String company;

                public final String getName() {
                    return name;
                }

                public final String getTitle() {
                    return title;
                }

                public final String getCompany() {
                    return company;
                }

            }

        }

    }

}
