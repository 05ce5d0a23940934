/*
 * Uploads one image file and passes back two Picture objects, a small and a large version, read
 * from the JSON reply. The request carries the storage database name as a product id, the caller's
 * uuid, and an HMAC-SHA256 signature of "uuid:pid" as headers, with the file as a PNG body. The
 * reply arrives later through the request's JSON callback. That callback calls at most one of the
 * two ImageUploadCallback methods, and calls neither when the caller passed no callback.
 */
package com.selbero.azimov.navigation;

import com.pritelor.config.ApiEndpoints;
import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.data.StorageManager;
import com.selbero.azimov.services.ApiRequest;
import com.selbero.azimov.util.HashUtils;
import com.selbero.azimov.util.Logger;

import java.io.File;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

/**
 * Uploads image files and reports a small and a large version of the uploaded image.
 */
public class ImageUploader {

    /**
     * Shared secret used as the HMAC key for every upload signature.
     */
    private static final String IMAGE_API_HMAC_KEY = "YOUR_IMAGE_API_HMAC_KEY";

    /**
     * Receives the outcome of one upload. onUploaded may get null for either picture when the
     * reply lacks that key.
     */
    public interface ImageUploadCallback {
        public void onUploaded(Picture imageSmall, Picture imageLarge);

        public void onUploadFailed(String error);
    }

    /**
     * Builds and sends the signed request, then returns at once; the result reaches callback
     * later. A null callback is allowed, and a failure is then only logged.
     */
    public void upload(final File filePath, final String uuid, final ImageUploadCallback callback) {
        String pid = StorageManager.getDbName();
        String hmac = null;
        try {
            // Sign "uuid:pid" for the authorization header
            hmac = HashUtils.hmacString(IMAGE_API_HMAC_KEY, uuid + ":" + pid, "HmacSHA256");
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            Logger.debug("ImageUploadRequestBuild", "Error generating HMAC key: " + e.getMessage());
        }

        ApiRequest.create(Controller.getContext(), ApiEndpoints.imageUploadUrl())
                .addHeader("X-EB-PID", pid)
                .addHeader("X-UUID", uuid)
                .addHeader("X-EB-Authorization", hmac)
                .setPngContentType()
                .setFile(filePath)
                .setJsonObjectCallback(new ApiRequest.JsonObjectWithRequestCallback() {
                    @Override
                    public void onJsonObjectReady(boolean success, ApiRequest request,
                                                  JSONObject jsonObject) {
                        // A failed request or an empty reply goes to the error branch. On success
                        // each picture key is optional, so a reply with only "picture" leads to
                        // onUploaded(small, null).
                        if (success && jsonObject != null) {
                            JSONObject picBig = jsonObject.optJSONObject("picture_big");
                            Picture bPic = picBig != null ? new Picture(picBig) : null;
                            JSONObject pic = jsonObject.optJSONObject("picture");
                            Picture sPic = pic != null ? new Picture(pic) : null;

                            if (callback != null) {
                                callback.onUploaded(sPic, bPic);
                            }
                        } else {
                            // Localized fallback text, replaced by the reply's "error" string when
                            // a JSON body with that key came back.
                            String msg = Controller.getContext().getString(R.string.error_psn_image_upload_unknown);
                            if (jsonObject != null) {
                                msg = jsonObject.optString("error", msg);
                            }
                            Logger.debug("ImageUploadRequestBuild", msg);
                            if (callback != null) {
                                callback.onUploadFailed(msg);
                            }
                        }
                    }
                })
                .send();

    }
}
