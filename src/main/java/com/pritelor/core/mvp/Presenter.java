/*
 * Presenter contract: attach binds a view instance, detach releases it.
 */
package com.pritelor.core.mvp;

public interface Presenter<V extends MvpView> {

  void attach(V view);

  void detach();

}
