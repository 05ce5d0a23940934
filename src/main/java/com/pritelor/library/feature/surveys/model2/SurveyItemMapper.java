/*
 * Converts survey model items and their saved answers into the model2 DTOs. createSurveyItem is
 * the entry point: it accepts only model QuestionItems and hands them to createQuestion.
 * createQuestion picks a DTO by question type (text, single-select, multi-select, rating,
 * true/false). It builds the matching answer DTO from the survey id, linked objects, question id
 * and any answer, and copies options where the type has them. Unrecognised item or question types
 * yield null, so callers must handle nulls.
 */
package com.pritelor.library.feature.surveys.model2;

import kotlin.jvm.internal.Intrinsics;

import com.pritelor.library.feature.surveys.model.answer.Answer;
import com.pritelor.library.feature.surveys.model.answer.MultiSelectAnswer;
import com.pritelor.library.feature.surveys.model.answer.RatingAnswer;
import com.pritelor.library.feature.surveys.model.answer.TextAnswer;
import com.pritelor.library.feature.surveys.model.MultiSelectQuestion;
import com.pritelor.library.feature.surveys.model.QuestionOption;
import com.pritelor.library.feature.surveys.model.RatingQuestion;
import com.pritelor.library.feature.surveys.model.SingleSelectQuestion;
import com.pritelor.library.feature.surveys.model.TextQuestion;
import com.pritelor.library.feature.surveys.model.TrueFalseQuestionItem;
import com.pritelor.library.feature.surveys.model2.answer.MultiSelectAnswerDTO;
import com.pritelor.library.feature.surveys.model2.answer.NumberAnswerDto;
import com.pritelor.library.feature.surveys.model2.answer.SingleChoiceAnswerDto;
import com.pritelor.library.feature.surveys.model2.answer.TextAnswerDto;
import com.pritelor.library.feature.surveys.model2.answer.TrueFalseAnswerDto;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Maps survey items and their answers to DTOs.
 */
public class SurveyItemMapper {

    /**
     * An answer of the wrong subtype gives a null value, yet answer.getId() is still passed
     * through, so an answer id can reach the DTO with no value.
     */
    @Nullable
    private final QuestionItem<?> createQuestion(String surveyId, List<LinkedObject> linkedObjects, com.pritelor.library.feature.surveys.model.QuestionItem questionItem, Answer<?> answer) {
        Object question;
        if (questionItem instanceof TextQuestion) {
            // For a TextQuestion, a non-text answer gives a null value, and a null answer gives
            // both a null answer id and a null value.
            TextAnswer textAnswer = (TextAnswer) (answer instanceof TextAnswer ? answer : null);
            String value = textAnswer != null ? textAnswer.getValue() : null;
            TextAnswerDto answerDTO = new TextAnswerDto(surveyId, linkedObjects, questionItem.getId(), answer != null ? answer.getId() : null, value);
            question = new TextQuestionItemDTO(questionItem.getId(), questionItem.getTitle(), answerDTO);
        } else if (questionItem instanceof SingleSelectQuestion) {
            // Single-select reads its answer as a TextAnswer, so the selected value is a plain
            // string.
            TextAnswer textAnswer = (TextAnswer) (answer instanceof TextAnswer ? answer : null);
            String value = textAnswer != null ? textAnswer.getValue() : null;
            SingleChoiceAnswerDto answerDTO = new SingleChoiceAnswerDto(surveyId, linkedObjects, questionItem.getId(), answer != null ? answer.getId() : null, value);
            Iterable<QuestionOption> options = ((SingleSelectQuestion) questionItem).getOptions();
            // collectionSizeOrDefault presizes the list to the option count when options is a
            // Collection, otherwise to 10. Options are copied in iteration order with their id,
            // text and external id.
            Collection<SurveyItemOptionDTO> optionDTOs = new ArrayList<>(kotlin.collections.CollectionsKt.collectionSizeOrDefault(options, 10));
            for (QuestionOption option : options) {
                optionDTOs.add(new SurveyItemOptionDTO(option.getId(), option.getText(), option.getExternalId()));
            }

            List<SurveyItemOptionDTO> optionList = (List<SurveyItemOptionDTO>) optionDTOs;
            question = new SingleSelectQuestionItemDTO(questionItem.getId(), questionItem.getTitle(), optionList, answerDTO);
        } else if (questionItem instanceof MultiSelectQuestion) {
            MultiSelectAnswer multiSelectAnswer = (MultiSelectAnswer) (answer instanceof MultiSelectAnswer ? answer : null);
            List<String> values;
            // A missing answer, an answer that is not multi-select, or a null value list all
            // become an empty list. MultiSelectAnswerDTO therefore gets a non-null list of
            // selected values.
            if (multiSelectAnswer == null || (values = multiSelectAnswer.getValue()) == null) {
                values = kotlin.collections.CollectionsKt.emptyList();
            }

            MultiSelectAnswerDTO answerDTO = new MultiSelectAnswerDTO(surveyId, linkedObjects, questionItem.getId(), answer != null ? answer.getId() : null, values);
            Iterable<QuestionOption> options = ((MultiSelectQuestion) questionItem).getOptions();
            Collection<SurveyItemOptionDTO> optionDTOs = new ArrayList<>(kotlin.collections.CollectionsKt.collectionSizeOrDefault(options, 10));
            for (QuestionOption option : options) {
                optionDTOs.add(new SurveyItemOptionDTO(option.getId(), option.getText(), option.getExternalId()));
            }

            List<SurveyItemOptionDTO> optionList = (List<SurveyItemOptionDTO>) optionDTOs;
            question = new MultiSelectQuestionItemDTO(questionItem.getId(), questionItem.getTitle(), optionList, answerDTO);
        } else {
            if (questionItem instanceof RatingQuestion) {
                // Only a RatingAnswer supplies a value; any other answer, including null, leaves
                // the rating value null.
                Integer ratingValue = answer instanceof RatingAnswer ? ((RatingAnswer) answer).getValue() : null;
                NumberAnswerDto answerDTO = new NumberAnswerDto(surveyId, linkedObjects, questionItem.getId(), answer != null ? answer.getId() : null, ratingValue);
                RatingQuestion ratingQuestion = (RatingQuestion) questionItem;
                // For example, with min 1 and max 5, a default of 7 becomes 5 and 0 becomes 1, and
                // a null default stays null. coerceIn throws IllegalArgumentException if min
                // exceeds max.
                Integer defaultValue = ratingQuestion.getDefaultValue();
                // Clamp the default value into the rating range.
                Integer initialValue = defaultValue != null ? Integer.valueOf(kotlin.ranges.RangesKt.coerceIn(defaultValue.intValue(), ratingQuestion.getMinValue(), ratingQuestion.getMaxValue())) : null;
                // This branch returns directly. NumberQuestionDto receives min, step and max
                // alongside the clamped initial value, while the recorded answer value is passed
                // unclamped.
                return new NumberQuestionDto(questionItem.getId(), questionItem.getTitle(), answerDTO, ratingQuestion.getMinValue(), ratingQuestion.getStep(), ratingQuestion.getMaxValue(), ratingQuestion.isShowLabels(), initialValue, ratingQuestion.isShowValue());
            }

            // Any other question type has no DTO mapping and yields null.
            if (!(questionItem instanceof TrueFalseQuestionItem)) {
                return null;
            }

            // True/false answers are also read as TextAnswer strings, and the options are copied
            // the same way as for single-select.
            TextAnswer textAnswer = (TextAnswer) (answer instanceof TextAnswer ? answer : null);
            String value = textAnswer != null ? textAnswer.getValue() : null;
            TrueFalseAnswerDto answerDTO = new TrueFalseAnswerDto(surveyId, linkedObjects, questionItem.getId(), answer != null ? answer.getId() : null, value);
            Iterable<QuestionOption> options = ((TrueFalseQuestionItem) questionItem).getOptions();
            Collection<SurveyItemOptionDTO> optionDTOs = new ArrayList<>(kotlin.collections.CollectionsKt.collectionSizeOrDefault(options, 10));
            for (QuestionOption option : options) {
                optionDTOs.add(new SurveyItemOptionDTO(option.getId(), option.getText(), option.getExternalId()));
            }

            List<SurveyItemOptionDTO> optionList = (List<SurveyItemOptionDTO>) optionDTOs;
            question = new TrueFalseQuestionItemDTO(questionItem.getId(), questionItem.getTitle(), optionList, answerDTO);
        }

        // Every branch that reaches this line has assigned a QuestionItem DTO, so the cast holds.
        return (QuestionItem<?>) question;
    }

    /**
     * Survey items that are not questions return null. The answer may be null and is forwarded
     * unchecked.
     */
    @Nullable
    public SurveyItem createSurveyItem(@NotNull String surveyId, @NotNull List<LinkedObject> linkedObjects, @NotNull com.pritelor.library.feature.surveys.model.SurveyItem surveyItem, @Nullable Answer<?> answer) {
        Intrinsics.checkParameterIsNotNull(surveyId, "surveyId");
        Intrinsics.checkParameterIsNotNull(linkedObjects, "linkedObjects");
        Intrinsics.checkParameterIsNotNull(surveyItem, "surveyItem");
        return surveyItem instanceof com.pritelor.library.feature.surveys.model.QuestionItem ? (SurveyItem)this.createQuestion(surveyId, linkedObjects, (com.pritelor.library.feature.surveys.model.QuestionItem)surveyItem, answer) : null;
    }
}
