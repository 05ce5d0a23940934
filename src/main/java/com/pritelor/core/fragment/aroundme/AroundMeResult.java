package com.pritelor.core.fragment.aroundme;

/**
 * Read-only pair of a result type and an optional session key; the one-argument constructor leaves
 * the key null.
 */
public class AroundMeResult {
  enum ResultType {
    Venues, Radar
  }

  private final String     sessionId;
  private final ResultType type;

  public AroundMeResult(ResultType type) {
    this(type, null);
  }

  public AroundMeResult(ResultType type, String sessionId) {
    this.sessionId = sessionId;
    this.type = type;
  }

  public ResultType getType() {
    return type;
  }

  public String getSessionId() {
    return sessionId;
  }
}
