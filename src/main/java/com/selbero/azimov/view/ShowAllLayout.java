/*
 * Lists a window of rows from a ViewCreator, with a show-all row at the bottom that expands it to
 * every row or collapses it back. populate first shows up to threshold rows starting at index
 * shown. expand inserts the rows before and after that window, and collapse removes exactly those
 * again, so the two must alternate through toggle. setViewCreator must be called before populate,
 * which uses it at once.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.pritelor.config.AppConfig;
import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.interfaces.ViewCreator;
import com.selbero.azimov.data.ResourceHelper;
import com.selbero.azimov.data.ThemeLookup;
import com.selbero.azimov.menu.DialogController;

public class ShowAllLayout extends LinearLayout {

    private boolean expanded = false;
    private int shownCount;
    private int totalCount;
    private TextView label;
    private ImageView arrowImage;
    private ViewCreator viewCreator;
    /**
     * Read once per instance from app config. It sets how many rows the collapsed window holds.
     */
    private int threshold = AppConfig.getListShowMoreThreshold();

    public ShowAllLayout(Context context) {
        super(context);
    }

    private void expand() {
        label.setText(R.string.show_less);
        arrowImage.setImageResource(R.drawable.showall_uparrow);


        // Lists over 30 rows are built after a 500 ms delay behind a loading dialog instead of at
        // once.
        boolean animated = totalCount > 30;

        // long lists are added behind a loading dialog
        final DialogFragment loadingDialog = animated ? DialogController.showLoadingDialog() : null;

        Runnable r = new Runnable() {
            @Override
            public void run() {
                // Rows before the window go at the top, each followed by its divider. With shown 2
                // this puts row 0, divider, row 1, divider ahead of the existing children.
                for (int i = 0; i < shownCount; i++) {
                    View child = viewCreator.createView(i, ShowAllLayout.this);

                    addView(child, i * 2);
                    View divider = viewCreator.createDivider();
                    addView(divider, i * 2 + 1);
                }

                // Rows after the window go just before the show-all row, the last child. Each row
                // and then its divider are inserted at getChildCount() - 1, so they stay in order
                // above it.
                for (int i = shownCount + threshold; i < totalCount; i++) {
                    View child = viewCreator.createView(i, ShowAllLayout.this);
                    addView(child, getChildCount() - 1);
                    View divider = viewCreator.createDivider();
                    addView(divider, getChildCount() - 1);
                }

                if (animated && loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        };

        if (animated) {
            postDelayed(r, 500);
        } else {
            r.run();
        }
    }

    private void collapse() {
        label.setText(R.string.show_all);
        arrowImage.setImageResource(R.drawable.showall_downarrow);

        // Undoes expand. Each leading row and its divider sit at index 0 and 1, and each trailing
        // pair sits just above the show-all row.
        for (int i = 0; i < shownCount; i++) {
            removeViewAt(0);
            removeViewAt(0);
        }

        for (int i = shownCount + threshold; i < totalCount; i++) {
            removeViewAt(getChildCount() - 2);
            removeViewAt(getChildCount() - 2);
        }
    }

    public void toggle() {
        if (expanded == false) {
            expand();
        } else {
            collapse();
        }

        // The flag flips at once, even when expand's work is delayed.
        expanded = !expanded;
    }

    public void populate(int shown, int total) {
        expanded = false;
        shownCount = shown;
        totalCount = total;

        // For threshold 5, shown 2 and total 10 this adds rows 2 to 6, with dividers only between
        // them.
        for (int i = 0; i < Math.min(threshold, total - shown); i++) {
            addView(viewCreator.createView(shown + i, this));

            if (i < Math.min(threshold, total - shown) - 1) {
                addView(viewCreator.createDivider());
            }
        }

        // The show-all row is added only when total exceeds threshold. label and arrowImage exist
        // only then, and expand and collapse depend on them.
        if (total > threshold) {
            addView(viewCreator.createDivider());

            View row = LayoutInflater.from(getContext()).inflate(R.layout.row_showall, this, false);
            label = (TextView) row.findViewById(R.id.label);
            arrowImage = (ImageView) row.findViewById(R.id.image);
            addView(row);
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggle();
                }
            });

            ResourceHelper.setBackground(row, ThemeLookup.getDrawableResource(Controller.getApplication(), R.drawable.details_row_bg));
        }
    }

    public int getThreshold() {
        return threshold;
    }

    public void setViewCreator(ViewCreator viewCreator) {
        this.viewCreator = viewCreator;
    }
}
