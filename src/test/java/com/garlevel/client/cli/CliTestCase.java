package com.garlevel.client.cli;

import com.garlevel.stub.StubServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

/**
 * Runs Main in this JVM, with a fresh home folder under target/ for each test, against the
 * stand-in service on the port that CW_CLI_URL names.
 */
public abstract class CliTestCase {

	private static StubServer stub;

	protected File home;
	protected String out;
	protected String err;

	@BeforeClass
	public static void startStub() {
		// Only the port of CW_CLI_URL is used. When the variable is unset, URI.create throws and
		// no test of the class runs.
		stub = new StubServer().start(URI.create(System.getenv("CW_CLI_URL")).getPort());
	}

	@AfterClass
	public static void stopStub() {
		stub.stop();
	}

	@Before
	public void newHome() throws IOException {
		File homes = new File("target/homes");
		homes.mkdirs();
		// A new temporary folder for each test keeps saved profiles and settings from leaking
		// between tests.
		home = Files.createTempDirectory(homes.toPath(), "home").toFile().getAbsoluteFile();
		// Main runs in this JVM, so this property is what points it at the fresh home.
		System.setProperty("user.home", home.getPath());
	}

	/**
	 * Runs the command line; returns what it printed to stdout and stderr together.
	 */
	protected String run(String... args) throws Exception {
		PrintStream oldOut = System.out;
		PrintStream oldErr = System.err;
		ByteArrayOutputStream outBytes = new ByteArrayOutputStream();
		ByteArrayOutputStream errBytes = new ByteArrayOutputStream();
		// The bytes are decoded as UTF-8 below, so both streams must encode the same way.
		System.setOut(new PrintStream(outBytes, true, "UTF-8"));
		System.setErr(new PrintStream(errBytes, true, "UTF-8"));
		try {
			Main.main(args);
		} finally {
			System.setOut(oldOut);
			System.setErr(oldErr);
		}
		out = new String(outBytes.toByteArray(), StandardCharsets.UTF_8);
		err = new String(errBytes.toByteArray(), StandardCharsets.UTF_8);
		// All of stdout comes before all of stderr, not in the order they were printed.
		return out + err;
	}

	protected void login() throws Exception {
		run("login", "ada-token");
	}

	/**
	 * Writes a file under the home folder; returns its absolute path.
	 */
	protected String file(String path, String content) throws IOException {
		File file = new File(home, path);
		// Missing folders are created, so a path like "docs/a.txt" needs no setup.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
		return file.getPath();
	}

	protected String read(String path) throws IOException {
		return new String(Files.readAllBytes(new File(home, path).toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * Creates a project with the given extra arguments; returns its id.
	 */
	protected String createProject(String... args) throws Exception {
		String[] command = new String[args.length + 2];
		command[0] = "project";
		command[1] = "-c";
		System.arraycopy(args, 0, command, 2, args.length);
		String output = run(command);
		// Only the first match counts. When there is none, the whole output becomes the failure
		// message.
		Matcher matcher = Pattern.compile("Created project (\\d+)").matcher(output);
		if (!matcher.find()) {
			throw new AssertionError(output);
		}
		return matcher.group(1);
	}
}
