/*
 * Shows a free-text feedback question and saves the typed text a short time after the user stops
 * changing it. On each text change, the trimmed text is compared with the stored answer. If it
 * differs, any pending save is cancelled and a new one is scheduled two seconds later on a single
 * background thread shared by all instances. The scheduled task stores the text as a one-element
 * JSON array, saves it and notifies listeners.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.widget.EditText;

import com.selbero.azimov.R;
import com.selbero.azimov.data.FeedbackQuestion;
import com.selbero.azimov.favorites.FeedbackAnswer;
import com.selbero.azimov.util.AnswerUtils;
import com.selbero.azimov.util.DataUtil;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;

/**
 * Creates a view with a text box
 *
 */
public class FeedbackTextboxView extends FeedbackQuestionView {
    private EditText editText;
    /**
     * Static, so saves from every textbox view run one at a time on the same thread.
     */
    private static ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    /**
     * This view's most recently scheduled save; it is replaced on each change that differs from
     * the stored answer.
     */
    private ScheduledFuture<?> pendingSave;

    /**
     * Standard constructor that uses the default Android view constructor
     *
     * @param context
     */
    public FeedbackTextboxView(Context context) {
        super(context);
    }

    @Override
    public void bindQuestion(FeedbackQuestion question, FeedbackAnswer answer, JSONArray userAnswer) {
        super.bindQuestion(question, answer, userAnswer);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.feedback_textbox, this);

        editText = (EditText) findViewById(R.id.feedbackEditText);
        editText.setHint(this.question.getHint());

        String prevAnswer = AnswerUtils.getAnswerString(userAnswer);
        // Restores an earlier answer unless it is blank.
        if (!DataUtil.isBlank(prevAnswer)) {
            editText.setText(prevAnswer);
        }

        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                showError(false);

                String lastAnswer = answers.getAnswer();
                String newAnswer = (s == null) ? "" : s.toString().trim();

                if (newAnswer.length() == 0) {
                    // Empty text is compared and saved as null rather than as an empty string.
                    newAnswer = null;
                }

                // See if the text has changed
                if (!TextUtils.equals(lastAnswer, newAnswer)) {
                    // Cancel any other pending save actions
                    if (pendingSave != null) {
                        // Debounces typing: when "a", "ab" and "abc" are typed within two seconds,
                        // only the save carrying "abc" runs.
                        pendingSave.cancel(true);
                    }

                    // Save after an appropriate amount of time
                    final String answerString = newAnswer;
                    Runnable r = new Runnable() {

                        @Override
                        public void run() {
                            // Runs on the executor's thread, not the UI thread.
                            JSONArray wrapped = new JSONArray();
                            wrapped.put(answerString);

                            answers.setAnswer(wrapped);
                            answers.save();
                            notifyListeners(true, answers.getAnswers()); // Listener indicating any changes
                        }
                    };

                    pendingSave = executor.schedule(r, 2, TimeUnit.SECONDS);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }

    @Override
    public boolean hasAnswer() {
        // Reads the field directly, so it reflects text that has not been saved yet, and
        // whitespace-only text counts.
        return !TextUtils.isEmpty(editText.getText().toString());
    }
}
