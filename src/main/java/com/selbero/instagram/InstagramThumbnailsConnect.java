package com.selbero.instagram;

import android.content.Context;
import android.text.TextUtils;

import com.selbero.azimov.data.UserPrefs;
import com.selbero.azimov.thumbnails.ThumbnailListener;
import com.selbero.azimov.thumbnails.ThumbnailLoader;
import com.selbero.azimov.navigation.Nav;
import com.selbero.azimov.util.ActionDispatcher;
import com.selbero.azimov.util.ApiAuth;
import com.selbero.gallery.model.InstagramPhoto;
import com.selbero.gallery.model.PhotoSet;

import java.util.ArrayList;
import java.util.concurrent.Executor;

/**
 * This class makes available the manipulations for retrieving thumbnails from 
 * a URL
 */
public class InstagramThumbnailsConnect extends PhotoCache implements
		ThumbnailLoader {
	/**
	 * Instance reference
	 */
	private static InstagramThumbnailsConnect instance = null;

	/**
	 * Executor
	 */
	private Executor executor;
	
	/**
	 * Next URL to load
	 */
	private String nextUrl;

	/**
	 * Initialize from cache
	 */
	private InstagramThumbnailsConnect(final Context context, Executor executor) {
		// This constructor reads the disk cache, so the first getInstance call does file I/O on
		// the caller's thread.
		super(context);		

		this.executor = executor;

		// get user prefs
		String pageUrl = UserPrefs.getDefault().getString(
				"InstagramThumbnailsConnect.PREF_THUMB_LAST_URL", "");

		if (TextUtils.isEmpty(pageUrl)) {
			// build url
			pageUrl = buildUrl();
		}
		
		// read from cache
		PhotoSet photoSet = readCache(context, pageUrl);
		if (photoSet != null && photoSet.getPhotos().size() > 0) {			
			// The lock field is declared lower in the class, but field initializers run before
			// this constructor body, so lock is already non-null here.
			synchronized (lock) {
				// save photos
				photos = photoSet.getPhotos();
				
				// save next url
				this.nextUrl = photoSet.getTitle();
				
				// check if we have cache so we can also refresh
				if (!hasCache(context, photoSet.getTitle()) && ApiAuth.isOnline()) {
					int lastIndex = UserPrefs.getDefault().getInt(
							"InstagramThumbnailsConnect.PREF_THUMB_LAST_INDEX", 0);
					
					// if we are close to the end, try to load the next page
					if (lastIndex >= photoSet.getPhotos().size() - 2) {						
						// A prefetch is passed a null callback, so its only result is the cache
						// file that GetPhotoRequest writes.
						this.executor.execute(new GetPhotoRequest(this.context, photoSet.getTitle(), null));
					}
				}					
			}			
		}
	}

	/**
	 * Singleton
	 * 
	 * @param context
	 * @return
	 */
	public synchronized static InstagramThumbnailsConnect getInstance(
			Context context, Executor executor) {
		if (instance == null) {
			instance = new InstagramThumbnailsConnect(context, executor);
		}

		return instance;
	}

	@Override
	public void onItemClicked(int position, Context context) {
		// Tap positions outside the current page are ignored.
		if (photos != null && position < photos.size() && position >= 0) {
			Nav showDetails = new Nav("/instagram");
			showDetails.setSelectedTab(position);

			ActionDispatcher.post(showDetails);
		} 	
	}
	
	/**
	 * Synchronization lock
	 */
	private final Object lock  = new Object();
	
	@Override
	public void loadThumbnail(final ThumbnailListener listener) {
		// With no photos in memory, the first page is fetched again from a fresh URL. The
		// thumbnail position −1 tells the listener there is nothing to show.
		if (this.photos == null || this.photos.size() <= 0) {
			if (ApiAuth.isOnline()) {
				// try requesting data
				executor.execute(new GetPhotoRequest(this.context, buildUrl(),
						new GetPhotoRequest.Callback() {
							@Override
							public void onServiceUnavailable() {
								listener.showThumbnail(null, -1);
							}

							@Override
							public void onPhotosLoaded(
									ArrayList<InstagramPhoto> photos,
									String errorMessage, String lastUrl,
									String nextUrl) {
								// An empty page shows nothing and leaves the saved URL and index
								// unchanged.
								if (photos.size() <= 0) {
									// nothing
									listener.showThumbnail(null, -1);
								} else {
									UserPrefs
									.getDefault()
									.putString(
											"InstagramThumbnailsConnect.PREF_THUMB_LAST_URL",
											lastUrl);
									UserPrefs.getDefault().putInt(
											"InstagramThumbnailsConnect.PREF_THUMB_LAST_INDEX",
											0);

									synchronized (lock) {
										// save photos
										InstagramThumbnailsConnect.this.photos = photos;
										InstagramThumbnailsConnect.this.nextUrl = nextUrl;
									}									

									listener.showThumbnail(InstagramThumbnailsConnect.this.photos
											.get(0).getThumbnailUrl(), 0);
								}
							}

							@Override
							public void onFailure(String errorMessage) {
								listener.showThumbnail(null, -1);
							}
						}));

				

			} else {
				// not online			
				listener.showThumbnail(null, -1);
			}
		} else {
			// see the last index and display
			int lastIndex = UserPrefs.getDefault().getInt(
					"InstagramThumbnailsConnect.PREF_THUMB_LAST_INDEX", 0);

			// The force flag is set when loading the next page failed. It makes the code skip
			// ahead and try the next page again before stepping further through this one.
			boolean forceLoadNextUrl = UserPrefs.getDefault()
					.getBoolean(
							"InstagramThumbnailsConnect.PREF_THUMB_FORCE_LOAD_NEXT_URL",
							false);

			// display a new item
			if (lastIndex < this.photos.size() - 1
					&& forceLoadNextUrl == false) {
				listener.showThumbnail(
						this.photos.get(lastIndex + 1).getThumbnailUrl(),
						lastIndex + 1);

				UserPrefs.getDefault().putInt(
						"InstagramThumbnailsConnect.PREF_THUMB_LAST_INDEX",
						lastIndex + 1);

				// The prefetch check uses the index from before the increment, so the request goes
				// out when the item being shown is one of the last two.
				if (!hasCache(context, nextUrl)) {     
					// no cache, check if the user is online
					if (ApiAuth.isOnline()) {
						// if we are close to the end, load the next url
						if (lastIndex >= this.photos.size() - 2) {
							executor.execute(new GetPhotoRequest(
									this.context, this.nextUrl, null));
						}
					} 
				}					
			} else {
				// at last item or forced: try the next page from the cache
				PhotoSet photoSet = readCache(context, nextUrl);
				// The next page is cached, so the code switches to it and restarts at index 0
				// without going to the network.
				if (photoSet != null && photoSet.getPhotos().size() > 0) {
					synchronized (lock) {
						UserPrefs.getDefault().putString(
								"InstagramThumbnailsConnect.PREF_THUMB_LAST_URL",
								nextUrl);
						UserPrefs.getDefault().putInt(
								"InstagramThumbnailsConnect.PREF_THUMB_LAST_INDEX",
								0);
						UserPrefs.getDefault().putBoolean(
								"InstagramThumbnailsConnect.PREF_THUMB_FORCE_LOAD_NEXT_URL",
								false);

						// save photos
						this.photos = photoSet.getPhotos();

						// save next url
						this.nextUrl = photoSet.getTitle();

						listener.showThumbnail(this.photos.get(0)
								.getThumbnailUrl(), 0);
						return;
					}
				}

				// see if we are online
				if (ApiAuth.isOnline()) {
					// we are online, so let's load the next url
					GetPhotoRequest photoRequest = new GetPhotoRequest(this.context,
							this.nextUrl,
							new GetPhotoRequest.Callback() {

								@Override
								public void onServiceUnavailable() {
									// handle as a failure
									this.onFailure(null);
								}

								@Override
								public void onPhotosLoaded(
										ArrayList<InstagramPhoto> photos,
										String errorMessage,
										String lastUrl, String nextUrl) {
									// an empty page is handled as a failure
									if (photos.size() <= 0) {
										this.onFailure(errorMessage);
										return;
									}
									UserPrefs
											.getDefault()
											.putString(
													"InstagramThumbnailsConnect.PREF_THUMB_LAST_URL",
													lastUrl);
									UserPrefs
											.getDefault()
											.putBoolean(
													"InstagramThumbnailsConnect.PREF_THUMB_FORCE_LOAD_NEXT_URL",
													false);
									
									// save photos
									InstagramThumbnailsConnect.this.photos = photos;
									
									// save next url
									InstagramThumbnailsConnect.this.nextUrl = nextUrl;

									UserPrefs
											.getDefault()
											.putInt("InstagramThumbnailsConnect.PREF_THUMB_LAST_INDEX",
													0);
									listener.showThumbnail(
											InstagramThumbnailsConnect.this.photos
													.get(0)
													.getThumbnailUrl(), 0);
								}

								// On failure the force flag is set, and the code either wraps to
								// item 0 or moves forward one on the current page, so a thumbnail
								// is always shown.
								@Override
								public void onFailure(String errorMessage) {
									// set force load
									UserPrefs
											.getDefault()
											.putBoolean(
													"InstagramThumbnailsConnect.PREF_THUMB_FORCE_LOAD_NEXT_URL",
													true);

									// at the last item, start over from the first
									if (lastIndex >= InstagramThumbnailsConnect.this.photos
											.size() - 1) {
										UserPrefs
												.getDefault()
												.putInt("InstagramThumbnailsConnect.PREF_THUMB_LAST_INDEX",
														0);
										listener.showThumbnail(
												InstagramThumbnailsConnect.this.photos
														.get(0)
														.getThumbnailUrl(),
												0);
									} else {
										UserPrefs
												.getDefault()
												.putInt("InstagramThumbnailsConnect.PREF_THUMB_LAST_INDEX",
														lastIndex + 1);
										listener.showThumbnail(
												InstagramThumbnailsConnect.this.photos
														.get(lastIndex + 1)
														.getThumbnailUrl(),
												lastIndex + 1);
									}
								}
							});

					this.executor.execute(photoRequest);
				} else {
					// we are offline 
					
					// set force load
					UserPrefs
							.getDefault()
							.putBoolean(
									"InstagramThumbnailsConnect.PREF_THUMB_FORCE_LOAD_NEXT_URL",
									true);

					// at the last item, start over from the first
					if (lastIndex >= this.photos.size() - 1) {
						UserPrefs.getDefault().putInt(
								"InstagramThumbnailsConnect.PREF_THUMB_LAST_INDEX",
								0);
						listener.showThumbnail(this.photos.get(0)
								.getThumbnailUrl(), 0);
					} else {
						UserPrefs.getDefault().putInt(
								"InstagramThumbnailsConnect.PREF_THUMB_LAST_INDEX",
								lastIndex + 1);
						listener.showThumbnail(
								this.photos.get(lastIndex + 1)
										.getThumbnailUrl(), lastIndex + 1);
					}
				}
			}
		}
	}
}
