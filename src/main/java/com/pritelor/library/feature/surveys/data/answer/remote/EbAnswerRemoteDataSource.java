/*
 * Uploads answer DTOs in one JSON POST to the answers path under the configured base URL.
 * postAnswers builds the body with toJson and runs the call synchronously on the subscribing
 * thread when the Completable is subscribed. A response outside the 2xx range becomes an
 * IOException, so the Completable fails and DefaultAnswerRepository does not mark the answers
 * synced.
 */
package com.pritelor.library.feature.surveys.data.answer.remote;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pritelor.library.feature.surveys.model2.LinkedObject;
import com.pritelor.library.feature.surveys.model2.answer.AnswerDTO;

import java.io.IOException;
import java.util.List;

import io.reactivex.Completable;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends submitted answers to the surveys server (POST {baseUrl}answers).
 */
public class EbAnswerRemoteDataSource {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final OkHttpClient client;
    private final String baseUrl;

    public EbAnswerRemoteDataSource(OkHttpClient client, String baseUrl) {
        this.client = client;
        this.baseUrl = baseUrl;
    }

    public Completable postAnswers(List<AnswerDTO<?>> answers) {
        return Completable.fromAction(() -> {
            Request request = new Request.Builder().url(url("answers"))
                    .post(RequestBody.create(JSON, toJson(answers).toString())).build();
            // try-with-resources closes the response and its body whether or not the status check
            // throws.
            try (Response response = client.newCall(request).execute()) {
                if (!response.isSuccessful()) {
                    throw new IOException("Answer upload failed: HTTP " + response.code());
                }
            }
        });
    }

    /**
     * Builds {answers: [{id, survey_id, question_id, value, linked_objects: [{type, id}]}]}, where
     * value is an array of strings for a list, a JSON number for a number, and otherwise a string
     * or JSON null.
     */
    static JsonObject toJson(List<AnswerDTO<?>> answers) {
        JsonArray array = new JsonArray();
        for (AnswerDTO<?> answer : answers) {
            JsonObject item = new JsonObject();
            item.addProperty("id", answer.getAnswerId());
            item.addProperty("survey_id", answer.getSurveyId());
            item.addProperty("question_id", answer.getQuestionId());
            Object value = answer.getValue();
            if (value instanceof List) {
                JsonArray values = new JsonArray();
                for (Object v : (List<?>) value) {
                    values.add(String.valueOf(v));
                }
                item.add("value", values);
            } else if (value instanceof Number) {
                item.addProperty("value", (Number) value);
            } else {
                item.addProperty("value", value == null ? null : String.valueOf(value));
            }
            JsonArray links = new JsonArray();
            for (LinkedObject object : answer.getLinkedObjects()) {
                JsonObject link = new JsonObject();
                link.addProperty("type", object.getType());
                link.addProperty("id", object.getId());
                links.add(link);
            }
            item.add("linked_objects", links);
            array.add(item);
        }
        JsonObject root = new JsonObject();
        root.add("answers", array);
        return root;
    }

    private String url(String path) {
        // Adds a slash only when baseUrl lacks one, so both base and base/ give base/answers.
        return baseUrl.endsWith("/") ? baseUrl + path : baseUrl + "/" + path;
    }
}
