/*
 * Fills the page parameters for an HtmlPage, putting its name under "title" and its serial value
 * under "objectId" into the map kept by WebPageItem.
 */
package com.selbero.azimov.fragments;

import com.selbero.azimov.data.HtmlPage;
import com.selbero.azimov.navigation.Nav;

import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class HtmlPageParams extends WebPageItem {

    private final HtmlPage htmlPage;

    public HtmlPageParams(Nav nav, HtmlPage htmlPage) {
        super(nav, false);
        Intrinsics.checkParameterIsNotNull(nav, "nav");
        Intrinsics.checkParameterIsNotNull(htmlPage, "htmlPage");
        this.htmlPage = htmlPage;
    }

    @Override
    public Map<String, Object> getParams() {
        // Both values are put into the map returned by getParameters(), and that same map is
        // returned, so keys with these names are overwritten rather than duplicated.
        getParameters().put("title", htmlPage.getName());
        getParameters().put("objectId", htmlPage.getSerialValue());

        return getParameters();
    }
}
