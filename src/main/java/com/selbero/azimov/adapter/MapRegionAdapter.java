package com.selbero.azimov.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.data.MapRegion;

/**
 * Data adapter for map regions
 */
public class MapRegionAdapter extends RowAdapter {


    /**
     * Create a map region adapter
     *
     * @param context  the context
     * @param c        the cursor
     * @param listener the click listener
     */
    public MapRegionAdapter(Context context, Cursor c, OnClickListener listener) {
        super(context, c, listener);
    }

    /**
     * Create a click listener that will dispatch refresh data on the body of the view that wraps the content
     *
     * @param context       the context
     * @param serial        the map serial
     * @param isDeepMap     if this is a deepmap map
     * @param deepMapCentre the centre id of the map
     * @return a click listener
     */
    private OnClickListener createClickListener(final Context context, final long serial, final boolean isDeepMap, final String deepMapCentre) {
        // A new listener is built on every bind so that the serial and deep-map values of this row
        // are captured; a recycled row then never sends an older row's values.
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                // send the intent
                Intent intent = new Intent("com.selbero.azimov.fragments.MapExtended_F.REFRESH_DATA_INTENT");
                // These extra keys must match the ones read by the receiver of the refresh action;
                // renaming one here alone silently drops that value.
                intent.putExtra("EXTRA_MAP_REGION_SERIAL", serial);
                intent.putExtra("extra_is_deep_map", isDeepMap);
                intent.putExtra("extra_deep_map_center", deepMapCentre);

                // send it
                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

                // forward
                clickListener.onClick(v);
            }
        };
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);

        // get the serial
        long serial = cursor.getLong(MapRegion.columns.getColumnIndex(BaseColumns._ID));

        // check the data
        int isDeepMap = 0;
        // Defaults to an empty string, so the listener always gets a non-null centre when the
        // deep-map columns are absent.
        String deepMapCenter = "";
        int isDeepMapIndex = cursor.getColumnIndex("is_deep_map");
        // getColumnIndex returns -1 when the column is missing, but this test also skips a column
        // at index 0, leaving isDeepMap at 0.
        if (isDeepMapIndex > 0) {

            isDeepMap = cursor.getInt(isDeepMapIndex);

            int deepMapCenterIndex = cursor.getColumnIndex("deep_map_centre_id");
            // The centre column is read only once the deep-map flag column was found.
            if (deepMapCenterIndex >= 0) {
                deepMapCenter = cursor.getString(deepMapCenterIndex);
            }

        }

        // hide the image
        View thumb = view.findViewById(R.id.thumbnail);
        // The shared checkable row layout has a thumbnail that map regions never use.
        thumb.setVisibility(View.GONE);

        // bind the title
        String title = cursor.getString(MapRegion.columns.getColumnIndex("map_region.name"));

        TextView tv = (TextView) view.findViewById(R.id.title);
        tv.setText(title);

        // bind the subtitle
        String subtitle = cursor.getString(MapRegion.columns.getColumnIndex("map_region.subtitle"));
        // An empty or null subtitle hides the view, so a single-line row keeps its height.
        boolean hasSubtitle = !TextUtils.isEmpty(subtitle);

        tv = (TextView) view.findViewById(R.id.subtitle);
        if (hasSubtitle) {
            tv.setText(subtitle);
            tv.setVisibility(View.VISIBLE);
        } else {
            tv.setVisibility(View.GONE);
        }

        // show the checkmark only on the current region
        ImageButton btnMapSelected = (ImageButton) view.findViewById(R.id.checkmark);
        long currentSerial = MapRegion.getCurrentSerial();
        // Only one row can match the current serial, so at most one checkmark shows; the GONE
        // branch clears it from recycled rows.
        boolean isCurrentMapRegion = serial == currentSerial;

        // set the image depending on state
        if (isCurrentMapRegion) {
            btnMapSelected.setVisibility(View.VISIBLE);
            btnMapSelected.setImageResource(R.drawable.checkmark_regular);
        } else {
            btnMapSelected.setVisibility(View.GONE);
        }

        // bind the map region by generating a view listener
        view.setOnClickListener(createClickListener(context, serial, isDeepMap == 1, deepMapCenter));
    }

    @Override
    protected int getLayoutId(Cursor cursor) {
        return R.layout.row_1or2lines_checkable;
    }

}
