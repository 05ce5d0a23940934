/*
 * Copies the survey id and linked object list unchanged and sets submitted to true, whatever it
 * was before.
 */
package com.pritelor.library.feature.surveys.model2.submit;

/**
 * Gives the submit state a survey has once it was submitted.
 */
public class SurveySubmitMapper {

    public SubmitDto toSubmitted(SubmitDto submit) {
        return new SubmitDto(submit.getSurveyId(), submit.getLinkedObjects(), true);
    }
}
