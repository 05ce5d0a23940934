/*
 * Hands out the two pipelines of its own DeepLinkRouter as UrlRouters: the legacy one and the
 * event one.
 */
package com.pritelor.routing;

/**
 * Builds the routers for the legacy and the event deeplinks from the {@link DeepLinkRouter}
 * pipelines.
 */
public class RouteRegistry {

    /**
     * Created per registry, so two registries never share a DeepLinkRouter.
     */
    private final DeepLinkRouter deepLinkRouter = new DeepLinkRouter();

    /**
     * @return a router that sends every deeplink to the legacy deeplink processor.
     */
    public UrlRouter legacyRouter() {
        return deepLinkRouter.getLegacyPipeline();
    }

    /**
     * @return a router that runs event deeplinks through the event selection pipeline.
     */
    public UrlRouter eventRouter() {
        return deepLinkRouter.getEventPipeline();
    }
}
