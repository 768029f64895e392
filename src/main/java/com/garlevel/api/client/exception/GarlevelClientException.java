package com.garlevel.api.client.exception;

import com.garlevel.api.client.resources.Error;

/**
 * Raised for transport, parse and API failures. An API failure keeps the HTTP status of the
 * response; the others have none.
 */
public class GarlevelClientException extends Exception {

  private static final long serialVersionUID = 1L;

  private Integer httpStatusCode;

  /**
   * For transport and parse failures. The status stays null.
   */
  public GarlevelClientException(Throwable cause) {
    super(cause);
  }

  /**
   * Takes the message and status of an API error. The error must not be null.
   */
  public GarlevelClientException(Error error) {
    super(error.getMessage());
    this.httpStatusCode = error.getHttpStatusCode();
  }

  /**
   * For failures with only a message. The status stays null.
   */
  public GarlevelClientException(String message) {
    super(message);
  }

  /**
   * The HTTP status of the API error, or null when the failure did not come from an API error.
   */
  public Integer getHttpStatusCode() {
    return httpStatusCode;
  }
}
