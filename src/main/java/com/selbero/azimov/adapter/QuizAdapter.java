/*
 * Lists quizzes from a cursor as rows with a remote image and a title. Each row keeps its quiz id
 * as a view tag, which the shared click listener reads to post a navigation to that quiz.
 */
package com.selbero.azimov.adapter;


import com.selbero.azimov.R;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbero.azimov.data.ThemeLookup;
import com.selbero.azimov.navigation.Nav;
import com.selbero.azimov.util.ActionDispatcher;
import com.selbero.azimov.util.ImageUtils;

/**
 * Adapter to list quizzes
 */
public class QuizAdapter extends RowAdapter {

    /**
     * Create a quiz cursor adapter
     *
     * @param activity the context
     */
    public QuizAdapter(Activity activity) {
        // The listener is built before the adapter exists, so it cannot read the cursor and relies
        // only on the clicked view's tag.
        super(activity, null, new OnClickListener() {
            @Override
            public void onClick(View v) {
                Integer id = (Integer) v.getTag();

                Nav nav = new Nav("/quiz");
                // The Integer tag becomes the serial string, so id 42 navigates to quiz serial
                // "42".
                nav.setSerial(id.toString());
                ActionDispatcher.post(nav);
            }
        });
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);

        // load the minimum
        int id = cursor.getInt(0);
        // Columns are read by position, so the query must return the id, title and image URL in
        // that order.
        String title = cursor.getString(1);
        String imageUrl = cursor.getString(2);

        // This tag is the id the click listener later reads.
        view.setTag(id);

        ImageView iv = (ImageView) view.findViewById(R.id.image);
        Drawable placeholder = ThemeLookup.DrawableBuilder.create(context).withResId(R.drawable.quiz_place_holder).getDrawable();

        // assign the remote drawable
        ImageUtils.ImageLoader.create(iv, imageUrl).withPlaceholder(placeholder).load();

        TextView titleView = (TextView) view.findViewById(R.id.title);
        titleView.setText(title);
    }

    @Override
    protected int getLayoutId(Cursor cursor) {
        return R.layout.row_quiz;
    }
}
