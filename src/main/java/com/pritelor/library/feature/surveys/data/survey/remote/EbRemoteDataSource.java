/*
 * Downloads the survey bundle over HTTP with OkHttp and passes the response text to the
 * SurveyMapper to parse. The request is blocking and is made only when the Single is subscribed,
 * once for each subscription.
 */
package com.pritelor.library.feature.surveys.data.survey.remote;

import com.pritelor.library.feature.surveys.data.survey.SurveyMapper;

import java.io.IOException;

import io.reactivex.Single;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads the event's surveys from the surveys server (GET {baseUrl}surveys).
 */
public class EbRemoteDataSource {
    private final SurveyMapper mapper;
    private final OkHttpClient client;
    private final String baseUrl;

    public EbRemoteDataSource(SurveyMapper mapper, OkHttpClient client, String baseUrl) {
        this.mapper = mapper;
        this.client = client;
        this.baseUrl = baseUrl;
    }

    public Single<SurveyMapper.Bundle> getSurveys() {
        return Single.fromCallable(() -> {
            Request request = new Request.Builder().url(url("surveys")).get().build();
            try (Response response = client.newCall(request).execute()) {
                ResponseBody body = response.body();
                // A non-2xx status or a missing body becomes an IOException, delivered as the
                // Single's error.
                if (!response.isSuccessful() || body == null) {
                    throw new IOException("Survey download failed: HTTP " + response.code());
                }
                return mapper.fromJson(body.string());
            }
        });
    }

    private String url(String path) {
        // A slash is added only when missing, so "base" and "base/" both give "base/surveys".
        return baseUrl.endsWith("/") ? baseUrl + path : baseUrl + "/" + path;
    }
}
