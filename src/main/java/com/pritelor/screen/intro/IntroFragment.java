/*
 * Shows one intro page. newInstance packs an Intro and an "/intro" navigation entry into the
 * arguments, and createPresenter reads the Intro back into an IntroFragmentPresenter. Once the
 * activity exists, bindIntro fills the image, texts and buttons from the presenter's Intro. Button
 * clicks and permission results go to the presenter. The fragment's own skip button and the
 * pager's bottom-bar negative action depend on the same AppConfig flag with opposite sense, so at
 * most one of them offers a skip for a page.
 */
package com.pritelor.screen.intro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritelor.config.AppConfig;
import com.pritelor.core.fragment.PresenterFragment;
import com.selbero.azimov.R;
import com.selbero.azimov.data.Intro;
import com.selbero.azimov.navigation.Nav;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.ImageUtils;
import com.selbero.azimov.util.NavigationBundle;

public class IntroFragment extends PresenterFragment implements IntroFragmentView {

  private ImageView imageView;
  private TextView titleView;
  private TextView descView;
  private Button positiveButton;
  private Button negativeButton;

  public static IntroFragment newInstance(Intro introPage) {
    Bundle arguments = createArgs(introPage);
    // The navigation entry travels in the same arguments Bundle as the Intro, so both are kept
    // when the framework recreates the fragment.
    NavigationBundle.putNavigation(new Nav("/intro"), arguments);
    IntroFragment fragment = new IntroFragment();
    fragment.setArguments(arguments);
    return fragment;
  }

  private static Bundle createArgs(Intro introPage) {
    Bundle argument = new Bundle();
    argument.putSerializable("ARG_INTRO", introPage);
    return argument;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_intro, container, false);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    IntroFragmentPresenter presenter = (IntroFragmentPresenter) getPresenter();
    // Only the request code and grant results are forwarded; the permission names are dropped.
    presenter.onPermissionsResult(requestCode, grantResults);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    imageView = (ImageView) view.findViewById(R.id.image);
    titleView = (TextView) view.findViewById(R.id.title);
    descView = (TextView) view.findViewById(R.id.desc);
    positiveButton = (Button) view.findViewById(R.id.action_positive);
    negativeButton = (Button) view.findViewById(R.id.action_negative);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Runs after onViewCreated has looked up the views, so bindIntro can use them; the Intro is
    // taken from the presenter rather than straight from the arguments.
    Intro intro = ((IntroFragmentPresenter) getPresenter()).getIntro();
    bindIntro(intro);
  }

  @Override
  protected boolean shouldRegisterBus() {
    return false;
  }

  @Override
  protected IntroFragmentPresenter createPresenter() {
    Intro intro = (Intro) getArguments().getSerializable("ARG_INTRO");
    return new IntroFragmentPresenter(getNavigation(), intro);
  }

  @Override
  protected IntroFragmentView createView() {
    return this;
  }

  private void bindIntro(final Intro intro) {
    ImageUtils.ImageLoader.load(imageView, intro.getImage()).start();
    titleView.setText(intro.getTitle());

    // The {:user_full_name:} placeholder is only replaced for a logged-in attendee; otherwise the
    // title keeps the raw placeholder text.
    if (AttendeeApi.getInstance().isLoggedIn()) {
      fillUserName();
    }

    descView.setText(intro.getDescription());
    positiveButton.setText(intro.getActionText());
    positiveButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The Intro is fetched again from the presenter at click time instead of using the
        // captured parameter.
        IntroFragmentPresenter presenter = (IntroFragmentPresenter) getPresenter();
        Intro intro = presenter.getIntro();
        presenter.onPositiveClick(IntroFragment.this, intro);
      }
    });

    // Example: a non-PLAIN, optional page with the bottom-bar option off gets a skip button
    // labelled with getActionSkip. A mandatory page, a PLAIN page, or the bottom-bar option turned
    // on removes the button from the layout.
    if (intro.getType() != Intro.IntroType.PLAIN && !AppConfig.isIntroEnableBottomBarNegativeButton()
        && !intro.isMandatory()) {
      negativeButton.setText(intro.getActionSkip());
      negativeButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          ((IntroFragmentPresenter) getPresenter()).onNegativeClick();
        }
      });
    } else {
      negativeButton.setVisibility(View.GONE);
    }
  }

  @Override
  public void fillUserName() {
    // titleView is null until onViewCreated runs, so a call before then does nothing. Example: "Hi
    // {:user_full_name:}!" becomes "Hi " + full name + "!", and the R.string.user text is used
    // when the profile has no full name.
    if (titleView != null) {
      String title = titleView.getText().toString();
      if (title.contains("{:user_full_name:}")) {
        String user = AttendeeApi.getInstance().getExternalProfile().getFullName();
        if (user == null) {
          user = getAppContext().getString(R.string.user);
        }
        titleView.setText(title.replace("{:user_full_name:}", user));
      }
    }
  }
}
