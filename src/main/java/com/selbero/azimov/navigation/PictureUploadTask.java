/*
 * Posts a Message, first uploading the local image whose file path the message carries in its
 * subtitle. With no path, the message is posted at once. Otherwise ImageUploader runs, and the
 * success callback attaches the small and large pictures as the primary and secondary images
 * before posting. setRequest must be called before run.
 */
package com.selbero.azimov.navigation;

import android.text.TextUtils;

import com.selbero.azimov.data.Message;
import com.selbero.azimov.services.MessageService;
import com.selbero.azimov.util.feedback.MessageFactory;

import java.io.File;

/**
 * Uploads the request's image, if any, and then posts the request.
 */
public class PictureUploadTask {

    private Message request;

    public PictureUploadTask setRequest(Message request) {
        this.request = request;
        return this;
    }

    public void run() {
        // TextUtils.isEmpty treats null as empty, so a message without a path is posted directly.
        if (TextUtils.isEmpty(request.getSubtitle())) {
            MessageService.getInstance().postMessage(request);
            return;
        }

        File file = new File(request.getSubtitle());

        new ImageUploader().upload(file, request.getUuid(), new ImageUploader.ImageUploadCallback() {
            @Override
            public void onUploaded(Picture imageSmall, Picture imageLarge) {
                // Each image is set only when present, so a picture missing from the reply leaves
                // the message's existing image unchanged.
                if (imageLarge != null) {
                    request.setSecondaryImage(imageLarge);
                }

                if (imageSmall != null) {
                    request.setPrimaryImage(imageSmall);
                }

                MessageService.getInstance().postMessage(request);
            }

            @Override
            public void onUploadFailed(String error) {
                // The message stays pending, so the next sync tries again; the user is told now.
                MessageFactory.createToast().setText(error).show();
            }
        });
    }
}
