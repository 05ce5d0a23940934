/*
 * Keeps a hidden-tag count and renders it as "+N" in a text view built on first use. A count set
 * before the view exists is applied when getView builds it. setDataObject resets the count to 0
 * for a recycled row until setEllipseSize is called again.
 */
package com.selbero.azimov.view;

import android.view.View;
import android.widget.TextView;

import com.selbero.azimov.Controller;
import com.selbero.azimov.component.EllipseContent;
import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.navigation.Nav;

/**
 * The ellipsis shown at the end of an item's tag row ({@link EllipseFlowLayout}) when not all of
 * the item's tags fit: "+N" with the number of hidden tags.
 */
public class EllipseView implements EllipseContent {

    private DataObject dataObject;
    private final Nav rawData;
    private int ellipseSize;
    private TextView textView;

    /**
     * @param dataObject  the item whose tags are shown
     * @param ellipseSize the initial number of hidden tags
     * @param rawData     the navigation the item belongs to
     */
    public EllipseView(DataObject dataObject, int ellipseSize, Nav rawData) {
        this.dataObject = dataObject;
        this.ellipseSize = ellipseSize;
        this.rawData = rawData;
    }

    /**
     * Points the ellipsis at another item (the row was recycled).
     */
    public void setDataObject(DataObject dataObject) {
        this.dataObject = dataObject;
        setEllipseSize(0);
    }

    @Override
    public View getView() {
        if (textView == null) {
            // Built once from Controller.getContext() rather than from a parent, so later calls
            // return the same view.
            textView = new AzimovTextView(Controller.getContext());
            updateText();
        }
        return textView;
    }

    @Override
    public void setEllipseSize(int size) {
        this.ellipseSize = size;
        updateText();
    }

    private void updateText() {
        if (textView != null) {
            // A size of 3 shows "+3"; a size of 0 still shows "+0".
            textView.setText("+" + ellipseSize);
        }
    }
}
