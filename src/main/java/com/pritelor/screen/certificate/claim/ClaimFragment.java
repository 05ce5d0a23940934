/*
 * Lets a user claim accreditation certificates through an optional overall-feedback status row, a
 * credits slider and up to three request buttons. All of this stays hidden behind an empty view
 * until the attendee profile is ready and at least one event has been answered. bindViews builds
 * these sections from AppConfig flags and the CertificateHelper state, and createSlider produces
 * the credits control whose counter text is later read as the credit amount. A claim button may
 * first check that feedback is complete, then syncs feedback through FeedbackSyncApi, and in
 * email-request mode it also posts the claim to the certificate endpoint through submitClaim.
 * Outcomes are reported by showResult as a success or error dialog.
 */
package com.pritelor.screen.certificate.claim;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.pritelor.config.AppConfig;
import com.pritelor.config.LocalizedStrings;
import com.pritelor.screen.certificate.CertificateHelper;
import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.api.ApiEndpoint;
import com.selbero.azimov.data.EventAttendee;
import com.selbero.azimov.data.GlobalSettings;
import com.selbero.azimov.data.ResourceHelper;
import com.selbero.azimov.data.StorageManager;
import com.selbero.azimov.data.ThemeLookup;
import com.selbero.azimov.interfaces.FinishCallback;
import com.selbero.azimov.fragments.BaseFragment;
import com.selbero.azimov.services.ApiRequest;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.FeedbackSyncApi;
import com.selbero.azimov.util.ApiAuth;
import com.selbero.azimov.util.HashUtils;
import com.selbero.azimov.util.feedback.MessageFactory;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtils;
import com.selbero.azimov.view.AzimovLinearLayout;
import com.selbero.azimov.view.AzimovTextView;
import com.selbero.azimov.view.emptyview.EmptyView;

import java.math.BigDecimal;
import java.util.HashMap;

import org.json.JSONObject;

public class ClaimFragment extends BaseFragment {
    private CertificateHelper claimState = new CertificateHelper();
    /**
     * Receives the outcome of FeedbackSyncApi.sync from the claim buttons; the value may be null,
     * which showResult treats as failure.
     */
    private FinishCallback resultListener = new FinishCallback() {
        @Override
        public void onFinish(Boolean value) {
            // No generic result dialog when the certificate request goes by email
            if (!AppConfig.isAccreditationEmailCertificateRequest()) {
                showResult(value);
            }
        }
    };
    private LinearLayout buttonContainer;
    /**
     * Set only when the credits slider is built. It stays null for users without the
     * certificate-section role, and submitClaim then keeps the default credit of 1.0.
     */
    private TextView creditsCounter;
    private EmptyView emptyView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_certificate_claim, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-checks profile readiness and answered events each time the fragment resumes.
        refreshState();
    }

    /**
     * Callback for the empty view's login action, with each branch run on the main thread because
     * it changes views. Success re-runs refreshState, so the claim content appears once a profile
     * and answered events exist. Failure and cancel keep the empty view showing.
     */
    protected AttendeeApi.LoginCallback createCallback() {
        return new AttendeeApi.LoginCallback() {
            @Override
            public void onFailure() {
                Util.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        updateVisibility(false);
                    }
                });
            }

            @Override
            public void onSuccess(boolean usingCachedData) {
                Util.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshState();
                    }
                });
            }

            @Override
            public void onCancelled() {
                Util.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        updateVisibility(false);
                    }
                });
            }
        };
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are bound before setupEmptyView and refreshState, since both of these use
        // emptyView and buttonContainer.
        bindViews(view);
        setupEmptyView();
        refreshState();
    }

    /**
     * Shows either the claim content or the empty view. The null check on emptyView also stands in
     * for buttonContainer, which bindViews sets at the same time.
     */
    protected void updateVisibility(boolean hasAccess) {
        if (emptyView != null) {
            if (hasAccess) {
                emptyView.setVisibility(View.GONE);
                buttonContainer.setVisibility(View.VISIBLE);
            } else {
                emptyView.setState(AttendeeApi.getInstance().isReadyToUse() ? 0 : 2);
                emptyView.setVisibility(View.VISIBLE);
                buttonContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The empty view starts hidden and is set up twice through Builder.of: first with the
     * favoriting texts, then with the login texts plus a login action wired to createCallback.
     * updateVisibility later picks which state to show.
     */
    protected void setupEmptyView() {
        if (emptyView != null) {

            emptyView.setVisibility(View.GONE);

            EmptyView.Builder.of(emptyView)
                    .setTitle(LocalizedStrings.getAccreditationFavoritingTitle())
                    .setSubtitle(LocalizedStrings.getAccreditationFavoritingSubtitle())
                    .build();

            EmptyView.Builder.of(emptyView)
                    .setTitle(LocalizedStrings.getAccreditationLoginTitle())
                    .setSubtitle(LocalizedStrings.getAccreditationLoginSubtitle())
                    .setLoginAction(getActivity(), claimState.getLoginLabel(), createCallback())
                    .build();
        }
    }

    private void bindViews(View view) {
        buttonContainer = (LinearLayout) view.findViewById(R.id.ll_claim_container);
        emptyView = (EmptyView) view.findViewById(R.id.empty_view);

        // Evaluation Status
        RelativeLayout evaluationLayout = (RelativeLayout) view.findViewById(R.id.rl_claim_evaluation_section);
        if (AppConfig.isAccreditationOverallFeedbackRequired()) {
            ViewGroup evaluationHeaderContainer = (ViewGroup) view.findViewById(R.id.ll_evaluation_header);
            // The header is added only if the container is empty, so binding again into the same
            // layout does not stack duplicate headers.
            if (evaluationHeaderContainer.getChildCount() == 0) {
                View evaluationHeader = ViewUtils.HeaderBuilder.create(getAppContext(), LocalizedStrings.getAccreditationFeedbackHeader()).build();
                evaluationHeaderContainer.addView(evaluationHeader);
            }

            evaluationLayout.setVisibility(View.VISIBLE);
            TextView evaluationTitle = (TextView) view.findViewById(R.id.tv_claim_evaluation_title);
            evaluationTitle.setText(LocalizedStrings.getAccreditationOverallFeedbackTitle());
            TextView evaluationSubtitle = (TextView) view.findViewById(R.id.tv_claim_evaluation_subtitle);
            evaluationSubtitle.setText(LocalizedStrings.getAccreditationOverallFeedbackSubtitle());

            ImageView img = (ImageView) view.findViewById(R.id.iv_claim_evaluation_btn);
            // The icon is chosen from feedback completion at the time the views are bound.
            if (claimState.isFeedbackComplete()) {
                img.setImageResource(R.drawable.evaluation_complete);
            } else {
                img.setImageResource(R.drawable.evaluation_incomplete);
            }

            evaluationLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps do nothing unless CertificateHelper reports the feature enabled. When
                    // it does, the feedback form opens through the activity's support fragment
                    // manager under the tag "dialog".
                    if (claimState.isFeatureEnabled()) {
                        CertificateDetailsFeedbackFragment detailsFeedbackFragment = new CertificateDetailsFeedbackFragment();
                        detailsFeedbackFragment.show(getActivity().getSupportFragmentManager(), "dialog");
                    }
                }
            });

        } else {
            evaluationLayout.setVisibility(View.GONE);
        }

        // Credits Counter
        ViewGroup creditsHeaderContainer = (ViewGroup) view.findViewById(R.id.ll_credits_header);
        if (creditsHeaderContainer.getChildCount() == 0) {
            View creditsHeader = ViewUtils.HeaderBuilder.create(getAppContext(), LocalizedStrings.getAccreditationCreditsHeader()).build();
            creditsHeaderContainer.addView(creditsHeader);
        }

        String certificateSection = AppConfig.getAccreditationValidRolesCertificateSection();
        // The credits slider is built only for users holding the role configured for the
        // certificate section. Everyone else gets the whole credits layout hidden, and
        // creditsCounter stays null.
        if (claimState.hasUserRole(certificateSection)) {
            TextView creditsTitle = (TextView) view.findViewById(R.id.tv_credits_name);
            creditsTitle.setText(LocalizedStrings.getAccreditationTotalCreditTitle());
            ViewGroup creditsSliderContainer = (ViewGroup) view.findViewById(R.id.ll_credits_slider);
            LinearLayout creditsSlider = createSlider();

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            creditsSliderContainer.addView(creditsSlider, layoutParams);
            // The counter is looked up in the container after the slider is added, so it is the
            // same TextView that submitClaim later reads.
            creditsCounter = creditsSliderContainer.findViewById(R.id.tv_certificate_slider_counter);
        } else {
            // Hide the Credits Counter if the user role does not allow it
            View creditsCountLayout = view.findViewById(R.id.ll_credits_layout);
            creditsCountLayout.setVisibility(View.GONE);
        }


        // Buttons
        ViewGroup buttonHeaderContainer = (ViewGroup) view.findViewById(R.id.ll_button_header);
        if (buttonHeaderContainer.getChildCount() == 0) {
            View buttonHeader = ViewUtils.HeaderBuilder.create(getAppContext(), LocalizedStrings.getAccreditationRequestHeader()).build();
            buttonHeaderContainer.addView(buttonHeader);
        }

        LinearLayout buttonsContainer = (LinearLayout) view.findViewById(R.id.ll_credits_buttons);
        // Indexes 0 to 2 map to certificate type one, type two and attendance in addClaimButton,
        // and each adds a button only when its role applies.
        for (int index = 0; index < 3; ++index) {
            addClaimButton(buttonsContainer, index);
        }
        
    }

    private LinearLayout createSlider() {
        // step is held in a one-element array, which gives the anonymous listeners below a final
        // reference they can read.
        final double[] step = {.25};
        // Each slider progress unit is worth creditValue credits, so progress 5 shows 2.5 credits.
        final double creditValue = .5;
        View creditsSlider = View.inflate(getAppContext(), R.layout.certificate_slider, null);

        final AzimovLinearLayout ll_CreditSlider = (AzimovLinearLayout) creditsSlider.findViewById(R.id.ll_certificate_slider);

        final TextView counter = (TextView) creditsSlider.findViewById(R.id.tv_certificate_slider_counter);
        showCreditCount(counter, 0);

        final SeekBar slider = (SeekBar) ll_CreditSlider.findViewById(R.id.sb_certificate_slider);
        final int[] accentColor = {ThemeLookup.getColorResource(getContext(), R.color.colorAccent)};
        ColorStateList backgroundColors = new ColorStateList(new int[][]{ new int[0] }, new int[]{ accentColor[0] });
        slider.setProgressBackgroundTintList(backgroundColors);
        // Two progress units per credit make the slider top out at the answer limit; a limit of 4
        // gives max 8, which is 4.0 credits.
        slider.setMax(claimState.getAnswerLimit() * 2);
        // Starts the slider at the helper's total score, which updateSlider converts from credits
        // to progress units.
        updateSlider(slider, counter, claimState.getTotalScore(), creditValue);

        slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Converts progress to credits with BigDecimal, so progress 7 times 0.5 gives 3.5 on
            // the counter.
            private void showCredits(int progress) {
                BigDecimal bdCreditValue = BigDecimal.valueOf(creditValue);
                BigDecimal bdAmount = BigDecimal.valueOf(progress).multiply(bdCreditValue);
                showCreditCount(counter, bdAmount.doubleValue());
            }

            // Snaps the credit amount to the nearest multiple of the step
            private double snapValue(int progress) {
                // Walks upper up from 0 in step increments until it reaches the credit amount p,
                // then returns whichever of upper and the step below it is nearer, with ties going
                // to upper. For progress 3, p is 1.5, upper stops at 1.5, and 1.5 is returned.
                double p = progress * creditValue;
                double lower, lowerDist, upper, upperDist;
                upper = 0;
                while (upper < p) {
                    upper += step[0];
                }

                // A value past the slider's top, max times creditValue in credits, falls back one
                // step.
                if (upper > slider.getMax() * creditValue) {
                    return upper - step[0];
                }

                // Clamped at 0, so a zero amount never goes below the slider's start.
                lower = Math.max(0, upper - step[0]);
                lowerDist = p - lower;
                upperDist = upper - p;
                return (lowerDist < upperDist) ? lower : upper;
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // While the user drags, the counter follows the raw progress, and snapping is
                // applied only once the touch ends.
                showCredits(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) {
                // Writes the snapped amount back as both the counter text and the progress, so a
                // snapped 1.5 credits becomes progress 3.
                updateSlider(seekBar, counter, snapValue(seekBar.getProgress()), creditValue);
            }
        });

        // Notches and labels are drawn after a size change, when the slider has a measured width.
        // The child-count check lets this run only while the notch row is still empty.
        ll_CreditSlider.setOnSizeChangedListener(new AzimovLinearLayout.OnSizeChangedListener() {
            @Override
            public void onSizeChanged() {
                final RelativeLayout notches = (RelativeLayout) ll_CreditSlider.findViewById(R.id.rl_certificate_slider_notches);
                final RelativeLayout notchText = (RelativeLayout) ll_CreditSlider.findViewById(R.id.rl_certificate_slider_notches_text);
                if (notches.getChildCount() == 0) {
                    // Posted so it runs later on the UI thread, outside the size-change callback.
                    notches.post(new Runnable() {
                        @Override
                        public void run() {
                            int thumbWidth = ResourceHelper.getThumbWidth(getAppContext(), slider);
                            int margin = thumbWidth / 2;
                            // Half a thumb of padding on each side lines the notch row up with the
                            // thumb's travel, which spans the slider width minus one thumb.
                            notches.setPadding(margin, 0, (margin - 1), 0);
                            int sliderWidth = slider.getMeasuredWidth() - thumbWidth;
                            int max = slider.getMax();
                            // This is the pixel distance between adjacent progress units; with a
                            // 400 px track and max 8 it is 50 px.
                            double notchSpacing = (double) sliderWidth / max;

                            final int notchMultiplier = 20;
                            // With creditValue 0.5 and step 0.25 this is 20 / 2 = 10. So every
                            // tenth progress unit, which is every 5 credits, gets a tall notch and
                            // a label.
                            final double minimumDivisions = notchMultiplier / (creditValue / step[0]);
                            final int tallNotch = Util.toDimensionPx(5);
                            final int shortNotch = 1;

                            int color = ThemeLookup.getColorResource(getContext(), R.color.row_title_textColor);
                            int xPos;
                            for (int i = 0; i <= max; i++) {
                                View barItem = new View(getAppContext());
                                barItem.setBackgroundColor(color);
                                // Every progress unit gets a notch one pixel wide and 1 px tall,
                                // except at multiples of minimumDivisions, where the notch is
                                // tallNotch high.
                                int height = (i % minimumDivisions) == 0 ? tallNotch : shortNotch;
                                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(shortNotch, height);
                                xPos = (int) (i * notchSpacing);
                                params.setMargins(xPos, (0), 0, 0);
                                notches.addView(barItem, params);
                            }

                            int lastRight = 0;
                            for (int i = 0; i <= max; i++) {
                                if ((i % minimumDivisions) == 0) {
                                    AzimovTextView notch = new AzimovTextView(getAppContext());
                                    notch.setTextColor(color);
                                    // Labels show whole credits, so progress 10 at 0.5 per unit
                                    // reads "5".
                                    String notchLabel = String.format("%.0f", i * creditValue);
                                    notch.setText(notchLabel);
                                    float textMeasurement = notch.getPaint().measureText(notchLabel);
                                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                                            ViewGroup.LayoutParams.WRAP_CONTENT,
                                            ViewGroup.LayoutParams.WRAP_CONTENT);

                                    // Centres the label under its notch by taking half the
                                    // measured text width off the notch position plus the row
                                    // padding.
                                    xPos = (int) (margin + (i * notchSpacing) - (textMeasurement / 2.f) + (shortNotch));
                                    // Skip labels that would overlap the previous one
                                    if (xPos > lastRight) {
                                        lp.setMargins(xPos, (0), 0, 0);
                                        notchText.addView(notch, lp);
                                        lastRight = (int) (xPos + textMeasurement);
                                    }
                                }
                            }
                        }
                    });
                }

            }
        });

        boolean isSliderAdjustable = AppConfig.isAccreditationTotalCreditsSliderAdjustable();

        if (!isSliderAdjustable) {
            slider.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Consuming every touch keeps the slider at its initial value when the config
                    // does not allow adjusting it.
                    return true;
                }
            });
        }

        return (LinearLayout) creditsSlider;
    }

    private void showCreditCount(TextView counter, double  amount) {
        // Uses one decimal place in the default locale. submitClaim turns a comma separator back
        // into a dot before parsing this text.
        counter.setText(String.format("%.1f", amount));
    }

    private void refreshState() {
        boolean hasProfile = AttendeeApi.getInstance().isReadyToUse();
        // The claim content shows only with a ready attendee profile and at least one answered
        // event; otherwise the empty view is shown.
        boolean hasEvents = claimState.getAnsweredEventIds().length > 0;
        if (hasProfile && hasEvents) {
            updateVisibility(true);
        } else {
            updateVisibility(false);
        }
    }

    private void updateSlider(SeekBar slider, TextView counter, double progress, double creditValue) {
        showCreditCount(counter, progress);
        // The cast truncates, so 1.3 credits at 0.5 per unit lands on progress 2 while the counter
        // still reads 1.3.
        slider.setProgress((int)(progress / creditValue));
    }


    private void addClaimButton(LinearLayout container, int index) {
        // Indexes outside 0 to 2 leave userRole blank, so no button is added.
        String userRole = "";
        String certificateType = "";
        String certificateName = "";
        switch (index) {
            case 0:
                userRole = AppConfig.getAccreditationValidRolesCertificateTypeOne();
                certificateType = AppConfig.getAccreditationCertificateTypeOne();
                certificateName = LocalizedStrings.getCertificateTypeOneRequestTitle();
                break;
            case 1:
                userRole = AppConfig.getAccreditationValidRolesCertificateTypeTwo();
                certificateType = AppConfig.getAccreditationCertificateTypeTwo();
                certificateName = LocalizedStrings.getCertificateTypeTwoRequestTitle();
                break;
            case 2:
                userRole = AppConfig.getAccreditationValidRolesCertificateTypeAttendance();
                certificateType = AppConfig.getAccreditationCertificateTypeAttendance();
                certificateName = LocalizedStrings.getCertificateAttendanceRequestTitle();
                break;
        }

        if (Util.isNotBlank(userRole) && claimState.hasUserRole(userRole)) {
            Button btnClaim = createButton();
            btnClaim.setText(certificateName);
            final String type = certificateType;
            btnClaim.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When overall feedback is required, incomplete feedback shows the error
                    // dialog and stops. Otherwise both branches do the same thing: sync feedback,
                    // and go on to submitClaim only in email-request mode. Outside email mode the
                    // sync callback alone reports the outcome.
                    if (AppConfig.isAccreditationOverallFeedbackRequired()) {
                        if (claimState.isFeedbackComplete()) {
                            FeedbackSyncApi.getInstance().sync(resultListener);
                            if (!AppConfig.isAccreditationEmailCertificateRequest()) {
                                return;
                            }
                            submitClaim(type);
                        } else {
                            showErrorDialog();
                        }
                    } else {
                        FeedbackSyncApi.getInstance().sync(resultListener);
                        if (!AppConfig.isAccreditationEmailCertificateRequest()) {
                            return;
                        }
                        submitClaim(type);
                    }
                }
            });
            container.addView(btnClaim);
        }
    }

    public Button createButton() {
        // Builds a full-width button in the default button style; addClaimButton stacks these in
        // the credits-buttons container.
        Button btn = new Button(getContext());
        btn.setBackgroundResource(R.drawable.btn_default);

        btn.setTextColor(ThemeLookup.getColorResource(getContext(), R.color.default_btn_text_color));

        btn.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        int padding = Util.toDimensionPx(5);
        btn.setPadding(padding, padding, padding, padding);
        return btn;
    }

    private void showErrorDialog() {
        // Shown instead of claiming when overall feedback is required but not complete, and the OK
        // button only dismisses it.
        android.app.AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(LocalizedStrings.getAccreditationFeedbackIncompleteTitle());
        builder.setMessage(LocalizedStrings.getAccreditationFeedbackIncompleteMessage());
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {}
        });
        builder.create().show();
    }

    private void submitClaim(final String certificateType) {
        // Stops with no request sent and no result dialog from this fragment when ApiAuth reports
        // no internet.
        if (!ApiAuth.requireInternet()) {
            return;
        }

        EventAttendee user = AttendeeApi.getInstance().getCachedProfile();

        HashMap<String, Object> certificateClaim = new HashMap<>();
        certificateClaim.put("cert_name", certificateType);
        // The email comes from the external_user_profile_email global setting and defaults to
        // empty. full_name is empty when there is no cached profile.
        certificateClaim.put("email", GlobalSettings.getInstance().getString("external_user_profile_email", ""));
        certificateClaim.put("full_name", user == null ? "" : user.getName());
        certificateClaim.put("mode", "email");
        Double credit = 1.0; // default is 1
        // Attendance claims and users without a slider send the default credit of 1.0. Other
        // claims send the counter value, so "2,5" is read as 2.5, with 1.0 passed to parseDoubleOr
        // as the fallback.
        if (!certificateType.equals("attendance") && creditsCounter != null) {
            Double parsed = HashUtils.parseDoubleOr(creditsCounter.getText().toString().replace(",", "."), credit);
            if (parsed != null) {
                credit = parsed;
            }
            // Zero credits cannot be claimed
            if (credit == 0) {
                MessageFactory.createToast().setMessage("You cannot claim 0 credits").show();
                return;
            }
        }
        certificateClaim.put("credit", credit);
        // The endpoint from AppConfig is a format string; it is filled with the current database
        // name and appended to the API base URL.
        String url = ApiEndpoint.getBaseUrl() + String.format(AppConfig.getAccreditationCertificateEndpoint(), StorageManager.getDbName());
        ApiRequest.create(Controller.getContext(), url)
                .setParams(certificateClaim)
                .setJsonContentType()
                .setJsonObjectListener(new ApiRequest.JsonObjectCallback() {
                    @Override
                    public void onJsonObjectReady(boolean success, JSONObject json) {
                        showResult(success);
                    }
                }).send();
    }

    private void showResult(final Boolean success) {
        // The dialog goes through Util.runIfAlive with this fragment, because the callers are
        // network and sync callbacks that complete later.
        Util.runIfAlive(ClaimFragment.this, new Runnable() {
            @Override
            public void run() {
                String title;
                String message;
                if (success != null && success) {
                    title = LocalizedStrings.getCertificateRequestSubmittedTitle();
                    message = LocalizedStrings.getCertificateRequestSubmittedMessage();
                } else {
                    title = "Error";
                    message = LocalizedStrings.getCertificateRequestFailedTitle();
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(title);
                builder.setMessage(message);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {}
                });
                builder.create().show();
            }
        });
    }

}
