/*
 * Keeps the current navigation sections in a BehaviorSubject and rebuilds them in the background
 * when they are first requested, on login, on logout and when storage reports release. The first
 * call to getNavigationUseCase triggers the initial load through StateSubjectLoader. Every later
 * reload goes through loadData, which cancels any load still running before it starts a new one.
 * start must run before the event-bus handlers and onRelease can be called, because it registers
 * this component with the bus and the storage manager. The two menu factories are built lazily,
 * once each.
 */
package com.pritelor.core.navigation;

import android.content.Context;

import androidx.annotation.NonNull;

import com.pritelor.core.AppComponent;
import com.pritelor.core.navigation.menu.NavigationSections;
import com.pritelor.core.menu.drawer.NavMenuStyle;
import com.pritelor.core.navigation.view.item.MenuItemViewFactory;
import com.pritelor.core.navigation.view.viewholder.MenuItemViewHolderFactory;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.data.EventHub;
import com.selbero.azimov.data.StorageManager;
import com.selbero.azimov.services.AttendeeApi;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

/**
 * Component responsible to control user navigation
 */
public class NavigationComponent implements AppComponent, StorageManager.CloseListener {

    /**
     * Holds at most the one load in progress. Clearing it disposes that load so its result is
     * never pushed.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Has no initial value, so subscribers receive nothing until the first load succeeds. After
     * that, each new subscriber gets the latest sections straight away.
     */
    private final BehaviorSubject<NavigationSections> attendeeSubject;

    /**
     * The lazy delegate builds the factory on the first getMenuItemViewFactory call and returns
     * that same instance afterwards.
     */
    private final Lazy<MenuItemViewFactory> menuItemViewFactory = LazyKt.lazy((Function0) MenuItemViewFactoryCreator.INSTANCE);

    private final Lazy<MenuItemViewHolderFactory> menuItemViewHolderFactory = LazyKt.lazy((Function0) MenuItemViewHolderFactoryCreator.INSTANCE);

    /**
     * Creating this value starts the first data load as a side effect, so nothing loads until
     * getNavigationUseCase is first called.
     */
    private final Lazy<Observable<NavigationSections>> navigationUseCase;

    public NavigationComponent() {
        BehaviorSubject<NavigationSections> subject = BehaviorSubject.create();
        Intrinsics.checkExpressionValueIsNotNull(subject, "BehaviorSubject.create()");
        attendeeSubject = subject;

        // Built in the constructor because the inner loader needs this instance's subject and
        // loadData.
        navigationUseCase = LazyKt.lazy((Function0) new StateSubjectLoader());
    }

    /**
     * Reload the navigation sections in the background and push them to the subject
     */
    private void loadData() {
        disposables.clear();
        // The data source runs on the io scheduler, and onNext is called on that thread.
        // Subscribers need their own observeOn to get results on the main thread. A failed load is
        // only logged, so the subject keeps its previous sections and never ends in an error.
        disposables.add(Single.create((SingleOnSubscribe<NavigationSections>) NavigationDataSource.INSTANCE)
            .subscribeOn(Schedulers.io())
            .subscribe(attendeeSubject::onNext, NavigationErrorLogger.INSTANCE));
    }

    public MenuItemViewFactory getMenuItemViewFactory() {
        return menuItemViewFactory.getValue();
    }

    /**
     * Unlike the two factories, a new NavMenuStyle is made on every call.
     */
    public NavMenuStyle createMenuItemView(final Context context) {
        return new NavMenuStyle(context);
    }

    public MenuItemViewHolderFactory getMenuItemViewHolderFactory() {
        return menuItemViewHolderFactory.getValue();
    }

    public Observable<NavigationSections> getNavigationUseCase() {
        return navigationUseCase.getValue();
    }

    /**
     * Called through StorageManager.CloseListener once registered in start, and it reloads the
     * sections.
     */
    @Override public void onRelease() {
        loadData();
    }

    @Override public void start() {
        // Without this registration, the login and logout handlers below never receive events.
        EventHub.BusProvider.register(this);
        StorageManager.registerCloseListener(this);
    }

    /** Loads the navigation data on first access and hands out the subject. */
    private class StateSubjectLoader extends Lambda implements Function0 {

        StateSubjectLoader() {
            super(0);
        }

        @Override public Object invoke() {
            return loadSubject();
        }

        /**
         * Starts a load before returning the subject, so the first subscriber gets the sections as
         * soon as that load finishes.
         */
        @NonNull public final BehaviorSubject<NavigationSections> loadSubject() {
            loadData();
            return attendeeSubject;
        }
    }

    @Subscribe
    public final void onAttendeeLogin(@NonNull AttendeeApi.LoginStateEvent onAttendeeLogin) {
        // Throws if the event is null, before any reload starts.
        Intrinsics.checkParameterIsNotNull(onAttendeeLogin, "onAttendeeLogin");

        loadData();
    }

    @Subscribe
    public final void onAttendeeLogout(@NonNull AttendeeApi.LogoutEvent onAttendeeLogout) {
        Intrinsics.checkParameterIsNotNull(onAttendeeLogout, "onAttendeeLogout");

        loadData();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    static final KProperty[] propertyDelegates = {
        (KProperty) Reflection.property1(
            (PropertyReference1Impl) new PropertyReference1Impl(
                    Reflection.getOrCreateKotlinClass(NavigationComponent.class),
                    "menuItemViewFactory",
                    "getMenuItemViewFactory()Lcom/pritelor/core/navigation/view/item/MenuItemViewFactory;")),
        (KProperty) Reflection.property1((PropertyReference1Impl) new PropertyReference1Impl(
                Reflection.getOrCreateKotlinClass(NavigationComponent.class),
                "menuItemViewHolderFactory",
                "getMenuItemViewHolderFactory()Lcom/pritelor/core/navigation/view/viewholder/MenuItemViewHolderFactory;")),
        (KProperty) Reflection.property1((PropertyReference1Impl) new PropertyReference1Impl(
            Reflection.getOrCreateKotlinClass(NavigationComponent.class),
            "navigationUseCase",
            "getNavigationUseCase()Lio/reactivex/Observable;"))
    };

    public static final Companion Companion = new Companion(null);
}
