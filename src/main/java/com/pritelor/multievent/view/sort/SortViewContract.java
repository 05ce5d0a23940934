package com.pritelor.multievent.view.sort;

import com.pritelor.core.mvp.View2;

import java.util.List;

/**
 * View side of the sort presenter.
 */
public interface SortViewContract extends View2 {

  void setPresenter(SortPresenter presenter);

  void setSelected(SortOption sortOption);

  void setSorts(List<SortOption> sorts);
}
