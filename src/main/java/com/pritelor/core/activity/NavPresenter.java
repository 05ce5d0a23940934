/*
 * Turns a navigation Uri into a NavViewState and hands it to the attached NavView. load() wraps
 * the Uri in a Single. A FragmentContainer is built on the main thread, the title and optional
 * debug text are derived on a computation thread, and the result or an error state is rendered
 * back on the main thread. Subscriptions are kept in a CompositeDisposable that detach() clears.
 * The view is reached through WeakViewPresenter and null-checked, so a result that arrives when no
 * view is attached is dropped.
 */
package com.pritelor.core.activity;

import io.reactivex.Single;

import android.net.Uri;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.pritelor.core.app.DebugSettings;
import com.pritelor.core.presenter.WeakViewPresenter;
import com.selbero.azimov.interfaces.BackHandler;
import com.selbero.azimov.navigation.Nav;
import com.selbero.azimov.navigation.container.FragmentContainer;

/**
 * Presenter for the NavActivity.
 *
 * Resolves the fragment for a navigation uri and builds the view state with its title.
 * In debug mode the fragment class and navigation are added as debug text.
 */
public class NavPresenter extends WeakViewPresenter<NavView> {
    public void load(Uri uri) {
        disposables.add(
                Single.just(uri)
                        // Resolve the fragment container
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .map(new io.reactivex.functions.Function() {
                            public final FragmentContainer toInfo(Uri it) {
                                Intrinsics.checkParameterIsNotNull(it, "it");
                                return createInfo(it);
                            }

                            @Override
                            public Object apply(Object o) {
                                return toInfo((Uri) o);
                            }
                        })
                        // Create display state
                        .observeOn(io.reactivex.schedulers.Schedulers.computation())
                        .map(new io.reactivex.functions.Function() {
                            public final NavViewState toState(FragmentContainer it) {
                                Intrinsics.checkParameterIsNotNull(it, "it");
                                return createState(it);
                            }

                            @Override
                            public Object apply(Object o) {
                                return toState((FragmentContainer) o);
                            }
                        })
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new io.reactivex.functions.Consumer() {
                            public final void render(NavViewState state) {
                                // getView() can return null once the view is gone; the state is
                                // then discarded instead of rendered.
                                NavView view = NavPresenter.this.getView();
                                if (view != null) {
                                    Intrinsics.checkExpressionValueIsNotNull(state, "it");
                                    view.render(state);
                                }
                            }

                            @Override
                            public void accept(Object o) {
                                render((NavViewState) o);
                            }
                        }, new io.reactivex.functions.Consumer() {
                            public final void showError(Throwable error) {
                                NavView view = NavPresenter.this.getView();
                                if (view != null) {
                                    // Mask 15 defaults loading, replaceInfo, title and debugText.
                                    // The view gets loading false, an IndependentModule container,
                                    // an empty title, no debug text, and only this error.
                                    view.render(new NavViewState(false, null, null, null, error, 15, null));
                                }
                            }

                            @Override
                            public void accept(Object o) {
                                showError((Throwable) o);
                            }
                        }));
    }

    /** Creates the info object for FragmentContainer from uri. */
    private final FragmentContainer createInfo(Uri uri) {
        return new FragmentContainer(new Nav(uri));
    }

    /** Create presentable. */
    private final NavViewState createState(FragmentContainer fragmentContainer) {
        androidx.fragment.app.Fragment fragment = fragmentContainer.getFragment();
        // The title comes only from fragments implementing BackHandler; any other fragment, a null
        // fragment or a null title gives "".
        BackHandler backHandler = fragment instanceof BackHandler ? (BackHandler) fragment : null;
        CharSequence title;
        if (backHandler == null || (title = backHandler.getTitle()) == null) {
            title = "";
        }

        String debugText = null;
        // Debug text has the form "SimpleClassName\nnavigation". It is built only when the
        // debugMode function returns true and the container has a fragment; otherwise it stays
        // null.
        if (debugMode.invoke().booleanValue()) {
            androidx.fragment.app.Fragment debugFragment = fragmentContainer.getFragment();
            if (debugFragment != null) {
                debugText = debugFragment.getClass().getSimpleName() + "\n" + fragmentContainer.getNavigation();
            }
        }

        // Mask 17 defaults loading to false and error to null; the container, title and debug text
        // are passed through.
        return new NavViewState(false, fragmentContainer, title.toString(), debugText, null, 17, null);
    }

    /** Disposables. */
    private final io.reactivex.disposables.CompositeDisposable disposables;
    /** Debug mode or not. */
    private final kotlin.jvm.functions.Function0<Boolean> debugMode;

    // ----------------------------------------------------------------------------------------------
    // CALLBACK
    // ----------------------------------------------------------------------------------------------

    /** Detach disposable and reference. */
    @Override
    public void detach() {
        super.detach();
        // clear() disposes pending loads but keeps the composite usable, so load() can still be
        // called afterwards.
        disposables.clear();
    }

    public NavPresenter(kotlin.jvm.functions.Function0<Boolean> debugMode) {

        disposables = new io.reactivex.disposables.CompositeDisposable();

        this.debugMode = debugMode;
    }

    /**
     * Default-argument entry point: when bit 1 of defaults is set, the passed debugMode is ignored
     * and a DebugModeReference over the DebugSettings instance is used instead.
     */
    public NavPresenter(kotlin.jvm.functions.Function0 debugMode, int defaults, DefaultConstructorMarker marker) {
        this((defaults & 1) != 0 ? (kotlin.jvm.functions.Function0) new DebugModeReference(DebugSettings.getInstance()) : debugMode);
    }

    public NavPresenter() {
        // Mask 1 always selects the default debug mode source.
        this(null, 1, null);
    }
}
