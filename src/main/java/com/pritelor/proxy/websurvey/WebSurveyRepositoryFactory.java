/*
 * Zero-argument Kotlin lambda used as the Lazy initializer in WebSurveyProxy; each invoke builds a
 * new ProxyWebSurveyRepository.
 */
package com.pritelor.proxy.websurvey;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class WebSurveyRepositoryFactory extends Lambda implements Function0 {
    public static final WebSurveyRepositoryFactory instance = new WebSurveyRepositoryFactory();

    WebSurveyRepositoryFactory() {
        // Passes arity 0 to Lambda, matching Function0.
        super(0);
    }

    @Override
    public Object invoke() {
        return createRepository();
    }

    /**
     * Builds a new instance per call; WebSurveyProxy's Lazy is what makes it a single instance.
     */
    public final ProxyWebSurveyRepository createRepository() {
        return new ProxyWebSurveyRepository();
    }
}
