/*
 * Hosts the intro pager. After the activity exists, it wires the skip and bottom-bar listeners,
 * attaches an IntroPagerAdapter and a dot indicator, and asks the IntroPresenter to load pages in
 * the background. The presenter answers through the IntroView methods: showPages hands the list to
 * the adapter, and showPage then refreshes the indicator, the bottom-bar actions and the skip
 * label. Swipes flow the other way, storing the new position in the presenter before the same
 * refresh runs.
 */
package com.pritelor.screen.intro;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.pritelor.config.AppConfig;
import com.pritelor.core.fragment.PresenterFragment;
import com.pritelor.core.view.DotIndicatorView;
import com.selbero.azimov.R;
import com.selbero.azimov.data.Intro;
import com.selbero.azimov.data.ResourceHelper;
import com.selbero.azimov.data.ThemeLookup;

import java.io.Serializable;
import java.util.List;

public class IntroPagerFragment extends PresenterFragment implements
    IntroView {

  private ViewPager viewPager;
  private IntroPagerAdapter adapter;
  private TextView skipView;
  private ImageView arrowView;
  private DotIndicatorView dotIndicator;
  private TextView negativeActionView;

  /**
   * Only builds the fragment, storing the page type under ARG_PAGE for createPresenter to read.
   */
  public static IntroPagerFragment postEvent(Intro.PageType pageType) {
    Bundle arguments = new Bundle();
    arguments.putSerializable("ARG_PAGE", pageType);
    IntroPagerFragment fragment = new IntroPagerFragment();
    fragment.setArguments(arguments);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_intro_pager, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    skipView = (TextView) view.findViewById(R.id.tv_skip);
    negativeActionView = (TextView) view.findViewById(R.id.tv_negative_action);
    arrowView = (ImageView) view.findViewById(R.id.iv_intro_arrow);
    dotIndicator = (DotIndicatorView) view.findViewById(R.id.div_indicator);
    viewPager = (ViewPager) view.findViewById(R.id.pager);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    ResourceHelper.setBackground(getView(),
        ThemeLookup.DrawableBuilder.create(getContext()).withResId(R.color.intro_bg).getDrawable());
    // Skip-all gets a listener only when the config allows it, and showSkip checks the same flag
    // before making the label visible.
    if (AppConfig.isIntroEnableSkipAll()) {
      skipView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          ((IntroPresenter) getPresenter()).skipAll();
        }
      });
    }
    // Tapping either the arrow or the text action skips just the current page; with the option
    // off, both are hidden from the start.
    if (AppConfig.isIntroEnableBottomBarNegativeButton()) {
      View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          ((IntroPresenter) getPresenter()).skipPage();
        }
      };
      negativeActionView.setOnClickListener(listener);
      arrowView.setOnClickListener(listener);
    } else {
      hideArrowAndAction();
    }
    adapter = new IntroPagerAdapter(getChildFragmentManager());
    viewPager.setAdapter(adapter);
    dotIndicator.setViewPager(viewPager);

    viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
      @Override
      public void onPageSelected(int position) {
        super.onPageSelected(position);
        // The new position is recorded in the presenter before the bars are refreshed, so
        // getCurrentPosition and isLastPage describe the page now on screen.
        IntroPagerFragment.this.onPageSelected(position);
      }
    });

    // Loading starts only after the adapter exists, because the presenter's answer arrives in
    // showPages, which writes into the adapter.
    onPagerReady();
  }

  private void onPagerReady() {
    ((IntroPresenter) getPresenter()).loadPages();
  }

  @Override
  public void showPages(List<Intro> pages) {
    adapter.setPages(pages);
    int position = ((IntroPresenter) getPresenter()).getCurrentPosition();
    showPage(position);
  }

  private void hideSkip() {
    skipView.setVisibility(View.INVISIBLE);
  }

  private void showSkip() {
    if (AppConfig.isIntroEnableSkipAll()) {
      skipView.setVisibility(View.VISIBLE);
    }
  }

  private void hideArrowAndAction() {
    arrowView.setVisibility(View.INVISIBLE);
    negativeActionView.setVisibility(View.GONE);
  }

  private void onPageSelected(int position) {
    ((IntroPresenter) getPresenter()).setPosition(position);
    showPage(position);
  }

  @Override
  public void showPage(int position) {
    dotIndicator.setCurrentItem(position);
    updateActions(position);
    updateSkip(position);
  }

  private void updateActions(int position) {
    // getPage returns null when the position is past the end of the list, and that ends the intro.
    Intro page = adapter.getPage(position);
    if (page != null) {
      String actionText = page.getActionSkip();
      // The bar is used only for optional, non-PLAIN pages when the bottom-bar option is on. An
      // empty skip text shows the arrow alone; otherwise the text replaces the arrow.
      if (page.getType() != Intro.IntroType.PLAIN &&
          AppConfig.isIntroEnableBottomBarNegativeButton() &&
          !page.isMandatory()) {
        if (TextUtils.isEmpty(actionText)
            || Intro.IntroType.PLAIN == page.getType()) {
          arrowView.setVisibility(View.VISIBLE);
          negativeActionView.setVisibility(View.GONE);
        } else {
          arrowView.setVisibility(View.GONE);
          negativeActionView.setVisibility(View.VISIBLE);
          negativeActionView.setText(actionText);
        }
      } else {
        hideArrowAndAction();
      }
    } else {
      finishIntro();
    }
  }

  private void updateSkip(int position) {
    IntroPresenter presenter = (IntroPresenter) getPresenter();
    // Example: with three visible pages, skip-all shows on positions 0 and 1 and hides on 2. It
    // also hides on any page the presenter reports as mandatory.
    boolean skip = !presenter.isLastPage() && position != presenter.getLastPosition();
    if (skip) {
      showSkip();
    } else {
      hideSkip();
    }
  }

  @Override
  protected boolean shouldRegisterBus() {
    return false;
  }

  @Override
  protected IntroPresenter createPresenter() {
    // A missing or wrongly typed argument gives a null page type, for which loadPages yields an
    // empty list.
    Serializable serializable = getArguments().getSerializable("ARG_PAGE");
    Intro.PageType pageType = serializable instanceof Intro.PageType ? (Intro.PageType) serializable : null;
    return new IntroPresenter(pageType);
  }

  @Override
  protected IntroView createView() {
    return this;
  }

  /**
   * Saves the current position so it can be restored later
   */
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    ((IntroPresenter) getPresenter()).savePosition(outState);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ((IntroPresenter) getPresenter()).restorePosition(savedInstanceState);
    setRetainInstance(true);
  }

  @Override
  public void finishIntro() {
    FragmentActivity activity = getActivity();
    if (activity instanceof LoaderIntroActivity) {
      // Result code 342 is the same one LoaderIntroActivity sets on a normal back press.
      activity.setResult(342);
      activity.finish();
    }
  }

  @Override
  public boolean hasActiveListeners() {
    // Reports true while the current page is mandatory; LoaderIntroActivity ignores back presses
    // in that state when the fragment is a BackHandler.
    return ((IntroPresenter) getPresenter()).isLastPage();
  }

}
