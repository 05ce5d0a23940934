package com.pritelor.screen.map;

import androidx.e.a.d_2;

import b.e_2;
import b.f.b.n;
import b.f.b.p;
import b.f_2;

import com.pritelor.core.drawer.header.row.DestinationFactory;
import com.pritelor.core.drawer.header.MenuRowViewHolder;
import com.pritelor.map.MapRegionDataSource;
import com.selbero.azimov.fragments.MultiEventHostFragment;

/**
 * Map screen whose region data source and creator registry are created lazily, once per module
 * instance.
 */
public final class MapScreenModule implements MapScreen {
    /**
     * Property handles for the two lazy getters, index 0 for the region data source and index 1
     * for the registry; the getters read them but resolve the value only through the lazy holders.
     */
    static final /* synthetic */ b.h.e[] delegates = new b.h.e[]{(b.h.e) p.a(new n(p.a(MapScreenModule.class), "mapRegionDataSource", "getMapRegionDataSource()Lcom/pritelor/map/MapRegionDataSource;")), (b.h.e) p.a(new n(p.a(MapScreenModule.class), "mapCreatorRegistry", "getMapCreatorRegistry()Lcom/pritelor/screen/map/MapCreatorRegistry;"))};
    /**
     * Both holders build their value on first access and then return that same instance on every
     * later call.
     */
    private final e_2 regionDataSourceLazy = f_2.a(MapRegionDataSourceFactory.INSTANCE);
    private final e_2 registryLazy = f_2.a(MapCreatorRegistryFactory.INSTANCE);

    @Override
    public DestinationFactory getDestination() {
        return MenuRowViewHolder.factory;
    }

    @Override
    public d_2 getFragment() {
        return new MultiEventHostFragment();
    }

    @Override
    public void start() {
    }

    @Override
    public String getTitle() {
        // The title is returned as the route path string.
        return "/map";
    }

    @Override
    public MapRegionDataSource getMapRegionDataSource() {
        e_2 lazy = this.regionDataSourceLazy;
        b.h.e property = delegates[0];
        return (MapRegionDataSource) lazy.a();
    }

    @Override
    public MapCreatorRegistry getMapCreatorRegistry() {
        e_2 lazy = this.registryLazy;
        b.h.e property = delegates[1];
        return (MapCreatorRegistry) lazy.a();
    }
}
