/*
 * Callbacks IntroPresenter uses to show a page list, select a position, or end the intro.
 */
package com.pritelor.screen.intro;

import com.pritelor.core.mvp.MvpView;
import com.selbero.azimov.data.Intro;

import java.util.List;

public interface IntroView extends MvpView {

  void finishIntro();

  void showPage(int position);

  void showPages(List<Intro> visiblePages);
}
