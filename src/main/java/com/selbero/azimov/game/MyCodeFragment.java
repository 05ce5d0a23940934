/*
 * Shows the player's game code as a QR image and as text. newInstance passes the MyCodeTab as a
 * parcelable argument, and onCreate reads it back before onViewCreated binds the views. Because
 * the fragment uses the event bus, a later GameTabHolder event carrying a tab with the same key
 * replaces the stored tab. Both views are then bound again.
 */
package com.selbero.azimov.game;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.data.ThemeLookup;
import com.selbero.azimov.fragments.AbstractScreenFragment;
import com.selbero.azimov.util.ImageUtils;

public class MyCodeFragment extends AbstractScreenFragment {
    private MyCodeTab tab;

    public static MyCodeFragment newInstance(MyCodeTab tab) {
        MyCodeFragment f = new MyCodeFragment();
        Bundle args = new Bundle();
        // Fragment arguments are kept when the fragment is re-created, so onCreate can always
        // restore the tab from here.
        args.putParcelable("ARG_GAME_TAB_MY_CODE", tab);
        f.setArguments(args);

        return f;
    }

    private void bindViews(View v) {
        bindQrCode(v);
        bindNumericCode(v);
    }

    private void bindQrCode(View v) {
        final ImageView qrCode = v.findViewById(R.id.game_my_code_qr_code);
        // The QR image is square, sized from one dimension resource for both width and height.
        int size = ThemeLookup.FloatBuilder
                .create(Controller.getContext())
                .withResId(R.dimen.game_my_code_qr_code_size)
                .getInt();
        // The same code string feeds both the QR image and the text below it.
        final Drawable drawable = ImageUtils.createQrCode(tab.getCode(), size, size);

        // No drawable: hide the QR code
        if (drawable != null) {
            qrCode.setImageDrawable(drawable);
        } else {
            qrCode.setVisibility(View.GONE);
        }
    }

    private void bindNumericCode(View v) {
        final TextView numericCode = v.findViewById(R.id.game_my_code_numeric_code);
        numericCode.setText(tab.getCode());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_game_my_code, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindViews(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tab = getArguments().getParcelable("ARG_GAME_TAB_MY_CODE");
    }

    @Override
    public boolean usesBus() { return true; }

    @com.squareup.otto.Subscribe
    public void onGameTabUpdated(GameTabHolder event) {
        // Events that arrive before the view exists or after it is gone are ignored, because
        // bindViews needs the view.
        if (getView() == null) { return; }

        // Same tab: take the updated data
        if (tab.getKey().equals(event.getTab().getKey())) {
            // A matching key is taken to mean the same kind of tab, so the cast expects the event
            // to carry a MyCodeTab.
            tab = (MyCodeTab) event.getTab();
            bindViews(getView());
        }
    }
}
