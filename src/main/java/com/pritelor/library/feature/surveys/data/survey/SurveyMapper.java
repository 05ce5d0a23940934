/*
 * Turns a surveys response into three flat lists for storage and rebuilds question models from
 * stored item rows. fromJson walks each survey and creates one Survey row per item, one SurveyLink
 * per link, and one SurveyWithItems holding the questions that toSurveyItem could build. Options
 * and parameters are kept as JSON text on the row, and toSurveyItem parses them again with the
 * same gson, so stored rows and fresh responses yield the same questions. Missing fields become
 * null, and missing booleans fall back to their defaults.
 */
package com.pritelor.library.feature.surveys.data.survey;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pritelor.library.feature.surveys.model.MultiSelectQuestion;
import com.pritelor.library.feature.surveys.model.QuestionOption;
import com.pritelor.library.feature.surveys.model.RatingQuestion;
import com.pritelor.library.feature.surveys.model.SingleSelectQuestion;
import com.pritelor.library.feature.surveys.model.Survey;
import com.pritelor.library.feature.surveys.model.SurveyItem;
import com.pritelor.library.feature.surveys.model.SurveyLink;
import com.pritelor.library.feature.surveys.model.SurveyWithItems;
import com.pritelor.library.feature.surveys.model.TextQuestion;
import com.pritelor.library.feature.surveys.model.TrueFalseQuestionItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Maps the server's survey JSON to stored rows, and stored item rows to questions: a row's
 * question_type picks the question kind, its options column holds the options as a JSON array and
 * its parameters column the rating scale as a JSON object.
 */
public class SurveyMapper {
    /**
     * These are the values of an item's question_type that toSurveyItem understands; any other
     * value yields no question.
     */
    public static final String TYPE_TEXT = "text";
    public static final String TYPE_SINGLE_SELECT = "single_select";
    public static final String TYPE_MULTI_SELECT = "multi_select";
    public static final String TYPE_RATING = "rating";
    public static final String TYPE_TRUE_FALSE = "true_false";

    /**
     * Used to parse responses, to write options and parameters back out as text, and to parse that
     * text again.
     */
    private final Gson gson;

    public SurveyMapper(Gson gson) {
        this.gson = gson;
    }

    /**
     * Bit 1 of mask replaces gson with a new default Gson.
     */
    public SurveyMapper(Gson gson, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? new Gson() : gson);
    }

    /**
     * The surveys, item rows and links of a server response, ready to be stored.
     */
    public static final class Bundle {
        private final List<SurveyWithItems> surveys;
        private final List<Survey> items;
        private final List<SurveyLink> links;

        public Bundle(List<SurveyWithItems> surveys, List<Survey> items, List<SurveyLink> links) {
            this.surveys = surveys;
            this.items = items;
            this.links = links;
        }

        public List<SurveyWithItems> getSurveys() {
            return surveys;
        }

        public List<Survey> getItems() {
            return items;
        }

        public List<SurveyLink> getLinks() {
            return links;
        }
    }

    /**
     * Reads a response of the form {"surveys": [{id, title, active, external_id, version, type,
     * link_type, link_parent, visible, items: [...], links: [...]}]}; a bare array of surveys is
     * accepted too.
     */
    public Bundle fromJson(String json) {
        // Input that parses to nothing gives no surveys, and so does an object without a surveys
        // member; a bare array is used as the surveys list.
        JsonElement root = gson.fromJson(json, JsonElement.class);
        JsonArray surveysJson = root == null ? new JsonArray()
                : root.isJsonArray() ? root.getAsJsonArray()
                : root.getAsJsonObject().has("surveys") ? root.getAsJsonObject().getAsJsonArray("surveys") : new JsonArray();
        List<SurveyWithItems> surveys = new ArrayList<>();
        List<Survey> items = new ArrayList<>();
        List<SurveyLink> links = new ArrayList<>();
        for (JsonElement element : surveysJson) {
            // Each survey, item, link and option element must be a JSON object, because
            // getAsJsonObject throws otherwise and the whole parse fails.
            JsonObject survey = element.getAsJsonObject();
            String surveyId = string(survey, "id");
            List<SurveyItem> questions = new ArrayList<>();
            if (survey.has("items") && survey.get("items").isJsonArray()) {
                // The fallback position is the item's index among all items, counted even for
                // items that have their own position, so the third item without a position gets 2.
                int position = 0;
                for (JsonElement itemElement : survey.getAsJsonArray("items")) {
                    JsonObject item = itemElement.getAsJsonObject();
                    // Options and parameters are stored as JSON text, or as null when absent or
                    // null.
                    Survey row = new Survey(string(item, "id"), string(item, "title"), string(item, "type"),
                            string(item, "question_type"), bool(item, "active", true),
                            item.has("position") ? item.get("position").getAsInt() : position,
                            string(item, "external_id"), surveyId, json(item, "options"), json(item, "parameters"));
                    items.add(row);
                    SurveyItem question = toSurveyItem(row);
                    if (question != null) {
                        questions.add(question);
                    }
                    position++;
                }
            }
            // Each link ties the survey to one object by object_type and object_id, and active
            // defaults to true when it is missing.
            if (survey.has("links") && survey.get("links").isJsonArray()) {
                for (JsonElement linkElement : survey.getAsJsonArray("links")) {
                    JsonObject link = linkElement.getAsJsonObject();
                    links.add(new SurveyLink(string(link, "id"), surveyId, bool(link, "active", true),
                            string(link, "object_id"), string(link, "object_type")));
                }
            }
            // active and visible default to true, and the survey id is the same one written into
            // each item row and link above.
            surveys.add(new SurveyWithItems(surveyId, string(survey, "title"), bool(survey, "active", true),
                    string(survey, "external_id"), string(survey, "version"), string(survey, "type"),
                    string(survey, "link_type"), string(survey, "link_parent"), bool(survey, "visible", true), questions));
        }
        return new Bundle(surveys, items, links);
    }

    /**
     * The question a stored item row stands for, or null for rows that are not a known question
     * kind.
     */
    public SurveyItem toSurveyItem(Survey row) {
        // A row without a question_type is not a question, and neither is one whose type is not
        // one of the five constants.
        String questionType = row.getQuestionType();
        if (questionType == null) {
            return null;
        }
        switch (questionType) {
            case TYPE_TEXT:
                return new TextQuestion(row.getId(), row.getTitle(), row.getExternalId(), row.isActive());
            case TYPE_SINGLE_SELECT:
                return new SingleSelectQuestion(row.getId(), row.getTitle(), row.getExternalId(), row.isActive(), toOptions(row.getOptions()));
            case TYPE_MULTI_SELECT:
                return new MultiSelectQuestion(row.getId(), row.getTitle(), row.getExternalId(), row.isActive(), toOptions(row.getOptions()));
            case TYPE_TRUE_FALSE:
                return new TrueFalseQuestionItem(row.getId(), row.getTitle(), row.getExternalId(), row.isActive(), toOptions(row.getOptions()));
            case TYPE_RATING: {
                // Missing parameters give min 1, max 5, step 1, no default and both flags false;
                // for example, {max: 10, default: 7} gives a scale from 1 to 10 in steps of 1 that
                // starts at 7.
                JsonObject parameters = row.getParameters() == null ? new JsonObject() : gson.fromJson(row.getParameters(), JsonObject.class);
                int min = parameters.has("min") ? parameters.get("min").getAsInt() : 1;
                int max = parameters.has("max") ? parameters.get("max").getAsInt() : 5;
                int step = parameters.has("step") ? parameters.get("step").getAsInt() : 1;
                // An explicit null default is treated like a missing one.
                Integer defaultValue = parameters.has("default") && !parameters.get("default").isJsonNull()
                        ? parameters.get("default").getAsInt() : null;
                return new RatingQuestion(row.getId(), row.getTitle(), row.getExternalId(), row.isActive(), min, max, step,
                        defaultValue, bool(parameters, "show_labels", false), bool(parameters, "show_value", false));
            }
            default:
                return null;
        }
    }

    private List<QuestionOption> toOptions(String optionsJson) {
        // A null column gives no options, and so does text that parses to null.
        if (optionsJson == null) {
            return Collections.emptyList();
        }
        JsonArray array = gson.fromJson(optionsJson, JsonArray.class);
        List<QuestionOption> options = new ArrayList<>();
        if (array != null) {
            for (JsonElement element : array) {
                JsonObject option = element.getAsJsonObject();
                options.add(new QuestionOption(string(option, "id"), string(option, "text"), string(option, "external_id")));
            }
        }
        return options;
    }

    /**
     * Returns null for a missing field or JSON null; a number is returned as its text, so id 42
     * becomes 42.
     */
    private static String string(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    /**
     * Accepts JSON booleans or numbers, where any nonzero number is true, so active 0 gives false;
     * a missing or null value gives defaultValue.
     */
    private static boolean bool(JsonObject object, String name, boolean defaultValue) {
        JsonElement value = object.get(name);
        if (value == null || value.isJsonNull()) {
            return defaultValue;
        }
        JsonElement primitive = value;
        if (primitive.getAsJsonPrimitive().isBoolean()) {
            return primitive.getAsBoolean();
        }
        return primitive.getAsInt() != 0;
    }

    /**
     * Writes the element back out with gson, so an options array is stored as its JSON text and
     * read later by toOptions.
     */
    private String json(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? null : gson.toJson(value);
    }
}
