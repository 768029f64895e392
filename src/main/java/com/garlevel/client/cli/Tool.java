/*
 * Base class for the command line commands. Each subclass declares its options and implements the
 * parsed invoke; this class builds the option set once after injection, parses raw arguments,
 * handles -h and -v, and prints usage help. The bean name set by Spring becomes the option set's
 * name, which the init step needs.
 */
package com.garlevel.client.cli;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.ParseException;
import org.springframework.beans.factory.BeanNameAware;
import org.springframework.stereotype.Component;

/**
 * A command line tool.
 *
 *
 */
@Component
public abstract class Tool implements BeanNameAware {

   @Inject
   private Console console;
   @Inject
   private ConfigurationContext config;

   private String name;
   private OrderedOptions options;
   
   /**
    * Runs after injection. Spring sets the bean name before init callbacks, so name is already set
    * here; the subclass options are added first and the shared -v and -h options after them.
    */
   @PostConstruct
   private void init() {
      options = new OrderedOptions(name, console);
      setupOptions(options);
      options.addOption("v", "verbose", false, console.get("arg.common.verbose"));
      options.addOption("h", "help",    false, console.get("arg.common.help"));
   }
   
   protected abstract void invoke(String name, CommandLine args) throws Exception;
   
   protected abstract void setupOptions(OrderedOptions options);

   /**
    * The CLI_ARG0 environment variable, when set, replaces the default program name.
    */
   public static String getUsagePrefix() {
      String arg0 = System.getenv("CLI_ARG0");
      if (arg0 != null) {
         return arg0;
      }
      return "cw-cli";
   }

   public void printHelp(String name) {
      String usage = console.get("tool.usage." + name);
      String arg0 = System.getenv("CLI_ARG0");
      if (arg0 != null) {
         usage = arg0 + " " + usage;
      }
      String header  = console.get("tool.info." + name);
      
      HelpFormatter formatter = new HelpFormatter();
      String widthStr = System.getenv("CLI_COLUMNS");
      if (widthStr != null) {
         try {
            // A non-numeric CLI_COLUMNS is ignored, so the formatter keeps its default width.
            formatter.setWidth(Integer.parseInt(widthStr));
         } catch (NumberFormatException e) { }
      }
      
      // The option set also acts as the comparator, so help lists options in its order rather than
      // alphabetically.
      formatter.setOptionComparator(options);
      console.out("help.version", config.getVersion());
      formatter.printHelp(usage, header, options, null);
   }
   
   public void invoke(String name, String[] args) throws Exception {
      // Help is checked before parsing, so -h prints usage even when the other arguments would not
      // parse.
      if (Utils.containsHelp(args)) {
         printHelp(name);
         return;
      }
      GnuParser parser = new GnuParser();
      CommandLine line;
      try {
         line = parser.parse(options, args);
         if (line.hasOption('v')) {
            console.setVerbose(true);
         }
         invoke(name, line);
      } catch (ParseException e) {
         console.exception(null, e);
         console.println();
         printHelp(name);
         return;
      }
   }

   @Override
   public void setBeanName(String name) {
      this.name = name;
   }

}
