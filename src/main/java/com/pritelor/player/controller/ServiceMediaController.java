/*
 * Connects an activity's media control view to a running audio service. onStart binds to the
 * service class reported by the AudioServiceManager, and onServiceStarted rebinds when a service
 * starts later. onServiceConnected stores the binder, registers for its playback callbacks,
 * creates or reuses the MediaControlView and syncs its buffering and prepared state; if that
 * fails, it removes the controls and unbinds. The view calls back through the MediaPlayerControl
 * methods, which forward to the binder or return defaults while unbound. onResume and onPause add
 * and remove the manager listener, and onPause also unbinds.
 */
package com.pritelor.player.controller;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.exoplayer.ExoPlayer;
import com.pritelor.config.LocalizedStrings;
import com.pritelor.core.app.ProductBase;
import com.pritelor.core.util.Logger;
import com.pritelor.player.service.AudioServiceBinding;
import com.pritelor.player.service.AudioServiceManager;
import com.pritelor.player.ui.MediaControlView;
import com.selbero.azimov.R;
import com.selbero.azimov.util.feedback.MessageFactory;
import com.selbero.azimov.util.feedback.SnackbarBuilder;

import java.lang.ref.WeakReference;

public class ServiceMediaController
implements MediaControlHost, MediaControlView.MediaPlayerControl,
		AudioServiceBinding.PlaybackListener, AudioServiceManager.ServiceListener {

	private static final String TAG = "b";
	
	private Activity activity;
	
	private AudioServiceManager serviceHost;
	
	private ViewGroup container;
	
	/**
	 * Set from bindService's result, so unbindService is only called for a binding that was
	 * accepted.
	 */
	private boolean bound = false;
	
	/**
	 * Weak so this controller does not keep the view alive. It starts as a reference to null so
	 * get() can be called before any view exists.
	 */
	private WeakReference<MediaControlView> controlsRef;
	
	/**
	 * Non-null only between a successful connection and unbinding or destruction. Every
	 * MediaPlayerControl method checks it before use.
	 */
	private AudioServiceBinding.AudioServiceBinder serviceBinder;
	
	public ServiceMediaController(
			Activity activity, 
			ViewGroup container, 
			ProductBase product) {
		this.activity = activity;
		this.container = container;
		this.serviceHost = product.getPlayer();
		this.controlsRef = new WeakReference<MediaControlView>(null);
	}
	
	private final ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Logger.logInfo(TAG, Logger.getCallerMethodName() + " " + name.flattenToString());
			
			MediaControlView control = controlsRef.get();
			boolean failed = false;
			
			// check if the activity is finishing/does not exist;
			if(activity == null || activity.isFinishing()) {
				failed = true;
				
			}
			else {
				// serviceBinder and its listener are set only in this branch, which is the only
				// path where failed stays false.
				serviceBinder = (AudioServiceBinding.AudioServiceBinder) service;
				serviceBinder.setListener(ServiceMediaController.this);
				
				// check if the view already exists
				if(control == null) {
					View mediaControlHolder = 
							activity.findViewById(R.id.fl_media_control_holder);
					if(mediaControlHolder != null && mediaControlHolder instanceof FrameLayout) {
						control = MediaControlView.create(
								(FrameLayout) mediaControlHolder, 
								serviceBinder.getTitle(), 
								serviceBinder.getSubtitle(), 
								activity);
						control.setMediaPlayerControl(ServiceMediaController.this);
						controlsRef = new WeakReference<MediaControlView>(control);
					}
					else {
						failed = true;
					}
					
				}
				else {
					// An existing view is reused: its titles are refreshed from the service and it
					// is reattached to this controller.
					control.setTitle(serviceBinder.getTitle());
					control.setSubtitle(serviceBinder.getSubtitle());
					control.setMediaPlayerControl(ServiceMediaController.this);
				}
			}
			
			// check for successful binding
			if(!failed) {
				int state = serviceBinder.getPlayerState();
				// The spinner shows for both buffering and preparing. For example, state
				// STATE_READY turns it off, while STATE_PREPARING turns it on.
				control.setBuffering(state == ExoPlayer.STATE_BUFFERING || state == ExoPlayer.STATE_PREPARING);
				control.setAudioPrepared(serviceBinder.isReady());
				control.refresh();
			}
			else {
				// On failure any controls are removed and the binding, if one was made, is
				// released.
				detachControls();
				unbindFromService();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) { /* no op */ }
		
	};
	
	/**
	 * Clears the binder listener first so no playback callbacks arrive after unbinding. An
	 * IllegalArgumentException from unbindService is logged rather than thrown, and in that case
	 * bound is left unchanged.
	 */
	private void unbindFromService() {
		if(serviceBinder != null) {
			serviceBinder.setListener(null);
			serviceBinder = null;
		}
		try {
			if(activity != null && bound) {
				activity.unbindService(serviceConnection);
				bound = false;
			}
		}
		catch(IllegalArgumentException ex) {
			Logger.logError(TAG, Logger.getCallerMethodName(), ex);
		}
	}
	
	/**
	 * Detaches the view from this controller, forgets it, and empties the container.
	 */
	private void detachControls() {
		MediaControlView control = controlsRef.get();
		if(control != null) {
			control.setMediaPlayerControl(null);
			controlsRef.clear();
		}
		if(container != null) {
			container.removeAllViews();
		}
	}

	@Override
	public void onLowMemory() {
		/* no op */
	}

	@Override
	public void onPlaybackStateChanged(int state, boolean playWhenReady) {
		MediaControlView control = controlsRef.get();
		if(control != null) {
			control.setBuffering(state == ExoPlayer.STATE_BUFFERING || state == ExoPlayer.STATE_PREPARING);
			// The prepared flag is only ever set to true here; other states leave it as it was.
			if(state == ExoPlayer.STATE_READY) {
				control.setAudioPrepared(true);
			}
			control.refresh();
		}
	}

	@Override
	public void seekTo(long pos) {
		if(serviceBinder != null) {
			serviceBinder.seekTo(pos);
		}
	}

	@Override
	public void onCreate(Bundle state) {
		/* no op */
	}

	@Override
	public void onServiceStarted(Class<? extends Service> type) {
		// Any earlier binding is dropped before binding to the new service class. Flag 0 binds
		// only to an existing service and does not create one.
		unbindFromService();
		Intent intent = new Intent(activity, type);
		this.bound = activity.bindService(intent, serviceConnection, 0);
	}

	@Override
	public void onPlaybackError(Exception e) {
		// A playback error removes the controls. A snackbar is shown only while the activity is
		// alive and a builder is available for it.
		detachControls();
		
		// show an error message
		if(activity != null && !activity.isFinishing()) {
			SnackbarBuilder temp = MessageFactory.forActivity(activity);
			if(temp != null) {
				temp.setMessage(LocalizedStrings.getMediaPlayerError()).show();
			}
		}
	}
	
	@Override
	public void setPlaying(boolean pause) {
		if(serviceBinder != null) {
			// The argument is passed to the binder unchanged.
			serviceBinder.setPlaying(pause);
		}
	}

	@Override
	public boolean canPause() {
		// Pausing is offered only when bound, the player is in STATE_READY and the service reports
		// playing.
		return serviceBinder != null && 
				serviceBinder.getPlayerState() == ExoPlayer.STATE_READY &&
				serviceBinder.isPlaying();
	}

	@Override
	public void onSaveInstanceState(Bundle state) {
		/* no op */
	}

	@Override
	public void onServiceStopped(Class<? extends Service> type) {
		this.detachControls();
	}

	@Override
	public boolean isPlaying() {
		return serviceBinder != null && serviceBinder.isPlaying();
	}

	@Override
	public int getBufferPercentage() {
		// While unbound, buffer percentage and position read as 0 and duration as -1.
		return serviceBinder == null ? 0 : serviceBinder.getBufferPercentage();
	}

	@Override
	public void onRestoreInstanceState(Bundle state) {
		/* no op */
	}

	@Override
	public long getCurrentPosition() {
		return serviceBinder == null ? 0 : serviceBinder.getCurrentPosition();
	}

	@Override
	public void onStart() {
		// A null service class means no audio service is running, so the controls are removed
		// instead of binding.
		Class<?> temp = serviceHost.getServiceClass();
		if(temp != null) {
			Intent intent = new Intent(activity, temp);
			this.bound = activity.bindService(intent, serviceConnection, 0);
		}
		else {
			// audio not playing, detach
			this.detachControls();
		}
		
	}

	@Override
	public void onStop() {
		/* noop */
	}

	@Override
	public void onResume() {
		this.serviceHost.addListener(this);
		MediaControlView control = controlsRef.get();
		if(control != null) {
			control.refresh();
		}
	}

	@Override
	public void onPause() {
		// Stops manager callbacks and releases the binding; onStart rebinds.
		this.serviceHost.removeListener(this);
		this.unbindFromService();
		
		if(serviceBinder != null) {
			serviceBinder.setListener(null);
		}
	}

	@Override
	public void onDestroy() {
		// Does the same teardown as detachControls, then nulls the activity, host and binder.
		// After this, a late onServiceConnected takes the failure path because activity is null.
		MediaControlView control = controlsRef.get();
		if(control != null) {
			control.setMediaPlayerControl(null);
			controlsRef.clear();
		}
		if(container != null) {
			container.removeAllViews();
			container = null;
		}
		activity = null;
		serviceHost = null;
		serviceBinder = null;
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public long getDuration() {
		return serviceBinder == null ? -1 : serviceBinder.getDuration();
	}

	@Override
	public void close() {
		// Asks the service to stop through the binder; nothing happens while unbound.
		if(serviceBinder != null) {
			serviceBinder.requestStop();
		}
	}
}
