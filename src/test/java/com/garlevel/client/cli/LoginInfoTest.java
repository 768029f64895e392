/*
 * Drives the login and info tools through CliTestCase.run against the StubServer, whose Catalogue
 * accepts two tokens and knows two departments with their preferred vendors. Each test starts in a
 * fresh home folder. Within a test, each run reads the settings the earlier runs wrote, so the
 * order of the runs matters.
 */
package com.garlevel.client.cli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * login and info against the stand-in service.
 */
public class LoginInfoTest extends CliTestCase {

	/**
	 * The line login prints for user 1; the tests add the environment part after it.
	 */
	private static final String ADA = "Logged in as Ada Lovelace <ada@example.com> (user 1)";

	@Test
	public void loginSavesProfile() throws Exception {
		assertEquals(ADA + " in environment sandbox\n", run("login", "ada-token"));
		// A bare login reuses the saved token, and a token given alone is expected to land in
		// environment sandbox.
		assertEquals(ADA + " in environment sandbox\n", run("login"));
		// With an environment and a token, login switches to production as user 2, and the next
		// bare login picks up that profile.
		assertTrue(run("login", "production", "alan-token")
				.contains("Alan Turing <alan@example.com> (user 2) in environment production"));
		assertTrue(run("login").contains("Alan Turing"));
	}

	@Test
	public void refusedTokenLeavesProfile() throws Exception {
		login();
		// A token the service refuses must not overwrite the saved profile: the next bare login
		// still reports user 1 in sandbox.
		assertEquals("Invalid or missing API token\n", run("login", "production", "wrong"));
		assertEquals(ADA + " in environment sandbox\n", run("login"));
		// Three positional arguments do not fit the usage, so only the usage line is printed.
		assertEquals("Usage: login [[environment] token]\n", run("login", "a", "b", "c"));
	}

	@Test
	public void olderSettingsAreCarriedOver() throws Exception {
		// Writes settings in the older config.json shape, with openProjects as a map keyed by id;
		// the following runs expect the token, the default source language and project 7 to be
		// read from it.
		file(".garlevel/config.json", "{\"environment\":\"sandbox\",\"token\":\"ada-token\","
				+ "\"defaultSourceLanguage\":\"en\",\"openProjects\":{\"7\":{\"id\":7,\"pattern\":\"%n\"}}}");
		assertTrue(run("login").contains(ADA));
		assertTrue(run("defaults").contains("Default source language: en"));
		assertTrue(run("project", "-R", "7").contains("Removed project 7"));
		// A second removal of 7 proves that the first one was saved.
		assertTrue(run("project", "-R", "7").contains("Project 7 is not in the saved settings"));
	}

	@Test
	public void infoListsCatalogue() throws Exception {
		login();
		// Each of -d, -s, -t and -i asks for one listing; de comes before en, and the target list
		// lacks en because Catalogue leaves its first language out of the targets.
		String output = run("info", "-d", "-s", "-t", "-i");
		assertTrue(output, output.contains("Departments:\nID\tDepartment\n1\tMarketing\n2\tEngineering\n"));
		assertTrue(output, output.contains("Source languages:\nCode\tName\nde\tGerman\nen\tEnglish\n"));
		assertTrue(output, output.contains("Target languages:\nCode\tName\nde\tGerman\nes\tSpanish\n"));
		assertTrue(output, output.contains("Intended uses:\n\tID\tName\n\t1\tWebsite\n"));
		// With no listing option, info prints its usage instead.
		assertTrue(run("info").contains("usage: info"));
	}

	@Test
	public void infoListsVendorsOfDepartment() throws Exception {
		login();
		String output = run("info", "--vendor", "2");
		assertTrue(output, output.contains("Preferred vendors of department 2:"));
		assertTrue(output, output.contains("\t11\tPolyglot Works\n\t12\tKanji Bridge\n"));
		// Department 2 prefers vendors 11 and 12 only, so vendor 10 of department 1 must not
		// appear.
		assertTrue(output, !output.contains("Lingua"));

		// Without an id and with no default department, --vendor cannot pick one of the two
		// departments; after defaults -d 1 it lists department 1's vendors, and id 9 gets the
		// message Catalogue.vendors gives for an unknown department.
		assertTrue(run("info", "--vendor").contains("There are several departments"));
		run("defaults", "-d", "1");
		assertTrue(run("info", "--vendor").contains("\t10\tLingua Partners\n"));
		assertTrue(run("info", "--vendor", "9").contains("No department 9"));
	}
}
