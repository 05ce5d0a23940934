/*
 * Shows web surveys as pages in a ViewPager, one page per list item, or a full-screen empty, login
 * or error state instead. onViewCreated binds the views and the pager adapter, onStart hides the
 * content behind the empty view, and onResume asks the presenter to load. The presenter then calls
 * onSuccess with the items and onComplete to reveal the content, or the login and error callbacks
 * to fill the empty view. The view fields are lateinit, so nothing may touch them before
 * onViewCreated.
 */
package com.pritelor.library.feature.websurveys.ui

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.pritelor.core.app.ProductBase
import com.pritelor.core.fragment.PresenterFragment
import com.pritelor.keyboard.bindEmptyState
import com.pritelor.websurveys.R
import com.pritelor.websurveys.WebSurveysComponent
import com.selbero.azimov.services.AttendeeApi
import com.selbero.azimov.util.TabStripStyler
import com.selbero.azimov.view.PagerSlidingTabStrip
import com.selbero.azimov.view.emptyview.EmptyView

/**
 * Fragment to show web surveys
 */
internal open class WebSurveysFragment : PresenterFragment<WebSurveysView, WebSurveysPresenter>(), WebSurveysView {

    /**
     * Like the fields below, assigned in onViewCreated; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var viewPager: ViewPager

    private lateinit var emptyView: EmptyView

    private lateinit var contentView: View

    private lateinit var tabStrip: PagerSlidingTabStrip

    private lateinit var pagerAdapter: WebSurveysPagerAdapter

    /**
     * Used by the login state: its button starts the login flow from the host activity.
     */
    private val retryListener = View.OnClickListener {
        AttendeeApi.getInstance().startLoginFlow(activity, null)
    }

    /**
     * Used by the error state: its button asks the presenter to load again.
     */
    private val refreshListener = View.OnClickListener {
        presenter.loadContent()
    }

    private fun showEmptyView() {
        emptyView.state = 1
        emptyView.visibility = View.VISIBLE
    }

    private fun hideEmptyView() {
        emptyView.visibility = View.GONE
    }

    /**
     * Loads on every resume, so returning to the screen refreshes the surveys.
     */
    override fun onResume() {
        super.onResume()
        presenter.loadContent()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        val view = inflater.inflate(R.layout.fragment_web_surveys, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The !! calls fail right away with a NullPointerException if the layout lacks one of
        // these ids.
        emptyView = view.findViewById<EmptyView>(R.id.layout_empty)!!
        contentView = view.findViewById<View>(R.id.rl_content)!!
        viewPager = view.findViewById<ViewPager>(R.id.view_pager)!!
        tabStrip = view.findViewById<PagerSlidingTabStrip>(R.id.tabs)!!

        EmptyView.Builder.of(emptyView)
                .build()

        // Child fragment manager, so the page fragments belong to this fragment and its lifecycle.
        val fm = childFragmentManager
        pagerAdapter = WebSurveysPagerAdapter(fm)
        viewPager.adapter = pagerAdapter
        TabStripStyler.styleTabStrip(tabStrip)
    }

    override fun onSuccess(viewModels: List<WebSurveyListItem>) {
        // The adapter gets the new items before the tab strip is bound, so the strip reads the
        // current count and titles.
        pagerAdapter.setViewModels(viewModels)

        // With zero items the strip stays visible but has no tabs; only exactly one item hides it.
        if (viewModels.size == 1) {
            // hide tabstrip
            tabStrip.visibility = View.GONE
        } else {
            tabStrip.visibility = View.VISIBLE
            tabStrip.setViewPager(viewPager)
        }
    }

    override fun onStart() {
        // ResultView.onStart and Fragment.onStart are the same method here, so the fragment
        // lifecycle call must still reach the base class.
        super.onStart()
        // INVISIBLE keeps the content's layout space while the empty view covers it until
        // onComplete.
        contentView.visibility = View.INVISIBLE
        showEmptyView()
    }

    override fun createPresenter(): WebSurveysPresenter {
        val base: ProductBase = ProductBase.getInstance()
        // The component is looked up from the ProductBase singleton each time a presenter is
        // created.
        val c: WebSurveysComponent = base.getScreen(WebSurveysComponent::class.java)
        return WebSurveysPresenter(c, AttendeeApi.getInstance())
    }

    override fun createView(): WebSurveysView {
        // The fragment serves as its own view for the presenter.
        return this
    }

    override fun showLoginState(imageDrawable: Drawable?, messageText: String?, detailsText: String?, actionText: String?) {
        // Same binding as the error state; only the click action differs, starting login instead
        // of reloading.
        emptyView.bindEmptyState(imageDrawable, messageText, detailsText, actionText, retryListener)
    }

    override fun showErrorState(imageDrawable: Drawable?, messageText: String?, detailsText: String?, actionText: String?) {
        emptyView.bindEmptyState(imageDrawable, messageText, detailsText, actionText, refreshListener)
    }

    override fun onError(throwable: Throwable) {
        WebSurveysView.WebSurveysViewDefaults.onError(this, throwable)
    }

    override fun onComplete() {
        // Undoes onStart: the empty view goes away and the content becomes visible.
        hideEmptyView()
        contentView.visibility = View.VISIBLE
    }

    /**
     * One page per WebSurveyListItem; the list starts empty, so there are no pages until
     * setViewModels is called.
     */
    internal class WebSurveysPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

        private var viewModels: List<WebSurveyListItem> = listOf()

        fun setViewModels(viewModels: List<WebSurveyListItem>) {
            this.viewModels = viewModels
            notifyDataSetChanged()
        }

        override fun getCount(): Int {
            return viewModels.size
        }

        /**
         * Each page gets a new list fragment with its item stored under
         * "WebSurveysListFragment.viewModel"; putSerializable requires the item to be
         * Serializable.
         */
        override fun getItem(position: Int): Fragment {
            val result = WebSurveysListFragment()
            val bundle = Bundle()
            bundle.putSerializable("WebSurveysListFragment.viewModel", viewModels[position])
            result.arguments = bundle
            return result
        }

        override fun getPageTitle(position: Int): CharSequence? {
            // The category becomes the tab label shown by the tab strip.
            return viewModels[position].getCategory()
        }

        /**
         * POSITION_NONE makes the ViewPager drop and rebuild every page after
         * notifyDataSetChanged, so new items replace the old pages.
         */
        override fun getItemPosition(`object`: Any): Int {
            return PagerAdapter.POSITION_NONE
        }
    }
}
