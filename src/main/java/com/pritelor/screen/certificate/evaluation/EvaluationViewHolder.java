/*
 * Holds one evaluation row. The constructor looks up the name, date, subtitle and credits text
 * views once, and bind fills them from a CertificateEvaluation and sends taps to the
 * CertificateView callback with the evaluation's id.
 */
package com.pritelor.screen.certificate.evaluation;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pritelor.screen.certificate.CertificateEvaluation;
import com.pritelor.screen.certificate.CertificateView;
import com.selbero.azimov.R;
import com.selbero.azimov.Controller;

public class EvaluationViewHolder extends RecyclerView.ViewHolder {
    private TextView nameView, dateView, subtitleView, creditsView;

    public EvaluationViewHolder(View itemView) {
        super(itemView);
        nameView = (TextView) itemView.findViewById(R.id.name);
        dateView = (TextView) itemView.findViewById(R.id.date);
        subtitleView = (TextView) itemView.findViewById(R.id.subtitle);
        creditsView = (TextView) itemView.findViewById(R.id.credits);
    }

    public void bind(final CertificateEvaluation evaluation, final CertificateView callback) {
        nameView.setText(evaluation.getName());
        subtitleView.setText(evaluation.getSubtitle());
        dateView.setText(evaluation.getDate());
        creditsView.setText(evaluation.getCredits());

        // The credits icon is loaded through the application Controller context and placed above
        // the credits text.
        Drawable creditIcon = ContextCompat.getDrawable(
                Controller.getContext(),
                R.drawable.credits);
        creditsView.setCompoundDrawablesWithIntrinsicBounds(null, creditIcon, null, null);

        // The listener is replaced on every bind, so a recycled holder reports the id of the
        // evaluation it currently shows.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.showCertificate(evaluation.getId());
            }
        });
    }
}
