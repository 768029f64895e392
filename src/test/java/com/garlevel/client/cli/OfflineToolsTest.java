/*
 * Exercises the tools that work without a login: the general and per-tool help, tz, login before
 * any profile exists, the command log and HTML escaping. Most tests call run in this JVM with a
 * fresh home. The HTML test starts a separate JVM, because only a child process can be given its
 * own environment variables.
 */
package com.garlevel.client.cli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.junit.Test;

/**
 * The help screens, tz, login without a profile, the log and the HTML mode: what needs no
 * service.
 */
public class OfflineToolsTest extends CliTestCase {

	/**
	 * The tool names that the top-level help must list and that must each accept -h.
	 */
	private static final List<String> TOOLS = Arrays.asList(
			"defaults", "info", "login", "project", "pull", "push", "submit", "tz");

	@Test
	public void helpListsEveryTool() throws Exception {
		// No arguments and an unknown tool both print the tool list; comparing with args.length ==
		// 1 checks that only the unknown tool adds the Unknown tool line.
		for (String[] args : new String[][] { {}, { "nosuchtool" } }) {
			String output = run(args);
			assertTrue(output, output.contains("cw-cli version 1.0"));
			assertTrue(output, output.contains("Run \"cw-cli <tool> -h\""));
			for (String tool : TOOLS) {
				// Each tool must start a line, followed by one or more tabs and a non-blank
				// description.
				assertTrue(output, output.matches("(?s).*\\n" + tool + "\\t+\\S.*"));
			}
			assertEquals(args.length == 1, output.contains("Unknown tool: nosuchtool"));
		}
	}

	@Test
	public void toolHelpDescribesEveryOption() throws Exception {
		for (String tool : TOOLS) {
			String output = run(tool, "-h");
			assertTrue(output, output.contains("usage: " + tool));
			assertTrue(output, output.contains("-h,--help      "));
			// every option line has a description after it
			for (String line : output.split("\n")) {
				// An option line starts with " -" for a short form or four spaces and "--" for a
				// long-only option; each needs two or more spaces between the option and the text
				// of its description.
				if (line.matches(" -.*|    --.*")) {
					assertTrue(tool + ": " + line, line.matches(".*\\S+ {2,}\\S.*"));
				}
			}
		}
		assertTrue(run("login", "-h").contains("Environments: sandbox, production"));
		assertTrue(run("project", "--help").contains("%l\tthe target language code"));
		assertTrue(run("pull", "-h").contains("Without a pattern"));
		assertTrue(run("submit", "-h").contains("+Nd+Mh\t\tN days and M hours from now"));
	}

	@Test
	public void timeZoneIsListedSetAndCleared() throws Exception {
		assertTrue(run("tz").contains("Profile time zone: none"));
		// -a lists every zone, one per line; -r lists only regions, so a full zone id such as
		// Europe/Paris must not appear there.
		assertTrue(run("tz", "-a").contains("\nEurope/Paris\n"));
		String regions = run("tz", "-r");
		assertTrue(regions, regions.contains("\nEurope\n"));
		assertFalse(regions, regions.contains("Europe/Paris"));
		// The region is matched from a lower-case prefix, so "eur" finds Europe, and each zone is
		// followed by a tab on its line.
		String europe = run("tz", "-r", "eur");
		assertTrue(europe, europe.startsWith("Time zones of Europe:"));
		assertTrue(europe, europe.contains("Europe/Paris\t"));

		// A zone given in lower case is saved and shown in its canonical case; "-" clears it
		// again.
		run("tz", "europe/paris");
		assertTrue(run("tz").contains("Profile time zone: Europe/Paris"));
		run("tz", "-");
		assertTrue(run("tz").contains("Profile time zone: none"));

		assertEquals("No time zones in region nowhere\n", run("tz", "-r", "nowhere"));
		assertTrue(run("tz", "Mars/Base").contains("Unknown time zone: Mars/Base"));
		// -a takes no value, so the extra argument is refused.
		assertTrue(run("tz", "-a", "x").contains("Unexpected arguments: x"));
	}

	@Test
	public void loginWithoutProfile() throws Exception {
		// With no saved profile there is no token for a bare login to reuse.
		assertTrue(run("login").contains("No profile is set up yet"));
		// An environment other than sandbox or production is refused, and the message lists the
		// valid ones.
		assertTrue(err, run("login", "nowhere", "abc")
				.contains("Unknown environment: nowhere (environments: sandbox, production)"));
	}

	@Test
	public void commandLineIsLogged() throws Exception {
		run("tz", "-r", "eur");
		String log = new String(Files.readAllBytes(new File(home, ".garlevel/cli.log").toPath()),
				StandardCharsets.UTF_8);
		// The first log line holds a four-digit year, a three-letter month and the day, an
		// eight-character time, the version 1.0, then "$ " and the arguments as typed.
		assertTrue(log, log.matches("(?s)\\d{4}-\\w{3}-\\d\\d [\\d:]{8} 1\\.0 \\$ tz -r eur\\n.*"));
	}

	@Test
	public void htmlModeEscapesOutput() throws Exception {
		// System.getenv of the running JVM cannot be changed from Java, but ProcessBuilder can set
		// the child's environment, so Main runs in a new JVM on the same class path and home.
		ProcessBuilder builder = new ProcessBuilder(
				new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"),
				"-Duser.home=" + home, Main.class.getName(), "<b>&");
		builder.environment().put("CW_CLI_HTML", "true");
		// Stderr is merged into stdout so that one read gets both; the output is read to the end
		// before waitFor, so the child cannot block on a full pipe.
		Process process = builder.redirectErrorStream(true).start();
		String output = IOUtils.toString(process.getInputStream(), StandardCharsets.UTF_8);
		process.waitFor();
		// The unknown tool name "<b>&" comes back with each special character escaped, and so does
		// the literal <tool> in the help text.
		assertTrue(output, output.contains("Unknown tool: &lt;b&gt;&amp;"));
		assertTrue(output, output.contains("cw-cli &lt;tool&gt; -h"));
	}
}
