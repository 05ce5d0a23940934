/*
 * Shows an OAuth authorization page in a WebView inside a title-less dialog and watches navigation
 * for the redirect URL. The constructor stores the URLs and callback, and onCreate builds and
 * loads the web view. The inner client spots the redirect in onPageStarted by prefix or in
 * shouldOverrideUrlLoading by substring. handleRedirect then turns the parameters from
 * Util.parseUrlBundle into one callback and closes the dialog. Back presses, dialog cancels and
 * load errors report to the same callback.
 */
package com.selbero.azimov.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selbero.azimov.util.Util;

public class OAuthDialog extends Dialog {
	
	public interface OAuthCallback {
		void onCancelled();
		void onFailure(String error);
		void onSuccess(String oauthToken, String oauthVerifier);
	}
	
	private OAuthCallback callback;
	private String redirectUrl;
	private AzimovWebView webView;
	private String url;
	/**
	 * Set on the first redirect seen, so a redirect reported by both onPageStarted and
	 * shouldOverrideUrlLoading reaches the callback only once.
	 */
	private boolean finished = false;
	
	public OAuthDialog(Activity activity, String url, String redirectUrl, final OAuthCallback callback) {
		super(activity);
		
		setOwnerActivity(activity);
		
		this.callback = callback;
		this.url = url;
		this.redirectUrl = redirectUrl;
		
		// Covers cancel() calls. Plain dismiss() calls elsewhere in this class do not pass through
		// here.
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				callback.onCancelled();
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// Back is handled here instead of the default cancel: the page load stops, the dialog
		// closes and onCancelled is called directly.
		webView.stopLoading();
		dismiss();
		callback.onCancelled();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must run before the web view is added as content, since window features cannot be
		// requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		webView = new AzimovWebView(getContext());
		webView.setWebViewClient(new OAuthWebViewClient());
		
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		
		webView.getSettings().setJavaScriptEnabled(true);
		webView.stopLoading();
		webView.clearHistory();
		webView.loadUrl(url);
		addContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		
		// Lets the keyboard shrink the window so form fields on the page stay visible.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}
	
	private class OAuthWebViewClient extends WebViewClient {
		
		private void handleRedirect(String url) {
			
			if(finished) return;
			
			finished = true;
			
			Bundle bundle = Util.parseUrlBundle(url);
		    // An oauth_problem of user_refused, in any letter case, counts as a cancel. Any other
		    // non-empty problem is passed to onFailure.
		    String error = bundle.containsKey("oauth_problem") 
		                    	? bundle.getString("oauth_problem")
		                    	: null;
		    
		    if(!TextUtils.isEmpty(error)) {
		    	if(error.equalsIgnoreCase("user_refused")) {
		    		callback.onCancelled();
		    	} else {
		    		callback.onFailure(error);
		    	}
		    } else {
			    String oauthToken = bundle.containsKey("oauth_token") 
			    		? bundle.getString("oauth_token")
			    		: null;
			    		
			    String oauthVerifier = bundle.containsKey("oauth_verifier") 
			    		? bundle.getString("oauth_verifier")
			    		: null;
			    
			    // When a token is found, onSuccess receives it with the verifier, which may be
			    // null if that key was absent.
			    if(TextUtils.isEmpty(oauthToken) && TextUtils.isEmpty(oauthToken)) {
			    	callback.onFailure(null);
			    } else {
			    	callback.onSuccess(oauthToken, oauthVerifier);
			    }
		    }
			
			dismiss();
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Matches the redirect by prefix and stops the load, so the redirect page itself is
			// never shown.
			if(url.startsWith(redirectUrl)) {
				view.stopLoading();
				handleRedirect(url);
			} else {
				super.onPageStarted(view, url, favicon);
			}
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// A load error ends the flow with a failure that carries no message.
			callback.onFailure(null);
			dismiss();
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Matches the redirect anywhere in the URL. Returning true keeps the web view from
			// loading it.
			if(url.contains(redirectUrl)) {
				handleRedirect(url);
				return true;
			}
			return false;
		}
	}
}
