/*
 * Immutable value for one survey: id, title, the SubmitDto used to submit it, and its ordered
 * items. SurveyResultDTO.Success carries a list of these. Only title, submit data and items have
 * getters; the id is reachable only through equals, hashCode and toString.
 */
package com.pritelor.library.feature.surveys.model2;

import kotlin.jvm.internal.Intrinsics;

import com.pritelor.library.feature.surveys.model2.submit.SubmitDto;
import java.util.List;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SurveyDTO {
    private final String id;
    private final String title;
    private final SubmitDto submitDTO;
    private final List<SurveyItem> items;

    public SurveyDTO(String id, String title, SubmitDto submitDTO, List<? extends SurveyItem> items) {
        Intrinsics.checkParameterIsNotNull(id, "id");
        Intrinsics.checkParameterIsNotNull(title, "title");
        Intrinsics.checkParameterIsNotNull(submitDTO, "submitDTO");
        Intrinsics.checkParameterIsNotNull(items, "items");
        this.id = id;
        this.title = title;
        this.submitDTO = submitDTO;
        // The unchecked cast stores the caller's list itself, not a copy. Treat the list as
        // read-only, because its real element type may be a narrower SurveyItem subtype.
        this.items = (List<SurveyItem>) items;
    }

    @NotNull
    public final String getTitle() {
        return this.title;
    }

    @NotNull
    public final SubmitDto getSubmitDTO() {
        return this.submitDTO;
    }

    @NotNull
    public final List<SurveyItem> getItems() {
        return this.items;
    }

    public boolean equals(@Nullable Object o) {
        if (this != o) {
            if (o instanceof SurveyDTO) {
                SurveyDTO other = (SurveyDTO)o;
                // Items compare element by element in order, so the same items in a different
                // order make the surveys unequal.
                if (Intrinsics.areEqual(this.id, other.id) && Intrinsics.areEqual(this.title, other.title) && Intrinsics.areEqual(this.submitDTO, other.submitDTO) && Intrinsics.areEqual(this.items, other.items)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    /**
     * The hash follows the same field order as equals, ((id*31 + title)*31 + submitDTO)*31 +
     * items. The constructor's checks keep every field non-null.
     */
    public int hashCode() {
        String idValue = this.id;
        int result = (idValue != null ? idValue.hashCode() : 0) * 31;
        String titleValue = this.title;
        result = (result + (titleValue != null ? titleValue.hashCode() : 0)) * 31;
        SubmitDto submit = this.submitDTO;
        result = (result + (submit != null ? submit.hashCode() : 0)) * 31;
        List itemList = this.items;
        return result + (itemList != null ? itemList.hashCode() : 0);
    }

    public String toString() {
        return "SurveyDTO(id=" + this.id + ", title=" + this.title + ", submitDTO=" + this.submitDTO + ", items=" + this.items + ")";
    }
}
