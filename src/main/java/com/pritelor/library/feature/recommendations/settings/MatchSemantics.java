/*
 * Declares one getter for each user-facing text of the matches screens, so the screens read every
 * string through an implementation of this interface. The header, bottom bar, empty, login, badge
 * and permission states and the rating dialog each get their own getter.
 */
package com.pritelor.library.feature.recommendations.settings;

/**
 * Texts of the matches screens: the header description, the bottom bar labels, the empty and
 * action states and the rating dialog. Each can be overridden by a SEMANTICS_ setting.
 */
public interface MatchSemantics {
    String getDescriptionText();

    String getOnNowLabel();

    String getShowAllLabel();

    String getEmptyResultsTitle();

    String getLoginSubtitle();

    String getNoBadgeMessage();

    String getNoPermissionMessage();

    String getAttendeesPermissionSubtitle();

    String getRatingAlertTitle();

    String getRatingAlertMessage();

    String getRatingPositiveButton();

    String getRatingNegativeButton();

    String getRatingCancelButton();

    String getRatingPositiveConfirmation();

    String getRatingNegativeConfirmation();

    String getRatingNotSuccessfulMessage();
}
