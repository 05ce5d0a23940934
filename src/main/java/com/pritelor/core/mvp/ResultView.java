/*
 * View callbacks for a load: start, success or error, completion.
 */
package com.pritelor.core.mvp;

public interface ResultView<M> extends MvpView {

  void onSuccess(M model);

  void onError(Throwable throwable);

  void onStart();

  void onComplete();

}
