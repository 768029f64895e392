/*
 * Static argument helpers: help flag detection, id parsing where a null or "-" means no id, and
 * strict boolean parsing. Bad input throws GarlevelCLIException with a message key and the
 * offending text.
 */
package com.garlevel.client.cli;

/**
 * Utils
 *
 *
 */
public class Utils {   

   private Utils() {
      super();
   }

   public static boolean containsHelp(String[] args) {
      for (String arg : args) {
         if (arg.equalsIgnoreCase("-h") || arg.equalsIgnoreCase("--help")) {
            return true;
         }
      }
      return false;
   }
   
   public static Integer parseId(String id) {
      if (id == null) {
         return null;
      }
      if (id.equals("-")) {
         return null;
      }
      try {
         return Integer.parseInt(id);
      } catch (NumberFormatException e) {
         throw new GarlevelCLIException("error.parseId", id);
      }
   }
   
   public static boolean parseBoolean(String value) {
      if (value == null) {
         return false;
      }
      value = value.toLowerCase();
      // Case is ignored, so "TRUE" and "1" give true, while a value such as "yes" throws.
      if (value.equals("true") || value.equals("1")) {
         return true;
      }
      else if (value.equals("false") || value.equals("0")) {
         return false;
      }
      throw new GarlevelCLIException("error.parseBool", value);
   }

}
