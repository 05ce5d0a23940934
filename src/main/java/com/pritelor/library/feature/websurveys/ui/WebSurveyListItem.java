/*
 * Models the rows of the survey screen as a closed hierarchy with two nested subtypes: ListModel
 * holds one category's surveys and EmptyModel holds the image and texts shown when a category has
 * none. All types here are Serializable and compare by value: equals checks every field
 * null-safely through Intrinsics.areEqual, hashCode folds the field hashes with a multiplier of 31
 * and counts null as 0, and toString lists the fields.
 */
package com.pritelor.library.feature.websurveys.ui;

import android.graphics.drawable.Drawable;

import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;
import java.util.List;

public abstract class WebSurveyListItem implements Serializable {
    /**
     * The private constructor means only the nested classes can extend this type.
     */
    private WebSurveyListItem() {
    }

    /**
     * Each subtype stores its own category, so a list and an empty state are both labelled by it.
     */
    public abstract String getCategory();

    public final static class ListModel extends WebSurveyListItem {
        private final String category;
        /**
         * The list is stored as passed, not copied, and equality uses List.equals, so element
         * order matters.
         */
        private final List<ListModel.Survey> surveyList;

        public final String getCategory() {
            return this.category;
        }

        public final List<Survey> getSurveys() {
            return this.surveyList;
        }

        public final static class Survey implements Serializable {
            private final String title;
            private final String url;

            public Survey(String title, String url) {
                this.title = title;
                this.url = url;
            }

            public final String getTitle() {
                return this.title;
            }

            public final String getUrl() {
                return this.url;
            }

            /**
             * Same instance returns true at once; otherwise title and url must both match, and
             * either may be null.
             */
            public boolean equals(Object other) {
                if (this != other) {
                    if (other instanceof Survey) {
                        Survey survey = (Survey)other;
                        if (Intrinsics.areEqual(this.title, survey.title) && Intrinsics.areEqual(this.url, survey.url)) {
                            return true;
                        }
                    }

                    return false;
                } else {
                    return true;
                }
            }

            public int hashCode() {
                String title = this.title;
                // For title "a" and a null url the hash is 97 * 31 + 0 = 3007.
                int result = (title != null ? title.hashCode() : 0) * 31;
                String url = this.url;
                return result + (url != null ? url.hashCode() : 0);
            }

            public String toString() {
                return "Survey(title=" + this.title + ", url=" + this.url + ")";
            }
        }

        public ListModel(String category, List<ListModel.Survey> surveyList) {
            this.category = category;
            this.surveyList = surveyList;
        }


        public boolean equals(Object other) {
            if (this != other) {
                if (other instanceof ListModel) {
                    ListModel model = (ListModel)other;
                    // Category is read through getCategory, which returns the same field.
                    if (Intrinsics.areEqual(this.getCategory(), model.getCategory()) && Intrinsics.areEqual(this.surveyList, model.surveyList)) {
                        return true;
                    }
                }

                return false;
            } else {
                return true;
            }
        }

        public int hashCode() {
            String category = this.getCategory();
            int result = (category != null ? category.hashCode() : 0) * 31;
            List surveys = this.surveyList;
            return result + (surveys != null ? surveys.hashCode() : 0);
        }

        public String toString() {
            return "ListModel(category=" + this.getCategory() + ", surveyList=" + this.surveyList + ")";
        }
    }

    public final static class EmptyModel extends WebSurveyListItem {
        private final String category;
        /**
         * Drawable does not override equals, so two models compare equal only when they share the
         * same image instance.
         */
        private final Drawable image;
        private final String title;
        private final String subtitle;

        public final String getCategory() {
            return this.category;
        }

        public final Drawable getImage() {
            return this.image;
        }

        public final String getTitle() {
            return this.title;
        }

        public final String getSubtitle() {
            return this.subtitle;
        }

        public EmptyModel(String category, Drawable image, String title, String subtitle) {
            this.category = category;
            this.image = image;
            this.title = title;
            this.subtitle = subtitle;
        }


        public boolean equals(Object other) {
            if (this != other) {
                if (other instanceof EmptyModel) {
                    EmptyModel model = (EmptyModel)other;
                    if (Intrinsics.areEqual(this.getCategory(), model.getCategory()) && Intrinsics.areEqual(this.image, model.image) && Intrinsics.areEqual(this.title, model.title) && Intrinsics.areEqual(this.subtitle, model.subtitle)) {
                        return true;
                    }
                }

                return false;
            } else {
                return true;
            }
        }

        public int hashCode() {
            String category = this.getCategory();
            int categoryHash = (category != null ? category.hashCode() : 0) * 31;
            Drawable image = this.image;
            // Each field's hash is added and the running total is multiplied by 31, so field order
            // changes the result.
            int imageHash = (categoryHash + (image != null ? image.hashCode() : 0)) * 31;
            String title = this.title;
            int titleHash = (imageHash + (title != null ? title.hashCode() : 0)) * 31;
            String subtitle = this.subtitle;
            return titleHash + (subtitle != null ? subtitle.hashCode() : 0);
        }

        public String toString() {
            return "EmptyModel(category=" + this.getCategory() + ", image=" + this.image + ", title=" + this.title + ", subtitle=" + this.subtitle + ")";
        }
    }
}
