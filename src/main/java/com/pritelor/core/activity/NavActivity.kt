/*
 * Hosts one navigation target in a single fragment frame, with a toolbar whose visibility and
 * colors come from intent extras. On create, the theme is built first, then the views, then the
 * presenter is attached. A state is then either restored from the saved bundle or set to loading,
 * which makes the presenter load the intent's navigation Uri. The presenter answers through
 * render, which swaps the fragment, sets the title and debug text, shows any error as a toast and
 * records currentState. onSaveInstanceState writes that state under the KEY_ constants so
 * stateFromBundle can rebuild it.
 */
package com.pritelor.core.activity

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.pritelor.core.activity.theme.ActivityThemer
import com.selbero.azimov.R
import com.selbero.azimov.interfaces.OnBackPressedListener
import com.selbero.azimov.navigation.Nav
import com.selbero.azimov.navigation.container.FragmentContainer
import com.selbero.azimov.util.feedback.MessageFactory

class NavActivity : AppCompatActivity(), NavView {

    private val presenter: NavPresenter = NavPresenter()
    private lateinit var themer: ActivityThemer
    private lateinit var theme: NavToolbarStyle
    private lateinit var toolbar: Toolbar

    private lateinit var tvDebug: TextView
    private lateinit var currentState: NavViewState

    /**
     * The state is rebuilt only when a navigation Uri was saved. With no bundle (first launch) or
     * a saved null Uri, the result is a loading state, so the content is loaded again from the
     * intent. A missing title becomes an empty string.
     */
    private fun stateFromBundle(bundle: Bundle?): NavViewState {
        if (bundle != null) {
            val uri: Uri? = bundle.getParcelable(KEY_NAVIGATION)
            if (uri != null) {
                val loading = bundle.getBoolean(KEY_LOADING)
                val title = bundle.getString(KEY_TITLE)
                val debugMessage = bundle.getString(KEY_DEBUG)
                val replaceInfo = FragmentContainer(Nav(uri))
                return NavViewState(loading, replaceInfo, title ?: "", debugMessage)
            }
        }
        return NavViewState(true)
    }

    /**
     * Only a non-null fragment is shown, and it replaces whatever is in the content frame. A
     * visible container also adds a back stack entry, so Back returns to the previous fragment.
     * commitAllowingStateLoss keeps a render that arrives after the state was saved from throwing.
     */
    private fun showFragment(container: FragmentContainer) {
        val fragment = container.fragment
        if (fragment != null) {
            val transaction = supportFragmentManager.beginTransaction()
            transaction.replace(R.id.frame_content, fragment, "")
            if (container.isVisible) {
                transaction.addToBackStack(null)
            }
            transaction.commitAllowingStateLoss()
        }
    }

    /**
     * A loading state asks the presenter to load the Uri passed in the intent, which must be
     * present or creation fails with IllegalArgumentException. A restored, non-loading state only
     * reapplies the title, since the fragment manager restores the shown fragments itself.
     */
    private fun applyState(state: NavViewState) {
        if (state.isLoading) {
            val uri: Uri? = intent.getParcelableExtra(KEY_NAVIGATION)
            if (uri == null) {
                throw IllegalArgumentException("Intent does not contain a valid uri")
            }
            presenter.load(uri)
        } else {
            themer.applyTitle(state.title)
        }
    }

    private fun initTheme() {
        // the toolbar is shown unless the intent says otherwise
        val show = intent.getBooleanExtra(SHOW_TOOL_BAR, true)
        // the toolbar colors can be overridden through the intent
        val base_color = intent.getIntExtra(TOOL_BAR_COLOR_RES, R.color.actionbar_bg)
        val text_color = intent.getIntExtra(TOOL_BAR_TEXT_COLOR_RES, R.color.actionbar_textColor)

        // Both theme and themer must be set before initViews, which reads isShowToolbar and calls
        // applyTheme; reading an unset lateinit property throws.
        theme = NavToolbarStyle(this, base_color, text_color, show)
        themer = ActivityThemer(this, theme)
    }

    private fun initViews() {
        setContentView(R.layout.activity_nav)

        tvDebug = findViewById<View>(R.id.tv_debug) as TextView
        toolbar = findViewById<View>(R.id.tb_actionbar) as Toolbar

        // When shown, the toolbar is installed as the support action bar, whose title
        // onSaveInstanceState saves.
        if (theme.isShowToolbar) {
            toolbar.title = ""
            setSupportActionBar(toolbar)
        } else {
            toolbar.visibility = View.GONE
        }

        themer.applyTheme()
    }

    override fun render(viewState: NavViewState) {
        showFragment(viewState.replaceInfo)
        themer.applyTitle(viewState.title)

        val debug = viewState.debugText
        if (debug != null) {
            tvDebug.text = debug
        }

        val error = viewState.error
        if (error != null) {
            MessageFactory.createToast().setMessage(error.message).show()
        }

        // Kept so onSaveInstanceState can persist the latest loading flag, debug text and
        // navigation.
        currentState = viewState
    }

    override fun onBackPressed() {
        val fragment = supportFragmentManager.findFragmentById(R.id.frame_content)
        if (fragment is OnBackPressedListener && fragment.onBackPressed()) {
            // the fragment has control
            return
        }

        // Popping the last entry here first leaves the back stack empty, so super.onBackPressed
        // finishes the activity instead of only removing the fragment and leaving an empty frame.
        if (supportFragmentManager.backStackEntryCount == 1) {
            // a single entry is left on the back stack
            supportFragmentManager.popBackStackImmediate()
        }
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // initTheme runs before any view exists, and initViews depends on it.
        initTheme()
        super.onCreate(savedInstanceState)
        initViews()
        presenter.attach(this)
        currentState = stateFromBundle(savedInstanceState)
        applyState(currentState)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detach()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(KEY_LOADING, currentState.isLoading)
        outState.putString(KEY_TITLE, supportActionBar?.title?.toString())
        outState.putString(KEY_DEBUG, currentState.debugText)
        outState.putParcelable(KEY_NAVIGATION, currentState.replaceInfo.navigation?.toUri())
    }

    companion object {
        /**
         * Intent extras read by initTheme; the two color extras carry color resource ids and
         * default to the action bar colors.
         */
        const val SHOW_TOOL_BAR = "SHOW_TOOL_BAR"
        const val TOOL_BAR_COLOR_RES = "TOOL_BAR_COLOR_RES"
        const val TOOL_BAR_TEXT_COLOR_RES = "TOOL_BAR_TEXT_COLOR_RES"

        /**
         * Bundle keys written by onSaveInstanceState and read by stateFromBundle; KEY_NAVIGATION
         * also names the Uri extra of the starting intent.
         */
        const val KEY_LOADING = "LOADING"
        const val KEY_TITLE = "TITLE"
        const val KEY_DEBUG = "DEBUG_TEXT"
        const val KEY_NAVIGATION = "navigation"
    }
}
