package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.pritelor.config.AppConfig;
import com.pritelor.config.LocalizedStrings;
import com.pritelor.core.app.ProductBase;
import com.selbero.azimov.R;
import com.selbero.azimov.util.ImageUtils;
import com.selbero.azimov.util.TabStripStyler;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.view.PagerSlidingTabStrip;

/**
 * Fragment that holds the content of the pending and completed feedbacks
 */
public class FeedbackPagerFragment extends BaseFragment {

    private ViewPager pager;

    /**
     * The listing type of a tab, pending or completed
     */
    public enum FeedbackTab {
        PENDING,
        COMPLETED
    }

    private void setupBanner(View view) {
        ImageView bannerView = (ImageView) view.findViewById(R.id.iv_banner);

        String url = AppConfig.getEvaluationBannerPictureUrl();

        // The banner is shown only when a URL is configured. Otherwise it keeps its layout
        // visibility.
        if (!TextUtils.isEmpty(url)) {
            bannerView.setVisibility(View.VISIBLE);

            ImageUtils.ImageLoader.load(bannerView, url)
                    .start();

            // set the listener to open the link
            bannerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The link URL is read at click time, not when the banner is set up.
                    Util.LinkOpener.create(getActivity(), AppConfig.getEvaluationBannerLinkUrl())
                            .open();
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tabstrip_pager, container, false);

        pager = (ViewPager) view.findViewById(R.id.view_pager);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        /* create and set the adapter */
        TabsAdapter adapter = new TabsAdapter(getChildFragmentManager());
        pager.setAdapter(adapter);

        /* set the tab strip to follow the viewpager */
        PagerSlidingTabStrip tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);

        // style the tab strip
        TabStripStyler.styleTabStrip(tabStrip);

        tabStrip.setViewPager(pager);
        tabStrip.setShouldExpand(true);

        // In pending-only mode the default manager syncs the feedback here, with no callback, so nothing
        // runs when it finishes.
        if (ProductBase.getInstance().getDefaultManager().isPendingOnly()) {
            ProductBase.getInstance().getDefaultManager().sync(null);
        }

        setupBanner(view);
    }

    /**
     * Adapter that provides the pending and completed feedback tabs
     */
    public class TabsAdapter extends androidx.fragment.app.FragmentPagerAdapter {

        /**
         * Instantiates a new feedback tabs adapter.
         *
         * @param fragmentManager the fragment manager
         */
        public TabsAdapter(androidx.fragment.app.FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Position 0 is the pending tab and any other position is completed. This matches the
            // tab type set in getItem(int).
            if (position == 0) {
                return LocalizedStrings.getFeedbacksPendingTabTitle();
            } else {
                return LocalizedStrings.getFeedbacksCompletedTabTitle();
            }
        }

        @Override
        public int getCount() {
            // There are always exactly two tabs, pending and completed.
            return 2;
        }

        @Override
        public androidx.fragment.app.Fragment getItem(int position) {
            final Bundle bundle = new Bundle();
            // This key must match the one read by FeedbackListFragment.getFeedbackTab.
            bundle.putSerializable("FeedbackViewPager_Fragment.KEY_TAB_TYPE", (position == 0) ? FeedbackTab.PENDING : FeedbackTab.COMPLETED);

            // The list fragment comes from the product factory, so subclasses can be used in its
            // place.
            final androidx.fragment.app.Fragment fragment = ProductBase.getInstance().createFeedbackListFragment();
            fragment.setArguments(bundle);

            return fragment;
        }
    }
}
