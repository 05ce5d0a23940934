package com.pritelor.screen.certificate;

import java.util.Collection;

import com.pritelor.core.mvp.ResultView;

public interface CertificateView extends ResultView<Collection<CertificateEvaluation>> {
  /**
   * Opens the certificate for the given feedback set id.
   */
  void showCertificate(long feedbackSetId);

  /** The start signal: shows the loading state (ResultView.onStart is the fragment's own lifecycle call). */
  void showLoading();
}
