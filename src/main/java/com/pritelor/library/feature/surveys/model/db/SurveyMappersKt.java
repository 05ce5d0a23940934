/*
 * Maps survey models to and from database rows. Three builders turn a SurveyLink, a Survey and a
 * SurveyWithItems into ContentValues keyed by the column names of LinkTable, SurveyItemTable and
 * SurveyTable, ready for an insert or update. Two readers rebuild a Survey or a SurveyWithItems
 * from the cursor's current row, using fixed column positions from the same tables. The caller
 * must therefore move the cursor to a row and select columns in the table's COLUMNS order.
 * Booleans are stored as integers through BooleanIntConvertersKt in both directions.
 */
package com.pritelor.library.feature.surveys.model.db;

import android.content.ContentValues;

import com.pritelor.library.feature.surveys.model.Survey;
import com.pritelor.library.feature.surveys.model.SurveyItem;
import com.pritelor.library.feature.surveys.model.SurveyLink;
import com.pritelor.library.feature.surveys.model.SurveyWithItems;
import com.pritelor.library.feature.surveys.util.BooleanIntConvertersKt;

import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import net.sqlcipher.Cursor;

public final class SurveyMappersKt {
   /**
    * Puts all five link columns, the id included, so the values describe a complete row.
    */
   public static final ContentValues linkToContentValues(SurveyLink link) {
      ContentValues cv = new ContentValues();
      cv.put(LinkTable.INSTANCE.getIdColumn(), link.getId());
      cv.put(LinkTable.INSTANCE.getSurveyIdColumn(), link.getSurveyId());
      cv.put(LinkTable.INSTANCE.getActiveColumn(), BooleanIntConvertersKt.booleanToInt(link.isActive()));
      cv.put(LinkTable.INSTANCE.getObjectIdColumn(), link.getObjectId());
      cv.put(LinkTable.INSTANCE.getObjectTypeColumn(), link.getObjectType());
      return cv;
   }

   /**
    * Writes into survey_item columns: a Survey here is one item row. Its survey id must name an
    * existing survey row when foreign keys are enforced.
    */
   public static final ContentValues surveyToContentValues(Survey survey) {
      ContentValues cv = new ContentValues();
      cv.put(SurveyItemTable.INSTANCE.getIdColumn(), survey.getId());
      cv.put(SurveyItemTable.INSTANCE.getTitleColumn(), survey.getTitle());
      cv.put(SurveyItemTable.INSTANCE.getTypeColumn(), survey.getType());
      cv.put(SurveyItemTable.INSTANCE.getQuestionTypeColumn(), survey.getQuestionType());
      cv.put(SurveyItemTable.INSTANCE.getActiveColumn(), BooleanIntConvertersKt.booleanToInt(survey.isActive()));
      cv.put(SurveyItemTable.INSTANCE.getPositionColumn(), survey.getPosition());
      cv.put(SurveyItemTable.INSTANCE.getExternalIdColumn(), survey.getExternalId());
      cv.put(SurveyItemTable.INSTANCE.getSurveyIdColumn(), survey.getSurveyId());
      cv.put(SurveyItemTable.INSTANCE.getOptionsColumn(), survey.getOptions());
      cv.put(SurveyItemTable.INSTANCE.getParametersColumn(), survey.getParameters());
      return cv;
   }

   /**
    * Fills only the nine survey columns; the item list carried by the object is not part of these
    * values.
    */
   public static final ContentValues surveyWithItemsToContentValues(SurveyWithItems survey) {
      ContentValues cv = new ContentValues();
      cv.put(SurveyTable.INSTANCE.getIdColumn(), survey.getId());
      cv.put(SurveyTable.INSTANCE.getTitleColumn(), survey.getTitle());
      cv.put(SurveyTable.INSTANCE.getActiveColumn(), BooleanIntConvertersKt.booleanToInt(survey.isActive()));
      cv.put(SurveyTable.INSTANCE.getExternalIdColumn(), survey.getExternalId());
      cv.put(SurveyTable.INSTANCE.getVersionColumn(), survey.getVersion());
      cv.put(SurveyTable.INSTANCE.getTypeColumn(), survey.getType());
      cv.put(SurveyTable.INSTANCE.getLinkTypeColumn(), survey.getLinkType());
      cv.put(SurveyTable.INSTANCE.getLinkParentColumn(), survey.getLinkParent());
      cv.put(SurveyTable.INSTANCE.getVisibleColumn(), BooleanIntConvertersKt.booleanToInt(survey.isVisible()));
      return cv;
   }

   /**
    * Reads by position without moving the cursor. question_type, external_id, options and
    * parameters come from nullable columns and may be null.
    */
   public static final Survey cursorToSurvey(Cursor cursor) {
      String id = cursor.getString(SurveyItemTable.INSTANCE.getIdIndex());
      String title = cursor.getString(SurveyItemTable.INSTANCE.getTitleIndex());
      String type = cursor.getString(SurveyItemTable.INSTANCE.getTypeIndex());
      String questionType = cursor.getString(SurveyItemTable.INSTANCE.getQuestionTypeIndex());
      // Reverses booleanToInt on the stored active flag.
      boolean active = BooleanIntConvertersKt.intToBoolean(cursor.getInt(SurveyItemTable.INSTANCE.getActiveIndex()));
      int position = cursor.getInt(SurveyItemTable.INSTANCE.getPositionIndex());
      String externalId = cursor.getString(SurveyItemTable.INSTANCE.getExternalIdIndex());
      String surveyId = cursor.getString(SurveyItemTable.INSTANCE.getSurveyIdIndex());
      String options = cursor.getString(SurveyItemTable.INSTANCE.getOptionsIndex());
      String parameters = cursor.getString(SurveyItemTable.INSTANCE.getParametersIndex());
      return new Survey(id, title, type, questionType, active, position, externalId, surveyId, options, parameters);
   }

   /**
    * surveyItemsLookup maps a survey id to its items. With {"s1": [a, b]}, a row with id s1 gets
    * [a, b] and a row with id s2 gets an empty list. Positions come from SurveyTable, whose
    * COLUMNS and QUALIFIED_COLUMNS share one order.
    */
   public static final SurveyWithItems cursorToSurveyWithItems(Cursor cursor, Map<String, ? extends List<? extends SurveyItem>> surveyItemsLookup) {
      String id = cursor.getString(SurveyTable.INSTANCE.getIdIndex());
      String title = cursor.getString(SurveyTable.INSTANCE.getTitleIndex());
      boolean active = BooleanIntConvertersKt.intToBoolean(cursor.getInt(SurveyTable.INSTANCE.getActiveIndex()));
      String externalId = cursor.getString(SurveyTable.INSTANCE.getExternalIdIndex());
      String version = cursor.getString(SurveyTable.INSTANCE.getVersionIndex());
      String type = cursor.getString(SurveyTable.INSTANCE.getTypeIndex());
      String linkType = cursor.getString(SurveyTable.INSTANCE.getLinkTypeIndex());
      String linkParent = cursor.getString(SurveyTable.INSTANCE.getLinkParentIndex());
      boolean visible = BooleanIntConvertersKt.intToBoolean(cursor.getInt(SurveyTable.INSTANCE.getVisibleIndex()));
      Object items = surveyItemsLookup.get(id);
      // A missing key and a key mapped to null both give null here, so the result always gets a
      // non-null list.
      if (items == null) {
         items = CollectionsKt.emptyList();
      }

      return new SurveyWithItems(id, title, active, externalId, version, type, linkType, linkParent, visible, (List)items);
   }
}
