/*
 * Request body asking for bids on a project. It names the vendors to ask, whether to open the
 * request to the marketplace, and whether the service may pick a bid without the customer.
 */
package com.garlevel.api.client.resources;

import java.util.List;

/**
 * A project's request for bids, from the given vendors, the marketplace or both.
 */
public class BidRequest {
  /**
   * requestBidsForProject stores the caller's list here directly.
   */
  private List<Vendor> preferredVendors;
  /**
   * Both flags default to false, so a request built without the setters asks no marketplace and
   * waits for the customer's choice.
   */
  private boolean marketplace;
  private boolean autoSelectBid;

  public List<Vendor> getPreferredVendors() {
    return preferredVendors;
  }

  public void setPreferredVendors(List<Vendor> preferredVendors) {
    this.preferredVendors = preferredVendors;
  }

  public boolean isMarketplace() {
    return marketplace;
  }

  public void setMarketplace(boolean marketplace) {
    this.marketplace = marketplace;
  }

  public boolean isAutoSelectBid() {
    return autoSelectBid;
  }

  public void setAutoSelectBid(boolean autoSelectBid) {
    this.autoSelectBid = autoSelectBid;
  }
}
