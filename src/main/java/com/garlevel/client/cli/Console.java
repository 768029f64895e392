package com.garlevel.client.cli;

import com.garlevel.api.client.resources.Language;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.context.ApplicationContext;

/**
 * Utility for console I/O
 */
@Named
public class Console {

	@Inject
	private ApplicationContext context;

	/**
	 * The log file is deleted at startup once it reaches this size (1 MiB), so it is capped per
	 * run, not rotated.
	 */
	private static final long MAX_LOG_SIZE = 1024 * 1024;
	private static final int TAB_WIDTH = 8;
	private int indent;

	private List<List<String>> table;

	private ResourceBundle resource =
			ResourceBundle.getBundle(getClass().getPackage().getName() + ".messages");

	private PrintStream logFile;

	private boolean verbose;

	private StringFormatter formatter;

	public Console() {

		// Set up log file
		File home = new File(System.getProperty("user.home"));
		File configDirectory = new File(home, ".garlevel");

		if (!configDirectory.exists()) {
			configDirectory.mkdirs();
		}

		File log = new File(configDirectory, "cli.log");
		// Only a regular file is deleted; a directory with this name is left for the
		// FileOutputStream below to fail on.
		if (log.exists() && log.isFile() && log.length() >= MAX_LOG_SIZE) {
			FileUtils.deleteQuietly(log);
		}

		try {
			this.logFile = new PrintStream(
					new BufferedOutputStream(new FileOutputStream(log, true)),
					true, "UTF-8");
		} catch (UnsupportedEncodingException | FileNotFoundException e) {
			// Without a writable log file there is no console, so bean creation fails here rather
			// than at first use.
			throw new RuntimeException(e);
		}

		// Set up string formatter
		this.formatter = new StringFormatter(resource);
		// The Date formatter waits for init(), because DateUtils needs this Console injected and
		// cannot be looked up during construction.
		this.formatter.addFormatter(Language.class, Language::getDisplay);

		// Set output to escaping mode if necessary
		if (Boolean.parseBoolean(System.getenv("CW_CLI_HTML"))) {
			// This wraps whatever System.out is at construction; every later print in this class
			// goes through the escaping stream.
			System.setOut(new HTMLEscapingPrintStream(System.out));
		}
	}

	@PostConstruct
	public void init() {
		formatter.addFormatter(Date.class, context.getBean(DateUtils.class)::formatDate);
	}

	/**
	 * Look up and format a message
	 */
	public String get(String key, Object... params) {
		// ResourceBundle.getString throws MissingResourceException for an unknown key, so the null
		// branch below is never taken for a missing key.
		String message = resource.getString(key);

		if (message != null) {
			try {
				message = formatter.format(message, params);
			} catch (Exception e) {
				// The key and parameters are added to the message so a bad bundle entry can be
				// traced from the stack alone.
				String paramStr;
				if (params == null) {
					paramStr = null;
				} else {
					paramStr = StringUtils.join(params);
				}
				throw new RuntimeException(
						"Error formatting message " + key + " with params " + paramStr, e);
			}
		}

		return message;
	}

	/**
	 * Output a message with a newline
	 */
	public Console out(String key, Object... params) {
		return println(get(key, params));
	}

	/**
	 * Print a string with a newline, indented by the current indent level.
	 */
	public Console println(String m) {
		for (int i = 0; i < indent; i++) {
			System.out.print('\t');
		}
		System.out.println(m);

		return this;
	}

	/**
	 * Print a newline
	 */
	public Console println() {
		System.out.println();
		return this;
	}

	/**
	 * Output a message to stderr with a newline
	 */
	public Console err(String key, Object... params) {
		System.err.println(get(key, params));
		return this;
	}

	/**
	 * Handle an exception, sending to log file
	 */
	public Console handledException(Exception e) {
		e.printStackTrace(logFile);
		return this;
	}

	/**
	 * Handle an exception, sending to log file and optionally stderr
	 */
	public Console exception(String key, Exception e, Object... params) {
		if (key != null) {
			out(key, params);
		} else {
			// With no key, the exception's own localized text is printed to stdout, unlike the
			// other overload, which uses stderr.
			println(e.getLocalizedMessage());
		}

		e.printStackTrace(logFile);
		if (verbose) {
			e.printStackTrace(System.err);
		}

		return this;
	}

	/**
	 * Handle an exception, sending to log file and optionally stderr
	 */
	public Console exception(GarlevelCLIException e) {
		// The CLI exception gets this console to resolve its message key; the same text also goes
		// to the log so the trace below has context.
		System.err.println(e.getLocalizedMessage(this));
		log(e.getLocalizedMessage(this));

		e.printStackTrace(logFile);
		if (verbose) {
			e.printStackTrace(System.err);
		}

		return this;
	}

	/**
	 * Write a message to the log file
	 */
	public Console log(String message) {
		this.logFile.println(message);
		this.logFile.flush();

		return this;
	}

	public Console indent() {
		indent++;
		return this;
	}

	/**
	 * The indent level is clamped at zero, so an extra unindent() is harmless.
	 */
	public Console unindent() {
		indent--;
		if (indent < 0) {
			indent = 0;
		}

		return this;
	}

	public Console clearIndent() {
		this.indent = 0;
		return this;
	}

	/**
	 * A new row is started only when the last row has cells, so repeated row() calls never leave
	 * empty rows. On an empty or null table it does nothing, and the first cell() creates the
	 * first row.
	 */
	public Console row() {
		if (CollectionUtils.isNotEmpty(table)
			&& CollectionUtils.isNotEmpty(table.get(table.size() - 1))) {
			table.add(new ArrayList<String>());
		}

		return this;
	}

	public Console cell(Object object) {
		if (table == null) {
			table = new ArrayList<>();
		}

		if (table.isEmpty()) {
			table.add(new ArrayList<String>());
		}

		// Null cells are stored as the text "null" through String.valueOf.
		table.get(table.size() - 1).add(String.valueOf(object));

		return this;
	}

	public Console msgCell(String key, Object... params) {
		cell(get(key, params));
		return this;
	}

	public Console emptyRow() {
		row();
		cell("\n");
		return this;
	}

	/**
	 * Calling this with no cells since the last endTable() throws NullPointerException, because
	 * the table is null.
	 */
	public Console endTable() {
		// Assume all fields are left justified, as tabs will space evenly
		List<Integer> colSizes = new ArrayList<>();
		// Discover max width of each column
		for (List<String> row : table) {
			// The last cell of each row is left out of the sizing. It is printed last with no
			// padding, so its width never matters.
			for (int i = 0; i < row.size() - 1; i++) {
				int length = row.get(i).length();
				if (i == colSizes.size()) {
					// New column
					colSizes.add(length);
				} else if (colSizes.get(i) < length) {
					colSizes.set(i, length);
				}
			}
		}

		// Columns begin on tab boundaries. If we're more than half a tab off
		// use next tab
		for (int i = 0; i < colSizes.size(); i++) {
			int length = colSizes.get(i);
			// num tabs, nearest upper bound
			int tabs = length / TAB_WIDTH + 1;
			int width = tabs * TAB_WIDTH;
			if (width - length > TAB_WIDTH) {
				tabs--;
			} else if (width - length < TAB_WIDTH / 2) {
				tabs++;
			}
			colSizes.set(i, tabs);
		}

		// Print table
		for (List<String> row : table) {
			if (row.size() > 0) {
				// indent
				for (int j = 0; j < this.indent; j++) {
					System.out.print('\t');
				}
				for (int i = 0; i < row.size() - 1; i++) {
					String str = row.get(i);
					System.out.print(str);
					// str length as tab characters
					int tabs = colSizes.get(i) - str.length() / TAB_WIDTH;
					for (int j = 0; j < tabs; j++) {
						System.out.print('\t');
					}
				}
				System.out.println(row.get(row.size() - 1));
			}
		}

		// Clearing the table lets the next cell() start a fresh table.
		this.table = null;

		return this;
	}

	@PreDestroy
	public void destroy() {
		logFile.close();
	}

	public boolean isVerbose() {
		return verbose;
	}

	public void setVerbose(boolean verbose) {
		this.verbose = verbose;
	}
}
