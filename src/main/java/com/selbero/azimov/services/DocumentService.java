/*
 * Turns document JSON into Document objects and opens those documents through FileCacher. When
 * document authentication is on, opening first requires a sync token. open checks that token and,
 * if it has expired while online, refreshes it asynchronously before calling openDocument; each
 * failure path it handles reports to the ImageLoadListener with a null resource. buildDocumentUrl,
 * getMessageFor, getFileTypeHint and canAuthenticate are protected hooks read by openDocument and
 * viewPdf, so a subclass can change the URL, message, type hint or auth flag in one place.
 */
package com.selbero.azimov.services;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.pritelor.config.AppConfig;
import com.pritelor.core.util.Logger;
import com.selbero.azimov.R;
import com.selbero.azimov.HomeActivity;
import com.selbero.azimov.data.FileCacher;
import com.selbero.azimov.data.Document;
import com.selbero.azimov.api.ApiEndpoint;
import com.selbero.azimov.listeners.AuthTokenCallback;
import com.selbero.azimov.listeners.ProgressListener;
import com.selbero.azimov.util.ApiAuth;
import com.selbero.azimov.util.HashUtils;
import com.selbero.azimov.util.ImageLoadListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handling of <content> references to pdf or other attachments
 */
public class DocumentService {

	/**
	 * Returns a readable size from a byte count given as text. Empty input, the literal text
	 * "null" and unparseable text all yield an empty string. Units use integer division, so "1536"
	 * gives "1 KB" and "5767168" gives "5 MB" (5.5 truncated).
	 */
	private String formatSize(String sizeText) {
		if(TextUtils.isEmpty(sizeText) || sizeText.equals("null")) {
			return "";
		}
		
		Long size = HashUtils.parseLongOr(sizeText, null);
		if(size==null) {
			return "";
		}
		
		if(size < 1024) {
			return size + " B";
		}  else if(size < (1024l*1024l)) {
			return (size/1024) + " KB";
		} else {
			return (size / 1024 / 1024) + " MB";
		}
	}
	
	/**
	 * Feeds both the auth gate in open and the auth flag passed to FileCacher, so overriding it
	 * changes both.
	 */
	protected Boolean canAuthenticate() {
		return AppConfig.isDocumentAuthEnabled();
	}
	
	protected String getMessageFor(String path) {
		return "";
	}
	
	protected String buildDocumentUrl(String cacherId1, String cacherId2, Document section) {
		return section.getUrl();
	}
	
	public void showPermissionRequired(Activity activity,
			String message) {
		showPermissionDialog(activity, message);
	}
	
	public void open(final Activity activity, 
					 final String cacherId1, final String cacherId2, final Document section, 
					 final ImageLoadListener listener, final ProgressListener progressListener) {
		
		// The token is only checked when both the endpoint and the config allow authentication;
		// otherwise the document opens directly at the end of the method.
		if (ApiEndpoint.live_authenticate.isEnabled() && canAuthenticate()) {

			// check if we have a sync token
			if (TextUtils.isEmpty(SyncPrefs.getDefaultSyncToken())) {
				// no sync token, if app requires authentication, bail out
				if (AppConfig.isAuthorizeMandatory() && ApiAuth.requireInternet()) {
					activity.startActivity(new Intent(activity, HomeActivity.class));
				}

				// The listener is told the load failed even when the user is sent to HomeActivity,
				// so callers can end any pending loading state.
				listener.resourceLoaded(null, null, "", false);
				return;
			}
			
			// make a request to see if our access token is valid
			if (ApiAuth.isOnline()) {
				final long expiresAt = SyncPrefs.getSyncTokenExpiresDefault(activity);
				final long currentTime = System.currentTimeMillis();
				// Only a time strictly past expiresAt triggers a refresh, so a token expiring at
				// this exact millisecond still counts as valid. When offline the expiry is not
				// checked at all, and openDocument runs with the current token.
				if (currentTime > expiresAt) {
					// expire in past - try to refresh
					SyncRefreshTokenRequest.execute(activity, new AuthTokenCallback() {

						@Override
						public void onFinish(final boolean success, final int code) {
							// The refresh completes asynchronously and the activity may have
							// closed meanwhile; in that case the listener is not called.
							if (activity == null || activity.isFinishing()) {
								return;
							}

							// Posting to the UI thread keeps the activity start and the listener
							// calls there, whatever thread the refresh callback runs on.
							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									if (success) {
										openDocument(activity, cacherId1, cacherId2, section, listener, progressListener);
									} else {
										// Only an HTTP 401 from the refresh sends the user to
										// HomeActivity, and only when authorization is mandatory;
										// any other failure just reports the failed load.
										if (code == 401 && AppConfig.isAuthorizeMandatory()) {
											activity.startActivity(new Intent(activity, HomeActivity.class));
										}

										listener.resourceLoaded(null, null, "", false);
									}
								}

							});
						}

					});
					
					// Returning here skips the direct openDocument call below, so the document is
					// opened at most once, from the refresh callback.
					return;
				}
			}
		}
		
		openDocument(activity, cacherId1, cacherId2, section, listener, progressListener);
	}
	
	protected void openDocument(Context activity, 
			 String cacherId1, String cacherId2, Document section, 
			 ImageLoadListener listener, ProgressListener progressListener) {

		// Document is fetched
		String path = buildDocumentUrl(cacherId1, cacherId2, section);
		// The section's cache key goes to FileCacher as the key, together with the message and
		// type hint from the overridable hooks.
		FileCacher.loadPdf(activity, path, canAuthenticate(), 
						   section.getCacheKey(), listener, progressListener, getMessageFor(path), getFileTypeHint());
	}
	
	/**
	 * Checks if a file is downloaded - no auth!
	 */
	public boolean viewPdf(Context context, String cacherId1, String cacherId2, Document section) {
		String path = buildDocumentUrl(cacherId1, cacherId2, section);
		// Uses the same URL and auth flag as openDocument with a fixed "pdf" type, and only asks
		// FileCacher whether the local copy exists.
		return new FileCacher(context, path, canAuthenticate(), "pdf", section.getCacheKey()).exists();
	}

	/**
	 * Parses content into a section with a checksum, file name, url and 
	 *  file size.
	 *  
	 * @param response
	 * @return the parsed section, or null if the response is empty or invalid
	 */
	public Document parseDocument(String response) {
		Document result = null;

		if(!TextUtils.isEmpty(response)){
			try {
				JSONObject jo = new JSONObject(response);
				String name = jo.optString("name");
				// Each field tries a lower-case key first and a capitalised one second, e.g.
				// {"FileName":"a.pdf","Id":"7"} still yields name a.pdf and checksum 7; url has no
				// capitalised fallback.
				if(TextUtils.isEmpty(name)) {
					name = jo.optString("FileName");
				}
	
				String checksum = jo.optString("id");
				if(TextUtils.isEmpty(checksum)) {
					checksum = jo.optString("Id");
				}

				String size = jo.optString("size");
				if(TextUtils.isEmpty(size)) {
					size = jo.optString("Size");
				}
				
				result = new Document(name, checksum, formatSize(size));
				result.setUrl(jo.optString("url"));
					
			} catch (JSONException e) {
                // Malformed JSON is only logged, leaving result null for the caller.
                Logger.logError("GetDocumentsRequest", "getDoc", e);
			}
		}
		return result;
	}

    protected String getFileTypeHint() {
        return "";
    }
	
	public void showPermissionDialog(Activity activity, String explanation) {
		// The dialog appears only when ApiAuth.requireInternet() holds; its title and text come
		// from string resources.
		if (ApiAuth.requireInternet()) {
			new AlertDialog.Builder(activity)
				    .setTitle(R.string.eventdetail_doc_permission_required_title)
				    .setMessage(R.string.eventdetail_doc_permission_required)
				    .setPositiveButton(R.string.ok, null)
				    .create().show();
		}
	}
	
}
