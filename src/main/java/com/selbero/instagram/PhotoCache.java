/*
 * Base class shared by the Instagram loaders. The constructor reads client settings and the
 * hashtag once. It holds the current photo list. It also offers cache lookup and first-page URL
 * building. Cache files are named by the MD5 of a page URL, the same naming
 * GetPhotoRequest.saveToCache uses when it writes them, so subclasses can check or read a page
 * before fetching it.
 */
package com.selbero.instagram;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.pritelor.config.ApiEndpoints;
import com.pritelor.config.AuthConfig;
import com.selbero.azimov.R;
import com.selbero.azimov.data.StorageManager;
import com.selbero.azimov.data.UserPrefs;
import com.selbero.azimov.util.HashUtils;
import com.selbero.azimov.util.Logger;
import com.selbero.gallery.model.InstagramPhoto;
import com.selbero.gallery.model.PhotoSet;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;

/**
 * Photo cache 
 */
public class PhotoCache {

	/**
	 * App references
	 */
	protected Context context;
	protected UserPrefs preferences;
	protected String clientId;
	protected String appKey;
	protected String appSecret;
	protected String hashtag;

	/**
	 * The photos 
	 */
	protected ArrayList<InstagramPhoto> photos;

	/**
	 * Constructor
	 * 
	 * @param context
	 */
	protected PhotoCache(Context context) {		
		this.context = context;

		preferences = UserPrefs.getDefault();

		// read instagram settings
		clientId = AuthConfig.instagramClientId();
		appKey = AuthConfig.instagramClientSecret();
		appSecret = AuthConfig.instagramRedirectUri();
		// The hashtag may be empty; InstagramConnect.loadPhotos checks this before building a URL.
		hashtag = ApiEndpoints.instagramHashtag();
	}

	/**
	 * A loading listener
	 * 
	 */
	public interface LoadListener {
		/**
		 * errorMessage is null for fresh or cached pages, and a notice when an older cached page
		 * is shown offline.
		 */
		void onPhotosLoaded(ArrayList<InstagramPhoto> photos, String errorMessage);
		/**
		 * InstagramConnect calls this when the service reports unavailable (HTTP 400 or 503).
		 */
		void onEmpty();
		void onFailure(String errorMessage);
	}

	/**
	 * Cache of photos get
	 * @param context 
	 * 
	 * @param url
	 * @return 
	 */
	protected PhotoSet readCache(Context context, String url) {
		// Uses the same MD5-of-URL key that GetPhotoRequest.saveToCache writes.
		File f = new File(StorageManager.getCacheDir(context), HashUtils.md5(url));
		if (f.exists()) {
			try (FileInputStream fis = new FileInputStream(f);
					ObjectInputStream os = new ObjectInputStream(fis)) {

				Object photoCache = os.readObject();
				// A set with no photos or an object of another type counts as a miss. Any read or
				// deserialization error is logged and also returns null, so callers get a
				// non-empty set or null.
				if (photoCache instanceof PhotoSet && ((PhotoSet)photoCache).getPhotos().size() > 0) {
					return (PhotoSet) photoCache;
				} 
			} catch (Exception e) {
				Logger.error(InstagramConnect.class.getCanonicalName(), "getFromCache", e);
			} 
		}

		return null;
	}

	/**
	 * Returns the photos ; if null the photos have not been loaded
	 */
	public ArrayList<InstagramPhoto> getPhotos() {
		// This is null until a subclass assigns a loaded page.
		return photos;
	}

	/**
	 * Build the url 
	 * @return
	 */
	protected String buildUrl() {
		String url;
		// The base URL is joined directly. With hashtag "cats" and a per-page count of 20, the
		// path ends "v1/tags/cats/media/recent?count=20".
		url = ApiEndpoints.instagramBaseUrl() + "v1/tags/" + hashtag + "/media/recent?count=" + context.getResources().getInteger(R.integer.instagram_total_photos_per_page);

		String token = preferences.getString("InstagramGalleryConnect.PREF_USER_TOKE", "");		

		// A stored user token takes precedence; without one, the client id authenticates the
		// request.
		if (TextUtils.isEmpty(token)) {
			url += "&client_id=" + clientId;
			Log.d(InstagramConnect.class.getCanonicalName(), "loading using client id.");
		} else {
			url += "&access_token=" + token;
			Log.d(InstagramConnect.class.getCanonicalName(), "loading using user token.");
		}

		return url;
	}
	
	/**
	 * Check if a cache file exists for the url
	 * 
	 * @param context
	 * @param nextUrl
	 * @return
	 */
	protected boolean hasCache(Context context, String nextUrl) {
		// Only checks that the file exists. Unlike readCache, a file holding an empty or
		// unreadable set still counts as cached.
		File f = new File(StorageManager.getCacheDir(context), HashUtils.md5(nextUrl));
		return f.exists();
	}
}
