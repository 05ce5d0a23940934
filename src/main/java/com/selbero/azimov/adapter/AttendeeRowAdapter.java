/*
 * Binds each attendee cursor row into a one-line layout. It reads the id, name, thumbnail URL and
 * picture URL columns by name and wraps them in a Friend, which bindTag sets as the row's tag. It
 * then shows the name as the title and loads the thumbnail with an attendee placeholder. The base
 * RowAdapter gets null for its cursor argument and the click listener passed in here.
 */
package com.selbero.azimov.adapter;


import com.selbero.azimov.R;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritelor.core.module.Friend;
import com.selbero.azimov.util.ImageUtils;
import com.selbero.azimov.util.ViewUtils;
import com.selbero.azimov.util.ViewUtils.PlaceholderType;

/**
 * Row to display a user
 */
public class AttendeeRowAdapter extends RowAdapter {

    /**
     * Cstor
     */
    public AttendeeRowAdapter(Context context, View.OnClickListener listener) {
        super(context, null, listener);
    }
    
    /* (non-Javadoc)
     * @see com.selbero.azimov.adapter.RowAdapter#bindView(android.view.View, android.content.Context, android.database.Cursor)
     */
    @Override
    public void bindView(View rowView, Context context, Cursor cursor) {
        super.bindView(rowView, context, cursor);
        
        // get the user data
        String key = cursor.getString(cursor.getColumnIndex("_id"));
        String name = cursor.getString(cursor.getColumnIndex("name"));
        String thumb = cursor.getString(cursor.getColumnIndex("thumb_url"));
        String picUrl = cursor.getString(cursor.getColumnIndex("pic_url"));
        
        // All four column values go into the tag, so whatever later reads the row tag gets the
        // full attendee and not just the key.
        Friend item = new Friend(key, name, thumb, picUrl);
        bindTag(rowView, item);
        
        // Bind views
        TextView title = (TextView) rowView.findViewById(R.id.title);
        title.setText(name);
        
        // image view
        ImageView thumbnail = (ImageView) rowView.findViewById(R.id.thumbnail);
        // Set visible on every bind so the image view shows whatever state a reused row view left
        // it in.
        thumbnail.setVisibility(View.VISIBLE);
        
        // Only thumb_url is loaded into the row; pic_url only reaches the Friend in the tag.
        ImageUtils.ImageLoader.with(thumbnail, thumb).placeholder(ViewUtils.getPlaceholder(context, PlaceholderType.ATTENDEE)).load();
       
        // set the tag for the clickable
        bindTag(rowView, item);
    }

    /* (non-Javadoc)
     * @see com.selbero.azimov.adapter.RowAdapter#getLayoutId(android.database.Cursor)
     */
    @Override
    protected int getLayoutId(Cursor cursor) {
        // This layout must contain the title and thumbnail ids that bindView looks up.
        return R.layout.row_1line;
    }

}
