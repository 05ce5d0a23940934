/*
 * Defines what SortPresenter calls on its view: hand over the presenter, mark the selected option,
 * and set the option list.
 */
package com.pritelor.multievent.view.sort;

import com.pritelor.core.mvp.MvpView;

import java.util.List;

public interface SortViewContract extends MvpView {

  void setPresenter(SortPresenter presenter);

  void setSelected(SortOption sortOption);

  void setSorts(List<SortOption> sorts);
}
