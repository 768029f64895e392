package com.garlevel.api.client.resources;

/**
 * Named by GarlevelCustomerAPI only; the client does not use it yet.
 */
public class CustomerChangeOrder {
}
