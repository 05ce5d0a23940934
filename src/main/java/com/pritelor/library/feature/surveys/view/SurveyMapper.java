/*
 * Converts survey data between transport DTOs and screen view models, in both directions.
 * toSurveyViewModels flattens a list of surveys into one row list, calling toItemViewModel for
 * each question and toSubmitViewModel for each survey. applyAnswer swaps a new answer into the row
 * it belongs to, and toAnswerDto and toSubmitDto turn user input back into DTOs. Each answer view
 * model class is paired with one DTO class, and that pairing is the same in toAnswerDto,
 * toAnswerViewModel and toItemViewModel, so a round trip keeps the class. Linked-object lists are
 * copied element by element by the two helpers at the end, and config is the only state held.
 */
package com.pritelor.library.feature.surveys.view;

import com.pritelor.library.feature.surveys.SurveysSemanticsContract;
import com.pritelor.library.feature.surveys.model2.LinkedObject;
import com.pritelor.library.feature.surveys.model2.NumberQuestionDto;
import com.pritelor.library.feature.surveys.model2.MultiSelectQuestionItemDTO;
import com.pritelor.library.feature.surveys.model2.SingleSelectQuestionItemDTO;
import com.pritelor.library.feature.surveys.model2.SurveyDTO;
import com.pritelor.library.feature.surveys.model2.SurveyItemOptionDTO;
import com.pritelor.library.feature.surveys.model2.TrueFalseQuestionItemDTO;
import com.pritelor.library.feature.surveys.model2.TextQuestionItemDTO;
import com.pritelor.library.feature.surveys.model2.answer.AnswerDTO;
import com.pritelor.library.feature.surveys.model2.answer.TrueFalseAnswerDto;
import com.pritelor.library.feature.surveys.model2.answer.SingleChoiceAnswerDto;
import com.pritelor.library.feature.surveys.model2.answer.MultiSelectAnswerDTO;
import com.pritelor.library.feature.surveys.model2.answer.NumberAnswerDto;
import com.pritelor.library.feature.surveys.model2.answer.TextAnswerDto;
import com.pritelor.library.feature.surveys.model2.submit.SubmitDto;
import com.pritelor.library.feature.surveys.view.model.AnswerViewModel;
import com.pritelor.library.feature.surveys.view.model.ChoiceViewModel;
import com.pritelor.library.feature.surveys.view.model.DateAnswerViewModel;
import com.pritelor.library.feature.surveys.view.model.DateItem;
import com.pritelor.library.feature.surveys.view.model.LinkedObjectViewModel;
import com.pritelor.library.feature.surveys.view.model.MultiChoiceAnswerViewModel;
import com.pritelor.library.feature.surveys.view.model.MultiChoiceItem;
import com.pritelor.library.feature.surveys.view.model.NumberAnswerViewModel;
import com.pritelor.library.feature.surveys.view.model.NumberItem;
import com.pritelor.library.feature.surveys.view.model.SingleChoiceAnswerViewModel;
import com.pritelor.library.feature.surveys.view.model.SingleChoiceItem;
import com.pritelor.library.feature.surveys.view.model.SubmitViewModel;
import com.pritelor.library.feature.surveys.view.model.SurveyHeaderItem;
import com.pritelor.library.feature.surveys.view.model.SurveyItem;
import com.pritelor.library.feature.surveys.view.model.SurveyMultiSelectQuestionViewModel;
import com.pritelor.library.feature.surveys.view.model.TextAnswerViewModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import kotlin.collections.CollectionsKt;

public class SurveyMapper {

    /**
     * In this class, config is read only in toSubmitViewModel, to pick a button title.
     */
    private final SurveysSemanticsContract config;

    public SurveyMapper(SurveysSemanticsContract config) {
        this.config = config;
    }

    /**
     * Picks the DTO by the answer's runtime class: SingleChoice becomes TextAnswerDto, MultiChoice
     * becomes SingleChoiceAnswerDto, Text becomes MultiSelectAnswerDTO, Number becomes
     * NumberAnswerDto and Date becomes TrueFalseAnswerDto. Survey id, question id, answer id and
     * the typed value pass through unchanged, and linked objects are copied with toLinkedObjects.
     */
    public AnswerDTO<?> toAnswerDto(AnswerViewModel<?> answer) {
        if (answer instanceof SingleChoiceAnswerViewModel) {
            return new TextAnswerDto(
                    answer.getSurveyId(),
                    toLinkedObjects(answer.getLinkedObjects()),
                    answer.getQuestionId(),
                    answer.getAnswerId(),
                    ((SingleChoiceAnswerViewModel)answer).getAnswer()
            );
        }

        if (answer instanceof MultiChoiceAnswerViewModel) {
            return new SingleChoiceAnswerDto(
                    answer.getSurveyId(),
                    toLinkedObjects(answer.getLinkedObjects()),
                    answer.getQuestionId(),
                    answer.getAnswerId(),
                    ((MultiChoiceAnswerViewModel)answer).getAnswer()
            );
        }

        if (answer instanceof TextAnswerViewModel) {
            return new MultiSelectAnswerDTO(
                    answer.getSurveyId(),
                    toLinkedObjects(answer.getLinkedObjects()),
                    answer.getQuestionId(),
                    answer.getAnswerId(),
                    ((TextAnswerViewModel)answer).getAnswer()
            );
        }
        if (answer instanceof NumberAnswerViewModel) {
            return new NumberAnswerDto(
                    answer.getSurveyId(),
                    toLinkedObjects(answer.getLinkedObjects()),
                    answer.getQuestionId(),
                    answer.getAnswerId(),
                    ((NumberAnswerViewModel)answer).getAnswer()
            );
        }

        if (answer instanceof DateAnswerViewModel) {
            return new TrueFalseAnswerDto(
                    answer.getSurveyId(),
                    toLinkedObjects(answer.getLinkedObjects()),
                    answer.getQuestionId(),
                    answer.getAnswerId(),
                    ((DateAnswerViewModel)answer).getAnswer()
            );
        }

        // Reached for any other answer class and also for null, since instanceof is false for
        // null, so callers must handle a null result.
        return null;
    }

    /**
     * Only the survey id, linked objects and submitted flag are sent; the button title held in the
     * view model is dropped, and toSubmitViewModel recomputes it from config.
     */
    public SubmitDto toSubmitDto(SubmitViewModel viewModel) {
        return new SubmitDto(
                viewModel.getSurveyId(),
                toLinkedObjects(viewModel.getLinkedObjects()),
                viewModel.isSubmitted()
        );
    }

    /**
     * Reverses the pairing in toAnswerDto; for example, a TextAnswerDto becomes a
     * SingleChoiceAnswerViewModel, so toAnswerViewModel(toAnswerDto(a)) has the same class as a.
     * Unknown DTO classes and null give null.
     */
    public AnswerViewModel<?> toAnswerViewModel(AnswerDTO<?> answer) {
        if (answer instanceof TextAnswerDto) {
            return new SingleChoiceAnswerViewModel(
                    answer.getSurveyId(),
                    toLinkedObjectViewModels(answer.getLinkedObjects()),
                    answer.getQuestionId(),
                    answer.getAnswerId(),
                    ((TextAnswerDto)answer).getValue()
            );
        }

        if (answer instanceof SingleChoiceAnswerDto) {
            return new MultiChoiceAnswerViewModel(
                    answer.getSurveyId(),
                    toLinkedObjectViewModels(answer.getLinkedObjects()),
                    answer.getQuestionId(),
                    answer.getAnswerId(),
                    ((SingleChoiceAnswerDto)answer).getValue()
            );
        }

        if (answer instanceof MultiSelectAnswerDTO) {
            return new TextAnswerViewModel(
                    answer.getSurveyId(),
                    toLinkedObjectViewModels(answer.getLinkedObjects()),
                    answer.getQuestionId(),
                    answer.getAnswerId(),
                    ((MultiSelectAnswerDTO)answer).getValue()
            );
        }

        if (answer instanceof NumberAnswerDto) {
            return new NumberAnswerViewModel(
                    answer.getSurveyId(),
                    toLinkedObjectViewModels(answer.getLinkedObjects()),
                    answer.getQuestionId(),
                    answer.getAnswerId(),
                    ((NumberAnswerDto)answer).getValue()
            );
        }

        if (answer instanceof TrueFalseAnswerDto) {
            return new DateAnswerViewModel(
                    answer.getSurveyId(),
                    toLinkedObjectViewModels(answer.getLinkedObjects()),
                    answer.getQuestionId(),
                    answer.getAnswerId(),
                    ((TrueFalseAnswerDto)answer).getValue()
            );
        }

        return null;
    }

    /**
     * Builds one row per question DTO, wrapping the question's embedded AnswerDTO in the same
     * answer view model class toAnswerViewModel would choose for it. That embedded answer must be
     * non-null, or the getter calls below throw NullPointerException. Item types not listed give
     * null, which toSurveyViewModels drops.
     */
    public SurveyItem toItemViewModel(com.pritelor.library.feature.surveys.model2.SurveyItem surveyItemDTO) {
        // A text question is shown as a single-choice item with no option list.
        if (surveyItemDTO instanceof TextQuestionItemDTO) {
            TextQuestionItemDTO textQuestion = (TextQuestionItemDTO) surveyItemDTO;
            AnswerDTO<String> answer = textQuestion.getAnswer();

            SingleChoiceAnswerViewModel answerViewModel = new SingleChoiceAnswerViewModel(
                    answer.getSurveyId(),
                    toLinkedObjectViewModels(answer.getLinkedObjects()),
                    answer.getQuestionId(),
                    answer.getAnswerId(),
                    answer.getValue()
            );

            return new SingleChoiceItem(
                    surveyItemDTO.getId(),
                    surveyItemDTO.getTitle(),
                    answerViewModel
            );
        }

        if (surveyItemDTO instanceof SingleSelectQuestionItemDTO) {
            SingleSelectQuestionItemDTO singleSelectQuestion = (SingleSelectQuestionItemDTO) surveyItemDTO;
            AnswerDTO<String> answer = singleSelectQuestion.getAnswer();

            // A single-select question gets the multi-choice answer model, the same pairing
            // toAnswerViewModel applies to SingleChoiceAnswerDto.
            MultiChoiceAnswerViewModel answerViewModel = new MultiChoiceAnswerViewModel(
                    answer.getSurveyId(),
                    toLinkedObjectViewModels(answer.getLinkedObjects()),
                    answer.getQuestionId(),
                    answer.getAnswerId(),
                    answer.getValue()
            );

            // collectionSizeOrDefault returns the option collection's size, or 10 if it is not a
            // Collection, so the list is presized. Option order is kept; for example, options [a,
            // b] become choices [a, b].
            List<ChoiceViewModel> choices = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(singleSelectQuestion.getOptions(), 10));
            for (SurveyItemOptionDTO option : singleSelectQuestion.getOptions()) {
                choices.add(new ChoiceViewModel(option.getId(), option.getText()));
            }

            return new MultiChoiceItem(
                    surveyItemDTO.getId(),
                    surveyItemDTO.getTitle(),
                    choices,
                    answerViewModel
            );
        }

        // A multi-select question DTO carries a list answer and is shown as the multi-select view
        // model with a text answer.
        if (surveyItemDTO instanceof MultiSelectQuestionItemDTO) {
            MultiSelectQuestionItemDTO multiSelectQuestion = (MultiSelectQuestionItemDTO) surveyItemDTO;
            AnswerDTO<List<String>> answer = multiSelectQuestion.getAnswer();

            TextAnswerViewModel answerViewModel = new TextAnswerViewModel(
                    answer.getSurveyId(),
                    toLinkedObjectViewModels(answer.getLinkedObjects()),
                    answer.getQuestionId(),
                    answer.getAnswerId(),
                    answer.getValue()
            );

            // Options are mapped the same way as in the single-select branch, so each choice keeps
            // its option's id and text.
            List<ChoiceViewModel> choices = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(multiSelectQuestion.getOptions(), 10));
            for (SurveyItemOptionDTO option : multiSelectQuestion.getOptions()) {
                choices.add(new ChoiceViewModel(option.getId(), option.getText()));
            }

            return new SurveyMultiSelectQuestionViewModel(
                    surveyItemDTO.getId(),
                    surveyItemDTO.getTitle(),
                    choices,
                    answerViewModel
            );
        }

        if (surveyItemDTO instanceof NumberQuestionDto) {
            NumberQuestionDto  numberQuestion = (NumberQuestionDto) surveyItemDTO;
            AnswerDTO<Integer> answer = numberQuestion.getAnswer();

            NumberAnswerViewModel answerViewModel = new NumberAnswerViewModel(
                    answer.getSurveyId(),
                    toLinkedObjectViewModels(answer.getLinkedObjects()),
                    answer.getQuestionId(),
                    answer.getAnswerId(),
                    answer.getValue()
            );

            // The range settings (min, max, their labels, step and initial value) are passed
            // through as they are, and the mapper does not compare them with each other.
            return new NumberItem(
                    surveyItemDTO.getId(),
                    surveyItemDTO.getTitle(),
                    answerViewModel,
                    numberQuestion.getMin(),
                    numberQuestion.getMinLabel(),
                    numberQuestion.getMax(),
                    numberQuestion.getMaxLabel(),
                    numberQuestion.getStep(),
                    numberQuestion.getInitialValue()
            );
        }
        // True/false questions also carry an option list, mapped the same way as choice options.
        if (surveyItemDTO instanceof TrueFalseQuestionItemDTO) {
            TrueFalseQuestionItemDTO trueFalseQuestion = (TrueFalseQuestionItemDTO) surveyItemDTO;
            AnswerDTO<String> answer = trueFalseQuestion.getAnswer();

            // The String answer of a true/false question is wrapped in DateAnswerViewModel,
            // matching the TrueFalseAnswerDto pairing in toAnswerViewModel.
            DateAnswerViewModel answerViewModel = new DateAnswerViewModel(
                    answer.getSurveyId(),
                    toLinkedObjectViewModels(answer.getLinkedObjects()),
                    answer.getQuestionId(),
                    answer.getAnswerId(),
                    answer.getValue()
            );

            List<ChoiceViewModel> choices = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(trueFalseQuestion.getOptions(), 10));
            for (SurveyItemOptionDTO option : trueFalseQuestion.getOptions()) {
                choices.add(new ChoiceViewModel(option.getId(), option.getText()));
            }

            return new DateItem(
                    surveyItemDTO.getId(),
                    surveyItemDTO.getTitle(),
                    choices,
                    answerViewModel
            );
        }

        // Null is also returned for a null DTO.
        return null;
    }

    // Returns a copy of the item holding the given answer, or null when the answer does not belong to the item.
    public SurveyItem applyAnswer(SurveyItem item, AnswerViewModel<?> answer) {
        // A row matches when its current answer has the same survey id, question id and linked
        // objects; Objects.equals treats two nulls as equal. The answer id is not compared, so an
        // answer with a new id still replaces the old one.
        if (item instanceof SingleChoiceItem) {
            SingleChoiceItem slitem = (SingleChoiceItem)item;

            if (Objects.equals(slitem.getAnswer().getSurveyId(), answer.getSurveyId())
                    && Objects.equals(slitem.getAnswer().getQuestionId(), answer.getQuestionId())
                    && Objects.equals(slitem.getAnswer().getLinkedObjects(), answer.getLinkedObjects())) {

                // Mask 3 (binary 011) keeps the first two fields, id and title, from slitem and
                // takes only the passed answer. On a match, the answer must be a
                // SingleChoiceAnswerViewModel, or this cast throws ClassCastException.
                return SingleChoiceItem.copy$default(
                        slitem,
                        null,
                        null,
                        (SingleChoiceAnswerViewModel) answer,
                        3,
                        null
                );
            }

        } else if (item instanceof MultiChoiceItem) {
            MultiChoiceItem slitem = (MultiChoiceItem)item;

            if (Objects.equals(slitem.getAnswer().getSurveyId(), answer.getSurveyId())
                    && Objects.equals(slitem.getAnswer().getQuestionId(), answer.getQuestionId())
                    && Objects.equals(slitem.getAnswer().getLinkedObjects(), answer.getLinkedObjects())) {

                // Mask 7 (binary 0111) keeps the first three fields from slitem (id, title and
                // choices) and replaces the fourth, the answer; the answer must be a
                // MultiChoiceAnswerViewModel.
                return MultiChoiceItem.copy$default(
                        slitem,
                        null,
                        null,
                        null,
                        (MultiChoiceAnswerViewModel) answer,
                        7,
                        null
                );
            }

        } else if (item instanceof SurveyMultiSelectQuestionViewModel) {
            SurveyMultiSelectQuestionViewModel slitem = (SurveyMultiSelectQuestionViewModel)item;

            if (Objects.equals(slitem.getAnswer().getSurveyId(), answer.getSurveyId())
                    && Objects.equals(slitem.getAnswer().getQuestionId(), answer.getQuestionId())
                    && Objects.equals(slitem.getAnswer().getLinkedObjects(), answer.getLinkedObjects())) {

                // Uses the same mask 7 as the multi-choice case, so only the answer changes; the
                // answer must be a TextAnswerViewModel.
                return SurveyMultiSelectQuestionViewModel.copy$default(
                        slitem,
                        null,
                        null,
                        null,
                        (TextAnswerViewModel) answer,
                        7,
                        null
                );
            }

        } else if (item instanceof NumberItem) {
            NumberItem slitem = (NumberItem) item;

            if (Objects.equals(slitem.getAnswer().getSurveyId(), answer.getSurveyId())
                    && Objects.equals(slitem.getAnswer().getQuestionId(), answer.getQuestionId())
                    && Objects.equals(slitem.getAnswer().getLinkedObjects(), answer.getLinkedObjects())) {

                // Mask 507 is binary 111111011, which sets every bit except bit 2. All nine fields
                // except the third, the answer, are therefore kept from slitem, and the 0 and null
                // placeholders are ignored.
                return NumberItem.copy$default(
                        slitem,
                        null,
                        null,
                        (NumberAnswerViewModel)answer,
                        0,
                        null,
                        0,
                        null,
                        null,
                        null,
                        507,
                        null
                );
            }

        } else if (item instanceof DateItem) {
            DateItem slitem = (DateItem)item;

            if (Objects.equals(slitem.getAnswer().getSurveyId(), answer.getSurveyId())
                    && Objects.equals(slitem.getAnswer().getQuestionId(), answer.getQuestionId())
                    && Objects.equals(slitem.getAnswer().getLinkedObjects(), answer.getLinkedObjects())) {

                // Mask 7 again keeps id, title and choices and replaces the answer, which must be
                // a DateAnswerViewModel.
                return DateItem.copy$default(
                        slitem,
                        null,
                        null,
                        null,
                        (DateAnswerViewModel)answer,
                        7,
                        null
                );
            }
        }

        // Null means the item is of another type or its ids did not match, which lets a caller
        // tell a hit from a miss when scanning rows.
        return null;
    }

    public SubmitViewModel toSubmitViewModel(SubmitDto submitDTO) {
        // The label follows the DTO's flag; for example, a survey with isSubmitted true gets
        // config.getSubmittedButtonTitle(), and otherwise config.getSubmitButtonTitle().
        String submitButton = submitDTO.isSubmitted() ? config.getSubmittedButtonTitle() : config.getSubmitButtonTitle();

        return new SubmitViewModel(
                submitDTO.getSurveyId(),
                toLinkedObjectViewModels(submitDTO.getLinkedObjects()),
                submitButton,
                submitDTO.isSubmitted()
        );
    }

    // Each survey becomes its header, its mappable question items and its submit item.
    public List<SurveyItem> toSurveyViewModels(List<SurveyDTO> surveys) {
        // Surveys are appended in input order. For example, a survey with three items, one of an
        // unmapped type, yields header, two question rows and submit, four rows in all. An empty
        // input list gives an empty result.
        List<SurveyItem> items = new ArrayList<>();

        for (SurveyDTO survey : surveys) {
            List<SurveyItem> surveyItems = new ArrayList<>();
            for (com.pritelor.library.feature.surveys.model2.SurveyItem surveyItemDTO : survey.getItems()) {
                SurveyItem surveyItem = toItemViewModel(surveyItemDTO);
                if (surveyItem != null) {
                    surveyItems.add(surveyItem);
                }
            }

            List itemsList = CollectionsKt.toMutableList(surveyItems);

            // Inserting at index 0 puts the header before the question rows, and the submit row is
            // appended last, so each survey's block is bounded by its header and its submit row.
            itemsList.add(0, new SurveyHeaderItem(survey.getTitle()));
            itemsList.add(toSubmitViewModel(survey.getSubmitDTO()));

            CollectionsKt.addAll(items, itemsList);
        }
        return items;
    }

    /**
     * Copies each linked object's type and id into a new view model, keeping order; the input list
     * must not be null.
     */
    public List<LinkedObjectViewModel> toLinkedObjectViewModels(List<LinkedObject> items) {
        List<LinkedObjectViewModel> viewModels = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(items, 10));
        for (LinkedObject dto : items) {
            viewModels.add(new LinkedObjectViewModel(
                    dto.getType(),
                    dto.getId()
            ));
        }
        return viewModels;
    }

    /**
     * Does the reverse of toLinkedObjectViewModels, building new LinkedObject instances in a new
     * list, so the returned DTO list is never the view model's own list.
     */
    public List<LinkedObject> toLinkedObjects(List<LinkedObjectViewModel> items) {
        List<LinkedObject> linkedObjects = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(items, 10));
        for (LinkedObjectViewModel model : items) {
            linkedObjects.add(new LinkedObject(
                    model.getType(),
                    model.getId()
            ));
        }
        return linkedObjects;
    }
}
