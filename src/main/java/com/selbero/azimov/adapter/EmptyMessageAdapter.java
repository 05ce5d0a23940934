package com.selbero.azimov.adapter;


import com.selbero.azimov.R;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;


/**
 * Adapter to manage a list that is empty - used to show a held message.
 */
public class EmptyMessageAdapter extends BaseAdapter {

    /**
     * Title and subtitle of the message
     */
    private String title;
    private String subtitle;
    private Integer icon;
    
    // visible
    private boolean visible;
    
    /**
     * Constructor to set the title to be held and displayed
     * by instances of the adapter
     * 
     * @param title the title to display
     */
    public EmptyMessageAdapter(String title) {
        this.title = title;
    }
    
    /**
     * Empty constructor
     */
    public EmptyMessageAdapter() {}
    
    /**
     * Hide the empty state message
     */
    public void hideEmptyState() {
        visible = false;
        notifyDataSetChanged();
    }
    
    /**
     * Show the empty state message
     */
    public void showEmptyState() {
        visible = true;
        notifyDataSetChanged();
    }
    
    /* (non-Javadoc)
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        // At most one row exists: one while the empty state is shown, none while hidden.
        return visible ? 1 : 0;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(final int id) {
        // The single row carries no data, so any non-null object serves as the item.
        return new Object();
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(final int id) {
        return id;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(final int id, final View v, final ViewGroup parent) {
        View view = v;
        
        // The view is configured only when first inflated; a recycled view keeps its old title,
        // subtitle and icon, so changing these fields later has no effect on an existing view.
        if (view == null) {
            // contruct the view
            view = View.inflate(parent.getContext(), R.layout.empty_message, null);
            
            // set the icon
            ImageView iconView = (ImageView) view.findViewById(R.id.empty_picture);
            
            // Without an icon the image view is removed from layout rather than left as an empty
            // gap.
            if (icon != null) {
                iconView.setImageResource(icon);
            } else {
                iconView.setVisibility(View.GONE);
            }
            
            // set the title
            TextView titleView = (TextView) view.findViewById(R.id.empty_title);
            titleView.setText(title);
            
            // set the subtitle
            TextView subTitleView = (TextView) view.findViewById(R.id.empty_subtitle);
            
            // An empty or null subtitle hides its view; the title is set even when null.
            if (!TextUtils.isEmpty(subtitle)) {
                subTitleView.setText(subtitle);
            } else {
                subTitleView.setVisibility(View.GONE);
            }
            
        }
        
        return view;
    }

}
