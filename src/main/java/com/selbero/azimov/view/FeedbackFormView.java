package com.selbero.azimov.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.pritelor.config.AppConfig;
import com.pritelor.config.LocalizedStrings;
import com.pritelor.core.app.ProductBase;
import com.selbero.azimov.R;
import com.selbero.azimov.menu.AnswerCollector;
import com.selbero.azimov.game.GameActionType;
import com.selbero.azimov.game.GameApi;
import com.selbero.azimov.interfaces.FeedbackItem;
import com.selbero.azimov.interfaces.FeedbackItem.FeedbackChangeListener;
import com.selbero.azimov.interfaces.FinishCallback;
import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.data.Event;
import com.selbero.azimov.data.EventHub;
import com.selbero.azimov.data.FeedbackQuestion;
import com.selbero.azimov.data.FeedbackSet;
import com.selbero.azimov.favorites.FeedbackAnswer;
import com.selbero.azimov.favorites.FeedbackAnswerStore;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.AttendeeApi.LoginCallback;
import com.selbero.azimov.services.FeedbackSyncApi;
import com.selbero.azimov.util.ApiAuth;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.feedback.MessageBuilder;
import com.selbero.azimov.util.feedback.MessageFactory;
import com.selbero.azimov.util.message.MessageRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A feedback form view
 */
public class FeedbackFormView extends LinearLayout implements FeedbackChangeListener {

    /**
     * The default spacing in dp
     */
    private static int DEFAULT_SPACING = 5;

    /**
     * The session id
     */
    private String sessionId;

    /**
     * The activity
     */
    private FragmentActivity activity;

    /**
     * Whether the form has been built
     */
    private boolean submitted;

    /**
     * The questions layout
     */
    private LinearLayout questionsLayout;

    /**
     * The question set
     */
    private FeedbackSet questionSet;

    /**
     * The row index
     */
    private int rowIndex;

    /**
     * The is answered flag
     */
    private boolean isAnswered;

    /**
     * The question views by question serial
     */
    private Map<Long, FeedbackItem> questionViews = new HashMap<>();

    /**
     * The layout containing the content of the feeback form
     */
    private LinearLayout contentLayout;

    /**
     * Whether the login flow was already started from a feedback change
     */
    private boolean submitRequested;

    /**
     * The event id
     */
    private String eventId;

    /**
     * The event
     */
    private DataObject event;

    /**
     * The did not attend button
     */
    private AzimovButton didNotAttendButton;

    /**
     * The feedback status
     */
    private String feedbackStatus;

    /**
     * The submit button
     */
    private Button submitButton;

    /**
     * The answers
     */
    private ArrayList<FeedbackAnswer> answers = new ArrayList<>();

    /**
     * The json configuration
     */
    private JSONObject config;

    /**
     * The collector of the answers of all feedback forms
     */
    private final AnswerCollector router;

    /**
     * Create a new feedback form view
     *
     * @param context
     *        the context
     *
     * @param router
     *        the answer collector
     *
     * @param config
     *        the json config
     */
    public FeedbackFormView(FragmentActivity context, AnswerCollector router, JSONObject config) {
        super(context);
        this.activity = context;
        this.config = config;
        this.router = router;

        setOrientation(LinearLayout.VERTICAL);

        // create the content and header layout
        initHeaderAndContent();
    }

    /**
     * Hook called after a question has been added to the questions layout
     *
     * @param layout the questions layout
     *
     */
    protected void attachGroup(ViewGroup layout) {

    }


    /**
     * Create and add a star rating item to the form
     *
     * @param answer   the answer
     * @param question the question
     * @param set the set
     * @return the view item
     */
    private FeedbackItem addSimpleItem(FeedbackAnswer answer, FeedbackQuestion question, JSONArray set) {

        StarRatingRow stars = new StarRatingRow(activity);
        stars.bindQuestion(question, answer, set);
        stars.addFeedbackChangeListener(this);
        questionsLayout.addView(stars, getChildLayoutParams());
        return stars;
    }


    /**
     * Check whether the answers are valid
     *
     * @param feedbackItems the set of feedback items
     * @return <code>true</code> if valid, false otherwise
     */
    private boolean validateAnswers(Map<Long, FeedbackItem> feedbackItems) {
        boolean valid = true;
        for (FeedbackItem item : feedbackItems.values()) {

            if (item.isMandatory() && !item.hasAnswer()) {
                // not valid
                valid = false;
                // inform the row that it is not valid
                item.showError(true);
            }
        }

        return valid;
    }

    /**
     * Create and add a scale rating item to the form
     *
     * @param answer   the answer
     * @param question the question
     * @param set the set
     * @return the view
     */
    private FeedbackItem addCheckItem(FeedbackAnswer answer, FeedbackQuestion question, JSONArray set) {

        IntRatingRow handshakes = new IntRatingRow(activity);
        handshakes.bindQuestion(question, answer, set);
        handshakes.addFeedbackChangeListener(this);
        questionsLayout.addView(handshakes, getChildLayoutParams());
        return handshakes;
    }

    /**
     * Add a yes no item to the feedback form
     * @param answer the answer
     * @param question the question
     * @param set the json set
     * @return the resulting feedback item
     */
    private FeedbackItem addYesNoItem(FeedbackAnswer answer, FeedbackQuestion question, JSONArray set) {

        YesNoItemView yesNoItem = new YesNoItemView(activity);
        yesNoItem.bindQuestion(question, answer, set);
        yesNoItem.addFeedbackChangeListener(this);
        questionsLayout.addView(yesNoItem, getChildLayoutParams());

        return yesNoItem;
    }


    /**
     * Add a description item to the feedback form
     * @param answer the answer
     * @param question the question
     * @param set the json set
     * @return the resulting feedback item
     */
    private FeedbackItem addDescriptionItem(FeedbackAnswer answer, FeedbackQuestion question, JSONArray set) {

        FeedbackTextboxView descriptionItem = new FeedbackTextboxView(activity);
        descriptionItem.addFeedbackChangeListener(this);
        descriptionItem.bindQuestion(question, answer, set);
        // The description item is added with default layout params, so it gets no side margins. It
        // is also bound after its listener is attached, unlike the other rows.
        questionsLayout.addView(descriptionItem);

        return descriptionItem;
    }


    /**
     * Add a slider item to the feedback form
     * @param answer the answer
     * @param question the question
     * @param set the json set
     * @return the resulting feedback item
     */
    private FeedbackItem addSliderItem(FeedbackAnswer answer, FeedbackQuestion question, JSONArray set) {

        FeedbackSliderView sliderItem = new FeedbackSliderView(activity);
        if (event instanceof Event) {
            sliderItem.setEvent((Event)event);
        }
        sliderItem.bindQuestion(question, answer, set);
        sliderItem.addFeedbackChangeListener(this);
        questionsLayout.addView(sliderItem, getChildLayoutParams());

        return sliderItem;
    }

    /**
     * Create and add a single item to the form
     *
     * @param answer   the answer
     * @param question the question
     * @param set the set
     * @return the view
     */
    private FeedbackItem addSingleItem(FeedbackAnswer answer, FeedbackQuestion question, JSONArray set) {

        RadioChoiceRow single = new RadioChoiceRow(activity);
        single.bindQuestion(question, answer, set);
        single.addFeedbackChangeListener(this);

        questionsLayout.addView(single, getChildLayoutParams());
        return single;
    }

    /**
     * Create and add a multi item to the form
     *
     * @param answer   the answer
     * @param question the question
     * @param set the set
     * @return the view
     */
    private FeedbackItem addMultiItem(FeedbackAnswer answer, FeedbackQuestion question, JSONArray set) {

        CheckboxGroupRow multi = new CheckboxGroupRow(activity);
        multi.bindQuestion(question, answer, set);
        multi.addFeedbackChangeListener(this);

        questionsLayout.addView(multi, getChildLayoutParams());
        return multi;
    }

    /**
     * Create an event type item for the feedback
     *
     * @param answer   the answer
     * @param question the question
     * @param set the set
     * @return the view or <code>null</code> if there are no event types
     */
    private FeedbackItem addEventTypeItem(FeedbackAnswer answer, FeedbackQuestion question, JSONArray set) {

        Cursor eventTypes = null;
        if (event instanceof Event) {
            Event e = (Event) event;
            eventTypes = e.queryList(getContext()).getCursor();
        }

        // No item?
        if (eventTypes == null || eventTypes.getCount() == 0) {
            // An empty cursor is closed here. A cursor that is kept is handed to the row, which
            // then owns it.
            if (eventTypes != null) {
                eventTypes.close();
            }
            return null;
        }

        // Add rating item
        RatingRow eventType = new RatingRow(activity);
        eventType.setCursor(eventTypes);
        eventType.bindQuestion(question, answer, set);
        eventType.addFeedbackChangeListener(this);
        questionsLayout.addView(eventType, getChildLayoutParams());
        return eventType;
    }

    /**
     * Add the header and the content
     */
    private void initHeaderAndContent() {

        removeAllViews();

        // create the header
        LinearLayout headerLayout = new LinearLayout(getContext());
        headerLayout.setId(R.id.header_layout);
        addView(headerLayout);

        // create the content
        contentLayout = new LinearLayout(getContext());
        contentLayout.setId(R.id.content_layout);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        addView(contentLayout);
    }

    /**
     * Add the info text to the feedback form
     */
    private void addInfoText() {
        // Add info text
        if (AppConfig.isFeedbackShowRequiredLegend()) {
            AzimovTextView txt = new AzimovTextView(activity);
            txt.setText(LocalizedStrings.getFeedbackRequiredLegend());
            // Only the left edge is padded, using the default spacing converted from dp to pixels.
            txt.setPadding(Util.toDimensionPx(DEFAULT_SPACING), 0, 0, 0);
            addView(txt, getChildLayoutParams());
        }
    }

    /**
     * Create and add a button item to the form
     *
     * @param answer   the answer
     * @param question the question
     * @param set the set
     * @return the view
     */
    private FeedbackItem addButtonItem(FeedbackAnswer answer, FeedbackQuestion question, JSONArray set) {

        FeedbackButtonView button = new FeedbackButtonView(activity);
        button.bindQuestion(question, answer, set);
        button.addFeedbackChangeListener(this);


        questionsLayout.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return button;
    }

    /**
     * Add the submit button and, if enabled, the did not attend button
     */
    private void addSubmitButton() {
        // With no questions there is no submit button, and submitButton and didNotAttendButton
        // stay null.
        if (questionSet.getQuestions().size() <= 0) {
            return;
        }

        submitButton = new AzimovButton(activity, Typeface.DEFAULT_BOLD);
        submitButton.setBackgroundResource(R.drawable.btn_default);
        submitButton.setTextColor(ContextCompat.getColor(getContext(), R.color.default_btn_text_color));
        submitButton.setTextSize(16.0F);
        setSubmitButton(submitButton);

        // A fresh params object from getChildLayoutParams, so setting the gravity here does not
        // change other rows.
        LinearLayout.LayoutParams childLayoutParams = getChildLayoutParams();
        childLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // drop the focus of the text inputs
                for (int i = 0; i < questionsLayout.getChildCount(); i++) {
                    View editText = questionsLayout.findViewById(R.id.feedbackEditText);
                    if (editText != null) {
                        editText.clearFocus();
                    }
                }

                Util.hideKeyboard(activity, view.getWindowToken());

                // With multi-set validation, the collector checks and submits all forms together.
                // Otherwise only this form's rows are checked before submitting.
                if (AppConfig.isFeedbackMultiSetValidationEnabled()) {
                    submitFeedback();
                }
                else {
                    requestSubmit(areAnswersValid());
                }
            }
        });

        View buttonRow;
        // The did not attend button is offered only while the stored status is still the initial
        // one. It then shares the row with the submit button, each getting weight one and zero
        // width, so they split the width evenly.
        if (feedbackStatus != null && feedbackStatus.equals("[\"0\"]") && AppConfig.isFeedbackDidNotAttendEnabled()) {
            LinearLayout layout = new LinearLayout(activity);
            buttonRow = layout;
            layout.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F);

            didNotAttendButton = new AzimovButton(activity, Typeface.DEFAULT_BOLD);
            didNotAttendButton.setText(R.string.feedbacks_did_not_attend);
            didNotAttendButton.setBackgroundResource(R.drawable.btn_default);
            didNotAttendButton.setTextColor(ContextCompat.getColor(getContext(), R.color.default_btn_text_color));
            didNotAttendButton.setTextSize(16.0F);
            didNotAttendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Row index and question serial minus one mark this as a form-level record,
                    // not an answer to a question. The status is changed before doSubmit runs, so
                    // doSubmit skips the attended record and disables this button instead of the
                    // submit button.
                    FeedbackAnswer feedbackAnswer = new FeedbackAnswer(eventId, sessionId, -1, -1L);
                    feedbackStatus = "[\"-1\"]";
                    feedbackAnswer.setAnswerNo();
                    feedbackAnswer.save();
                    doSubmit();
                    EventHub.BusProvider.getBus().post(new FeedbackAnswerStore.FeedbackConfig());
                }
            });

            layout.addView(didNotAttendButton, params);
            layout.addView(submitButton, params);
        }
        else {
            buttonRow = submitButton;
        }

        contentLayout.addView(buttonRow, childLayoutParams);

        // A completed form keeps its submit button only when the manager allows retries. The
        // button is still added first, so later code can rely on submitButton not being null.
        if (isCompleted() && !ProductBase.getInstance().getDefaultManager().isRetryable()) {
            submitButton.setVisibility(GONE);
        }
    }

    /**
     * Submit the feedback - after a confirmation if it is needed
     */
    private void submitOrConfirm() {
        FeedbackSyncApi manager = ProductBase.getInstance().getDefaultManager();
        // A confirmation is asked only in pending-only mode. Cancelling the dialog leaves the
        // buttons as they were.
        if (manager.isPendingOnly()) {
            // present a confirmation dialog
            showConfirmDialog();
        }
        else {
            // submit, no problem
            doSubmit();
        }
    }

    /**
     * Create a dropdown item for the feedback
     *
     * @param answer   the answer
     * @param question the question
     * @param set the set
     * @return the newly created dropdown item view
     */
    private FeedbackItem addDropdownItem(FeedbackAnswer answer, FeedbackQuestion question, JSONArray set) {

        FeedbackDropdownView dropdown = new FeedbackDropdownView(getContext());
        dropdown.bindQuestion(question, answer, set);
        dropdown.addFeedbackChangeListener(this);


        questionsLayout.addView(dropdown, getChildLayoutParams());

        return dropdown;
    }

    /**
     * Resume the action after login
     */
    private void resumeAfterLogin() {

        FeedbackSyncApi manager = ProductBase.getInstance().getDefaultManager();

        // No sync and no bus post happen when the manager does not allow sync.
        if (manager.isSyncAllowed() == false) {

            return;
        }

        if (AttendeeApi.getInstance().isLoggedIn()) {
            ProductBase.getInstance().getDefaultManager().sync(null);
            FeedbackAnswerStore.FlagHolder result = new FeedbackAnswerStore.FlagHolder();
            // post it to the bus
            EventHub.BusProvider.getBus().post(result);
        }
    }

    /**
     * Show a confirmation - with cancel if the user changes their mind
     */
    private void showConfirmDialog() {

        new AlertDialog.Builder(activity)
                       .setTitle(R.string.feedback_dialog_title)
                       .setMessage(R.string.feedback_confirmation)
                       .setNegativeButton(R.string.cancel, null)
                       .setPositiveButton(R.string.ok,
                                          new DialogInterface.OnClickListener() {
                                              @Override
                                              public void onClick(DialogInterface dialog, int which) {
                                                  doSubmit();
                                              }
                                          })
                       .create()
                       .show();
    }


    /**
     * Submit the answers
     */
    private void doSubmit() {

        // An attendance record is written only when no status is stored yet or the status is still
        // the initial one. Once the did not attend button has set the status to the minus one
        // value, no attended record is written over it.
        if (feedbackStatus == null || feedbackStatus.equals("[\"0\"]")) {
            FeedbackAnswer feedbackAnswer = new FeedbackAnswer(eventId,
                                                               sessionId,
                                                               -1,
                                                               -1L);
            feedbackAnswer.setAnswerYes();
            feedbackAnswer.save();
            EventHub.BusProvider.getBus().post(new FeedbackAnswerStore.FeedbackConfig());
        }

        // The button that started the submission is the one disabled and relabelled. The failure
        // handler picks the same button by the same status test, so both checks must stay in step.
        Button button = (feedbackStatus != null && feedbackStatus.equals("[\"-1\"]")) ?
                        didNotAttendButton :
                        submitButton;

        button.setEnabled(false);
        button.setText(R.string.submiting);

        // track the feedback action
        if (AppConfig.isActionsFeedbackActionEnabled()) {
            GameApi.getInstance().trackSerial(GameActionType.ADD_FEEDBACK, event);
        }

        final FeedbackSyncApi feedbackSync = ProductBase.getInstance().getDefaultManager();

        // collect the answers of all forms
        if (AppConfig.isFeedbackMultiSetValidationEnabled()) {
            // With multi-set validation, the answers of every form replace this form's list. After
            // that, getAnswers returns the combined list too.
            answers = router.getAllAnswers();
        }

        // The event, version and items must all be set on the shared manager before sync is
        // called, because sync reads that state.
        feedbackSync.setEventSerial(eventId);
        feedbackSync.setSyncVersion(rowIndex);
        feedbackSync.setFeedbackItems(answers);
        feedbackSync.setForceSync(false);
        // The callback may run off the main thread, so each branch moves its view work onto the
        // main thread.
        feedbackSync.sync(new FinishCallback() {
            @Override
            public void onFinish(Boolean success) {

                if (success) {
                    Util.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {

                            // show the result
                            String result = config != null ? config.optString("submitted_confirmation_text") : null;

                            // resolve the success message
                            if (TextUtils.isEmpty(result)) {
                                result = LocalizedStrings.getFeedbackSubmitSuccessBody();
                            }

                            // forView may give no builder for this view. A toast is used then, so
                            // the message is always shown.
                            MessageBuilder builder = MessageFactory.forView(FeedbackFormView.this);

                            if (builder == null) {
                                builder = MessageFactory.createToast();
                            }

                            builder.setText(result)
                                   .setDuration(MessageBuilder.Duration.SHORT)
                                   .show();

                            // hide the submit buttons if done
                            if (activity != null && !activity.isFinishing()) {
                                if (feedbackSync.isRetryable()) {
                                    // enable the submit button for another attempt
                                    submitButton.setEnabled(true);
                                    submitButton.setText(R.string.submit_feedback);
                                }
                                else {
                                    // remove the submit button
                                    submitButton.setVisibility(GONE);

                                    // remove older questions
                                    questionsLayout.setVisibility(GONE);

                                    // update the header and content
                                    initHeaderAndContent();


                                    // the form has to be built again
                                    submitted = false;

                                    // reload
                                    load(Long.toString(event.getSerial()), event.getPrefix(), rowIndex);
                                }

                                if (didNotAttendButton != null) {
                                    didNotAttendButton.setVisibility(GONE);
                                }
                            }

                            // post an empty set to the bus so that all views update themselves
                            EventHub.BusProvider.post(new FeedbackSyncApi.EmptyFeedback());
                        }
                    });
                }
                else {
                    Util.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {

                            // unless we are on a forced sync, show the error message
                            if (!ProductBase.getInstance().getDefaultManager().isForceSync()) {
                                String message = LocalizedStrings.getFeedbackSyncErrorMessage();

                                MessageBuilder builder = MessageFactory.forView(FeedbackFormView.this);
                                if (builder == null) {
                                    builder = MessageFactory.createToast();
                                }

                                builder.setText(message)
                                       .setDuration(MessageBuilder.Duration.SHORT)
                                       .show();
                            }


                            // show the submit buttons again if an error occurred
                            if (activity != null && !activity.isFinishing()) {
                                Button b;
                                int resId;
                                if (feedbackStatus != null && feedbackStatus.equals("[\"-1\"]")) {
                                    b = didNotAttendButton;
                                    resId = R.string.feedbacks_did_not_attend;
                                }
                                else {
                                    b = submitButton;
                                    resId = R.string.submit_feedback;
                                }

                                b.setText(resId);
                                b.setEnabled(true);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Set the event
     *
     * @param event    the event
     * @param rowIndex the row index for this particular form
     */
    public void setEvent(final DataObject event,
                         final int rowIndex) {
        this.event = event;
        // The event's serial becomes the event id and its prefix becomes the session id for the
        // answers.
        load(Long.toString(this.event.getSerial()),
             this.event.getPrefix(),
             rowIndex);
    }

    /**
     * Build the feedback form
     *
     * @param eventId   the event id
     * @param sessionId the session id
     * @param rowIndex  the index of the row in the session
     */
    public void load(String eventId,
                     String sessionId,
                     int rowIndex) {

        // if the form is already built we just leave
        if (submitted) {
            return;
        }

        // save the event id and session id
        this.eventId = eventId;
        this.sessionId = sessionId;
        // The status must be read before buildQuestions and addSubmitButton, because both the did
        // not attend button and doSubmit depend on it.
        this.feedbackStatus = FeedbackAnswerStore.buildDiscoverSelect(this.eventId, this.sessionId);
        this.rowIndex = rowIndex;

        // query the questions
        this.questionSet = new FeedbackSet(this.rowIndex);

        // build the questions
        buildQuestions();

        // Add info text
        if (!isAnswered || !ProductBase.getInstance().getDefaultManager().isConflictResolution()) {
            for (FeedbackQuestion q : questionSet.getQuestions()) {
                if (q.isRequired()) {
                    addInfoText();
                    break;
                }
            }
        }

        // Add submit
        if (shouldShowSubmit()) {
            addSubmitButton();
        }

        // the form is built
        submitted = true;
    }

    /**
     * Submit the feedback
     */
    public void submitFeedback() {
        // The collector decides whether and how to submit. This form is passed so the collector
        // knows which form asked.
        router.syncCheckState(this);
    }

    /**
     * Check whether the answers are valid
     *
     * @return <code>true</code> if no errors has been found, <code>false</code> otherwise
     */
    public boolean areAnswersValid() {
        return validateAnswers(questionViews);
    }

    /**
     * Return the answers of this feedback form
     *
     * @return the answers
     */
    public ArrayList<FeedbackAnswer> getAnswers() {
        return answers;
    }

    /**
     * Request the submission when all rows are filled
     *
     * @param requested <code>true</code> if all rows are filled, <code>false</code> otherwise
     */
    public void requestSubmit(boolean requested) {
        MessageRequest description;

        // Not all mandatory rows are filled: a message is shown and nothing is submitted.
        if (!requested) {
            description = MessageFactory.forView(FeedbackFormView.this)
                                        .prepare(LocalizedStrings.getFeedbackRequiredAlertMessage());
        }
        else if (ApiAuth.isOnline()) {
            // The login flow goes on to submit even when login was cancelled, because the callback
            // ignores that flag.
            if (AttendeeApi.getInstance().isLoggedIn() == false) {
                AttendeeApi.getInstance().startLoginFlow(activity, new LoginCallback() {
                    @Override
                    public void onFailure() {

                    }

                    @Override
                    public void onSuccess(boolean loginWasCanceled) {
                        // Ensure running on main thread
                        Util.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                submitOrConfirm();
                            }
                        });
                    }

                    @Override
                    public void onCancelled() {

                    }
                });
            }
            else {
                submitOrConfirm();
            }
            // Return here so the shared show call below runs only for the two message branches.
            return;
        }
        else {
            description = MessageFactory.forView(FeedbackFormView.this)
                                        .prepare(R.string.feedback_internet_connection_required);
        }

        description.withDuration(MessageBuilder.Duration.SHORT)
                   .show();
    }

    /**
     * Show the submit button?
     *
     * @return <code>true</code> yes, <code>false</code> no
     */
    protected boolean shouldShowSubmit() {

        FeedbackSyncApi manager = com.pritelor.core.app.ProductBase.getInstance().getDefaultManager();

        // Submit is shown when sync is not allowed, when the set has a description question, or
        // when auto sync is on. In every case the config key hide_submit_btn must be absent or
        // zero. A null config never hides the button.
        return (!manager.isSyncAllowed() || questionSet.hasDescriptionQuestion() || AppConfig.isFeedbackEnableAutoSync()) && (config == null || config.optInt("hide_submit_btn", 0) == 0);
    }

    /**
     * Set the submit button
     */
    protected void setSubmitButton(Button button) {
        button.setText(getResources().getString(R.string.submit_feedback));
    }

    /**
     * Build the question views
     */
    protected void buildQuestions() {

        questionsLayout = new LinearLayout(activity);
        questionsLayout.setOrientation(LinearLayout.VERTICAL);

        // The parsed saved answers, keyed by question serial, are used below to replay a parent's
        // saved answer to its dependent child.
        Map<Long, JSONArray> savedAnswers = new HashMap<>();

        // create question views
        for (FeedbackQuestion question : questionSet.getQuestions()) {

            // retrieve or create a feedback answer
            FeedbackAnswer feedbackAnswer = new FeedbackAnswer(eventId,
                                                               sessionId,
                                                               questionSet.getSetId(),
                                                               question.getSerial());


            // thank the user for the submitted feedback
            if (feedbackAnswer.isSynchronised() && ProductBase.getInstance().getDefaultManager().isConflictResolution()) {

                View answeredText = View.inflate(activity, R.layout.feedback_title_row, null);
                ((TextView) answeredText.findViewById(R.id.feedback_title)).setText(R.string.feedback_thank_you);
                questionsLayout.addView(answeredText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                //  update the answered flag
                isAnswered = true;
                break;
            }
            else {

                FeedbackItem feedbackItem = null;

                // add the answer to a global tracking list
                answers.add(feedbackAnswer);

                // create the json answer set
                JSONArray answerSet = new JSONArray();
                String answer = feedbackAnswer.getAnswer();

                // set flag if we have any answer intact
                if (!TextUtils.isEmpty(answer)) {

                    try {
                        answerSet = new JSONArray(answer);
                        savedAnswers.put(question.getSerial(), answerSet);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // set that we have at least one answer synced
                    isAnswered |= feedbackAnswer.isSynchronised();
                }

                // cast and handle
                FeedbackQuestion.QuestionType type = question.getType();
                if (type != null) {
                    switch (type) {
                        case SINGLE:
                            feedbackItem = addSingleItem(feedbackAnswer, question, answerSet);
                            break;
                        case MULTI:
                            feedbackItem = addMultiItem(feedbackAnswer, question, answerSet);
                            break;
                        case NUMBER:
                            if (AppConfig.isFeedbackUseScaleRating()) {
                                feedbackItem = addCheckItem(feedbackAnswer, question, answerSet);
                            }
                            else {
                                feedbackItem = addSimpleItem(feedbackAnswer, question, answerSet);
                            }
                            break;
                        case EVENT_TYPE_LINK:
                            feedbackItem = addEventTypeItem(feedbackAnswer, question, answerSet);
                            break;
                        case YESNO:
                            feedbackItem = addYesNoItem(feedbackAnswer, question, answerSet);
                            break;
                        case DESCRIPTION:
                            feedbackItem = addDescriptionItem(feedbackAnswer, question, answerSet);
                            break;
                        case SLIDER:
                            feedbackItem = addSliderItem(feedbackAnswer, question, answerSet);
                            break;
                        case DROPDOWN:
                            feedbackItem = addDropdownItem(feedbackAnswer, question, answerSet);
                            break;
                        case BUTTON:
                            feedbackItem = addButtonItem(feedbackAnswer, question, answerSet);
                            break;
                        default:
                            break;
                    }
                }


                // Questions without a view, because of an unknown type or no event types, are left
                // out of questionViews. Validation therefore never checks them.
                if (feedbackItem != null) {
                    questionViews.put(question.getSerial(), feedbackItem);
                }
            }

            // call inner method
            attachGroup(questionsLayout);
        }

        // allow questions to set up on each other
        for (FeedbackQuestion q : questionSet.getQuestions()) {

            // if we have a parent feedback id then setup the dependencies
            if (q != null && q.getParentRef() > 0) {
                // A parent reference of zero or less means the question has no parent. Parents
                // or children without a view are skipped.
                FeedbackItem p = questionViews.get((long) q.getParentRef());
                if (p != null && questionViews.get(q.getSerial()) != null) {
                    // The child is known to have a view here.
                    FeedbackItem child = questionViews.get(q.getSerial());

                    // add the parent listener
                    p.addFeedbackChangeListener(child.getFeedbackChangeListener());

                    // dispatch a update notification
                    JSONArray set = savedAnswers.get((long) q.getParentRef());
                    // The parent's saved answer, or null when it has none or it was unparseable,
                    // is replayed at once. This lets the child set its first state to match before
                    // the user changes anything.
                    child.getFeedbackChangeListener().applyAnswers(false, set);
                }
            }
        }

        // add the questions layout
        contentLayout.addView(questionsLayout, getChildLayoutParams());
    }

    /**
     * Are we complete?
     *
     * @return <code>true</code> if we are complete, <code>false</code> otherwise
     */
    protected boolean isCompleted() {
        return isAnswered;
    }

    /**
     * Return the child layout params to add
     *
     * @return the layout params
     */
    protected LayoutParams getChildLayoutParams() {
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                               ViewGroup.LayoutParams.WRAP_CONTENT);
        // The eight dp margin is added on the left and right only. Each call returns a new params
        // object, so callers may change it.
        int padding = Util.toDimensionPx(8);
        params.setMargins(params.leftMargin + padding, params.topMargin, params.rightMargin + padding, params.bottomMargin);
        return params;

    }

    /**
     * On feedback change
     *
     * @param isOpen the change flag
     * @param set    the modified set
     */
    @Override
    public void applyAnswers(boolean isOpen, JSONArray set) {
        // Only changes with the open flag start anything. All other changes are ignored here.
        if (isOpen) {
            if (AttendeeApi.getInstance().isLoggedIn()) {
                resumeAfterLogin();
            }
            else if (!submitRequested) {
                submitRequested = true;
                AttendeeApi.getInstance().startLoginFlow(activity, new LoginCallback() {
                    @Override
                    public void onFailure() {

                    }

                    @Override
                    public void onSuccess(boolean loginWasCanceled) {
                        // resumeAfterLogin checks again that the user is logged in. A cancelled
                        // login therefore syncs nothing.
                        resumeAfterLogin();
                    }

                    @Override
                    public void onCancelled() {

                    }
                });
            }
        }
    }
}
