package com.selbero.azimov.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.data.DetailsDisplayQueries;
import com.selbero.azimov.menu.AnswerCollector;
import com.selbero.azimov.view.FeedbackFormView;

import org.json.JSONObject;

/**
 * An adapter to persist any feedback view
 */
public class ContentRowAdapter extends DetailRow {

    // the view factory
    private AnswerCollector viewFactory;

    /**
     * Create the detail row adapter
     * 
     * @param fragmentActivity
     * @param cursor
     * @param key
     * @param renderer
     * @param showHiddenFields
     * @param accessLevel
     * @param menuTag
     * @param config
     * @param dataObject
     */
    public ContentRowAdapter(final FragmentActivity fragmentActivity, final Cursor cursor,
            final String key, final DetailsDisplayQueries.StyleProvider renderer,
            final boolean showHiddenFields, final String accessLevel, final String menuTag, final JSONObject config,
                             final DataObject dataObject, AnswerCollector viewFactory) {
        // viewFactory must not be null, since newView registers every created form with it.
        super(fragmentActivity, cursor, key, renderer, showHiddenFields, accessLevel, menuTag, config, dataObject);
        this.viewFactory = viewFactory;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // A new form view is built on every call and added to the collector, so the collector
        // gathers all forms that have been created.
        FeedbackFormView formView = new FeedbackFormView(fragmentActivity, viewFactory, config);

        // The view holder has to exist before getContentView can find the content area for
        // margins.
        createViewHolder(formView);

        // apply the margins
        applyMargins((ViewGroup) getContentView(formView));

        // add to the factory
        this.viewFactory.addView(formView);

        return formView;
    }

}
