/*
 * Checks the defaults, project and push tools against the StubServer, and each test logs in first
 * in a fresh home. Tests create projects with createProject, change defaults or project settings,
 * then read them back through defaults or project --info. Each step therefore depends on the
 * settings file the step before it left behind. The push tests also read .garlevel/settings.json
 * directly and count its file entries.
 */
package com.garlevel.client.cli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * defaults, project and push against the stand-in service.
 */
public class ProjectPushTest extends CliTestCase {

	@Test
	public void defaultsAreSetPersistedAndCleared() throws Exception {
		login();
		String project = createProject("Defaults", "-d", "1", "-s", "en", "-t", "fr");
		String root = file("root/x", "");
		// Sets every default at once: EN is expected back as en, -t takes two languages, -r gets
		// the folder that holds root/x, and vendor 12 is accepted because it belongs to department
		// 2, set in the same call.
		String output = run("defaults", "-p", project, "-d", "2", "-s", "EN", "-t", "fr", "de",
				"-r", new java.io.File(root).getParent(), "--vendor", "12", "-i", "3");
		// Setting a default project also prints that project's details, starting with its name.
		assertTrue(output, output.startsWith("Defaults updated.\nDefault project: " + project
				+ "\n\tName: Defaults\n"));
		output = run("defaults");
		assertTrue(output, output.contains("Default department: Engineering (2)\n"
				+ "Default source language: en\nDefault target languages: fr, de\n"
				+ "Default intended use: Internal use (3)\nDefault vendor: Kanji Bridge (12)\n"));

		// "-" clears each default; afterwards defaults lists each of the six as none, in a fixed
		// order.
		run("defaults", "-p", "-", "-d", "-", "-s", "-", "-t", "-", "--vendor", "-", "-i", "-");
		assertEquals("Default project: none\nDefault department: none\n"
				+ "Default source language: none\nDefault target languages: none\n"
				+ "Default intended use: none\nDefault vendor: none\n", run("defaults"));
	}

	@Test
	public void wrongDefaultsChangeNothing() throws Exception {
		login();
		run("defaults", "-d", "1", "-s", "en");
		// Each refused call below must leave the defaults set just above unchanged, and the final
		// listing checks this.
		assertTrue(run("defaults", "-p", "999").contains("Cannot use project 999: Not found"));
		assertTrue(run("defaults", "-d", "9").contains("No department with id 9"));
		assertTrue(run("defaults", "-s", "xx").contains("No source language with code xx"));
		assertTrue(run("defaults", "-t", "fr", "xx").contains("No target language with code xx"));
		// Vendor 12 belongs only to department 2, so it is refused while department 1 is the
		// default. In the next call, an id that no department lists is refused, and that call's
		// "-d -" is not applied either, since Marketing is still the default at the end.
		assertTrue(run("defaults", "--vendor", "12").contains("Department 1 has no preferred vendor 12"));
		assertTrue(run("defaults", "-d", "-", "--vendor", "99")
				.contains("No department has a preferred vendor 99"));
		assertTrue(run("defaults", "-i", "7").contains("No intended use with id 7"));
		String output = run("defaults");
		assertTrue(output, output.contains("Default department: Marketing (1)\n"
				+ "Default source language: en\nDefault target languages: none\n"));
		assertTrue(output, output.contains("Default vendor: none"));
	}

	@Test
	public void projectIsCreatedShownAndUpdated() throws Exception {
		login();
		// The new project becomes the current one, so the bare project --info below shows it;
		// --lang-pattern gives de its own pattern instead of the one set with -p.
		String id = createProject("Guide", "-d", "2", "-s", "en", "-t", "fr", "de",
				"--intended-use", "1", "-p", "%D/%n.%l%E", "--lang-pattern", "de=de/%N");
		assertTrue(out, out.contains("Created project " + id + " \"Guide\": http://127.0.0.1:"));
		String info = run("project", "--info");
		assertTrue(info, info.contains("Project " + id + ":\n\tName: Guide\n\tLink: http"));
		assertTrue(info, info.contains("\tStatus: Draft\n\tDepartment: Engineering (2)\n"
				+ "\tIntended use: Website (1)\n\tSource language: English\n"
				+ "\tTarget languages: French, German\n\tBid due date: none\n"));
		assertTrue(info, info.contains("\tVendor: none\n\tPattern: %D/%n.%l%E\n"
				+ "\tLanguage patterns: \n\t\tde\tde/%N\n"));

		// -t replaces the target languages rather than adding to them: the later info shows
		// Spanish only.
		assertTrue(run("project", "-i", id, "-n", "Manual", "-t", "es").contains(
				"Updated project " + id + " \"Manual\""));
		// Without -i this acts on the current project; "de=" with an empty pattern drops the de
		// entry, while es=es/%N adds one.
		run("project", "-p", "%n-%l%E", "--lang-pattern", "de=", "--lang-pattern", "es=es/%N");
		info = run("project", "--info");
		assertTrue(info, info.contains("\tName: Manual\n"));
		assertTrue(info, info.contains("\tTarget languages: Spanish\n"));
		assertTrue(info, info.contains("\tPattern: %n-%l%E\n\tLanguage patterns: \n\t\tes\tes/%N\n"));
	}

	@Test
	public void projectDefaultsAndRemoval() throws Exception {
		login();
		String first = createProject("First", "-d", "1");
		String second = createProject("Second", "-d", "1");
		// Creating or updating a project makes it the default unless -D is given, as the two
		// defaults checks below show.
		run("project", "-i", first, "-n", "First again", "-D");
		createProject("Third", "-d", "1", "-D");
		assertTrue(run("defaults").contains("Default project: " + second + "\n"));
		run("project", "-i", first, "-n", "First");
		assertTrue(run("defaults").contains("Default project: " + first + "\n"));

		// --remove must stand alone, so adding -n is refused.
		assertTrue(run("project", "-R", second, "-n", "x").contains("--remove takes no other options"));
		assertEquals("Removed project " + second + " from the saved settings\n",
				run("project", "-R", second));
		run("project", "-R", first);
		// A settings change without --info prints nothing.
		assertEquals("", run("project", "--lang-pattern", "de=de/%N"));
		run("project", "-R", first);
		// -p and --info together apply the pattern and then show it.
		assertTrue(run("project", "-p", "%n.%l%E", "--info").contains("\tPattern: %n.%l%E\n"));
		assertTrue(run("project", "-R", "123").startsWith("Project 123 is not in the saved settings"));
		assertTrue(run("project", "-c").contains("Give the new project a name"));
		assertTrue(run("project", "-c", "x", "-i", first).contains("--project cannot be used with --create"));
		// "-d -" leaves no department for this call, so creation hits the choice between two
		// departments.
		assertTrue(run("project", "-c", "x", "-d", "-").contains("There are several departments"));
	}

	@Test
	public void projectUploadsChangedFiles() throws Exception {
		login();
		String guide = file("docs/guide.xml", "<p>Hello</p>");
		String notes = file("docs/notes.txt", "notes");
		// The files given at creation are uploaded in the order given.
		createProject("Files", guide, notes, "-d", "1", "-s", "en", "-t", "fr");
		assertTrue(out, out.contains("Uploading " + guide + "\nUploading " + notes + "\n"));

		file("docs/notes.txt", "new notes");
		// -u uploads only the files changed since their last upload: notes.txt was rewritten and
		// guide.xml was not, so a second -u uploads nothing.
		assertEquals("Uploading " + notes + "\n", run("project", "-u", guide, notes));
		assertEquals("", run("project", "-u", guide, notes));
		// Without -u, every file named is uploaded, changed or not.
		assertEquals("Uploading " + guide + "\n", run("project", guide));
		assertTrue(run("project", "-u").contains("--updated needs the files to compare"));
	}

	@Test
	public void pushUploadsAndReplaces() throws Exception {
		login();
		// The canonical path of the tree folder, the parent of tree/a.txt.
		String dir = new java.io.File(file("tree/a.txt", "a"), "..").getCanonicalPath();
		file("tree/sub/b.txt", "b");
		file("tree/.hidden/c.txt", "c");
		String single = file("single.txt", "s");
		// With the home as the root, saved paths are relative to it, such as tree/sub/b.txt.
		run("defaults", "-r", home.getPath());
		String id = createProject("Push", "-d", "1");

		// single.txt, a.txt and sub/b.txt make three; the .hidden folder is skipped.
		String output = run("push", single, dir);
		assertTrue(output, output.endsWith("Uploaded 3 file(s).\n"));
		assertFalse(output, output.contains(".hidden"));
		String settings = read(".garlevel/settings.json");
		assertTrue(settings, settings.contains("\"path\" : \"tree/sub/b.txt\""));

		// Pushing a saved file again must add no entry: splitting on "id" gives one more part than
		// there are ids, so equal part counts mean equal entry counts.
		run("push", single);
		String after = read(".garlevel/settings.json");
		assertEquals(settings.split("\"id\"").length, after.split("\"id\"").length);
		assertTrue(run("push").contains("No files to upload"));
		assertTrue(run("push", "-p", id, "nothere").contains("Cannot read nothere"));
	}

	@Test
	public void pushSavesProjectNotSavedYet() throws Exception {
		login();
		String id = createProject("Elsewhere", "-d", "1");
		// The project is dropped from the saved settings, so push -p has to save it again.
		run("project", "-R", id);
		String file = file("one.txt", "one");
		run("push", "-p", id, file);
		String settings = read(".garlevel/settings.json");
		// A second push of the same file adds no entry, and openProjects holds the id once.
		run("push", "-p", id, file);
		assertEquals(settings.split("\"id\"").length, read(".garlevel/settings.json").split("\"id\"").length);
		assertTrue(settings, settings.contains("\"openProjects\" : [ " + id + " ]"));
	}
}
