/*
 * The user that the API token belongs to, as getCurrentUser returns it;
 * ConfigurationManager.setupProfile keys a saved profile by this id together with the environment.
 */
package com.garlevel.api.client.resources;

/**
 * A user of the service, as the token identifies them.
 */
public class User {
  /**
   * Matched with Objects.equals, so a null id matches the saved profiles that have no user yet.
   */
  private Integer id;
  private String firstName;
  private String lastName;
  private String email;

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public String getFirstName() {
    return firstName;
  }

  public void setFirstName(String firstName) {
    this.firstName = firstName;
  }

  public String getLastName() {
    return lastName;
  }

  public void setLastName(String lastName) {
    this.lastName = lastName;
  }

  public String getEmail() {
    return email;
  }

  public void setEmail(String email) {
    this.email = email;
  }
}
