/*
 * Collects a quiz submission's user details, quiz id, two email-subscription choices and the
 * chosen answers in the constructor. buildJsonBody then writes them into one JSON object for its
 * JsonSuccessRequest parent. The device id and the "pid" value are added at build time, not at
 * construction.
 */
package com.selbero.azimov.services;

import android.content.Context;

import com.selbero.azimov.interfaces.FinishCallback;
import com.selbero.azimov.data.StorageManager;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuizSubmitRequest extends JsonSuccessRequest {

    private String userName;
    private String email;
    private String phone;
    /**
     * The caller's array is kept as is, so later changes to it before the body is built show up in
     * the request.
     */
    private int[] answers;
    private long quizId;
    private boolean subscribeEmail;
    private boolean subscribeEmailSecond;

    public QuizSubmitRequest(final Context context, final String url, final FinishCallback callback,
            final String userName, final String userEmail, final String userPhone,
            final int[] answers, final long quizId, final boolean subscribeEmail, final boolean subscribeEmailSecond) {
        super(context, url, callback);
        this.userName = userName;
        this.email = userEmail;
        this.phone = userPhone;
        this.answers = answers;
        this.quizId = quizId;
        this.subscribeEmail = subscribeEmail;
        this.subscribeEmailSecond = subscribeEmailSecond;
    }

    @Override
    protected JSONObject buildJsonBody() {
            JSONObject body = new JSONObject();
            try {
                body.put("pid", StorageManager.getDbName());
                body.put("user_device", Util.getUniqueId(context));
                body.put("user_name", userName);
                body.put("email", email);
                body.put("phone", phone);
                body.put("quiz_id", quizId);
                body.put("email_subscribe", subscribeEmail ? 1 : 0);
                body.put("email_subscribe2", subscribeEmailSecond ? 1 : 0);
                JSONArray jsonAnswers = new JSONArray();
                for (int i : answers) {
                    jsonAnswers.put(i);
                }
                body.put("answers", jsonAnswers);
            } catch (JSONException e) {
                Logger.error(this, "getPostJsonObject", e);
            }
        return body;
    }

}
