package com.garlevel.api.client.resources;

import java.util.Objects;

/**
 * A language, identified by its lower-case code; sent as that code alone.
 */
public class Language {
  /**
   * Compared as stored, so equality is case-sensitive: "FR" and "fr" are different languages.
   */
  private String languageCode;
  private String display;

  public String getLanguageCode() {
    return languageCode;
  }

  public void setLanguageCode(String languageCode) {
    this.languageCode = languageCode;
  }

  public String getDisplay() {
    return display;
  }

  public void setDisplay(String display) {
    this.display = display;
  }

  /**
   * Languages are equal by code, so a set of them drops repeated codes.
   */
  @Override
  public boolean equals(Object other) {
    // Two languages with null codes are equal.
    return other instanceof Language
        && Objects.equals(languageCode, ((Language) other).languageCode);
  }

  @Override
  public int hashCode() {
    // Kept in step with equals: both use the code alone.
    return Objects.hashCode(languageCode);
  }
}
