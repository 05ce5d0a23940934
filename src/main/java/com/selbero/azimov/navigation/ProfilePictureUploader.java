/*
 * Uploads a local picture and saves the returned URLs on the user's profile. upload creates a
 * random uuid, sends the file through ImageUploader, and on success calls
 * AttendeeApi.updateProfile with "picture_url" and "picture_big_url". The FinishCallback is passed
 * on to that call, or is called with false when the upload fails.
 */
package com.selbero.azimov.navigation;

import android.text.TextUtils;

import com.selbero.azimov.interfaces.FinishCallback;
import com.selbero.azimov.services.AttendeeApi;

import java.io.File;
import java.util.HashMap;
import java.util.UUID;

/**
 * Manages the uploading of profile pictures
 */
public class ProfilePictureUploader {

    private String filePath;

    /**
     * Set the local filepath to upload
     */
    public ProfilePictureUploader setFilePath(String filePath) {
        this.filePath = filePath;
        return this;
    }

    /**
     * Upload to the endpoint
     */
    public void upload(final FinishCallback callback) {
        // A new uuid on each call, so every upload is signed with its own id.
        final String uuid = UUID.randomUUID().toString();
        File file = null;

        // With an empty or unset path, no upload happens and the callback is never called.
        if (!TextUtils.isEmpty(filePath)) {
            file = new File(filePath);
        }

        if (file != null) {
            new ImageUploader().upload(file, uuid, new ImageUploader.ImageUploadCallback() {
                @Override
                public void onUploaded(Picture imageSmall, Picture imageLarge) {
                    HashMap<String, String> params = new HashMap<>();
                    // A missing picture leaves out its key; if both are null, updateProfile gets
                    // an empty map.
                    if (imageSmall != null) {
                        params.put("picture_url", imageSmall.getUrl());
                    }

                    if (imageLarge != null) {
                        params.put("picture_big_url", imageLarge.getUrl());
                    }

                    AttendeeApi.getInstance().updateProfile(params, null, callback);
                }

                @Override
                public void onUploadFailed(String error) {
                    if (callback != null) {
                        callback.onFinish(false);
                    }
                }
            });
        }
    }
}
