package com.pritelor.library.feature.match.viewmodel;

import com.pritelor.library.feature.recommendations.RecommendationsConfig;
import com.pritelor.library.feature.recommendation2.ObjectTypeDTO;
import com.pritelor.library.feature.recommendation2.RecommendationDTO;
import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.model.EntityType;
import com.selbero.azimov.util.ModelUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts match dto objects to view models
 */
public final class MatchViewModelMapper {
    private final RecommendationsConfig config;
    private final List<ObjectTypeDTO> objectTypes;

    public MatchViewModelMapper(RecommendationsConfig config, List<ObjectTypeDTO> objectTypes) {
        this.config = config;
        this.objectTypes = objectTypes;
    }

    /**
     * Convert a recommendation dto to a view model. Will return null if the entity type or the view type is not supported
     *
     * @param recommendation the recommendation to convert
     */
    private MatchViewModel createViewModel(RecommendationDTO recommendation) {
        String objectId = recommendation.getObjectId();
        ObjectTypeDTO objectType = recommendation.getObjectType();
        EntityType type = EntityType.getFromShortType(objectType.getType());
        if (EntityType.INVALID != type) {
            DataObject dataObject = type.getDataObjectFromSerial(objectId);

            String name = dataObject.getName();

            String viewType = recommendation.getRecommendationType();

            MatchViewModel viewModel = null;
            switch (MatchViewModel.MatchType.fromString(viewType)) {
                case CELL:
                    viewModel = new CellMatchViewModel(dataObject, recommendation.getRecommendationPhrase());
                    break;
                case TAG:
                    viewModel = new TagMatchViewModel(dataObject, recommendation.getRecommendationIds());
                    break;
                case TILE:
                    viewModel = new TileMatchViewModel(dataObject, recommendation.getRecommendationPhrase());
                    break;
            }
            return viewModel;
        }
        return null;
    }

    /**
     * Copy the fields from one vm to new instance of a new object
     * @param sourceType the entity type of the new object
     * @param newObjectSerial the serial of the new object
     * @param other the view model to copy from
     * @return the copy, or null if the view model type is not supported
     */
    private MatchViewModel copyViewModel(EntityType sourceType, String newObjectSerial, MatchViewModel other) {
        DataObject dataObject = sourceType.getDataObjectFromSerial(newObjectSerial);

        MatchViewModel viewModel;
        if(other instanceof CellMatchViewModel) {
            String phrase = ((CellMatchViewModel) other).getPhrase();
            viewModel = new CellMatchViewModel(dataObject, phrase == null ? "" : phrase);
        } else if(other instanceof TileMatchViewModel) {
            String text = ((TileMatchViewModel) other).getText();
            viewModel = new TileMatchViewModel(dataObject, text == null ? "" : text);
        } else if(other instanceof TagMatchViewModel) {
            ArrayList<String> tags = new ArrayList<>();
            viewModel = new TagMatchViewModel(dataObject, tags);
        } else {
            return null;
        }

        return viewModel;
    }

    /**
     * @return The subtype of the first object type, or null if there is none
     */
    private String getObjectTypeName() {
        List<ObjectTypeDTO> objectTypeDTOList= !objectTypes.isEmpty() ? objectTypes : null;
        ObjectTypeDTO firstObjectType = objectTypeDTOList != null ? objectTypeDTOList.get(0) : null;
        return firstObjectType != null ? firstObjectType.getSubtype() : null;
    }

    private MatchViewModel reloadViewModel(MatchViewModel other) {
        EntityType sourceType = other.getType();
        String newSerial = ModelUtils.randomSerial(sourceType);
        return copyViewModel(sourceType, newSerial, other);
    }

    private MatchViewModel createEmptyViewModel(MatchViewModel other) {
        EntityType sourceType = other.getType();
        MatchViewModel copy = copyViewModel(sourceType, "", other);
        if (copy == null) {
            throw new NullPointerException();
        }
        return new EmptyMatchViewModel(copy);
    }

    /**
     * Convert view model to dto
     *
     * @param matchViewModel match view model
     * @return null if {{MatchViewModel#isValid()}} returns false, otherwise the RecommendationDTO
     */
    public RecommendationDTO toMatchData(MatchViewModel matchViewModel) {
        if (matchViewModel.isValid()) {
            String recommendationPhrase = null;
            if(matchViewModel instanceof CellMatchViewModel) {
                recommendationPhrase = ((CellMatchViewModel) matchViewModel).getPhrase();
            } else if (matchViewModel instanceof TileMatchViewModel) {
                recommendationPhrase = ((TileMatchViewModel) matchViewModel).getText();
            }
            String shortType = ModelUtils.tableAlias(matchViewModel.getType().getTableName());
            return new RecommendationDTO(
                    matchViewModel.getSerial(),
                    new ObjectTypeDTO(shortType, getObjectTypeName()),
                    matchViewModel.getViewType().name(),
                    recommendationPhrase,
                    new ArrayList<>(matchViewModel.getTags()));
        }
        return null;
    }

    /**
     * Converts a list of viewmodels to data
     *
     * @param matchViewModels the view models to convert
     * @return the dtos of the valid view models
     */
    public List<RecommendationDTO> toMatchDataList(List<? extends MatchViewModel> matchViewModels) {
        java.util.List recommendationDTOS = new ArrayList();

        for (MatchViewModel t : matchViewModels) {
            RecommendationDTO recommendationDTO =this.toMatchData(t);
            if (recommendationDTO != null) {
                recommendationDTOS.add(recommendationDTO);
            }
        }

        return (List<RecommendationDTO>)recommendationDTOS;
    }

    /**
     * Creates a filler for the given match: either a copy backed by a random object or an empty placeholder
     *
     * @param match the match to replace
     */
    public MatchViewModel toViewModel(MatchViewModel match) {
        return config.isFillerRandom() ? reloadViewModel(match) : createEmptyViewModel(match);
    }

    public List<MatchViewModel> toViewModels(List<RecommendationDTO> matches) {
        List<MatchViewModel> viewModels = new ArrayList<>();
        for (RecommendationDTO recommendation : matches) {
            MatchViewModel viewModel = this.createViewModel(recommendation);
            if (viewModel != null) {
                viewModels.add(viewModel);
            }
        }

        List<MatchViewModel> results = new ArrayList<>();
        for (MatchViewModel viewModel : viewModels) {
            if (viewModel.isValid()) {
                results.add(viewModel);
            }
        }

        return results;
    }
}
