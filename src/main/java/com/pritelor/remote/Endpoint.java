package com.pritelor.remote;

/**
 * <p>Enum that defines the static API methods that the native application will
 * need for the proxy.</p>
 *
 */
public enum Endpoint {

  /**
   * Each value's method string becomes a URL path segment, so renaming it changes the called
   * endpoint.
   */
  AUTH                ("auth"),
  FAV_SYNC            ("favs"),
  REGISTRATIONS       ("registrations"),
  MEETINGS            ("meetings"),
  WEB_SURVEYS         ("websurveys"),
  RECOMMENDATIONS     ("recommendations"),
  PERSONAL_TIMES      ("personal_time");

  public final String method;

  Endpoint(String method){
    this.method = method;
  }

}
