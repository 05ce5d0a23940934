package com.selbero.azimov.adapter;


import com.selbero.azimov.R;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;


/**
 * Adapter to list quiz answers
 *
 */
public class QuizAnswerAdapter extends RowAdapter {

    private Integer selectedPosition = null;
    private boolean showAnswers = false;

    /**
     * Create a quiz answers cursor adapter
     *
     * @param ctx      the context
     * @param c        the cursor
     * @param listener the listener to shoot the intent to view details
     */
    public QuizAnswerAdapter(Context ctx, Cursor c, OnClickListener listener) {
        super(ctx, c, listener);
    }

    /**
     * Stores the id of the selected answer, which is compared against the row ids.
     */
    public void setSelectedAnswer(final Integer position) {
        this.selectedPosition = position;
    }

    @Override
    public void bindView(final View rowView, Context context, Cursor cursor) {

        super.bindView(rowView, context, cursor);

        // load the minimum
        final int id = cursor.getInt(0);
        String title = cursor.getString(1);
        boolean correct = cursor.getInt(2) == 1;

        // set the answer ID (also on the content view, which gets the row's clicks)
        rowView.setTag(id);
        getContentView(rowView).setTag(id);

        // mark whether the answer is correct
        rowView.setTag(R.id.tag_quiz_correct, correct);
        getContentView(rowView).setTag(R.id.tag_quiz_correct, correct);

        // set the text
        TextView titleTV = (TextView) rowView.findViewById(R.id.title);
        titleTV.setText(title);

        // set the image
        ImageView iv = (ImageView) rowView.findViewById(R.id.icon);

        // clicking inside of the image button should just dispatch the outer click listener
        iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Forwarding rowView rather than the icon means the listener reads the row's id
                // and correctness tags.
                clickListener.onClick(rowView);
            }
        });

        if (showAnswers) {

            if (correct) {
                iv.setImageResource(R.drawable.btn_quiz_answer_correct);
            } else if (selectedPosition != null && id == selectedPosition) {
                iv.setImageResource(R.drawable.btn_quiz_answer_incorrect);
            }

        } else {

            // The null check comes first, so comparing the id never unboxes a null.
            if (selectedPosition != null && id == selectedPosition) {
                iv.setSelected(true);
            } else {
                iv.setSelected(false);
            }
        }

        // disable the view once answers are shown for a selection
        boolean enabled = areAllItemsEnabled();

        rowView.setEnabled(enabled);
        rowView.setClickable(enabled);
        iv.setClickable(enabled);

    }

    public void setShowAnswers(final boolean showAnswers) {
        this.showAnswers = showAnswers;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Rows stay enabled until both the answers are shown and a selection exists.
        return !showAnswers || selectedPosition == null;
    }

    @Override
    protected int getLayoutId(Cursor cursor) {
        return R.layout.row_quiz_answer;
    }

}
