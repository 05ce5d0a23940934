/*
 * Lists the user's certificate evaluations in a RecyclerView, with an empty view that can offer a
 * login instead. As a PresenterFragment it gets a CertificatePresenter from newPresenter and
 * registers itself as the presenter's view. Results come back through onSuccess, which fills the
 * EvaluationAdapter and switches between the list and the empty view. Certificates load once in
 * onActivityCreated, again on each FavoritesReloadEvent from the bus, and again after a successful
 * login from the empty view. Tapping a row calls showCertificate, which posts an Event for that id
 * through ActionDispatcher.
 */
package com.pritelor.screen.certificate.claim;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pritelor.config.LocalizedStrings;
import com.pritelor.core.fragment.PresenterFragment;
import com.pritelor.core.mvp.Presenter;
import com.pritelor.core.mvp.MvpView;
import com.pritelor.screen.certificate.CertificateEvaluation;
import com.pritelor.screen.certificate.CertificateHelper;
import com.pritelor.screen.certificate.CertificatePresenter;
import com.pritelor.screen.certificate.CertificateView;
import com.pritelor.screen.certificate.evaluation.EvaluationAdapter;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.R;
import com.selbero.azimov.data.Event;
import com.selbero.azimov.data.favorites.events.FavoritesReloadEvent;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.ActionDispatcher;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.view.emptyview.EmptyView;

import java.util.Collection;

public class CertificateEvaluationsFragment extends PresenterFragment implements CertificateView {
    private RecyclerView recyclerView;
    private EvaluationAdapter adapter;
    private EmptyView emptyView;
    /**
     * Used here only to supply the login button label for the empty view.
     */
    private CertificateHelper claimState = new CertificateHelper();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_certificate_evaluations, container, false);
    }

    /**
     * Subclasses can override this to hand the presenter a different view, because createView
     * returns whatever this gives.
     */
    protected CertificateView getCallback() { return this; }

    @Override
    public void showCertificate(long eventId) {
        ActionDispatcher.post(new Event(eventId));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The empty view is bound and set up before the list, and it stays hidden until the first
        // result calls updateEmptyState.
        emptyView = (EmptyView) view.findViewById(R.id.empty_view);
        setupEmptyView();

        recyclerView = (RecyclerView) view.findViewById(R.id.cert_evals);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        adapter = new EvaluationAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onError(Throwable throwable) { }

    public void onSuccess(Collection<CertificateEvaluation> evaluations) {
        adapter.setItems(evaluations);
        // An empty collection switches to the empty view, and any item hides the empty view and
        // shows the list.
        updateEmptyState(evaluations.size() > 0);
    }

    protected void updateEmptyState(boolean hasAccess) {
        // The null check on emptyView also covers recyclerView, since onViewCreated binds both.
        if (emptyView != null) {
            if (hasAccess) {
                emptyView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setState(AttendeeApi.getInstance().isReadyToUse() ? 0 : 2);
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        }
    }

    public void showLoading() {
        if (emptyView != null) {
            // Only the state changes here and visibility does not, so the loading state shows only
            // if the empty view is already visible.
            emptyView.setState(1);
        }
    }

    @Override
    protected Presenter createPresenter() {
        // Delegates to newPresenter so subclasses can supply their own presenter; the casts to
        // CertificatePresenter elsewhere require whatever it returns to be one.
        return newPresenter();
    }

    @Override
    protected MvpView createView() {
        return getCallback();
    }

    /**
     * Each branch posts its work through Util.runOnMainThread because that work touches views or
     * the presenter.
     */
    protected AttendeeApi.LoginCallback createLoadCallback() {
        return new AttendeeApi.LoginCallback() {
            @Override
            public void onFailure() {
                Util.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        updateEmptyState(false);
                    }
                });
            }

            @Override
            public void onSuccess(boolean usingCachedData) {
                // After a successful login the certificates reload, and onSuccess then sets
                // the empty state.
                Util.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        ((CertificatePresenter) presenter).loadCertificates();
                    }
                });
            }

            @Override
            public void onCancelled() {
                Util.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        updateEmptyState(false);
                    }
                });
            }
        };
    }

    /**
     * Builds the empty view twice with Builder.of: first with the favoriting title and subtitle,
     * then with the login title, subtitle and a login action that reports back through
     * createLoadCallback.
     */
    protected void setupEmptyView() {
        if (emptyView != null) {

            emptyView.setVisibility(View.GONE);

            EmptyView.Builder.of(emptyView)
                    .setTitle(LocalizedStrings.getAccreditationFavoritingTitle())
                    .setSubtitle(LocalizedStrings.getAccreditationFavoritingSubtitle())
                    .build();

            EmptyView.Builder.of(emptyView)
                    .setTitle(LocalizedStrings.getAccreditationLoginTitle())
                    .setSubtitle(LocalizedStrings.getAccreditationLoginSubtitle())
                    .setLoginAction(getActivity(), claimState.getLoginLabel(), createLoadCallback())
                    .build();
        }
    }

    protected CertificatePresenter newPresenter() {
        return new CertificatePresenter();
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onViewCreated, so the adapter and the empty view exist before the first
        // load. The bus is enabled first so that FavoritesReloadEvent reaches onRefresh.
        enableBus();
        ((CertificatePresenter) presenter).loadCertificates();
    }

    @Subscribe
    public void onRefresh(FavoritesReloadEvent event) {
        // If the presenter is null, the event is ignored.
        if (presenter != null) {
            ((CertificatePresenter) presenter).loadCertificates();
        }
    }
}
