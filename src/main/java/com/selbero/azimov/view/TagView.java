/*
 * A clickable pill that shows a tag's name on a single ellipsized line. When tapped it logs an
 * analytics event and navigates to the tag list for that tag's serial. The constructor styles the
 * view and installs the click handler before storing the tag, then inflates and binds the text.
 * Subclasses can change the style, text or click action through the protected methods.
 */
package com.selbero.azimov.view;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pritelor.analytics.events.AnalyticsEvent;
import com.pritelor.core.app.ProductBase;
import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.interfaces.Tag;
import com.selbero.azimov.navigation.Nav;
import com.selbero.azimov.util.ActionDispatcher;
import com.selbero.azimov.util.Util;

public class TagView extends LinearLayout {

    private TextView textView;

    protected Nav tagRequest;

    private Tag tagModel;

    public TagView(Tag tagModel, Nav tweetRequest, ViewGroup parent) {
        super(Controller.getContext());

        // init runs before tagModel and tagRequest are set, so overrides of applyStyle and
        // setClickHandler must not read them.
        this.init();
        this.tagRequest = tweetRequest;
        this.tagModel = tagModel;
        this.createTextView(parent);
        this.bindText();
    }

    protected void applyStyle() {
        this.setBackgroundResource(R.drawable.tag_bg);

        int padding = Util.toDimensionPx(4);
        this.setPadding(padding, padding, padding, padding);

        this.setGravity(Gravity.CENTER);
    }

    protected void createTextView(ViewGroup parent) {
        // parent is used only to build layout params. The text view is attached to this layout,
        // not to parent.
        textView = (TextView) LayoutInflater.from(Controller.getContext()).inflate(R.layout.textview, parent, false);

        // Caps the width at about eight characters, cutting longer names with an ellipsis at the
        // end.
        textView.setMaxEms(8);

        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);

        textView.setTextColor(ContextCompat.getColor(Controller.getContext(), R.color.tag_text_color));
        this.addView(textView);
    }

    protected void onTagClicked() {
        // The event is tied to the Nav passed at construction. The navigation request then carries
        // the tag's serial to /tags_list.
        ProductBase.getInstance().getAnalytics().trackEvent(new AnalyticsEvent(this.tagRequest, "Tag Clicked", null));
        Nav navRequest = new Nav("/tags_list");
        navRequest.setSerial(this.tagModel.getSerial());
        ActionDispatcher.post(navRequest);
    }

    protected void bindText() {
        String text = this.getTagText();
        this.textView.setText(text);
    }

    public void init() {
        this.setOrientation(HORIZONTAL);
        this.applyStyle();
        this.setClickHandler();
    }

    protected void setClickHandler() {
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                TagView.this.onTagClicked();
            }
        });
    }

    public void addDeleteIcon() {
        ImageView imageview = new ImageView(getContext());
        imageview.setImageResource(R.drawable.delete_tags);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Adds the icon after the text with 5 dp of space. It has no click handler of its own, so
        // taps fall through to the tag's click action.
        lp.setMargins(Util.toDimensionPx(5), 0, 0, 0);
        addView(imageview, lp);
    }

    protected String getTagText() {
        return this.tagModel.getName();
    }
}
