/*
 * Submits a project for bidding by taking a vendor id and a project id from the profile defaults
 * or from the command line, then optionally saving new bid and delivery due dates on the fetched
 * project before asking the client to request bids. Control runs strictly downward: the vendor and
 * project must be resolved, the project saved only if a date changed, and only then are bids
 * requested. A client error that names a missing due date field is printed as a friendly message
 * and the command ends quietly; any other client error is rethrown.
 */
package com.garlevel.client.cli;

import com.garlevel.api.client.GarlevelCustomerClient;
import com.garlevel.api.client.exception.GarlevelClientException;
import com.garlevel.api.client.resources.Project;
import com.garlevel.api.client.resources.Vendor;

import java.util.Collections;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.cli.CommandLine;

/**
 * Submits a project to Garlevel for bidding.
 *
 *
 */
@Named("submit")
public class SubmitTool extends Tool {
   
   @Inject
   private Console console;
   @Inject
   private Profile profile;
   @Inject
   private GarlevelCustomerClient client;
   @Inject
   private ClientUtils clientUtil;
   @Inject
   private DateUtils dateUtils;

   @Override
   protected void invoke(String name, CommandLine args) throws Exception {
      // The profile default is used unless --vendor is given; parseId turns "-" into null, so
      // "--vendor -" clears the default for this run.
      Integer vendorId = profile.getDefaultVendorId();
      boolean useMarketplace = Utils.parseBoolean(args.getOptionValue('m'));
      boolean autoSelect     = Utils.parseBoolean(args.getOptionValue('a'));
      
      if (args.hasOption("vendor")) {
         vendorId = Utils.parseId(args.getOptionValue("vendor"));
      }
      // With no vendor, bids can only go to the marketplace, so -m must parse as true; otherwise
      // the command fails here.
      if (vendorId==null && !useMarketplace) {
         throw new GarlevelCLIException("submit.error.novendor");
      }
      
      Integer projectId = profile.getDefaultProjectId();
      // As with the vendor, "-p -" yields null and then fails the check below.
      if (args.hasOption('p')) {
         projectId = Utils.parseId(args.getOptionValue('p'));
      }
      if (projectId==null) {
         throw new GarlevelCLIException("submit.error.noproject");
      }
      
      Project project = client.getProject(projectId);
      // One flag covers both date options, so the project is saved at most once even when -b and
      // -t are both given, and the saved copy replaces the local one.
      boolean updateProject = false;
      
      if (args.hasOption('b')) {
         project.setBidDueDate(dateUtils.parseDate(args.getOptionValue('b')).getTime());
         updateProject = true;
      }
      
      if (args.hasOption('t')) {
         // The -t option, labelled translation due date, sets the delivery due date.
         project.setDeliveryDueDate(dateUtils.parseDate(args.getOptionValue('t')).getTime());
         updateProject = true;
      }
      
      if (updateProject) {
         project = client.updateProject(project);
      }
      
      List<Vendor> vendors = null;
      // Only the id is filled in on the vendor; with no vendor id the list stays null.
      if (vendorId != null) {
         Vendor vendor = new Vendor();
         vendor.setId(vendorId);
         vendors = Collections.singletonList(vendor);
      }
      
      try {
         client.requestBidsForProject(project.getId(), vendors, useMarketplace, autoSelect);
      } catch (GarlevelClientException e) {
         String message = e.getMessage();
         boolean rethrow = true;
         // Both checks can match, printing both messages; the exception is rethrown only when
         // neither field name appears in the message.
         if (message.contains("bidDueDate")) {
            console.out("submit.error.nobiddate");
            rethrow = false;
         }
         if (message.contains("deliveryDueDate")) {
            console.out("submit.error.nodeliverydate");
            rethrow = false;
         }
         if (rethrow) {
            throw e;
         } else {
            console.handledException(e);
            return;
         }
      }

      console.out("submit.ok", clientUtil.getProjectURL(project.getId()));
   }
   
   @Override
   protected void setupOptions(OrderedOptions options) {
      options.add('b', "bid-due-date", "date")
            ;
      options.add('t', "translation-due-date", "date")
            ;
      options.add("vendor", "id")
            ;
      options.add('a', "auto-select-bid", "bool")
            ;
      options.add('m', "vendor-marketplace", "bool")
            ;
      options.add('p', "project", "id")
            ;
   }

   /**
    * Adds the date format help after the standard option help.
    */
   @Override
   public void printHelp(String tool) {
      super.printHelp(tool);
      console.println();
      dateUtils.printDateHelp();
   }
}
