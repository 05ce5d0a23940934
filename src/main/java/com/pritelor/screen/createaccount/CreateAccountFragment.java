/*
 * Shows the create-account form and connects the Android lifecycle, a CreateAccountPresenter and a
 * GenericCreateAccountBinder. Field lists from the presenter arrive in onSuccess and are cached in
 * lastFields. The cache lets them outlive the binder, which is built in onViewCreated and dropped
 * in onDestroyView. The submit button validates through the binder and passes the bound fields to
 * the presenter. The presenter's callbacks then dismiss the loading dialog and, after a successful
 * sign-up, leave the screen.
 */
package com.pritelor.screen.createaccount;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;

import com.pritelor.config.LocalizedStrings;
import com.pritelor.core.fragment.PresenterFragment;
import com.pritelor.core.mvp.Presenter;
import com.pritelor.core.mvp.MvpView;
import com.pritelor.screen.createaccount.field.CreateAccountField;
import com.pritelor.screen.createaccount.validation.DefaultFieldValidatorFactory;
import com.pritelor.screen.field.DefaultFieldFactory;
import com.selbero.azimov.R;
import com.selbero.azimov.menu.DialogController;

import java.util.List;

/**
 * fragment screen showing a bunch of account fields.
 */
public class CreateAccountFragment extends PresenterFragment implements CreateAccountView {

    /**
     * Loading dialog from the latest onRequestStart; each result callback dismisses it if it was
     * shown.
     */
    private androidx.fragment.app.DialogFragment progressDialog;
    private CreateAccountBinder binder;
    /**
     * Last list delivered by onSuccess or read from saved state, replayed into every new binder so
     * a recreated view shows fields without waiting for the presenter.
     */
    private List<CreateAccountField> lastFields;

    /**
     * getActivity is null once the fragment is detached, so a late result or menu click then does
     * nothing.
     */
    private void goBack() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    /**
     * The binder holds the old container, so it is dropped with the view. Later presenter results
     * are kept for the next binder, and clicks then find null and are ignored.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.binder = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(
                R.layout.fragment_create_user,
                container,
                false
        );
    }

    protected CreateAccountView asView() {
        return this;
    }

    @Override
    protected MvpView createView() {
        return asView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Items already in the menu are removed before inflating, so only this screen's items
        // show.
        menu.clear();
        inflater.inflate(R.menu.menu_create_user, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.menu_item_cancel) {
            goBack();
        }
        // Returns true for every item, not only cancel, so each selection is reported as handled
        // here.
        return true;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The rows container goes to the binder, which clears and refills it on each setFields.
        ViewGroup container = (ViewGroup) view.findViewById(R.id.ll_rows);
        DefaultFieldFactory viewFactory = new DefaultFieldFactory(getContext());
        DefaultFieldValidatorFactory validatorFactory = new DefaultFieldValidatorFactory();
        this.binder = new GenericCreateAccountBinder(container, viewFactory, validatorFactory);
        // Fields that arrived while no view existed, or came from saved state, are bound now;
        // otherwise the binder stays empty until the next onSuccess.
        if (this.lastFields != null) {
            this.binder.setFields(this.lastFields);
        }
        Button button = (Button) view.findViewById(R.id.btn_action);
        button.setText(LocalizedStrings.getCreateAccountSubmitText());
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submission happens only when a binder exists and every field passes validation,
                // including the confirm-key pairs the binder checks.
                if (binder != null && binder.validate()) {
                    ((CreateAccountPresenter) presenter).submit(binder.getFields());
                }
            }
        });
    }

    @Override
    public void onRequestStart() {
        // Replaces any earlier dialog reference, so only the newest dialog is dismissed later.
        this.progressDialog = DialogController.showLoadingDialog();
    }

    @Override
    public void onComplete() {
        // dismissAllowingStateLoss lets the dialog close even after the fragment's state was
        // saved, where a plain dismiss would throw.
        if (this.progressDialog != null) {
            this.progressDialog.dismissAllowingStateLoss();
        }
    }

    @Override
    public void onSignUpSuccess() {
        if (this.progressDialog != null) {
            this.progressDialog.dismissAllowingStateLoss();
        }
        // Example: a true result from the presenter dismisses the dialog and then backs out of the
        // screen; a false or null result goes to onComplete instead and the form stays.
        goBack();
    }

    @Override
    protected Presenter createPresenter() {
        return buildPresenter();
    }

    protected CreateAccountPresenter buildPresenter() {
        return new CreateAccountPresenter(getActivity());
    }

    @Override
    public void onSuccess(List<CreateAccountField> fields) {
        // Stored even without a binder so onViewCreated can bind it later.
        this.lastFields = fields;
        if (this.binder != null) {
            this.binder.setFields(fields);
        }
    }

    @Override
    public void onError(Throwable error) {
        // Only the dialog is closed; the error itself is not shown to the user.
        if (this.progressDialog != null) {
            this.progressDialog.dismissAllowingStateLoss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((CreateAccountPresenter) presenter).restoreState(savedInstanceState);
        // No view is attached yet, so restored fields are kept here for the binder.
        if (savedInstanceState != null) {
            // Reads the same bundle key that the presenter writes in saveState.
            this.lastFields = savedInstanceState.getParcelableArrayList("com.pritelor.screen.createaccount.CreateAccountPresenter");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The presenter then writes its current field list under its key, which onCreate and
        // restoreState read back.
        super.onSaveInstanceState(outState);
        ((CreateAccountPresenter) presenter).saveState(outState);
    }
}
