package com.garlevel.api.client.resources;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * The body of an API error response. The HTTP status is not part of the body; the client sets it
 * after parsing.
 */
public class Error {
  private String message;
  private Integer httpStatusCode;

  public String getMessage() {
    return message;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  /**
   * With the getter ignored, Jackson drops the whole property in both directions, so a body field
   * with this name is never read.
   */
  @JsonIgnore
  public Integer getHttpStatusCode() {
    return httpStatusCode;
  }

  public void setHttpStatusCode(Integer httpStatusCode) {
    this.httpStatusCode = httpStatusCode;
  }
}
