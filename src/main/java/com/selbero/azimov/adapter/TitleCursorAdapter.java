package com.selbero.azimov.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.util.ImageUtils;
import com.selbero.azimov.util.Util.LinkOpener;

/**
 * Row adapter for title items whose thumbnail opens a link.
 */
public class TitleCursorAdapter extends RowAdapter {

    private String ownerKey;

    /**
     * Create {@link TitleCursorAdapter}
     *
     * @param context the context
     */
    public TitleCursorAdapter(Context context) {
        super(context, null, null);
    }

    /**
     * Bind the view
     *
     * @param view    the view
     * @param context context
     * @param c       cursor
     */
    @Override
    public void bindView(View view, Context context, Cursor c) {

        // bind title header
        super.bindView(view, context, c);
        // ownerKey is never assigned in this class, so the header is always bound with null.
        bindTitleHeader(context, view, c, ownerKey);

        // set the title
        TextView name = ((TextView) view.findViewById(R.id.title));
        // Column 1 is the title, column 2 the image and column 3 the link URL; the cursor's query
        // must keep this order.
        name.setText(c.getString(1));

        ImageView thumb = (ImageView) view.findViewById(R.id.thumbnail);

        // load thumbnail
        ImageUtils.ImageLoader.load(thumb, c.getString(2)).show();

        // handle click
        final String url = c.getString(3);
        // Rows without a URL get no listener, and one left on a recycled view is cleared.
        if (!TextUtils.isEmpty(url)) {
            thumb.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    LinkOpener.forActivity(fragmentActivity, url).open();
                }
            });
        } else {
            thumb.setOnClickListener(null);
            thumb.setClickable(false);
        }
    }

    @Override
    protected int getLayoutId(Cursor c) {
        return R.layout.row_1line;
    }

}
