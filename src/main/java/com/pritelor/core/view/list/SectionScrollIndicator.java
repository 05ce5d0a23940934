/*
 * Fast-scroller title bubble for String sections, showing only the first character of the section
 * it is given.
 */
package com.pritelor.core.view.list;

import android.content.Context;
import android.util.AttributeSet;

import xyz.danoz.recyclerviewfastscroller.sectionindicator.title.SectionTitleIndicator;

public class SectionScrollIndicator extends SectionTitleIndicator<String> {
    public SectionScrollIndicator(Context context) {
        super(context);
    }

    public SectionScrollIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SectionScrollIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setSection(String section) {
        // Only the first character is shown; for example, "Apple" appears as "A".
        this.setTitleText(section.substring(0, 1));
    }
}
