/*
 * Web-survey feature component for the proxy flavour. It hands out drawer, fragment and string
 * providers from WebSurveysModule, and backs the feature with a single ProxyWebSurveyRepository
 * that is created lazily on first use.
 */
package com.pritelor.proxy.websurvey;

import androidx.fragment.app.Fragment;

import com.pritelor.core.drawer.header.DrawerMenuViewHolderFactory;
import com.pritelor.websurveys.WebSurveyStrings;
import com.pritelor.websurveys.WebSurveysComponent;
import com.pritelor.websurveys.model.WebSurveyDataSource;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public class WebSurveyProxy implements WebSurveysComponent {

    static final KProperty[] repositoryProperties = {(KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(WebSurveyProxy.class), "repository", "getRepository()Lcom/pritelor/proxy/websurvey/ProxyWebSurveyRepository;"))};
    /**
     * Kotlin's default lazy is synchronized, so the factory runs at most once per WebSurveyProxy,
     * and every later call gets the same repository.
     */
    private final Lazy repository = LazyKt.lazy((Function0) WebSurveyRepositoryFactory.instance);
    @Override
    public DrawerMenuViewHolderFactory getDestination() {
        return WebSurveysComponent.WebSurveysModule.provideDrawerMenuFactory(this);
    }

    @Override
    public Fragment getFragment() {
        return WebSurveysComponent.WebSurveysModule.provideView(this);
    }

    @Override
    public String getTitle() {
        // Returned as the title string verbatim.
        return "/proxy_surveys";
    }

    /**
     * The property metadata is read but plays no part in the result; the value always comes from
     * the Lazy.
     */
    protected ProxyWebSurveyRepository getRepository() {
        Lazy lazy = this.repository;
        KProperty property = repositoryProperties[0];
        return (ProxyWebSurveyRepository) lazy.getValue();
    }

    @Override
    public void start() {
    }

    @Override
    public WebSurveyDataSource getSurveyRepository() {
        return getRepository();
    }

    @Override
    public WebSurveyStrings getPresenterDependency() {
        return WebSurveysComponent.WebSurveysModule.provideStrings(this);
    }
}
