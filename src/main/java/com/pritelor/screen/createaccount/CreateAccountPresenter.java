/*
 * Supplies the create-account field list and sends sign-up requests for the screen. restoreState
 * either reads fields from a saved bundle or parses them from AppConfig on a background thread.
 * Either way it hands them to the view through onSuccess, and saveState writes the same list back
 * under the same key. submit passes the bound fields to AttendeeApi and turns its Boolean result
 * into onSignUpSuccess or onComplete. The view may be absent at any step, so each delivery looks
 * it up again and skips it when null.
 */
package com.pritelor.screen.createaccount;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import com.pritelor.config.AppConfig;
import com.pritelor.core.presenter.WeakViewPresenter;
import com.pritelor.screen.createaccount.field.CreateAccountField;
import com.pritelor.screen.createaccount.field.CreateAccountFieldFactory;
import com.selbero.azimov.interfaces.FinishCallback;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.Util;

import java.util.ArrayList;
import java.util.Collection;

/**
 * the presenter for the create account screen.
 */
public class CreateAccountPresenter extends WeakViewPresenter<CreateAccountView> {
    /**
     * Handler on the activity's main looper, used to deliver parsed fields on the UI thread.
     */
    private final Handler mainHandler;
    private final CreateAccountFieldFactory fieldFactory = new CreateAccountFieldFactory();
    /**
     * Latest field list; null until restored or parsed, and what saveState parcels.
     */
    private ArrayList<CreateAccountField> fields;

    /**
     * create a new presenter for the create account screen.
     */
    public CreateAccountPresenter(Activity activity) {
        this.mainHandler = new Handler(activity.getMainLooper());
    }

    /**
     * attempt to restore the state of the create account.
     *
     * @param savedInstanceState the state bundle instance.
     */
    public void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            this.fields = savedInstanceState.getParcelableArrayList("com.pritelor.screen.createaccount.CreateAccountPresenter");
            // restoreState runs from the fragment's onCreate, where the view may not be attached
            // yet, so a null view just skips this delivery.
            CreateAccountView view = getView();
            if (view != null) {
                view.onSuccess(this.fields);
            }
        }
        // build the fields in the background.
        if (this.fields == null) {
            // Uses the shared thread pool instead of AsyncTask's default serial executor, so
            // parsing is not queued behind other tasks.
            new AsyncTask<Void, Void, ArrayList<CreateAccountField>>() {
                @Override
                protected ArrayList<CreateAccountField> doInBackground(Void... params) {
                    return fieldFactory.parseFields(
                            AppConfig.getCreateAccountFields()
                    );
                }

                @Override
                protected void onPostExecute(final ArrayList<CreateAccountField> result) {
                    super.onPostExecute(result);
                    // Stored before the view is notified, so a saveState in between already has
                    // the list.
                    CreateAccountPresenter.this.fields = result;
                    // onPostExecute already runs on the main thread; posting defers onSuccess to a
                    // later message on the same looper, where the view is looked up again.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            CreateAccountView view = getView();
                            if (view != null) {
                                view.onSuccess(result);
                            }
                        }
                    });
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * submit the list of fields
     *
     * @param fields the fields.
     */
    public void submit(Collection<CreateAccountField> fields) {

        // Read once here to start the progress state; the callback fetches the view again since it
        // may change before the request finishes.
        final CreateAccountView view = getView();
        if (view != null) {
            view.onRequestStart();
        }
        AttendeeApi.getInstance().onScreensLoaded(fields, new FinishCallback() {
            @Override
            public void onFinish(final Boolean value) {
                Util.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {

                        CreateAccountView view = getView();
                        if (view != null) {
                            // A null result counts as false: Boolean.TRUE gives onSignUpSuccess,
                            // while null or Boolean.FALSE gives onComplete.
                            if (value != null && value) {
                                view.onSignUpSuccess();
                            } else {
                                view.onComplete();
                            }
                        }
                    }
                });
            }
        });

    }

    /**
     * attempt to save the current state of the presenter to the save instance state.
     *
     * @param outState the save instance state bundle.
     */
    public void saveState(Bundle outState) {
        // A null list is written as-is, so a later restoreState finds null and parses again.
        if (outState != null) {
            outState.putParcelableArrayList(
                    "com.pritelor.screen.createaccount.CreateAccountPresenter",
                    this.fields
            );
        }
    }
}
