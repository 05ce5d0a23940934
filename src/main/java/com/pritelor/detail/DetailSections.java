/*
 * Acts as the detail screen's provider: it routes seven navigation paths to DetailsFragment, picks
 * the presenter that fits the current navigation state and forwards section and style creation to
 * the ProductBase it was built with. The section registry is a DetailSectionMap over the same
 * product, created on the first getSectionRegistry call and reused afterwards. The paths are only
 * registered with Nav once start has run.
 */
package com.pritelor.detail;

import androidx.fragment.app.Fragment;

import kotlin.Lazy;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.LazyKt;
import kotlin.reflect.KProperty;

import com.pritelor.core.app.ProductBase;
import com.pritelor.core.drawer.header.DrawerMenuViewHolderFactory;
import com.pritelor.core.drawer.header.MenuRowViewHolder;
import com.pritelor.detail.impl.DetailSectionMap;
import com.selbero.azimov.interfaces.DetailsCallbacks;
import com.selbero.azimov.details.DetailsData;
import com.selbero.azimov.factory.CursorMapper;
import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.data.DetailsDisplayQueries;
import com.selbero.azimov.fragments.DetailsFragment;
import com.selbero.azimov.menu.AttendeeMessageController;
import com.selbero.azimov.menu.EditAttendeeController;
import com.selbero.azimov.menu.EditTempAttendeeController;
import com.selbero.azimov.menu.SectionManager;
import com.selbero.azimov.navigation.Nav;

public class DetailSections implements DetailProvider {
    static final KProperty[] delegates = {(KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(DetailSections.class), "factory",
            "getFactory()Lcom/pritelor/detail/DetailSectionProviderFactory;"))};
    public static final Companion Companion = new Companion(null);
    private final ProductBase product;
    /**
     * Kotlin lazy holder for the registry; the default lazy is synchronized, so concurrent first
     * calls still share one DetailSectionMap.
     */
    private final Lazy factoryLazy;

    public DetailSections(ProductBase product) {
        Intrinsics.checkParameterIsNotNull(product, "product");
        this.product = product;
        // Creates the section registry lazily on first access
        final class FactoryInitializer extends Lambda implements kotlin.jvm.functions.Function0 {
            FactoryInitializer() {
                super(0);
            }

            @Override
            public Object invoke() {
                return create();
            }

            public final DetailSectionMap create() {
                return new DetailSectionMap(DetailSections.this.product);
            }
        }
        this.factoryLazy = LazyKt.lazy((kotlin.jvm.functions.Function0) new FactoryInitializer());
    }

    @Override
    public DrawerMenuViewHolderFactory getDestination() {
        return (DrawerMenuViewHolderFactory) MenuRowViewHolder.factory;
    }

    @Override
    public CursorMapper createDetailsSection(DataObject dataObject, DetailsCallbacks detailsCallbacks) {
        // Both arguments are rejected when null; building the mapper is left wholly to the
        // product.
        Intrinsics.checkParameterIsNotNull(dataObject, "dataObject");
        Intrinsics.checkParameterIsNotNull(detailsCallbacks, "view");
        CursorMapper createItemAdapter = this.product.createItemAdapter(dataObject, detailsCallbacks);
        Intrinsics.areEqual((Object) createItemAdapter, "product.getDetailsSectionFactory(dataObject, view)");
        return createItemAdapter;
    }

    @Override
    public DetailsData createPresenter(DetailsCallbacks detailsCallbacks) {
        Intrinsics.checkParameterIsNotNull(detailsCallbacks, "view");
        Nav navigation = detailsCallbacks.getNavigation();
        // Without a navigation object the plain SectionManager is used, the same fallback as for a
        // non-attendee model.
        if (navigation != null) {
            Intrinsics.areEqual((Object) navigation, "nav");
            SectionManager presenter;
            // In edit mode the path decides: "/lead" gets EditTempAttendeeController and every
            // other path gets EditAttendeeController.
            if (navigation.isEditing()) {
                if (Intrinsics.areEqual(navigation.getPath(), "/lead")) {
                    presenter = new EditTempAttendeeController(detailsCallbacks, this);
                } else {
                    presenter = new EditAttendeeController(detailsCallbacks, this);
                }
            } else {
                // Outside edit mode the resolved model decides: a type name of "attendee" gets
                // AttendeeMessageController, while a null model or any other type falls back to
                // SectionManager.
                DataObject resolveModel = navigation.resolveModel();
                if (Intrinsics.areEqual(resolveModel != null ? resolveModel.getTypeName() : null, "attendee")) {
                    presenter = new AttendeeMessageController(detailsCallbacks, this);
                } else {
                    presenter = new SectionManager(detailsCallbacks, this);
                }
            }
            // Each branch builds its controller from the same view and this provider.
            return presenter;
        }
        return new SectionManager(detailsCallbacks, this);
    }

    @Override
    public DetailsDisplayQueries.StyleHolder getDisplayStyle(String style) {
        Intrinsics.checkParameterIsNotNull(style, "style");
        // Style lookup is left entirely to the product; this method adds only the null check.
        DetailsDisplayQueries.StyleHolder createStyle = this.product.createStyle(style);
        Intrinsics.areEqual((Object) createStyle, "product.getDetailDisplayStyle(style)");
        return createStyle;
    }

    @Override
    public Fragment getFragment() {
        // Returns a fresh fragment on every call; start creates one only to read its class name.
        return new DetailsFragment();
    }

    @Override
    public String getTitle() {
        return "/detail";
    }

    @Override
    public DetailSectionRegistry getSectionRegistry() {
        // Returns the same lazily created DetailSectionMap on every call.
        return getFactory();
    }

    @Override
    public void start() {
        // All seven paths below map to the one DetailsFragment class name, so each opens the same
        // detail fragment.
        String name = getFragment().getClass().getName();
        Nav.register("/agenda_item", name);
        Nav.register("/meeting", name);
        Nav.register("/attendee", name);
        Nav.register("/event", name);
        Nav.register("/index", name);
        Nav.register("/lead", name);
        Nav.register("/venue", name);
    }

    /**
     * Empty companion with no members; the public constructor only forwards to the private one.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Reading the lazy value creates the DetailSectionMap on the first call and returns the stored
     * instance after that.
     */
    private final DetailSectionRegistry getFactory() {
        Lazy factoryLazy = this.factoryLazy;
        KProperty property = delegates[0];
        return (DetailSectionRegistry) factoryLazy.getValue();
    }
}
