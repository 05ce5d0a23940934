/*
 * Shows the configured overall feedback question set as a one-item list and submits it when the
 * apply button is pressed. onActivityCreated builds a FeedbackFormView, loads it from the current
 * database for the "event" scope with the set id from AppConfig, keeps it in formView and wraps it
 * in a MergeAdapter as the list adapter. The apply button calls apply, which passes the submit on
 * to the stored form, while the clear button and its separator are hidden.
 */
package com.pritelor.screen.certificate.claim;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.commonsware.cwac.merge.MergeAdapter;
import com.pritelor.config.AppConfig;
import com.pritelor.config.LocalizedStrings;
import com.selbero.azimov.R;
import com.selbero.azimov.data.StorageManager;
import com.selbero.azimov.fragments.CheckableListFragment;
import com.selbero.azimov.menu.AnswerCollector;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.view.FeedbackFormView;

public class CertificateDetailsFeedbackFragment extends CheckableListFragment {

    /** The overall feedback form shown in the list. */
    private FeedbackFormView formView;

    /**
     * Submits the overall feedback form.
     */
    private void apply() {
        // formView is only set in onActivityCreated, so a press that comes before then does
        // nothing.
        if (formView != null) {
            formView.submitFeedback();
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout must contain apply_btn, clear_btn and separator, which onActivityCreated
        // looks up by id.
        return inflater.inflate(R.layout.certificate_dynamic_details_feedback, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((androidx.appcompat.app.AppCompatActivity) getActivity()).getSupportActionBar().setTitle(LocalizedStrings.getAccreditationOverallFeedbackTitle());

        // The form view is wrapped in MergeAdapter and shown as the adapter of this fragment's list.
        MergeAdapter data = new MergeAdapter();
        int feedbackSetId = AppConfig.getAccreditationOverallFeedbackSet();
        FeedbackFormView view = new FeedbackFormView(getActivity(), new AnswerCollector(), null);
        view.load(StorageManager.getDbName(), "event", feedbackSetId);
        formView = view;
        int padding = Util.toDimensionPx(10);
        view.setPadding(padding, padding, padding, padding);
        data.addView(view);
        setListAdapter(data);

        // getView is null when onCreateView returned no view, and the button wiring is then
        // skipped.
        View v = getView();
        if (v != null) {
            v.findViewById(R.id.apply_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    apply();
                }
            });
            v.findViewById(R.id.separator).setVisibility(View.GONE);
            v.findViewById(R.id.clear_btn).setVisibility(View.GONE);
        }
    }
}
