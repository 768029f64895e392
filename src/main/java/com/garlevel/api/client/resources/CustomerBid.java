/*
 * A vendor's bid on a project as getBids returns it: a coded status plus the bidding vendor, both
 * plain fields.
 */
package com.garlevel.api.client.resources;

/**
 * A vendor's bid on a project.
 */
public class CustomerBid {
  private CodeAndDisplay status;
  private Vendor vendor;

  public CodeAndDisplay getStatus() {
    return status;
  }

  public void setStatus(CodeAndDisplay status) {
    this.status = status;
  }

  public Vendor getVendor() {
    return vendor;
  }

  public void setVendor(Vendor vendor) {
    this.vendor = vendor;
  }
}
