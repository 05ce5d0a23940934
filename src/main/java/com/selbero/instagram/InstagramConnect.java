/*
 * Shared singleton that loads one page of hashtag photos for the gallery. It tries the cache
 * first, then the network, and when offline falls back to the last page shown. Position is kept in
 * UserPrefs: PREF_LAST_GALLERY_URL holds the page shown and PREF_NEXT_GALLERY_URL the page to load
 * next, so each successful call advances one page. Results go to a LoadListener; on the network
 * path they come from a new thread. The static helpers check, open or install the Instagram app by
 * its package name.
 */
package com.selbero.instagram;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.selbero.azimov.R;
import com.selbero.azimov.data.UserPrefs;
import com.selbero.azimov.util.ApiAuth;
import com.selbero.azimov.util.Util;
import com.selbero.gallery.model.InstagramPhoto;
import com.selbero.gallery.model.PhotoSet;

import java.util.ArrayList;

/**
 * This class makes available the manipulations for retrieving images from a URL
 */
public class InstagramConnect extends PhotoCache {
	/**
	 * Instance reference
	 */
	private static InstagramConnect instance = null;

	/**
	 * Singleton
	 * 
	 * @param context
	 * @return
	 */
	public synchronized static InstagramConnect getInstance(Context context) {
		// The Context from the first call is kept for the singleton's lifetime; contexts passed
		// later are ignored.
		if (instance == null) {
			instance = new InstagramConnect(context);			
		}

		return instance;
	}

	/**
	 * Check if instagram is installed
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isInstagramInstalled(Context context) {	
		PackageManager manager = context.getPackageManager();
		
		// A non-null launch intent means the package is installed and has a launcher activity.
		Intent 	launchIntent = manager.getLaunchIntentForPackage("com.instagram.android");
		
		if (launchIntent != null) {
			return true;
		} else {
			return false;
		}	 
	}
	
	/**
	 * Open instagram to download page
	 * 
	 * @param context
	 */
	public static void openInstagramPage(Context context) {
		Util.openMarketApp(context, "com.instagram.android");
	}

	/**
	 * Launch instagram app
	 * 
	 * @param context
	 */
	public static void launchInstagram(Context context) {
		PackageManager manager = context.getPackageManager();
		Intent 	launchIntent = manager.getLaunchIntentForPackage("com.instagram.android");			
		// The intent is not checked here; isInstagramInstalled should return true first.
		context.startActivity(launchIntent);		
	}

	/**
	 * Protected constructor
	 * 
	 * @param context
	 */
	protected InstagramConnect(Context context) {
		super(context);
	}

	public void loadPhotos(final Context context, final LoadListener listener) {		
		// hashtag comes from ApiEndpoints in the PhotoCache constructor. Without it, buildUrl
		// cannot form a tag URL, so loading stops here.
		if (TextUtils.isEmpty(hashtag)) {
			listener.onFailure(this.context.getString(R.string.instagram_app_configuration_required));
			return;
		}
		
		// get user prefs 
		UserPrefs userPrefs = UserPrefs.getDefault();
		
		// get gallery url
		String pageUrl = userPrefs.getString("InstagramGalleryConnect.PREF_NEXT_GALLERY_URL", "");
		// An empty stored next URL, as on a first run, starts from the first page built from the
		// hashtag and token.
		if (TextUtils.isEmpty(pageUrl)) {
			pageUrl = buildUrl();
		}
		
		// A cache hit for the next page skips the network entirely.
		PhotoSet photoSet = readCache(context, pageUrl);
		
		if (photoSet == null) {
			// The listener is called on the new thread, not the caller's.
			if (ApiAuth.isOnline()) {
				// try requesting data
				new Thread(new GetPhotoRequest(this.context, pageUrl, new GetPhotoRequest.Callback() {
					@Override
					public void onServiceUnavailable() {
						listener.onEmpty();
					}
					
					@Override
					public void onPhotosLoaded(ArrayList<InstagramPhoto> photos, String errorMessage, String lastUrl, String nextUrl) {
						// The fetched page becomes last and its successor becomes next. With pages
						// A then B, loading A stores last=A and next=B, so the next call reads B.
						UserPrefs.getDefault().putString("InstagramGalleryConnect.PREF_LAST_GALLERY_URL", lastUrl);
						UserPrefs.getDefault().putString("InstagramGalleryConnect.PREF_NEXT_GALLERY_URL", nextUrl);		
						InstagramConnect.this.photos = photos;

						listener.onPhotosLoaded(InstagramConnect.this.photos, errorMessage);
					}
					
					@Override
					public void onFailure(String errorMessage) {
						listener.onFailure(errorMessage);
					}
				})).start();
			} else {
				// When offline, the last shown page is re-read from cache and delivered with a
				// notice that more photos need a connection.
				String lastUrl = userPrefs.getString("InstagramGalleryConnect.PREF_LAST_GALLERY_URL", "");
				
				if (TextUtils.isEmpty(lastUrl)) {
					listener.onFailure(this.context.getString(R.string.internet_connection_required));
					return;
				} else {
					PhotoSet lastPhotoSet = readCache(context, lastUrl);
					if (lastPhotoSet == null) {
						listener.onFailure(this.context.getString(R.string.internet_connection_required));
						return;
					} else {
						photos = lastPhotoSet.getPhotos();
						listener.onPhotosLoaded(photos, this.context.getString(R.string.instagram_internet_connection_for_more));						
					}
				}			
			}
		} else {	
			userPrefs.putString("InstagramGalleryConnect.PREF_LAST_GALLERY_URL", pageUrl);
			// The cached PhotoSet's getTitle value is used as the next-page URL; the page just
			// read becomes last.
			userPrefs.putString("InstagramGalleryConnect.PREF_NEXT_GALLERY_URL", photoSet.getTitle());		
			
			photos = photoSet.getPhotos();
			listener.onPhotosLoaded(photos, null);
		}
	}
}
