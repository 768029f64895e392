/*
 * Prints the current time in the default locale's short-date, long-time format, then leniently
 * parses a fixed date-time string in that format and prints the result.
 */
package com.garlevel.client.cli;

import java.text.DateFormat;
import java.util.Date;

/**
 * Test
 *
 *
 */
public class Test {

   public static void main(String[] args) throws Exception {
      DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.LONG);
      df.setLenient(true);
      System.out.println(df.format(new Date()));
      Date date = df.parse("5/14/2013, 3:00:00 PM PDT");
      System.out.println(date);
   }

}
