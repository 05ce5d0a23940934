package com.selbero.azimov.adapter;


import com.selbero.azimov.R;
import android.content.Context;
import android.database.Cursor;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbero.azimov.view.HeaderView;

/**
 * Adapter to review quiz answers
 *
 */
public class QuizReviewAdapter extends RowAdapter {

    private final SparseIntArray questionIndexes;

    /**
     * Create a quiz cursor adapter
     *
     * @param context   the context
     * @param questions the question indexes
     */
    public QuizReviewAdapter(Context context, SparseIntArray questions) {
        super(context, null, null);
        this.questionIndexes = questions;
    }

    @Override
    public void bindView(View v, Context ctx, Cursor c) {
        super.bindView(v, ctx, c);

        // get the columns for the row
        int answerId = c.getInt(0);
        String title = c.getString(1);
        boolean correct = c.getInt(2) == 1;
        int questionId = c.getInt(3);
        String questionName = c.getString(4);


        //Show header only if we're at the first answer with this question id or the previous answer is from different question
        int current = c.getPosition();
        boolean showHeader;
        if (current <= 0) {
            showHeader = true;
        } else {
            // The cursor is moved back to current afterwards, because later reads and the caller
            // depend on its position.
            c.moveToPosition(current - 1);
            showHeader = c.getInt(3) != questionId;
            c.moveToPosition(current);
        }
        View headerView = v.findViewById(R.id.quiz_question_header);
        if (showHeader) {
            headerView.setVisibility(View.VISIBLE);
            HeaderView questionNumber = (HeaderView) headerView.findViewById(R.id.quiz_question_number);
            questionNumber.setAction(null, null);
            // The question number is the key's sorted index plus 1; an id that is missing gives
            // indexOfKey below 0, which shows 0 or less.
            int index = questionIndexes.indexOfKey(questionId) + 1;
            questionNumber.setTitle(context.getString(R.string.quiz_review_answers_question_index, index));
            ((TextView) headerView.findViewById(R.id.quiz_question_name)).setText(questionName);
        } else {
            headerView.setVisibility(View.GONE);
        }
        //Set subtitle to Correct answer / Yours
        ((TextView) v.findViewById(R.id.subtitle)).setText(correct && questionIndexes.indexOfValue(answerId) < 0 ? R.string.quiz_review_answers_correct : R.string.quiz_review_answers_yours);

        // set the text
        TextView tv = (TextView) v.findViewById(R.id.title);
        tv.setText(title);
        //set the correct or incorrect icon
        ImageView icon = ((ImageView) v.findViewById(R.id.icon));
        icon.setImageResource(correct ? R.drawable.btn_quiz_answer_correct : R.drawable.btn_quiz_answer_incorrect);
    }

    @Override
    protected int getLayoutId(Cursor cursor) {
        return R.layout.row_quiz_review_answer;
    }
}
