/*
 * Loads the selected tags for a query on a pooled background thread and hands them to a weakly
 * held view as TagItems. If the view is still attached when the load finishes, it gets onSuccess
 * then onComplete; otherwise the result is dropped.
 */
package com.pritelor.core.fragment.tags;

import android.os.AsyncTask;

import com.pritelor.core.presenter.WeakViewPresenter;
import com.selbero.azimov.menu.TagSelectionManager;
import com.selbero.azimov.interfaces.Tag;
import com.selbero.azimov.services.ThreadPools;
import com.selbero.azimov.util.Util;

import java.util.ArrayList;
import java.util.Collection;

public class TagsPresenter extends WeakViewPresenter<TagsView> {

  /**
   * Load tags for given name
   *
   * @param tagName tag name
   */
  public void loadTags(final String tagName, final boolean showLoading) {
    new AsyncTask<String, Void, Collection<TagItem>>() {

      @Override protected void onPreExecute() {
        super.onPreExecute();

        TagsView view = getView();
        if (showLoading && view != null) {
          view.onStart();
        }
      }

      @Override protected Collection<TagItem> doInBackground(String... params) {
        return queryTags(params);
      }

      @Override protected void onPostExecute(Collection<TagItem> event) {
        deliverTags(event);
      }

      protected Collection<TagItem> queryTags(String... params) {
        final String tagName = params[0];
        // A null or blank name posts onError to the main thread, and the query below still runs
        // with that name.
        if (tagName == null || tagName.trim()
            .length() <= 0) {
          Util.runOnMainThread(new Runnable() {
            @Override public void run() {
              TagsView view = getView();
              if (view != null) {
                view.onError(new NullPointerException());
              }
            }
          });
        }

        Collection<TagItem> list = new ArrayList<>();

        Collection<Tag> tags = new TagSelectionManager(tagName).getSelectedTags();
        if (tags != null && !tags.isEmpty()) {
          for (Tag tag : tags) {
            // The tag's serial fills the item's name slot and the tag's name fills the value slot.
            TagItem item = new TagItem(tag.getSerial(), tag.getName());
            list.add(item);
          }
        }


        // An empty or null selection still yields an empty list, which is delivered as a success.
        return list;
      }

      protected void deliverTags(Collection<TagItem> list) {
        TagsView view = getView();
        if (view != null) {
          view.onSuccess(list);
          view.onComplete();
        }
      }

    }.executeOnExecutor(ThreadPools.getDefault()
        .getExecutor(), tagName);
  }
}
