/*
 * Offers the ways to change the attendee's profile photo, reports the chosen one to the target
 * fragment through onActivityResult, and then closes. Buttons for remove, camera and gallery come
 * from the layout, and more import buttons are created from the comma-separated photo sources in
 * AppConfig. Which buttons show depends on whether the external profile has a photo or thumbnail
 * URL and on whether profile upload is allowed. A result is delivered only if the caller set a
 * target fragment and request code before showing the dialog.
 */
package com.selbero.azimov.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.pritelor.config.AppConfig;
import com.pritelor.config.LocalizedStrings;
import com.selbero.azimov.R;
import com.selbero.azimov.data.AttendeeProfile;
import com.selbero.azimov.data.ResourceHelper;
import com.selbero.azimov.data.ThemeLookup;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.view.AzimovButton;

/**
 * A dialog for change photo
 */
public class ProfileImageUploadDialog extends androidx.fragment.app.DialogFragment {
    private Button cameraButton;

    /**
     * Each button passes its own result code, and the request code is the one set together with
     * the target fragment. The dialog is dismissed even when there is no target, in which case the
     * choice is lost.
     */
    private void deliverResult(int resultCode, Intent intent) {
        final androidx.fragment.app.Fragment target = getTargetFragment();
        if (target != null) {
            target.onActivityResult(getTargetRequestCode(), resultCode, intent);
        }
        dismiss();
    }

    private void setupCameraButton() {
        // The visibility set here is overridden at the end of onViewCreated, which shows the
        // camera button only when upload is allowed.
        cameraButton.setVisibility(View.VISIBLE);
        cameraButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                deliverResult(644, null);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile_imageupload, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final String photoSources = AppConfig.getChangePhotoSources();

        final boolean allowUpload = AppConfig.isAttendeeAllowProfileUpload();

        final AttendeeProfile profile = AttendeeApi.getInstance().getExternalProfile();
        // The remove option applies when either the full photo URL or the thumbnail URL is
        // non-empty.
        final boolean hasProfileImage = !TextUtils.isEmpty(profile.getPhotoUrl()) || !TextUtils.isEmpty(profile.getThumbnailUrl());

        final LinearLayout layout = (LinearLayout) view.findViewById(R.id.buttons);

        // remove button
        final Button buttonRemove = (Button) view.findViewById(R.id.remove);
        buttonRemove.setTextColor(ThemeLookup.getColorResource(getContext(), R.color.my_profile_imageupload_textColor));
        buttonRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deliverResult(734, null);
            }
        });

        // add capture button
        cameraButton = (Button) view.findViewById(R.id.camera);
        cameraButton.setTextColor(ThemeLookup.getColorResource(this.getContext(), R.color.my_profile_imageupload_textColor));
        setupCameraButton();

        // add gallery button
        final Button buttonGallery = (Button) view.findViewById(R.id.gallery);
        buttonGallery.setTextColor(ThemeLookup.getColorResource(
                this.getContext(),
                R.color.my_profile_imageupload_textColor)
        );
        buttonGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deliverResult(24525, null);
            }
        });

        // add import buttons
        if (!TextUtils.isEmpty(photoSources)) {
            // Example: "a, b" splits into "a" and " b", which trim to "a" and "b" and give the
            // resource keys change_photo_import_a and change_photo_import_b.
            final String[] sources = photoSources.split(",");
            for (String rawSource : sources) {
                final String source = rawSource.trim();
                final AzimovButton importButton = new AzimovButton(
                        getActivity(),
                        null,
                        R.attr.buttonBarButtonStyle);
                importButton.setTextColor(ThemeLookup.getColorResource(this.getContext(), R.color.my_profile_imageupload_textColor));

                final String importLabel = ResourceHelper.getStringResource("change_photo_import_" + source);
                // A source whose label is missing or blank is skipped, and the button already
                // created for it is never added to the layout.
                if (Util.isNotBlank(importLabel)) {
                    importButton.setText(importLabel);
                    importButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final Intent intent = new Intent();
                            // The source string is sent as the Intent type, so the target can tell
                            // which import was chosen.
                            intent.setType(source);
                            deliverResult(9453, intent);
                        }
                    });

                    importButton.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

                    // Each import button is inserted at index 2, in front of any added before it,
                    // so with sources "a, b" the b button ends up above the a button while the
                    // first two children keep their places.
                    layout.addView(
                            importButton,
                            2,
                            new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            }
        }

        // Visibility is set last, after all buttons exist, so these lines decide what is shown,
        // whatever was set earlier.
        buttonRemove.setVisibility(hasProfileImage ? View.VISIBLE : View.GONE);
        cameraButton.setVisibility(allowUpload ? View.VISIBLE : View.GONE);
        buttonGallery.setVisibility(allowUpload ? View.VISIBLE : View.GONE);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Only the title is set on the dialog here; its content comes from onCreateView.
        dialog.setTitle(LocalizedStrings.getUploadImageAlertTitle());
        return dialog;
    }
}
