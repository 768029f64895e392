package com.garlevel.api.client.resources;

/**
 * A coded value, such as a status, with its text for display; sent as its code alone.
 */
public class CodeAndDisplay {
  private String code;
  /**
   * Display text is only for reading. It is not written when the value is sent.
   */
  private String display;

  public String getCode() {
    return code;
  }

  public void setCode(String code) {
    this.code = code;
  }

  public String getDisplay() {
    return display;
  }

  public void setDisplay(String display) {
    this.display = display;
  }
}
