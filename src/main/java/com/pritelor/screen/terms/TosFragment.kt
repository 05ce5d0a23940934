/*
 * Shows the bundled terms of service in a WebView with agree and disagree buttons. onCreate gets a
 * presenter from ProductBase, resolves the more-info URI and binds Chrome's custom tabs service to
 * warm it up. onActivityCreated then loads the local asset page, and links tapped in that page
 * open in a custom tab. Agreeing records acceptance and follows a redirect if one is set;
 * disagreeing resets acceptance and closes the task.
 */
package com.pritelor.screen.terms

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import androidx.core.content.ContextCompat
import com.pritelor.core.app.ProductBase
import com.selbero.azimov.Loader
import com.selbero.azimov.R
import com.selbero.azimov.data.EventHub
import com.selbero.azimov.fragments.BaseFragment
import com.selbero.azimov.navigation.Nav

class TosFragment : BaseFragment() {

    private lateinit var webView: WebView
    private lateinit var btnAgree: Button
    private lateinit var btnDisagree: Button
    private lateinit var customTabsIntent: androidx.browser.customtabs.CustomTabsIntent
    private var serviceConnection: androidx.browser.customtabs.CustomTabsServiceConnection? = null
    private lateinit var tosUseCase: TermsPresenter
    private lateinit var tosUri: Uri

    /**
     * Builds the custom tabs intent only when a context is available, then binds to the Chrome
     * package so the connection can warm up the browser and pre-load the URI.
     */
    private fun openInCustomTabs(uri: Uri) {
        val requestColor = context?.let { ContextCompat.getColor(it, R.color.terms_of_service_actionbar_bg) }
        requestColor?.let {
            customTabsIntent = androidx.browser.customtabs.CustomTabsIntent.Builder()
                    .setToolbarColor(requestColor)
                    .addDefaultShareMenuItem()
                    .setShowTitle(true)
                    .build()
        }

        // The connection is kept in a field so onDestroy can unbind it.
        serviceConnection = TosServiceConnection(uri).also {
            androidx.browser.customtabs.CustomTabsClient.bindCustomTabsService(context, "com.android.chrome", it)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The connection is null only if openInCustomTabs never ran.
        serviceConnection?.let { connection -> context?.unbindService(connection) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_tos, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The !! throws at once if the layout lacks one of these ids.
        webView = view.findViewById<WebView>(R.id.wv_tos)!!
        btnAgree = view.findViewById<Button>(R.id.btn_agree)!!
        btnDisagree = view.findViewById<Button>(R.id.btn_disagree)!!

        webView.setBackgroundColor(Color.TRANSPARENT)

        btnAgree.setOnClickListener {
            acceptAndContinue()
        }

        btnDisagree.setOnClickListener {
            declineAndExit()
        }

    }

    private fun declineAndExit() {
        // Clears any stored acceptance, then finishes every activity in this task.
        tosUseCase.resetAcceptance()
        activity?.finishAffinity()
    }

    private fun acceptAndContinue() {
        tosUseCase.acceptTerms(tosUri)

        // Check if we have a redirect path to navigate to
        val redirectTo = navigation?.redirect?.toString()
        // A null or blank redirect goes back; otherwise the redirect is either posted as a Nav
        // event or used as the data of a new main-activity intent.
        if (redirectTo.isNullOrBlank()) {
            // No redirect to do, just back...
            activity?.onBackPressed()
        } else {
            // If the first activity has not routed yet, no event is posted; the main activity is
            // started with the redirect as its deep link instead.
            if (Loader.firstActivityRouted) {
                // Just fire the navigation event
                EventHub.post(Nav(Uri.parse(redirectTo)))
            } else {
                // Start the first activity from deeplink
                val context = getContext()
                if (context != null) {
                    val restartIntent = Intent(context, Loader.getMainActivityClass())
                    restartIntent.data = Uri.parse(redirectTo)
                    context.startActivity(restartIntent)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The presenter must exist before any button click or hasActiveListeners call uses it.
        tosUseCase = ProductBase.getInstance().getScreen(TermsScreen::class.java).createTermsPresenter()

        tosUri = Uri.parse(getString(R.string.terms_of_service_more_info_uri))
        // A blank resource stops the fragment here, before an empty URI is passed to the custom
        // tabs service.
        if (tosUri.toString().isBlank())
            throw IllegalArgumentException("No value found for 'terms_of_service_more_info_uri'")

        // Binding in onCreate lets the custom tab warm up before the user taps a link.
        openInCustomTabs(tosUri)
    }

    override fun shouldRegisterBus(): Boolean {
        return false
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The client is set only when a context exists, which is the same condition under which
        // openInCustomTabs built customTabsIntent.
        context?.let { context ->
            webView.webViewClient = TosWebViewClient(context, customTabsIntent)
            webView.loadUrl("file:///android_asset/terms_of_service/index.html")
        }
    }

    override fun hasActiveListeners(): Boolean {
        // While the terms are pending, close the whole task
        return if (tosUseCase.isTermsPending()) {
            activity?.finishAffinity()
            true
        } else {
            false
        }
    }

    override fun getTitle(): CharSequence? {
        val title = super.getTitle()
        // Falls back to the terms title resource when the base title is null or empty.
        if (title.isNullOrEmpty()) {
            return getAppContext().getString(R.string.terms_of_service_title)
        }
        return title
    }

    /**
     * On connect, warms up the browser and gives a hint about the terms URI so that a later launch
     * can load faster.
     */
    private class TosServiceConnection(
            private val uri: Uri
    ) : androidx.browser.customtabs.CustomTabsServiceConnection() {

        override fun onServiceDisconnected(name: ComponentName) {}

        override fun onCustomTabsServiceConnected(name: ComponentName, client: androidx.browser.customtabs.CustomTabsClient) {
            client.warmup(0L)

            val session = client.newSession(null)
            // newSession can return null; in that case the pre-load hint is skipped.
            session?.mayLaunchUrl(uri, null, null)
        }
    }

    /**
     * Keeps the bundled index page inside the WebView and sends every other URL to a custom tab.
     */
    private class TosWebViewClient(
            private val context: Context,
            private val customTabsIntent: androidx.browser.customtabs.CustomTabsIntent
    ) : WebViewClient() {

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            // For example, a tapped https link gives true, so it opens in a custom tab and the
            // WebView does not load it; the index asset itself gives false and loads normally.
            val urlLoaded = url != "file:///android_asset/terms_of_service/index.html"
            if (urlLoaded) {
                customTabsIntent.launchUrl(context, Uri.parse(url))
            }
            return urlLoaded
        }
    }
}
