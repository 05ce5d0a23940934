/*
 * Adapts a Nav to WebContent. The key tells a url page from an HTML cache page, and the title and
 * path come from the Nav. The parameters are one insertion-ordered map that subclasses fill and
 * getParams exposes.
 */
package com.selbero.azimov.fragments;

import com.pritelor.web.content.WebContent;
import com.selbero.azimov.navigation.Nav;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A web page shown by WebViewFragment, as posted on the pages channel of the event bus: a page
 * from the HTML cache (HtmlPageParams) or a page loaded from the navigation's URL (NavUrlParams).
 * Subclasses add their values to the one shared parameter map ({@link #getParameters()}).
 */
public abstract class WebPageItem implements WebContent {

    private final Nav nav;
    private final boolean urlPage;
    /**
     * LinkedHashMap keeps the parameters in the order subclasses add them.
     */
    private final Map<String, Object> parameters = new LinkedHashMap<>();

    protected WebPageItem(Nav nav, boolean urlPage) {
        this.nav = nav;
        this.urlPage = urlPage;
    }

    /**
     * The parameter map shared by every call; not a copy.
     */
    protected Map<String, Object> getParameters() {
        return parameters;
    }

    @Override
    public String getKey() {
        // The urlPage flag given at construction alone chooses the key.
        return urlPage ? "url" : "html_page";
    }

    @Override
    public String getSourceTitle() {
        return nav.getDisplayTitle();
    }

    @Override
    public String getPath() {
        return nav.getPath();
    }

    @Override
    public Map<String, Object> getParams() {
        return getParameters();
    }
}
