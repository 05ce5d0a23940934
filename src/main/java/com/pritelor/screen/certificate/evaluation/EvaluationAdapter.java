/*
 * Feeds CertificateEvaluation items into a RecyclerView. It inflates one
 * row_certificate_evaluation row per holder and binds each position's item together with the
 * CertificateView callback, so row taps reach the fragment. setItems replaces the whole list and
 * refreshes every row.
 */
package com.pritelor.screen.certificate.evaluation;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pritelor.screen.certificate.CertificateEvaluation;
import com.pritelor.screen.certificate.CertificateView;
import com.selbero.azimov.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class EvaluationAdapter extends RecyclerView.Adapter<EvaluationViewHolder> {
    /**
     * Starts as an immutable empty list, so counting and binding work before setItems is called.
     */
    private List<CertificateEvaluation> items = Collections.emptyList();
    private CertificateView callback;

    public EvaluationAdapter(CertificateView callback) {
        this.callback = callback;
    }

    @Override
    public int getItemCount() {
        return (items != null ? items.size() : 0);
    }

    @Override
    public EvaluationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createEvaluationViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(EvaluationViewHolder holder, int position) { bindEvaluationViewHolder(holder, position); }

    public void bindEvaluationViewHolder(EvaluationViewHolder holder, int position) {
        holder.bind(items.get(position), callback);
    }

    public void setItems(Collection<CertificateEvaluation> items) {
        // Copies the given collection into a new ArrayList, so later changes to the caller's
        // collection do not show in the list until setItems is called again.
        this.items = new ArrayList<>(items);
        notifyDataSetChanged();
    }

    public EvaluationViewHolder createEvaluationViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_certificate_evaluation, parent, false);
        return new EvaluationViewHolder(view);
    }
}
