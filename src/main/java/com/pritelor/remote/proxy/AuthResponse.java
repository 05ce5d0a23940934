/*
 * Gson model of the auth reply. "data" carries the SSO token and id; "error_code" stays 0 when
 * absent, and 0 is what ProxyAuthApi treats as success.
 */
package com.pritelor.remote.proxy;

import com.google.gson.annotations.SerializedName;

public class AuthResponse {

  @SerializedName("data")
  private AuthData data;

  @SerializedName("error_code")
  private int errorCode;

  public AuthData getData() {
    return data;
  }

  public int getErrorCode() {
    return errorCode;
  }

  public static class AuthData {
    @SerializedName("sso_token")
    private String ssoToken;

    @SerializedName("sso_id")
    private String ssoId;


    public String getSsoToken() {
      return ssoToken;
    }

    public String getSsoId() {
      return ssoId;
    }

  }
}
