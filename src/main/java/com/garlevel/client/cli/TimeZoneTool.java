/*
 * Lists available time zone IDs, all at once, as region names, or within one region, and shows or
 * sets the profile's time zone. The -r or -a options choose listing mode, which accepts no
 * positional arguments. Otherwise, zero or one positional argument shows the zones, sets a zone,
 * or resets it with "-". Zone names are matched without regard to case, and the stored value is
 * the platform's own spelling of the ID.
 */
package com.garlevel.client.cli;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.TimeZone;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.collections4.CollectionUtils;

/**
 * Shows/sets the profile time zone and lists the available time zones.
 *
 *
 */
@Named("tz")
public class TimeZoneTool extends Tool {

   @Inject
   private Console console;
   @Inject
   private Profile profile;

   @Override
   protected void invoke(String name, CommandLine args) throws Exception {
      
      // Listing mode takes no positional arguments, so any that are given are reported as extra.
      if (args.hasOption('r') || args.hasOption('a')) {
         if (args.getArgs().length > 0) {
            throw new GarlevelCLIException("error.extraparam", new Object[]{args.getArgs()});
         }
         Stream<String> zones = Arrays.stream(TimeZone.getAvailableIDs());
         if (args.hasOption('r')) { // show all regions or one particular region
            String region = args.getOptionValue('r');
            // A value for -r is optional; when -r has none, getOptionValue returns null and the
            // region names are listed instead.
            if (region != null) { // show zones for region
               // The match is a case-insensitive prefix test, so "eur" selects "Europe/Paris"; it
               // is not cut at the slash, so a short prefix can match several regions.
               List<String> timeZones = zones.filter(filterByRegion(region))
                     .sorted()
                     .collect(Collectors.toList())
                     ;
               if (CollectionUtils.isEmpty(timeZones)) {
                  throw new GarlevelCLIException("tz.noregion", region);
               }
               // The user may type the region in any case, so its spelling is taken from the first
               // real zone ID, or kept as typed when that ID has no region.
               String regionName = Optional.ofNullable(getRegionName(timeZones.get(0)))
                     .orElse(region); // for proper case
               console.out("tz.region", regionName);
               console.row().msgCell("word.code").msgCell("word.name");
               timeZones.stream()
                     .map(TimeZone::getTimeZone)
                     .forEach(tz -> 
                           console.row()
                                 .cell(tz.getID())
                                 .cell(tz.getDisplayName())
                              )
                     ;
               console.endTable();
            } else { // show regions
               console.out("tz.regions");
               // Each ID is reduced to the text before its first slash, so
               // "America/Argentina/Buenos_Aires" and "America/New_York" both give "America", and
               // distinct() keeps one copy.
               zones.map(TimeZoneTool::getRegionName)
                     .filter(r -> r != null) // removes zones without slashes like GMT
                     .distinct()
                     .sorted()
                     .forEach(console::println)
                     ;
            }
         } else { // show all zones
            console.out("tz.all");
            zones.sorted().forEach(console::println);
         }
      } else {
         // Only the first positional argument is used; the error lists all arguments after it.
         if (args.getArgs().length > 1) {
            List<?> argList = args.getArgList();
            throw new GarlevelCLIException("error.extraparam", argList.subList(1, argList.size()));
         }
         if (args.getArgs().length == 1) {
            String tz = args.getArgs()[0];
            if (tz.equals("-")) { // reset
               profile.setTimeZone(null);
            } else { // set
               // The lookup ignores case, so "europe/paris" stores "Europe/Paris"; an unknown name
               // throws before the profile changes.
               String zoneName = Arrays.stream(TimeZone.getAvailableIDs())
                     .filter(s -> s.equalsIgnoreCase(tz))
                     .findFirst()
                     .orElseThrow(() -> new GarlevelCLIException("error.badtz", tz))
                     ;
               profile.setTimeZone(zoneName);
            }
            // Both setting and resetting print the resulting zones, just as the no-argument case
            // does.
            showZoneInfo();
         } else { // show
            showZoneInfo();
         }
      }
   }
   
   /**
    * Prints the JVM default zone and the profile zone; the profile zone is printed as null when
    * none is set.
    */
   private void showZoneInfo() {
      TimeZone sysZone  = TimeZone.getDefault();
      console.out("tz.sys", sysZone);
      TimeZone defaultTz = Optional.ofNullable(profile.getTimeZone()).map(TimeZone::getTimeZone).orElse(null);
      console.out("tz.default", defaultTz);
   }

   @Override
   protected void setupOptions(OrderedOptions options) {
      options.add('r', "region", "name", true)
            ;
      options.add('a', "all")
            ;
   }
   
   private static Predicate<String> filterByRegion(String name) {
      return new Predicate<String>() {

         // The region is lowercased once when the predicate is built, not for each zone.
         private String region = name.toLowerCase();

         @Override
         public boolean test(String tz) {
            return tz.toLowerCase().startsWith(region);
         }
         
      };
   }
   
   /**
    * Returns null for IDs with no slash, such as "GMT", which the callers either drop or replace
    * with the typed region.
    */
   private static String getRegionName(String tz) {
      int slash = tz.indexOf('/');
      if (slash < 0) return null;
      return tz.substring(0, slash);
   }

}
