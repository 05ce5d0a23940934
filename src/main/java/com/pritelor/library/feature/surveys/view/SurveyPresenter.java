/*
 * Fixes the presenter's view type to SurveyView and adds no members.
 */
package com.pritelor.library.feature.surveys.view;

import com.pritelor.core.presenter.WeakViewPresenter;

public abstract class SurveyPresenter extends WeakViewPresenter<SurveyView> {

}
