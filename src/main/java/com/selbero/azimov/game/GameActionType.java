package com.selbero.azimov.game;

/**
 * Action types known to the client; a key matching a constant's name selects it in GameAction.
 */
public enum GameActionType {

  // supported action types
  NAV_ITEM,
  BANNER_CLICK,
  INTERSTITIAL_CLICK,
  APP_OPEN,
  SHARE_TWITTER,
  SHARE_FACEBOOK,
  SHARE_LINKEDIN,
  SHARE_SMS,
  SHARE_EMAIL,
  ENABLE_BLUETOOTH,
  DETAIL_AUDIO,
  DETAIL_VIDEO,
  DETAIL_DOCUMENT,
  DETAIL_WEBSITE,
  DETAIL_TICKET,
  DETAIL_EMAIL,
  DETAIL_PHONE,
  DETAIL_DIRECTIONS,
  ABOUT_RATE,
  ABOUT_SEND_FEEDBACK,
  BEACON_TRIGGERED,
  PICTURE_POST,
  PHOTO_FRAME,
  QUIZ_COMPLETE,

  // use the toString() for not-enumerated custom server types
  CODE, ACTION_LINK,

  ADD_FEEDBACK
}
