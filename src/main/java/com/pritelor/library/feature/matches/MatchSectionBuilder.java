/*
 * Turns a list of match view models into display rows in two passes. limitMatches reorders and
 * pads the input so each match is followed by others of its view type until a row's capacity is
 * spent. groupIntoSections then drops matches that fail the type and display-type filters and
 * packs the rest into MatchRow objects, starting a new row whenever addMatch refuses. The expanded
 * flag is read each time a MatchRow is created, so setExpanded only affects later getSections
 * calls.
 */
package com.pritelor.library.feature.matches;

import com.pritelor.library.feature.recommendation2.ObjectTypeDTO;
import com.pritelor.library.feature.match.viewmodel.MatchRow;
import com.pritelor.library.feature.match.viewmodel.MatchViewModel;
import com.pritelor.library.feature.match.viewmodel.MatchViewModelMapper;
import com.selbero.azimov.data.DataObject;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class MatchSectionBuilder {

  /**
   * Used only to create padding placeholders from an existing match.
   */
  private final MatchViewModelMapper factory;
  /**
   * Allowed data object prefixes; when this list is empty no match passes the type check and
   * getSections returns an empty list.
   */
  private final List<ObjectTypeDTO> objectTypes;
  private final List<String> detailDisplayTypes;
  private boolean expanded;

  public MatchSectionBuilder(
    MatchViewModelMapper factory,
    List<ObjectTypeDTO> objectTypes,
    List<String> detailDisplayTypes,
    boolean expanded) {

    this.factory = factory;
    this.objectTypes = objectTypes;
    this.detailDisplayTypes = detailDisplayTypes;
    this.expanded = expanded;
  }

  public final List<MatchRow> getSections(List<? extends MatchViewModel> matchViewModels) {
    List<MatchViewModel> filteredList = this.limitMatches(matchViewModels);
    return this.groupIntoSections(filteredList);
  }

  public final void setExpanded(boolean expanded) {
    this.expanded = expanded;
  }

  private final List<MatchRow> groupIntoSections(Collection<? extends MatchViewModel> matches) {
    Set<MatchRow> sections = new LinkedHashSet<>();
    MatchRow currentList = new MatchRow(expanded);

    for (MatchViewModel match : matches) {
      boolean columnCheck;
      DataObject object = match.getDataObject();
      boolean typeCheck;
      if (object != null) {
        // the match must have one of the requested object types
        typeCheck = false;
        for (ObjectTypeDTO objectType : objectTypes) {
          // Intrinsics.areEqual is a null-safe equality, so a null type matches only a null
          // prefix.
          if (Intrinsics.areEqual(objectType.getType(), object.getPrefix())) {
            typeCheck = true;
            break;
          }
        }
      } else {
        typeCheck = false;
      }

      // An empty detailDisplayTypes list accepts every type. Otherwise a match without a data
      // object fails this check too, just as it fails the typeCheck.
      if (!detailDisplayTypes.isEmpty()) {
        DataObject dataObject = match.getDataObject();
        columnCheck = dataObject != null && detailDisplayTypes.contains(dataObject.getDetailsDisplayType());
      } else {
        columnCheck = true;
      }

      if (typeCheck && columnCheck) {
        boolean result = currentList.addMatch(match);
        // A refused match closes the current row and opens a new one; the result of adding to the
        // fresh row is not checked.
        if (!result) {
          sections.add(currentList);
          currentList = new MatchRow(expanded);
          currentList.addMatch(match);
        }
      }
    }

    // The last, partly filled row is kept only if it holds at least one match.
    if (currentList.getSize() > 0) {
      sections.add(currentList);
    }

    return kotlin.collections.CollectionsKt.toList(sections);
  }

  private final List<MatchViewModel> limitMatches(List<? extends MatchViewModel> matches) {
    ArrayList<MatchViewModel> results = new ArrayList<>();
    // Marks indices already emitted, either as a lead match or pulled forward behind one, so each
    // input appears at most once.
    boolean[] usedMatches = new boolean[matches.size()];
    MatchRow utilityList = new MatchRow(expanded);

    int fullWidth = utilityList.getCapacity();
    int count = matches.size();

    for (int i = 0; i < count; ++i) {
      if (!usedMatches[i]) {
        MatchViewModel match = matches.get(i);
        // Example: capacity 3 and span 1 leave remaining 2, so the next two matches with the same
        // view type are pulled forward; if only one exists, remaining ends at 1 and one
        // placeholder is added.
        int remaining = fullWidth - match.getSpan();

        // add the match to results
        results.add(match);
        usedMatches[i] = true;

        // start looking for other matches of the same type
        for (int j = i + 1;
          j < matches.size() && remaining > 0;
          ++j) {

          MatchViewModel otherMatch = matches.get(j);
          if (otherMatch.getViewType() != match.getViewType()) continue;
          if (!usedMatches[j]) {
            results.add(otherMatch);
            usedMatches[j] = true;
            // Subtracts the lead match's span, not otherMatch's.
            remaining -= match.getSpan();
          }
        }

        // if we didn't get enough matches, add extra placeholders
        while (remaining > 0) {
          MatchViewModel extra = factory.toViewModel(match);
          if (extra != null) {
            results.add(extra);
          }
          // Decrements even when the mapper returns null, so that case just yields fewer items.
          remaining -= match.getSpan();
        }
      }
    }

    return results;
  }
}
