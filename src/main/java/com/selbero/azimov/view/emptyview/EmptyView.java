/*
 * EmptyView is a FrameLayout that keeps one child view per integer state in a map and shows only
 * the child mapped to the current state, hiding every other child. Each constructor inflates a
 * progress layout and registers it, hidden, under the loading state. Builder inflates a message
 * layout with a title, a subtitle, an optional icon and an optional button, then stores it in an
 * existing or newly created EmptyView under its chosen state. A login action moves that state to
 * auth-required and makes the button switch the view to loading before starting a login through
 * AttendeeApi.
 */
package com.selbero.azimov.view.emptyview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.data.ThemeLookup;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtils;

import java.util.HashMap;
import java.util.Map;

public class EmptyView extends FrameLayout {

    private static final String TAG = EmptyView.class.getCanonicalName();

    // View states, used as keys of the views map
    private static final int STATE_DONE = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_AUTH_REQUIRED = 2;

    /**
     * Keys are the STATE_ values and each value is also a child of this layout, because putView
     * adds it; putView removes the previous child for the same key, so each state holds at most
     * one child.
     */
    public Map<Integer, View> views = new HashMap<>();

    /**
     * Starts at 0, which is STATE_DONE, but no child visibility changes until setState runs
     * showCurrentView.
     */
    private int state;

    public EmptyView(Context context) {
        super(context);
        initProgressView();
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initProgressView();
    }

    public EmptyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initProgressView();
    }

    private void initProgressView() {
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.view_empty_progress, this, false);
        // Hidden at first so a new EmptyView shows no spinner until setState(STATE_LOADING)
        // selects it.
        view.setVisibility(GONE);

        // Add the view
        putView(STATE_LOADING, view);
    }

    /**
     * Every child is compared with the view mapped to the current state; if that state has no
     * view, selectedView is null and every child, including children outside the map, ends up
     * GONE.
     */
    private void showCurrentView() {
        final View selectedView = views.get(state);
        for (int i = 0; i < getChildCount(); i++) {
            final View currentChild = getChildAt(i);
            if (currentChild.equals(selectedView)) {
                selectedView.setVisibility(VISIBLE);
            } else {
                currentChild.setVisibility(GONE);
            }
        }
    }

    public View getView(int state) {
        return views.get(state);
    }

    /**
     * Replacing a state's view detaches the old child first, so the layout does not keep stale
     * children that showCurrentView would only hide.
     */
    public void putView(int state, View newView) {
        final View oldView = views.get(state);
        if (oldView != null) {
            removeView(oldView);
        }
        views.put(state, newView);
        // Calls super.addView rather than addView, since the override below would store the view
        // under STATE_DONE and call putView again.
        super.addView(newView);
    }

    /**
     * Any single-argument addView call, including one from outside this class, stores the view as
     * the STATE_DONE view and replaces the one already there; a null view is ignored with a
     * warning.
     */
    @Override
    public void addView(View view) {
        if (view == null) {
            Logger.warn(TAG, "Ignoring empty view set");
            return;
        }
        final View oldView = views.get(STATE_DONE);
        if (oldView != null) {
            removeView(oldView);
        }

        putView(STATE_DONE, view);
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        // The field is set before the visibility switch runs, so getState returns the new value at
        // once, and showCurrentView reads the field when it runs, so it uses the latest state.
        this.state = state;

        Util.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                showCurrentView();
            }
        });

    }

    /*
     * This is a builder that builds the view for an {@link EmptyView}
     */
    public static class Builder {
        private EmptyView view;
        /**
         * Defaults give a message view with empty title and subtitle, no icon and no button,
         * stored under STATE_DONE.
         */
        private int layoutId = R.layout.empty_message;
        private int state = STATE_DONE;
        private Drawable icon;
        private String title = "";
        private String subtitle = "";
        private boolean hasButton;
        private View.OnClickListener clickListener;
        private String buttonText;
        private FragmentActivity loginAction;
        private AttendeeApi.LoginCallback loginCallback;

        public Builder() {

        }

        /**
         * Used by of() to fill an existing view; the public constructor leaves view null so build
         * creates one from the Controller context.
         */
        private Builder(EmptyView view) {
            this.view = view;
        }

        public static Builder of(EmptyView view) {
            return new Builder(view);
        }

        public Builder setState(int state) {
            this.state = state;
            return this;
        }

        /**
         * Builds the EmptyView
         */
        public EmptyView build() {
            if (view == null) {
                view = new EmptyView(Controller.getContext());
            }
            // build never calls setState, so adding this view does not by itself hide the others
            // or show this one.
            view.putView(state, inflateView(view));
            return view;
        }

        private View inflateView(EmptyView root) {
            LayoutInflater inflater = LayoutInflater.from(root.getContext());
            final View view = inflater.inflate(layoutId, root, false);

            // The layout must contain empty_message holding the title, subtitle, picture and
            // button ids looked up below.
            View emptyMessage = view.findViewById(R.id.empty_message);

            // Set the title
            final TextView titleText = emptyMessage.findViewById(R.id.empty_title);
            ViewUtils.applyText(titleText, title);

            // Set the subtitle
            final TextView subtitleText = emptyMessage.findViewById(R.id.empty_subtitle);
            ViewUtils.applyText(subtitleText, subtitle);

            // Set the image
            final ImageView pictureImage = emptyMessage.findViewById(R.id.empty_picture);
            if (icon != null) {
                pictureImage.setImageDrawable(icon);
            } else {
                pictureImage.setVisibility(View.GONE);
            }

            Button button = emptyMessage.findViewById(R.id.btn_utility);

            // Add the button
            if (hasButton) {
                button.setVisibility(View.VISIBLE);
                button.setOnClickListener(clickListener);
                button.setText(buttonText);
            } else {
                button.setVisibility(View.GONE);
            }

            return view;
        }

        /**
         * Set the empty view icon
         */
        public Builder setIcon(Drawable icon) {
            this.icon = icon;
            return this;
        }

        /**
         * Set the title of the empty message
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setTitleId(int id) {
            // Ids of 0 or less keep the current title, so setTitleId(0) leaves the default empty
            // string.
            if (id > 0) {
                this.title = Controller.getContext().getString(id);
            }
            return this;
        }

        /**
         * Set subtitle of empty message
         */
        public Builder setSubtitle(String subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        public Builder setSubtitleId(int id) {
            if (id > 0) {
                this.subtitle = Controller.getContext().getString(id);
            }
            return this;
        }


        public Builder setIconId(int id) {
            if (id > 0) {
                this.icon = ThemeLookup.DrawableBuilder.create(Controller.getContext()).withResId(id).getDrawable();
            }
            return this;
        }

        public Builder setButtonTextId(View.OnClickListener action, int id) {
            // An id of 0 or less gives an empty button label, but the button still shows if action
            // is not null.
            return setButton(action, id > 0 ? Controller.getContext().getString(id) : "");
        }

        /*
         * Set the button on the view
         */
        public Builder setButton(View.OnClickListener view, String text) {
            clickListener = view;
            buttonText = text;
            // Visibility follows the listener: setButton(null, "Retry") hides the button despite
            // the text.
            hasButton = clickListener != null;
            return this;
        }

        /*
         * Show a login button
         */
        public Builder showLoginButton(FragmentActivity act) {
            return setLoginAction(act, Controller.getContext().getString(R.string.login), null);
        }

        /**
         * Set a login action for the button
         */
        public Builder setLoginAction(FragmentActivity act, String loginText, AttendeeApi.LoginCallback cb) {
            // Overrides any earlier setState; a later setState call changes the state again but
            // leaves the login button.
            state = STATE_AUTH_REQUIRED;
            hasButton = true;
            loginAction = act;
            buttonText = loginText;
            loginCallback = cb;
            this.clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // view is the Builder's field, read at click time; with the public constructor
                    // it is set by build, so after build it is not null. The click shows the
                    // loading child, makes the EmptyView visible, then logs in with the stored
                    // activity and callback, which showLoginButton leaves null.
                    if (view != null) {
                        view.setState(STATE_LOADING);
                        view.setVisibility(VISIBLE);
                    }
                    AttendeeApi.getInstance().login(loginAction, loginCallback);
                }
            };
            return this;
        }
    }
}
