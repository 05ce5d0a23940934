/*
 * Fetches one page of tagged-media JSON from the URL given at construction and turns each usable
 * entry into an InstagramPhoto. The page and its next-page URL are saved to a cache file, and then
 * the Callback is told. onResponse handles a response body. onFinished handles a response with no
 * contents by mapping the HTTP result code to onServiceUnavailable or onFailure. The listener may
 * be null, and every callback is guarded. Callers run it on a new Thread or an Executor, so
 * callbacks arrive off the caller's thread.
 */
package com.selbero.instagram;

import android.content.Context;
import android.util.Log;

import com.selbero.azimov.R;
import com.selbero.azimov.data.StorageManager;
import com.selbero.azimov.services.BaseApiRequest;
import com.selbero.azimov.util.HashUtils;
import com.selbero.azimov.util.Logger;
import com.selbero.gallery.model.InstagramPhoto;
import com.selbero.gallery.model.PhotoSet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Get photos 
 */
public class GetPhotoRequest extends BaseApiRequest {

	/**
	 * Logging tag 
	 */
	private static final String TAG = "GetPhotoRequest";
	
	/**
	 * Url of the page to load
	 */
	private String pageUrl;
	
	/**
	 * Callback
	 */
	private Callback listener;
	
	/**
	 * Error messages
	 */
	private String loadFailureMessage, connectionErrorMessage;

	/**
	 * Context
	 */
	private Context context;

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param pageUrl
	 * @param l
	 */
	public GetPhotoRequest(Context context, String pageUrl, Callback l) {
		// The context is kept for saveToCache's cache directory. Both messages are resolved once
		// here, so a failure path only passes a stored string.
		this.context = context;
		this.pageUrl = pageUrl;
		this.listener = l;		
		this.loadFailureMessage = context.getString(R.string.instagram_load_failure);
		this.connectionErrorMessage = context.getString(R.string.internet_connection_error);
	}
	
	/**
	 * Save to cache the photos
	 * 
	 * @param context
	 * @param photos
	 * @param nextUrl
	 */
	private void saveToCache(Context context, ArrayList<InstagramPhoto> photos, String nextUrl) {
		// The file name is the MD5 of this request's pageUrl field, the same key
		// PhotoCache.readCache and hasCache compute, so a later lookup of the same URL finds this
		// page.
		File f = new File(StorageManager.getCacheDir(context), HashUtils.md5(pageUrl));
		try {
			FileOutputStream fos = new FileOutputStream(f);
			ObjectOutputStream os = null;
			try {
				os = new ObjectOutputStream(fos);
				
				os.writeObject(new PhotoSet(photos, nextUrl));
			} finally {
				// Closing os also closes fos. If the ObjectOutputStream constructor threw, os is
				// still null and fos is closed directly.
				if (os != null) os.close(); else fos.close();
			}
		} catch (IOException e) {
			// A failed cache write is only logged, and onResponse still delivers the photos to the
			// listener.
			Logger.error(TAG, "cache", e);
		}
	}
	
	/**
	 * On finished 
	 */
	@Override
	protected void onFinished(boolean hasContents) {
		// Only the no-content case is reported here; pages with a body are reported from
		// onResponse.
		if (!hasContents) {
			Log.d(TAG, "received error code: " + this.getResultCode());
			
			// Codes 400 and 503 go to onServiceUnavailable. Any other code, for example 404 or
			// 500, goes to onFailure with the connection-error message.
			if (this.getResultCode() == HttpURLConnection.HTTP_BAD_REQUEST || this.getResultCode() == HttpURLConnection.HTTP_UNAVAILABLE) {
				if (listener != null) listener.onServiceUnavailable();
			} else {
				if (listener != null) listener.onFailure(connectionErrorMessage);
			}			
		}
	}
	
	/**
	 * Add the headers
	 */
	@Override
	protected boolean addHeaders(HttpURLConnection con)  throws IOException {
		// The base headers are added first, then Content-Type.
		super.addHeaders(con);
		con.setRequestProperty("Content-Type", "application/json");
		// Returns false after adding its header. What the return value means is decided by
		// BaseApiRequest.
		return false;
	}
	
	/**
	 * Response
	 */
	@Override
	protected void onResponse(HttpURLConnection c) throws IOException {
		// An empty body falls through to the final else and reports the load-failure message.
		String res = this.readResponse(c);
		
		if (res.length() > 0) {		
			JSONObject responseJson;
			try {
				// A body that is not a JSON object aborts the whole page: nothing is cached and
				// the listener gets the load-failure message.
				responseJson = new JSONObject(res);
			} catch (JSONException e) {
				Logger.error(TAG, "onRead", e);
				if (listener != null) listener.onFailure(loadFailureMessage);
				return			;
			}
			
			// the list of photos 
			ArrayList<InstagramPhoto> photos = new ArrayList<InstagramPhoto>();
			
			JSONArray array = null;
			try {
				// Without a "data" array, array stays null and the page is rejected below.
				array = responseJson.getJSONArray("data");
			} catch (JSONException e) {
				Logger.error(TAG, "onRead", e);
			}
			
			if (array == null) {
				if (listener != null) listener.onFailure(loadFailureMessage);				
				return;
			}
			
			// An entry that is not an object is skipped. Caption, user and likes are optional,
			// leaving title or username null and likes at 0. The three image sizes are required.
			for (int i = 0; i < array.length(); i++) {
				String title = null, username = null, thumburl = null, mediumurl = null, fullurl = null;
				int likes = 0;
				
				JSONObject img = null;
				try {
					img = array.getJSONObject(i);
				} catch (JSONException e) {
					Logger.error(TAG, "onRead", e);
					continue;
				}
				
				JSONObject caption = null;
				 
				try {
					caption = img.getJSONObject("caption");
					title = caption.getString("text");
				} catch (JSONException e) {
					Logger.error(TAG, "onRead", e);
				}
				
				JSONObject user = null;
				try {
					user = img.getJSONObject("user");
					username = user.getString("username");
				} catch (JSONException e) {
					Logger.error(TAG, "onRead", e);
				}
				
				JSONObject images = null;
				
				// If any of thumbnail, low_resolution or standard_resolution or its "url" is
				// missing, the catch skips the whole entry.
				try {
					images = img.getJSONObject("images");
					
					if (images == null) continue;					
					
					JSONObject thumb = images.getJSONObject("thumbnail");
					thumburl = thumb.getString("url");					
					
					JSONObject medium = images.getJSONObject("low_resolution");
					mediumurl = medium.getString("url");				
					
					JSONObject full = images.getJSONObject("standard_resolution");
					fullurl = full.getString("url");				
					
				} catch (JSONException e) {
					Logger.error(TAG, "onRead", e);
					continue;
				}
				
				try {				
					JSONObject likesObj = img.getJSONObject("likes");
					
					// The count is read as a string and parsed to int; a missing likes object
					// keeps 0.
					likes = Integer.parseInt(likesObj.getString("count"));
					
				} catch (JSONException e) {
					Logger.error(TAG, "onRead", e);
				}
				
				photos.add(new InstagramPhoto(title, username, thumburl, mediumurl, fullurl, likes, 0));
			}
			
			// Defaults to the current URL. If "pagination" or "next_url" is absent, the fetched
			// page names itself as next: fetching A with no next_url yields lastUrl A and nextUrl
			// A.
			String nextPageUrl = this.pageUrl;
			
			try {				
				JSONObject pagination = responseJson.getJSONObject("pagination");
				
				nextPageUrl = pagination.getString("next_url");			
			} 
			catch (JSONException e) {
				Logger.error(TAG, "onRead", e);
			}
			
			// An empty photo list is also written, but readCache treats an empty set as a miss.
			saveToCache(context, photos, nextPageUrl);								

			// errorMessage is always null on this path; lastUrl is the page just fetched.
			if (listener != null) listener.onPhotosLoaded(photos, null, this.pageUrl, nextPageUrl);
		} else {
			if (listener != null) listener.onFailure(loadFailureMessage);			
		}
	}
	
	@Override
	public String getUrl() {
		// The request target is the page URL, which is also the cache key in saveToCache.
		return pageUrl;
	}

	/**
	 * Callback used to return the photos for this gallery
	 */
	public interface Callback {
		/**
		 * lastUrl is the page that produced photos, and nextUrl is the page to request after it.
		 */
		public void onPhotosLoaded(ArrayList<InstagramPhoto> photos, String errorMessage, String lastUrl, String nextUrl);
		public void onFailure(String errorMessage);
		/**
		 * Called for HTTP 400 or 503 with no response contents.
		 */
		public void onServiceUnavailable();
	}
}
