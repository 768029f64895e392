/*
 * A department of the customer's organisation; getPreferredVendors(Department) uses only its id,
 * in the path.
 */
package com.garlevel.api.client.resources;

/**
 * A department of the customer's organisation.
 */
public class Department {
  private Integer id;
  private String name;

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }
}
