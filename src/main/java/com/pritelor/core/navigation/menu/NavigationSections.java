/*
 * Builds the reactive navigation menu by filtering the stored navigation items, sections and
 * item-to-role links against the current user's roles. The result is either one default menu item
 * or a stream of section headers, each grouped with its menu items. Both public methods group each
 * stored item with its role links and pass every group through GroupSectionMapper to decide
 * whether the item stays. They then turn the surviving items into menu items. The store streams
 * are built lazily once per instance and shared through cache(), while the user's roles are read
 * and cached again on each public call. When debugging is enabled, observeSections first appends a
 * diagnostics section and two diagnostics items to the store data.
 */
package com.pritelor.core.navigation.menu;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.FlowableTransformer;
import io.reactivex.Maybe;
import io.reactivex.flowables.GroupedFlowable;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import android.net.Uri;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import org.reactivestreams.Publisher;

import com.pritelor.beacon.BeaconDelegateManager;
import com.pritelor.core.app.DebugSettings;
import com.pritelor.core.navigation2.NavigationItem;
import com.pritelor.core.navigation2.NavigationDao;
import com.pritelor.core.navigation2.NavigationRole;
import com.pritelor.core.navigation2.NavigationSection;
import com.pritelor.core.navigation.uri.UriQueryParser;
import com.pritelor.core.account.RoleStore;
import com.pritelor.core.account.Role;
import com.selbero.azimov.services.AttendeeApi;

import java.util.Collection;
import java.util.List;

/**
 * One instance owns the three lazily cached store streams, so callers that reuse an instance share
 * those store subscriptions across calls.
 */
public class NavigationSections {
    /**
     * Read only inside the lazy initializers, so no store stream is created before the first
     * getter call.
     */
    private final NavigationDao navigationStore;
    private final RoleStore roleStore;
    /**
     * Consulted on every role-link check in RoleAttendeeFilter; when its attendee list flag is
     * false, every item that has role links is dropped.
     */
    private final AttendeeApi attendeeApi;
    /**
     * Its isDebugEnabled flag decides whether observeSections appends the diagnostics section and
     * items.
     */
    private final DebugSettings prefs;
    /**
     * May be null: the constructor does not check it, and the debug item builder treats null like
     * an unavailable manager.
     */
    private final BeaconDelegateManager debugConfig;

    /**
     * Used as the id of the appended diagnostics section and as the section id of both diagnostics
     * items, which is what lets ItemIndexMapper and SectionIndexFilter place those items under
     * that section.
     */
    private final int placeholderId = -1;

    /**
     * These streams are built once on first use and then reused. Each comes from the store with
     * cache() applied, so the store queries are not repeated for every subscriber.
     */
    private final Lazy navRolesDelegate;
    private final Lazy navItemsDelegate;
    private final Lazy navSectionsDelegate;

    /**
     * The first four dependencies are rejected when null by Kotlin's parameter checks; debugConfig
     * is stored without a check.
     */
    public NavigationSections(NavigationDao navigationStore, RoleStore roleStore,
            AttendeeApi attendeeApi, DebugSettings prefs,
            BeaconDelegateManager debugConfig) {
        Intrinsics.checkParameterIsNotNull(navigationStore, "navigationStore");
        Intrinsics.checkParameterIsNotNull(roleStore, "roleStore");
        Intrinsics.checkParameterIsNotNull(attendeeApi, "attendeeApi");
        Intrinsics.checkParameterIsNotNull(prefs, "prefs");
        this.navigationStore = navigationStore;
        this.roleStore = roleStore;
        this.attendeeApi = attendeeApi;
        this.prefs = prefs;
        this.debugConfig = debugConfig;

        // LazyKt.lazy runs invoke at most once, on the first getValue, so the store is not queried
        // during construction.
        final class NavRolesInitializer extends Lambda implements Function0 {
            NavRolesInitializer() {
                super(0);
            }

            @Override
            public Object invoke() {
                return load();
            }

            public final Flowable<NavigationRole> load() {
                // Role links are replayed to later subscribers by cache(), which matters because
                // each item's role selector subscribes to this same stream again.
                return access$getNavigationStore$p(NavigationSections.this).observeNavigationEntries().cache();
            }
        }
        this.navRolesDelegate = LazyKt.lazy((Function0) new NavRolesInitializer());

        final class NavItemsInitializer extends Lambda implements Function0 {
            NavItemsInitializer() {
                super(0);
            }

            @Override
            public Object invoke() {
                return load();
            }

            public final Flowable<NavigationItem> load() {
                // Both observeDefaultItem and observeSections start from this one cached stream of
                // stored items.
                return access$getNavigationStore$p(NavigationSections.this).observeMenuSections().cache();
            }
        }
        this.navItemsDelegate = LazyKt.lazy((Function0) new NavItemsInitializer());

        final class NavSectionsInitializer extends Lambda implements Function0 {
            NavSectionsInitializer() {
                super(0);
            }

            @Override
            public Object invoke() {
                return load();
            }

            public final Flowable<NavigationSection> load() {
                // Only observeSections reads the stored sections.
                return access$getNavigationStore$p(NavigationSections.this).observeNavigationSections().cache();
            }
        }
        this.navSectionsDelegate = LazyKt.lazy((Function0) new NavSectionsInitializer());
    }

    /**
     * The first call builds the stream through NavRolesInitializer, and later calls return that
     * same instance; getNavItems and getNavSections follow the same pattern.
     */
    private final Flowable<NavigationRole> getNavRoles() {
        Lazy lazy = this.navRolesDelegate;
        KProperty property = navDelegates[0];
        return (Flowable) lazy.getValue();
    }

    /**
     * Shared starting point of both public methods, so both reuse one store subscription through
     * cache().
     */
    private final Flowable<NavigationItem> getNavItems() {
        Lazy lazy = this.navItemsDelegate;
        KProperty property = navDelegates[1];
        return (Flowable) lazy.getValue();
    }

    /**
     * An instance that only ever serves observeDefaultItem never queries the store for sections.
     */
    private final Flowable<NavigationSection> getNavSections() {
        Lazy lazy = this.navSectionsDelegate;
        KProperty property = navDelegates[2];
        return (Flowable) lazy.getValue();
    }

    /**
     * Decides, for one item group, whether the item stays in the menu, emitting it at most once.
     * It holds the owning instance and the user's cached roles for its nested filters.
     */
    static final class GroupSectionMapper<T, R> implements Function {

        GroupSectionMapper(NavigationSections sections, Flowable roles) {
            this.sections = sections;
            this.roles = roles;
        }

        /**
         * An item with no role links is emitted once through the isEmpty fallback. An item with
         * links is emitted once only when isAttendeeListEnabled is true and some link's role id
         * matches a role the user holds. For example, links with role ids 3 and 7 and user roles
         * {7} give the item once, while user roles {5} give an empty stream.
         */
        public final Flowable<NavigationItem> buildSection(
                GroupedFlowable<NavigationItem, Flowable<NavigationRole>> groupedFlowable) {
            Intrinsics.checkParameterIsNotNull(groupedFlowable, "groupedFlowable");
            // The key is the item itself, because both callers group with an identity key
            // selector.
            NavigationItem item = groupedFlowable.getKey();
            Flowable flowable;
            // A null key skips straight to the empty stream below.
            if (item != null) {
                // The grouped value is itself a Flowable of roles, so this flattens the single
                // inner stream, and cache() lets the filter branch and the isEmpty branch share one
                // subscription.
                Flowable navRoles = groupedFlowable.flatMap((Function) IdentityMapper.INSTANCE).cache();
                // Shows the item when the attendee holds one of its roles, or when it requires none.
                Flowable items = navRoles.filter(new RoleAttendeeFilter(this, groupedFlowable))
                        .flatMap((Function) new RoleItemsMapper(item, this, groupedFlowable))
                        .firstElement().toFlowable();
                Intrinsics.checkExpressionValueIsNotNull(navRoles, "navRoles");
                // The fallback runs only when the role-matched stream completes without an item,
                // and it emits the item only when the item's role stream is empty.
                flowable = items.switchIfEmpty((Publisher) navRoles.isEmpty().toFlowable().filter(TruthFilter.INSTANCE)
                        .map(new ConstantItemMapper(item)));
                if (flowable != null) {
                    return flowable;
                }
            }
            // An empty stream lets concatMap move straight on to the next group.
            flowable = Flowable.empty();
            Intrinsics.checkExpressionValueIsNotNull(flowable, "Flowable.empty()");
            return flowable;
        }

        @Override
        public Object apply(Object t) {
            return buildSection((GroupedFlowable) t);
        }

        /**
         * Owning instance; RoleAttendeeFilter reads it to reach the attendee API.
         */
        final NavigationSections sections;
        /**
         * User's roles, cached by the calling public method so every group's per-role lookups
         * reuse one roleStore subscription.
         */
        final Flowable roles;

        /**
         * Passes or blocks all of a group's role links together, because its answer depends only
         * on the attendee API flag and not on the link being tested.
         */
        static final class RoleAttendeeFilter<T> implements Predicate {
            public final boolean isAttendeeEnabled(NavigationRole it) {
                Intrinsics.checkParameterIsNotNull(it, "it");
                // The flag is fetched again for each tested link rather than once per group.
                return access$getAttendeeApi$p(this.mapper.sections).isAttendeeListEnabled();
            }

            @Override
            public boolean test(Object t) {
                return isAttendeeEnabled((NavigationRole) t);
            }

            RoleAttendeeFilter(GroupSectionMapper mapper, GroupedFlowable groupedFlowable) {
                this.mapper = mapper;
                this.groupedFlowable = groupedFlowable;
            }

            final GroupSectionMapper mapper;
            final GroupedFlowable groupedFlowable;
        }

        /**
         * Turns one passing role link into the group's item when the user holds that link's role,
         * and into an empty stream otherwise.
         */
        static final class RoleItemsMapper<T, R> implements Function {
            public final Flowable<NavigationItem> mapRoleToItems(NavigationRole role) {
                Intrinsics.checkParameterIsNotNull(role, "<name for destructuring parameter 0>");
                // The user's roles are searched for the first one with this role id.
                int roleId = role.getRoleId();
                // firstElement keeps a user who holds the same role id twice from producing the
                // item twice.
                return this.mapper.roles.filter(new NavigationSections.RoleIdFilter(roleId))
                        .firstElement().toFlowable().map((Function) new Function() {
                            public final NavigationItem itemFor(Role it) {
                                Intrinsics.checkParameterIsNotNull(it, "it");
                                // The matched role itself is discarded; only the fact that one
                                // exists matters.
                                return RoleItemsMapper.this.item;
                            }

                            @Override
                            public Object apply(Object t) {
                                return itemFor((Role) t);
                            }
                        });
            }

            @Override
            public Object apply(Object t) {
                return mapRoleToItems((NavigationRole) t);
            }

            RoleItemsMapper(NavigationItem item, GroupSectionMapper mapper, GroupedFlowable groupedFlowable) {
                this.item = item;
                this.mapper = mapper;
                this.groupedFlowable = groupedFlowable;
            }

            final NavigationItem item;
            final GroupSectionMapper mapper;
            final GroupedFlowable groupedFlowable;
        }

    }

    /**
     * Matches a user Role whose role id equals the id captured from a navigation role link.
     */
    static final class RoleIdFilter<T> implements Predicate {
        public final boolean matchesRoleId(Role it) {
            Intrinsics.checkParameterIsNotNull(it, "it");
            int expected = roleId;
            Integer id = Integer.valueOf(it.getRoleId());
            // For example, roleId 7 passes a Role with id 7 and rejects one with id 3.
            return id != null && expected == id.intValue();
        }

        @Override
        public boolean test(Object t) {
            return matchesRoleId((Role) t);
        }

        RoleIdFilter(int roleId) {
            this.roleId = roleId;
        }

        final int roleId;
    }

    /**
     * Keeps only true values; it is used after isEmpty so that the fallback emits only for an item
     * with no role links.
     */
    static final class TruthFilter<T> implements Predicate {

        public static final TruthFilter INSTANCE;

        static {
            INSTANCE = new TruthFilter();
        }

        public final Boolean isTrue(Boolean it) {
            Intrinsics.checkParameterIsNotNull(it, "it");
            // Unboxing this Boolean in test gives the predicate result, and the check above
            // rejects a null value first.
            return it;
        }

        @Override
        public boolean test(Object t) {
            return isTrue((Boolean) t);
        }

    }

    /**
     * Maps the single true signal from the fallback to the group's item, ignoring the Boolean.
     */
    static final class ConstantItemMapper<T, R> implements Function {
        public final NavigationItem mapToItem(Boolean it) {
            Intrinsics.checkParameterIsNotNull(it, "it");
            return item;
        }

        @Override
        public Object apply(Object t) {
            return mapToItem((Boolean) t);
        }

        ConstantItemMapper(NavigationItem item) {
            this.item = item;
        }

        final NavigationItem item;
    }

    /**
     * Returns each inner role stream unchanged so flatMap can merge a group's inner streams into
     * one stream of role links.
     */
    static final class IdentityMapper<T, R> implements Function {

        public static final IdentityMapper INSTANCE;

        static {
            INSTANCE = new IdentityMapper();
        }

        public final Flowable<NavigationRole> identity(Flowable<NavigationRole> it) {
            Intrinsics.checkParameterIsNotNull(it, "it");
            return it;
        }

        @Override
        public Object apply(Object t) {
            return identity((Flowable) t);
        }

    }

    /**
     * Marks a menu item as the preferred default when its URI carries a default_selection query
     * parameter. Only the parameter's presence is tested, not its value.
     */
    static final class DefaultSelectionFilter<T> implements Predicate {

        public static final DefaultSelectionFilter INSTANCE;

        static {
            INSTANCE = new DefaultSelectionFilter();
        }

        public final boolean hasDefaultSelection(NavMenuItem it) {
            Intrinsics.checkParameterIsNotNull(it, "it");
            return UriQueryParser.INSTANCE.getQueryParameter(it.getUri(), "default_selection") != null;
        }

        @Override
        public boolean test(Object t) {
            return hasDefaultSelection((NavMenuItem) t);
        }

    }

    /**
     * Key selector for observeDefaultItem's groupBy; keying on the item itself means items equal
     * under NavigationItem.equals share one group.
     */
    static final class ItemPassthrough<T, R> implements Function {

        public static final ItemPassthrough INSTANCE;

        static {
            INSTANCE = new ItemPassthrough();
        }

        public final NavigationItem identity(NavigationItem it) {
            Intrinsics.checkParameterIsNotNull(it, "it");
            return it;
        }

        @Override
        public Object apply(Object t) {
            return identity((NavigationItem) t);
        }

    }

    /**
     * Selects the role links whose navigation item id equals the captured id, which gives each
     * item the links that belong to it.
     */
    static final class RoleIdMatcher<T> implements Predicate {
        public final boolean hasRoleId(NavigationRole role) {
            Intrinsics.checkParameterIsNotNull(role, "<name for destructuring parameter 0>");
            // For example, links (item 4, role 7) and (item 5, role 3) tested with itemId 4 keep
            // only the first.
            return role.getNavigationItemId() == itemId;
        }

        @Override
        public boolean test(Object t) {
            return hasRoleId((NavigationRole) t);
        }

        RoleIdMatcher(int itemId) {
            this.itemId = itemId;
        }

        final int itemId;
    }

    /**
     * Yields the first visible item whose URI has a default_selection parameter, otherwise the
     * first visible item, otherwise completes empty. No diagnostics entries are added on this
     * path.
     */
    public final Maybe<NavMenuItem> observeDefaultItem() {
        // Roles are read and cached per call, so one call's groups share a single roleStore
        // subscription while a later call reads the roles again.
        Flowable roles = roleStore.getRoles().cache();

        // The value selector returns a role stream for each emitted item, so each group's values
        // are streams rather than single roles.
        Flowable filteredItems = getNavItems()
                .groupBy((Function) ItemPassthrough.INSTANCE, (Function) new Function() {

                    public final Flowable selectRoles(NavigationItem item) {
                        Intrinsics.checkParameterIsNotNull(item, "<name for destructuring parameter 0>");
                        int id = item.getItemId();
                        // Filters the shared cached role-link stream, so each item replays all
                        // link rows and keeps only its own.
                        return access$getNavRoles(NavigationSections.this).filter(new NavigationSections.RoleIdMatcher(id));
                    }

                    @Override
                    public Object apply(Object t) {
                        return selectRoles((NavigationItem) t);
                    }

                }).compose(new FlowableTransformer() {

                    public final Flowable<NavigationItem> groupWithRoles(
                            Flowable<GroupedFlowable<NavigationItem, Flowable<NavigationRole>>> it) {
                        Intrinsics.checkParameterIsNotNull(it, "it");
                        NavigationSections sections = NavigationSections.this;
                        Flowable roleFlowable = roles;
                        Intrinsics.checkExpressionValueIsNotNull(roleFlowable, "roles");
                        // groupItemsWithRoles keeps the order in which the groups arrive, because
                        // it uses concatMap.
                        return access$groupItemsWithRoles(sections, it, roleFlowable);
                    }

                    @Override
                    public Publisher apply(Flowable upstream) {
                        return groupWithRoles(upstream);
                    }

                }).map((Function) new Function() {

                    public final NavMenuItem asMenuItem(NavigationItem it) {
                        Intrinsics.checkParameterIsNotNull(it, "it");
                        // The arguments 0 and 2 with a null last argument take the default path,
                        // so 0 is ignored and the index becomes NavigationDefaults.getIndexNone().
                        return toMenuItem$default(NavigationSections.this, it, 0, 2, null);
                    }

                    @Override
                    public Object apply(Object t) {
                        return asMenuItem((NavigationItem) t);
                    }

                }).cache();

        // filteredItems is cached, so the filter branch and the fallback branch share one run of
        // the pipeline. For example, visible items A, B and C where only B has default_selection
        // give B, while A and C alone give A.
        Maybe defaultItem = filteredItems.filter(DefaultSelectionFilter.INSTANCE).firstElement()
                .switchIfEmpty(filteredItems.firstElement());

        Intrinsics.checkExpressionValueIsNotNull(defaultItem, "filteredItems\n          \u2026eredItems.firstElement())");

        return defaultItem;
    }

    public final Flowable<GroupedFlowable<NavMenuSection, Flowable<NavMenuItem>>> observeSections() {
        Flowable roles = roleStore.getRoles().cache();

        Flowable<NavigationItem> items = getNavItems();
        // Diagnostics items are appended before grouping, so they pass through the same role rules
        // as stored items and survive when no role link names their ids.
        Function1<Flowable<NavigationItem>, Flowable<NavigationItem>> itemsTransform = debugItemsTransform();
        // The stages run in order: append diagnostics items, pair each item with its role links,
        // drop items that fail the role rules, collect the survivors, number them, and split them
        // by section id. cache lets every section's filter reuse this one run.
        Flowable itemIndex = items
                .compose(new FlowableFunctionAdapter(itemsTransform))
                .groupBy((Function) ItemIdentity.INSTANCE, (Function) new Function() {

                    public final Flowable selectRoles(NavigationItem item) {
                        Intrinsics.checkParameterIsNotNull(item, "<name for destructuring parameter 0>");
                        int itemId = item.getItemId();
                        return access$getNavRoles(NavigationSections.this)
                                .filter(new NavigationSections.RoleIdFilterForItems(itemId));
                    }

                    @Override
                    public Object apply(Object t) {
                        return selectRoles((NavigationItem) t);
                    }

                }).compose(new FlowableTransformer() {

                    public final Flowable<NavigationItem> groupWithRoles(
                            Flowable<GroupedFlowable<NavigationItem, Flowable<NavigationRole>>> it) {
                        Intrinsics.checkParameterIsNotNull(it, "it");
                        NavigationSections sections = NavigationSections.this;
                        Flowable roleFlowable = roles;
                        Intrinsics.checkExpressionValueIsNotNull(roleFlowable, "roles");
                        return access$groupItemsWithRoles(sections, it, roleFlowable);
                    }

                    @Override
                    public Publisher apply(Flowable upstream) {
                        return groupWithRoles(upstream);
                    }

                }).toList().toFlowable()
                .flatMap((Function) new Function() {

                    // toList emits only once the item stream completes, so indexes count positions
                    // across all sections. For example, survivors A (section 1), B (section 2) and
                    // C (section 1) become (0,A), (1,B) and (2,C), so section 1 shows A with index
                    // 0 and C with index 2.
                    public final Flowable indexed(List it) {
                        Intrinsics.checkParameterIsNotNull(it, "it");
                        return access$indexItems(NavigationSections.this, it);
                    }

                    @Override
                    public Object apply(Object t) {
                        return indexed((List) t);
                    }

                }).groupBy((Function) ItemIndexMapper.INSTANCE).cache();

        // Sections go through the debug transform as well, so the diagnostics section is added
        // after the stored ones.
        Flowable<NavigationSection> sections = getNavSections();
        Function1<Flowable<NavigationSection>, Flowable<NavigationSection>> sectionsTransform = debugSectionsTransform();
        Flowable navSections = sections
                .compose(new FlowableFunctionAdapter(sectionsTransform))
                .concatMap((Function) new Function() {

                    // concatMap builds one section's groups at a time, which keeps the output in
                    // section order even though every section filters the same cached index
                    // groups.
                    public final Flowable buildGroups(NavigationSection section) {
                        Intrinsics.checkParameterIsNotNull(section, "section");
                        NavMenuSection header = access$toSectionHeader(NavigationSections.this, section);
                        // Only the index group keyed by this section's id passes. SectionMapper
                        // then re-keys it under this header, so a section with no visible items
                        // emits no group.
                        return itemIndex.filter(new NavigationSections.SectionIndexFilter(section))
                                .groupBy((Function) new NavigationSections.SectionMapper(header), (Function) new Function() {

                                    // Converts the section's numbered pairs into menu items while
                                    // keeping each pair's position across all sections.
                                    public final Flowable toMenuItems(GroupedFlowable it) {
                                        Intrinsics.checkParameterIsNotNull(it, "it");
                                        return it.map((Function) new Function() {

                                            public final NavMenuItem toIndexedItem(Pair pair) {
                                                Intrinsics.checkParameterIsNotNull(pair, "<name for destructuring parameter 0>");
                                                // component1 is the position assigned by indexItems,
                                                // and component2 is the item.
                                                int index = ((Number) pair.component1()).intValue();
                                                NavigationItem item = (NavigationItem) pair.component2();
                                                return access$toMenuItem(NavigationSections.this, item, index);
                                            }

                                            @Override
                                            public Object apply(Object t) {
                                                return toIndexedItem((Pair) t);
                                            }

                                        });
                                    }

                                    @Override
                                    public Object apply(Object t) {
                                        return toMenuItems((GroupedFlowable) t);
                                    }

                                });
                    }

                    @Override
                    public Object apply(Object t) {
                        return buildGroups((NavigationSection) t);
                    }

                });
        Intrinsics.checkExpressionValueIsNotNull(navSections, "navSections\n            \u2026index) } })\n            }");

        return navSections;
    }

    /**
     * Same test as RoleIdMatcher, used by observeSections's value selector.
     */
    static final class RoleIdFilterForItems<T> implements Predicate {
        public final boolean hasRoleIdForItems(NavigationRole role) {
            Intrinsics.checkParameterIsNotNull(role, "<name for destructuring parameter 0>");
            return role.getNavigationItemId() == itemId;
        }

        @Override
        public boolean test(Object t) {
            return hasRoleIdForItems((NavigationRole) t);
        }

        RoleIdFilterForItems(int itemId) {
            this.itemId = itemId;
        }

        final int itemId;
    }

    // Appends the diagnostics entries to the items when debugging is enabled.
    private final Function1<
            Flowable<NavigationItem>, Flowable<NavigationItem>> debugItemsTransform() {

        // Leaves the stream unchanged when debugging is off. When it is on, it appends two items
        // after the store's items, both in section placeholderId: Diagnostics with id -1 and a
        // second entry with id -2.
        final class DebugItemsAppender extends Lambda implements Function1 {
            DebugItemsAppender() {
                super(1);
            }

            public final Flowable<NavigationItem> append(Flowable<NavigationItem> upstream) {
                Flowable<NavigationItem> itemFlowable = upstream;
                Intrinsics.checkParameterIsNotNull(upstream, "upstream");

                // The flag is read each time append runs, not at construction.
                if (access$getPrefs$p(NavigationSections.this).isDebugEnabled()) {
                    NavigationItem[] debugItems = new NavigationItem[1];
                    int sectionId = access$getPlaceholderId$p(NavigationSections.this);
                    Uri debugUri = Uri.parse("/debug");
                    Intrinsics.checkExpressionValueIsNotNull(debugUri, "Uri.parse(Nav.PATH_DEBUG)");
                    debugItems[0] = new NavigationItem(-1, sectionId, "", "Diagnostics", debugUri, null, 32, null);
                    List<NavigationItem> debugItemList = CollectionsKt.mutableListOf(debugItems);

                    NavigationItem item;
                    BeaconDelegateManager beaconManager = access$getDebugConfig$p(NavigationSections.this);
                    // A non-null, available debugConfig gives the Beacon Diagnostics entry on
                    // /beacon_debug; otherwise, null included, the Beacon Status entry on
                    // /beacon_debug_status is used. Both use id -2, and only one of them is added.
                    if (beaconManager != null && beaconManager.isAvailable()) {
                        int beaconSectionId = access$getPlaceholderId$p(NavigationSections.this);
                        Uri beaconUri = Uri.parse("/beacon_debug");
                        Intrinsics.checkExpressionValueIsNotNull(beaconUri, "Uri.parse(Nav.PATH_BEACON_DEBUG)");
                        item = new NavigationItem(-2, beaconSectionId, "", "Beacon Diagnostics", beaconUri, null, 32, null);
                    } else {
                        int beaconSectionId = access$getPlaceholderId$p(NavigationSections.this);
                        Uri beaconUri = Uri.parse("/beacon_debug_status");
                        Intrinsics.checkExpressionValueIsNotNull(beaconUri, "Uri.parse(Nav.PATH_BEACON_DEBUG_STATUS)");
                        item = new NavigationItem(-2, beaconSectionId, "", "Beacon Status", beaconUri, null, 32, null);
                    }

                    debugItemList.add(item);
                    // concatWith subscribes to the appended list only after the store stream
                    // completes, so these entries always come last.
                    Intrinsics.checkExpressionValueIsNotNull(itemFlowable = upstream.concatWith(Flowable.fromIterable(debugItemList)), "upstream.concatWith(Flowable.fromIterable(items))");
                }

                return itemFlowable;
            }

            @Override
            public Object invoke(Object t) {
                return append((Flowable) t);
            }

        }
        return (Function1) new DebugItemsAppender();
    }

    // Appends the diagnostics section when debugging is enabled.
    private final Function1<
            Flowable<NavigationSection>, Flowable<NavigationSection>> debugSectionsTransform() {

        // When debugging is on, appends one Diagnostics section with id placeholderId after the
        // stored sections. It is the section the diagnostics items name, so observeSections shows
        // those items under it.
        final class DebugSectionAppender extends Lambda implements Function1 {
            DebugSectionAppender() {
                super(1);
            }

            public final Flowable<NavigationSection> append(Flowable<NavigationSection> upstream) {
                Intrinsics.checkParameterIsNotNull(upstream, "upstream");
                if (access$getPrefs$p(NavigationSections.this).isDebugEnabled()) {
                    Flowable<NavigationSection> just = Flowable.just(
                            new NavigationSection(access$getPlaceholderId$p(NavigationSections.this), "Diagnostics", false, 4, null));
                    upstream = upstream.concatWith(just);
                    Intrinsics.checkExpressionValueIsNotNull(upstream,
                            "upstream.concatWith(Flow\u2026SECTION, \"Diagnostics\")))");
                    return upstream;
                } else {
                    return upstream;
                }
            }

            @Override
            public Object invoke(Object t) {
                return append((Flowable) t);
            }

        }
        return (Function1) new DebugSectionAppender();
    }

    /**
     * Copies the item's id, icon, title, link URI and options and adds the given index.
     */
    private final NavMenuItem toMenuItem(NavigationItem item, int index) {
        return new NavMenuItem(item.getId(), item.getIcon()
                , item.getTitle(), item.getLinkUri(),
                item.getOptions(), index);
    }

    /**
     * Bit 2 of the mask marks that the index was omitted, and the no-index value is then used
     * instead of index. A non-null last argument is rejected.
     */
    static NavMenuItem toMenuItem$default(NavigationSections navigationSections
            , NavigationItem navigationItem, int index, int defaults, Object obj) {
        if (obj != null) {
            throw new UnsupportedOperationException(
                    "Super calls with default arguments not supported in this target, function: toMenuItem");
        }
        // Only the bit with value 2 matters here; every other bit of the mask is ignored.
        return navigationSections
                .toMenuItem(navigationItem, (defaults & 2) != 0 ? NavigationDefaults.getIndexNone() : index);
    }

    /**
     * Copies the section's id, title and pinned flag into the header that keys its group.
     */
    private final NavMenuSection toSectionHeader(NavigationSection section) {
        return new NavMenuSection(section.getId(), section.getTitle(), section.isPinned());
    }

    /**
     * concatMap finishes one item group's decision before starting the next, so surviving items
     * keep the order in which their groups appeared.
     */
    private final Flowable<NavigationItem> groupItemsWithRoles(
            Flowable<GroupedFlowable<NavigationItem, Flowable<NavigationRole>>> items, Flowable<Role> roles) {
        Flowable grouped = items
                .concatMap((Function) new NavigationSections.GroupSectionMapper(this, roles));
        Intrinsics.checkExpressionValueIsNotNull(grouped, "items.concatMap { groupe\u2026lowable.empty()\n        }");
        return grouped;
    }

    /**
     * Emits a (position, item) pair for each list entry and then completes; an empty list
     * completes at once. BUFFER holds pairs that a slow subscriber has not yet requested rather
     * than dropping them.
     */
    private final Flowable<Pair<Integer, NavigationItem>> indexItems(List<NavigationItem> items) {

        Flowable<Pair<Integer, NavigationItem>> itemIndexes = Flowable.create(
                new IndexedItemsSource(items), BackpressureStrategy.BUFFER);
        Intrinsics.checkExpressionValueIsNotNull(itemIndexes, "Flowable.create<Pair<Int\u2026kpressureStrategy.BUFFER)");

        return itemIndexes;
    }

    /**
     * Each subscription replays the whole list from position 0, so positions depend only on list
     * order.
     */
    static final class IndexedItemsSource implements FlowableOnSubscribe<Pair<Integer, NavigationItem>> {
        @Override
        public final void subscribe(FlowableEmitter<Pair<Integer, NavigationItem>> source) {
            Intrinsics.checkParameterIsNotNull(source, "source");
            int size = ((Collection) items).size();
            for (int i = 0; i < size; i++) {
                source.onNext(new Pair<Integer, NavigationItem>(Integer.valueOf(i), items.get(i)));
            }
            // Completion lets the downstream groupBy complete its per-section groups.
            source.onComplete();
        }

        IndexedItemsSource(List<NavigationItem> items) {
            this.items = items;
        }

        final List<NavigationItem> items;
    }

    /**
     * Key selector for observeSections's groupBy, the same identity mapping as ItemPassthrough.
     */
    static final class ItemIdentity<T, R> implements Function {

        public static final ItemIdentity INSTANCE;

        static {
            INSTANCE = new ItemIdentity();
        }

        public final NavigationItem identity(NavigationItem it) {
            Intrinsics.checkParameterIsNotNull(it, "it");
            return it;
        }

        @Override
        public Object apply(Object t) {
            return identity((NavigationItem) t);
        }

    }

    /**
     * Groups numbered pairs by the item's section id and ignores the position, so each section id
     * gets exactly one group.
     */
    static final class ItemIndexMapper<T, R> implements Function {

        public static final ItemIndexMapper INSTANCE;

        static {
            INSTANCE = new ItemIndexMapper();
        }

        public final int sectionIdOf(Pair<Integer, NavigationItem> pair) {
            Intrinsics.checkParameterIsNotNull(pair, "<name for destructuring parameter 0>");
            return pair.component2().getSectionId();
        }

        @Override
        public Object apply(Object t) {
            return sectionIdOf((Pair) t);
        }

    }

    /**
     * Ignores the incoming group and returns the fixed header, giving every group that reaches it
     * the same key.
     */
    static final class SectionMapper implements Function {
        public final NavMenuSection mapToSection(GroupedFlowable it) {
            Intrinsics.checkParameterIsNotNull(it, "it");
            return header;
        }

        SectionMapper(NavMenuSection header) {
            this.header = header;
        }

        final NavMenuSection header;

        @Override
        public Object apply(Object t) {
            return mapToSection((GroupedFlowable) t);
        }

    }

    /**
     * Passes the index group whose key equals the section's id; because there is one group per
     * section id, at most one group passes per section.
     */
    static final class SectionIndexFilter<T> implements Predicate {
        public final boolean hasSectionId(GroupedFlowable<Integer, Pair<Integer, NavigationItem>> it) {
            Intrinsics.checkParameterIsNotNull(it, "it");
            Integer key = it.getKey();
            int sectionId = section.getId();
            return key != null && key.intValue() == sectionId;
        }

        @Override
        public boolean test(Object t) {
            return hasSectionId((GroupedFlowable) t);
        }

        SectionIndexFilter(NavigationSection section) {
            this.section = section;
        }

        final NavigationSection section;
    }

    /**
     * Holds one property descriptor per lazy stream, in the order roles, items, sections; the
     * getters read indexes 0, 1 and 2.
     */
    static final KProperty[] navDelegates;

    static {
        navDelegates = new KProperty[]{
                (KProperty) Reflection.property1(
                        new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(
                                NavigationSections.class), "navRoles",
                                "getNavRoles()Lio/reactivex/Flowable;")),
                (KProperty) Reflection.property1(
                        new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(
                                NavigationSections.class), "navItems",
                                "getNavItems()Lio/reactivex/Flowable;")),
                (KProperty) Reflection.property1(
                        new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(
                                NavigationSections.class), "navSections",
                                "getNavSections()Lio/reactivex/Flowable;")
                )
        };
    }

    /**
     * These static accessors let the nested and local classes reach this instance's private
     * methods and fields; each one only forwards the call or returns the field.
     */
    public static final Flowable access$getNavRoles(NavigationSections navigationSections) {
        return navigationSections.getNavRoles();
    }

    public static final Flowable access$indexItems(NavigationSections navigationSections, List list) {
        return navigationSections.indexItems(list);
    }

    public static final Flowable access$groupItemsWithRoles(NavigationSections navigationSections, Flowable items, Flowable roles) {
        return navigationSections.groupItemsWithRoles(items, roles);
    }

    public static final NavMenuItem access$toMenuItem(NavigationSections navigationSections, NavigationItem navigationItem, int index) {
        return navigationSections.toMenuItem(navigationItem, index);
    }

    public static final NavMenuSection access$toSectionHeader(NavigationSections navigationSections, NavigationSection navigationSection) {
        return navigationSections.toSectionHeader(navigationSection);
    }

    public static final DebugSettings access$getPrefs$p(NavigationSections navigationSections) {
        return navigationSections.prefs;
    }

    public static final int access$getPlaceholderId$p(NavigationSections navigationSections) {
        return navigationSections.placeholderId;
    }

    public static final BeaconDelegateManager access$getDebugConfig$p(NavigationSections navigationSections) {
        return navigationSections.debugConfig;
    }

    public static final NavigationDao access$getNavigationStore$p(NavigationSections navigationSections) {
        return navigationSections.navigationStore;
    }

    public static final AttendeeApi access$getAttendeeApi$p(NavigationSections navigationSections) {
        return navigationSections.attendeeApi;
    }
}
