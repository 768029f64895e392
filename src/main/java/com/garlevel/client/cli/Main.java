/*
 * Entry point of the command line: it boots the Spring context, logs the call with a GMT timestamp
 * and version, then runs the tool named by the first argument with that argument removed. If no
 * tool matches, it prints the unknown name if one was given, the version and a table of every
 * registered tool with its help message. Errors are shown through the console when one exists, and
 * the context is closed in every case.
 */
package com.garlevel.client.cli;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public class Main {
	public static void main(String[] args) throws Exception {
		// Only SEVERE messages from Spring's own logging get through, so startup chatter stays out
		// of the output.
		Logger.getLogger("org.springframework").setLevel(Level.SEVERE);
		AnnotationConfigApplicationContext context = boot();
		Console console = null;
		try {
			console = context.getBean(Console.class);
			
			ConfigurationContext configuration = context.getBean(ConfigurationContext.class);
			
			SimpleDateFormat dateFormatGmt = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss");
			dateFormatGmt.setTimeZone(TimeZone.getTimeZone("GMT"));
			console.log(dateFormatGmt.format(new Date()) + " " + configuration.getVersion() + " $ " + StringUtils.join(args, " "));
			
			Tool tool = null;
			String toolName = null;
			if (args.length > 0) {
				toolName = args[0];
				Tool candidate = configuration.getTool(toolName);
				if (candidate != null) {
					tool = candidate;
					// Drops the tool name, so ["login", "x", "abc"] becomes ["x", "abc"] for the
					// tool.
					String[] newArgs = new String[args.length - 1];
					System.arraycopy(args, 1, newArgs, 0, newArgs.length);
					args = newArgs;
				}
			}
			if (tool != null) {
				tool.invoke(toolName, args);
			} else {
				if (toolName != null) {
					console.out("error.notool", toolName);
					console.println();
				}
				console.out("help.version", configuration.getVersion());
				// CLI_ARG0 sets the program name shown in the help header; without it "cw-cli" is
				// used.
				String arg0 = System.getenv("CLI_ARG0");
				if (arg0 == null) {
					arg0 = "cw-cli";
				}
				
				console.out("tool.info.header", arg0);
				Map<String, Tool> tools = configuration.getTools();
				for (String name : tools.keySet())
					console.row().cell(name).msgCell("tool.info." + name);
				console.endTable();
	
				console.println();
				console.out("tool.info.footer", Tool.getUsagePrefix());
			}
		} catch (GarlevelCLIException e) {
			// If getting the Console bean failed, a new Console is made just to print the error
			// and then destroyed; should that fail too, the first error is set as the cause of the
			// new one before it is thrown.
			if (console == null) {
				try {
					console = new Console();
					console.exception(e);
					console.destroy();
				} catch (Exception e2) {
					e2.initCause(e);
					throw e2;
				}
			} else
				console.exception(e);
		} catch (Exception e) {
			// Console is null here if the first getBean failed; the error is then rethrown as it is.
			if (console == null)
				throw e;
			console.exception(null, e);
		} finally {
			// Closing here runs whether the tool finished, failed or an error was rethrown.
			context.close();
		}
	}

	public static AnnotationConfigApplicationContext boot() {
		return new AnnotationConfigApplicationContext(ConfigurationContext.class);
	}

}
