/*
 * Map screen definition that opens a new MultiEventHostFragment under the title "/map", with a
 * menu-row drawer entry and a start step that does nothing. Its region source and creator registry
 * are built only when their getters are first called, through Kotlin Lazy holders, and the same
 * objects are returned on every later call.
 */
package com.pritelor.screen.map;

import androidx.fragment.app.Fragment;

import kotlin.Lazy;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.LazyKt;

import com.pritelor.core.drawer.header.DrawerMenuViewHolderFactory;
import com.pritelor.core.drawer.header.MenuRowViewHolder;
import com.pritelor.map.MapRegionSource;
import com.selbero.azimov.fragments.MultiEventHostFragment;

public final class MapScreenModule implements MapScreen {
    /**
     * Kotlin property metadata for the two delegated properties: index 0 goes with the
     * region-source getter and index 1 with the registry getter.
     */
    static final /* synthetic */ kotlin.reflect.KProperty[] delegates = new kotlin.reflect.KProperty[]{(kotlin.reflect.KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(MapScreenModule.class), "mapRegionDataSource", "getRegionDataSource()Lcom/pritelor/map/MapRegionSource;")), (kotlin.reflect.KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(MapScreenModule.class), "mapCreatorRegistry", "getCreatorRegistry()Lcom/pritelor/screen/map/MapCreatorRegistry;"))};
    /**
     * LazyKt.lazy without a mode is synchronized, so each factory runs at most once even when
     * several threads reach the getter first.
     */
    private final Lazy regionDataSourceLazy = LazyKt.lazy(MapRegionDataSourceFactory.INSTANCE);
    private final Lazy registryLazy = LazyKt.lazy(MapCreatorRegistryFactory.INSTANCE);

    @Override
    public DrawerMenuViewHolderFactory getDestination() {
        return MenuRowViewHolder.factory;
    }

    @Override
    public Fragment getFragment() {
        // A fresh fragment is created on every call rather than reused.
        return new MultiEventHostFragment();
    }

    @Override
    public void start() {
    }

    @Override
    public String getTitle() {
        return "/map";
    }

    @Override
    public MapRegionSource getRegionDataSource() {
        // The first getValue runs MapRegionDataSourceFactory and caches its result; later calls
        // return that cached instance.
        Lazy lazy = this.regionDataSourceLazy;
        kotlin.reflect.KProperty property = delegates[0];
        return (MapRegionSource) lazy.getValue();
    }

    @Override
    public MapCreatorRegistry getCreatorRegistry() {
        // The first call builds an empty DefaultMapCreatorRegistry, and every later call returns
        // that same registry.
        Lazy lazy = this.registryLazy;
        kotlin.reflect.KProperty property = delegates[1];
        return (MapCreatorRegistry) lazy.getValue();
    }
}
