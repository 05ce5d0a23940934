/*
 * Result callbacks for a tag list, plus a callback for a tapped tag.
 */
package com.pritelor.core.fragment.tags;

import com.pritelor.core.mvp.ResultView;

import java.util.Collection;

public interface TagsView extends ResultView<Collection<TagItem>> {
  void onTagClicked(String item);
}
