/*
 * Checks submit and pull against the StubServer. The project helper logs in, builds a small source
 * tree under work, sets work as the root and creates a project from work/docs with department 1
 * and the given targets. Tests then submit for bids, pull translations and compare file contents,
 * each line expected as the source line with the language code in brackets in front. The website
 * helper changes project or document status directly on the server, outside the CLI.
 */
package com.garlevel.client.cli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * submit and pull against the stand-in service.
 */
public class SubmitPullTest extends CliTestCase {

	/**
	 * Logs in and makes a project with two source files under the root folder "work".
	 */
	private String project(String... options) throws Exception {
		login();
		file("work/docs/guide.xml", "Hello\nWorld\n");
		file("work/docs/sub/notes.txt", "Notes\n");
		run("defaults", "-r", new File(home, "work").getPath());
		// Five fixed arguments come first (name, docs folder, -d 1, -t); options then begins with
		// the target languages so -t takes them, e.g. project("fr", "de", "-p", ...) gives Pull
		// docs -d 1 -t fr de -p ....
		String[] args = new String[options.length + 5];
		args[0] = "Pull";
		args[1] = new File(home, "work/docs").getPath();
		System.arraycopy(new String[] { "-d", "1", "-t" }, 0, args, 2, 3);
		System.arraycopy(options, 0, args, 5, options.length);
		return createProject(args);
	}

	/**
	 * What the customer does on the service's website, through the stand-in's own call.
	 */
	private void website(String projectId, String call, String status) throws Exception {
		// Posts the status text as the body to the project's endpoint with user 1's token; any
		// answer other than 200 fails the test.
		HttpURLConnection connection = (HttpURLConnection) new URL(System.getenv("CW_CLI_URL")
				+ "/1.0/project/" + projectId + "/" + call).openConnection();
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Authorization", "ada-token");
		connection.setDoOutput(true);
		try (OutputStream body = connection.getOutputStream()) {
			body.write(status.getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(200, connection.getResponseCode());
	}

	@Test
	public void submitRequestsBids() throws Exception {
		String id = project("fr", "de");
		assertEquals("Bids requested: http://127.0.0.1:" + System.getenv("CW_CLI_URL").replaceAll(".*:", "")
				+ "/project/" + id + "\n", run("submit", "--vendor", "10", "-b", "+3d", "-t", "+7d"));
		String info = run("project", "--info");
		assertFalse(info, info.contains("due date: none"));
		assertTrue(info, info.contains("\tVendor: Lingua Partners (10)\n\tAuto-select bid: false\n"
				+ "\tVendor marketplace: false\n"));

		// Submitting again changes the same project; -m and -a take true or false, and a date with
		// no time is expected to become 5:00:00 PM UTC.
		run("submit", "-m", "true", "-a", "true", "-b", "12/20/30", "-t", "12/24/30");
		info = run("project", "--info");
		assertTrue(info, info.contains("\tBid due date: Dec 20, 2030, 5:00:00 PM UTC\n"));
		assertTrue(info, info.contains("\tDelivery due date: Dec 24, 2030, 5:00:00 PM UTC\n"));
		assertTrue(info, info.contains("\tAuto-select bid: true\n\tVendor marketplace: true\n"));
	}

	@Test
	public void relativeDatesKeepTheirHour() throws Exception {
		project("fr");
		// With tz UTC, +1d21h is expected at 9:00 PM, while +2d, which gives no hour, lands at
		// 5:00 PM like a bare date.
		run("tz", "UTC");
		run("submit", "--vendor", "11", "-b", "+1d21h", "-t", "+2d");
		String info = run("project", "--info");
		assertTrue(info, info.matches("(?s).*\tBid due date: [^\n]* 9:00:00 PM UTC\n.*"));
		assertTrue(info, info.matches("(?s).*\tDelivery due date: [^\n]* 5:00:00 PM UTC\n.*"));
	}

	@Test
	public void absoluteDatesKeepTheirTime() throws Exception {
		project("fr");
		// A time with no zone stays as given in UTC, while 11:15 AM PST, eight hours behind UTC,
		// becomes 7:15 PM UTC.
		run("submit", "--vendor", "10", "-b", "12/20/26, 9:30 AM", "-t", "12/22/26, 11:15:00 AM PST");
		String info = run("project", "--info");
		assertTrue(info, info.contains("\tBid due date: Dec 20, 2026, 9:30:00 AM UTC\n"));
		assertTrue(info, info.contains("\tDelivery due date: Dec 22, 2026, 7:15:00 PM UTC\n"));
	}

	@Test
	public void submitErrors() throws Exception {
		login();
		// Before any project exists, submit has no project to work on.
		assertTrue(run("submit", "--vendor", "10").contains("No project: give one with -p"));
		project("fr");
		assertTrue(run("submit").contains("Give a vendor with --vendor"));
		assertTrue(run("submit", "--vendor", "10", "-b", "nodate").contains("Not a date: nodate"));
		// Both missing dates are reported together, one line each.
		assertEquals("The project needs a bid due date: give one with -b\n"
				+ "The project needs a delivery due date: give one with -t\n",
				run("submit", "--vendor", "10"));
		// -a accepts only a boolean.
		assertTrue(run("submit", "-a", "maybe").contains("Not a boolean"));
	}

	@Test
	public void pullFollowsPatterns() throws Exception {
		// fr follows %D/%n.%l%E next to the source, e.g. docs/guide.fr.xml, while de uses its own
		// pattern de/%N, which gives work/de/guide.xml and work/de/notes.txt.
		String id = project("fr", "de", "-p", "%D/%n.%l%E", "--lang-pattern", "de=de/%N");
		// Nothing is translated before the project is submitted.
		assertTrue(run("pull").contains("Nothing to pull from project " + id));
		run("submit", "--vendor", "10", "-b", "+3d", "-t", "+7d");

		String output = run("pull");
		assertTrue(output, output.contains("Downloading fr/guide.xml to " + home + "/work/docs/guide.fr.xml\n"));
		assertEquals("[fr] Hello\n[fr] World\n", read("work/docs/guide.fr.xml"));
		assertEquals("[fr] Notes\n", read("work/docs/sub/notes.fr.txt"));
		assertEquals("[de] Hello\n[de] World\n", read("work/de/guide.xml"));

		// unchanged and still on disk: skipped
		assertEquals("", run("pull"));
		// With de/notes.txt deleted and guide.xml changed and pushed, three files are downloaded
		// (both guide translations and the missing de notes); -v reports the remaining
		// notes.fr.txt as up to date.
		new File(home, "work/de/notes.txt").delete();
		file("work/docs/guide.xml", "Changed\n");
		run("push", new File(home, "work/docs/guide.xml").getPath());
		output = run("pull", "-v");
		assertEquals(3, output.split("Downloading").length - 1);
		assertEquals(1, output.split(" is up to date").length - 1);
		assertTrue(output, output.contains(home + "/work/docs/sub/notes.fr.txt is up to date\n"));
		assertEquals("[fr] Changed\n", read("work/docs/guide.fr.xml"));

		// -l limits the pull to fr and --pattern replaces the saved pattern for this run; %L is
		// expected to give the language name, as in guide_French.xml.
		run("pull", "-l", "fr", "--pattern", "%D/%n_%L%E");
		assertTrue(new File(home, "work/docs/guide_French.xml").exists());
		assertFalse(new File(home, "work/docs/guide_German.xml").exists());
		// A language that is not one of the project's targets is refused.
		assertTrue(run("pull", "-l", "es").contains("Project " + id + " has no target language es"));
	}

	@Test
	public void pullIntoDirectory() throws Exception {
		String id = project("fr", "de");
		run("submit", "--vendor", "10", "-b", "+3d", "-t", "+7d");
		run("project", "-R", id);
		String out = new File(home, "out").getPath();
		assertTrue(run("pull", "-p", id).contains("Project " + id + " is not saved here"));
		run("pull", "-p", id, "-l", "de", out);
		assertEquals("[de] Notes\n", read("out/de/notes.txt"));
		assertFalse(new File(home, "out/fr").exists());

		// With -a nothing is pulled until the website call marks the documents approved.
		assertTrue(run("pull", "-p", id, "-a", out).contains("Nothing to pull"));
		website(id, "translated-document-status", "approved");
		run("pull", "-p", id, "-a", "-l", "fr", out);
		assertEquals("[fr] Hello\n[fr] World\n", read("out/fr/guide.xml"));
		// A plain file given as the output folder is refused.
		assertTrue(run("pull", "-p", id, file("afile", "x")).contains("Not a writable directory"));
	}

	@Test
	public void pullAcrossProjects() throws Exception {
		// Both projects use guide.xml with the same pattern, so one pull -x writes guide.fr.xml
		// and guide.de.xml side by side.
		String first = project("fr", "-p", "%D/%n.%l%E");
		run("submit", "--vendor", "10", "-b", "+3d", "-t", "+7d");
		String second = createProject("Second", new File(home, "work/docs/guide.xml").getPath(),
				"-d", "1", "-t", "de", "-p", "%D/%n.%l%E");
		run("submit", "--vendor", "10", "-b", "+3d", "-t", "+7d");

		String output = run("pull", "-x");
		assertTrue(output, output.contains("guide.fr.xml") && output.contains("guide.de.xml"));
		// -x covers every saved project, so -p is refused with it.
		assertTrue(run("pull", "-x", "-p", first).contains("--project cannot be used with --cross-project"));

		// Once the first project is closed, a repeated pull -x reports it skipped with a hint; -f
		// pulls it anyway and restores the deleted guide.fr.xml.
		website(first, "status", "project_closed");
		run("pull", "-x");
		assertEquals("Project " + first + " is closed: skipped (-f pulls it)\n", run("pull", "-x"));
		new File(home, "work/docs/guide.fr.xml").delete();
		run("pull", "-x", "-f");
		assertTrue(new File(home, "work/docs/guide.fr.xml").exists());

		// With the second project cancelled as well, pull -x is expected to find no saved project
		// left after one more run.
		website(second, "status", "cancelled");
		run("pull", "-x");
		assertTrue(run("pull", "-x").contains("No saved projects to pull"));
	}
}
