package com.garlevel.client.cli;

import java.util.Map;
import java.util.Set;

/**
 * A project saved in the settings: its pull patterns, its source files by document id, and the
 * languages pulled under a closed status.
 */
public class CLIProject {
	/**
	 * Matches this project's key in the settings' project map, where addProject puts it.
	 */
	private Integer id;
	private String pattern;
	/**
	 * Patterns by target language code, used over the general pattern.
	 */
	private Map<String, String> languagePatterns;
	/**
	 * Keyed by the service's source document id. Like the other collections here, it stays null
	 * until set; getOrAddProject sets only the id.
	 */
	private Map<Integer, CLIProjectSourceFile> sourceFiles;
	private Set<String> closedLanguages;
	/**
	 * A primitive, so a project saved without this field reads back as open.
	 */
	private boolean closed;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getPattern() {
		return pattern;
	}

	public void setPattern(String pattern) {
		this.pattern = pattern;
	}

	public Map<String, String> getLanguagePatterns() {
		return languagePatterns;
	}

	public void setLanguagePatterns(Map<String, String> languagePatterns) {
		this.languagePatterns = languagePatterns;
	}

	public Map<Integer, CLIProjectSourceFile> getSourceFiles() {
		return sourceFiles;
	}

	public void setSourceFiles(Map<Integer, CLIProjectSourceFile> sourceFiles) {
		this.sourceFiles = sourceFiles;
	}

	public Set<String> getClosedLanguages() {
		return closedLanguages;
	}

	public void setClosedLanguages(Set<String> closedLanguages) {
		this.closedLanguages = closedLanguages;
	}

	public boolean isClosed() {
		return closed;
	}

	public void setClosed(boolean closed) {
		this.closed = closed;
	}
}
